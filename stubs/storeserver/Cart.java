// Stand-in store API: the shopping cart (lines, quantities, coupons, credits, payment method, address) and checkout into an order.
package storeserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Cart {

    String number = "R" + ++StoreServer.nextId;
    final List<JSONObject> lines = new ArrayList<>();
    String coupon, couponError, payment = "cod", zip;
    JSONObject address;
    int vcash;

    static Object route(StoreServer.Req r, String[] seg) throws Exception {
        Cart c = r.s.cart();
        if (r.q.containsKey("zip") && !r.p("zip").equals("null")) c.zip = r.p("zip");
        if (r.q.containsKey("payment_method")) c.payment = r.p("payment_method");
        if (seg.length == 1) return c.json(r);
        if (seg[1].equals("check_city_state")) {
            JSONObject pin = Catalog.pincode(r.p("pincode"));
            return pin == null ? null : new JSONObject().put("id", pin.getInt("id")).put("city", pin.getString("city")).put("state", pin.getString("state")).put("zipcode", pin.getString("zipcode"));
        }
        if (seg[1].equals("pay_from_vcash")) {
            int credits = r.user() == null ? 0 : r.user().optInt("approved_credits") - StoreServer.usedCredits(r.user());
            c.vcash = Math.max(0, Math.min(Integer.parseInt(r.p("vcash_amount")), Math.min(credits, c.itemTotal() - c.couponOff())));
            return c.json(r);
        }
        String action = seg.length > 2 ? seg[2] : "";
        switch (action) {
            case "add_to_cart": case "update_variant_cart": {
                JSONObject[] v = Catalog.variant(seg[1]);
                if (v == null) return null;
                JSONObject line = c.line("variant", seg[1]);
                JSONObject old = r.p("old_variant") == null ? null : c.line("variant", r.p("old_variant"));
                int qty = r.p("quantity") != null ? Integer.parseInt(r.p("quantity")) : old != null ? old.getInt("qty") : line == null ? 1 : line.getInt("qty") + 1;
                if (v[1].getInt("stock") < qty) {
                    r.status = 422;
                    return StoreServer.status("error", "Only " + v[1].getInt("stock") + " left in size " + v[1].getString("name"));
                }
                if (old != null && line == null) line = old.put("variant", seg[1]);
                else if (old != null && old != line) c.lines.remove(old);
                if (line == null) c.lines.add(line = new JSONObject().put("id", ++StoreServer.nextId).put("variant", seg[1]));
                line.put("qty", qty);
                if (qty == 0) c.lines.remove(line);
                return c.json(r);
            }
            case "remove_line_item": c.lines.remove(c.line("id", seg[1])); return c.json(r);
            case "apply_coupon_code": c.coupon = r.p("coupon_code"); return c.json(r);
            case "remove_coupon": c.coupon = null; return c.json(r);
            case "change_payment_method": return c.json(r);
            case "add_new_address": return c.addAddress(r);
            case "checkout": return c.checkout(r);
            case "dortarix_succeed": return paymentStatus(r, Orders.find(seg[1]));
        }
        return null;
    }

    JSONObject line(String key, String value) {
        for (JSONObject l : lines) if (l.optString(key).equals(value)) return l;
        return null;
    }

    int itemTotal() throws Exception {
        int t = 0;
        for (JSONObject l : lines) t += Catalog.variant(l.getString("variant"))[0].getInt("price") * l.getInt("qty");
        return t;
    }

    static int couponDiscount(JSONObject coupon, int total) {
        if (coupon == null || total < coupon.optInt("min_total")) return 0;
        return coupon.has("flat") ? Math.min(total, coupon.optInt("flat")) : total * coupon.optInt("percent") / 100;
    }

    static JSONObject coupon(String code) throws Exception {
        JSONArray a = StoreServer.data.getJSONArray("coupons");
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getString("code").equalsIgnoreCase(code)) return a.getJSONObject(i);
        return null;
    }

    /** The coupon's discount on the current items; drops a coupon that no longer applies, noting why. */
    int couponOff() throws Exception {
        if (coupon == null) return 0;
        JSONObject cp = coupon(coupon);
        int off = couponDiscount(cp, itemTotal());
        couponError = cp == null ? "Coupon code " + coupon + " is not valid." : off == 0 ? "Coupon " + cp.getString("code") + ": " + cp.optString("message") + "." : null;
        if (off == 0) coupon = null;
        return off;
    }

    int shipping() throws Exception {
        return lines.isEmpty() || itemTotal() >= 500 ? 0 : 49;
    }

    JSONArray addresses(StoreServer.Req r) throws Exception {
        if (r.user() == null) return address == null ? new JSONArray() : new JSONArray().put(address);
        if (r.user().optJSONArray("addresses") == null) r.user().put("addresses", new JSONArray());
        return r.user().getJSONArray("addresses");
    }

    JSONObject json(StoreServer.Req r) throws Exception {
        couponError = null;
        int total = itemTotal(), off = couponOff(), ship = shipping(), save = 0;
        vcash = Math.min(vcash, total - off);
        JSONArray items = new JSONArray(), adjustments = new JSONArray();
        JSONObject pin = Catalog.pincode(zip);
        for (JSONObject l : lines) {
            JSONObject[] v = Catalog.variant(l.getString("variant"));
            JSONObject p = v[0], size = v[1];
            int qty = l.getInt("qty"), price = p.getInt("price"), orig = p.getInt("original_price");
            save += (orig - price) * qty;
            JSONArray options = new JSONArray();
            for (int i = 0; i < p.getJSONArray("sizes").length(); i++) {
                JSONObject z = p.getJSONArray("sizes").getJSONObject(i);
                options.put(new JSONObject().put("id", z.getInt("id")).put("name", z.getString("name")).put("count_on_hand", z.getInt("stock")));
            }
            boolean cod = pin == null || pin.getBoolean("cod");
            items.put(new JSONObject().put("line_item_id", l.getInt("id")).put("id", l.getInt("id")).put("variant", l.getString("variant"))
                    .put("product_id", "" + p.getInt("id")).put("permalink", p.getString("slug")).put("title", p.getString("title"))
                    .put("image", Catalog.IMG + p.getInt("id") + "_1.jpg").put("size", size.getString("name")).put("sku", "SKU-" + l.getString("variant"))
                    .put("seller", p.getString("seller")).put("category", p.getString("category")).put("quantity", qty).put("price", price * qty)
                    .put("original_amo", orig).put("price_line", "Rs. " + price + " x " + qty).put("max_item_quantity", Math.min(5, size.getInt("stock")))
                    .put("sold_out", "" + (size.getInt("stock") < qty)).put("cod_availability", cod).put("prepaid_availability", true)
                    .put("cod_message", cod ? "" : "Cash on delivery is not available for " + zip).put("prepaid_message", "")
                    .put("delivery_time_message", new JSONObject().put("message", pin == null ? "Delivered in 3-7 days" : "Delivered in " + pin.getInt("min_days") + "-" + pin.getInt("max_days") + " days").put("is_min_purchase", false).put("type", cod || !payment.equals("cod") ? 2 : 0))
                    .put("variant_options", options).put("return_exchange_policy", "7 days easy return"));
        }
        if (off > 0) adjustments.put(adjustment("Coupon (" + coupon.toUpperCase() + ")", -off));
        if (vcash > 0) adjustments.put(adjustment("Credits", -vcash));
        if (ship > 0) adjustments.put(adjustment("Shipping", ship));
        int grand = total - off - vcash + ship, credits = r.user() == null ? 0 : r.user().optInt("approved_credits") - StoreServer.usedCredits(r.user());
        JSONObject out = new JSONObject().put("order_number", number).put("cart_items", items).put("total", "Rs. " + total).put("total_amount", total)
                .put("grand_total", "Rs. " + grand).put("grand_total_amount", grand).put("total_save", save + off).put("total_currency", "INR")
                .put("adjustments", adjustments).put("payment_method", payment).put("zipcode", zip == null ? "" : zip)
                .put("payment_methods", new JSONArray().put(method("cod", "Cash on Delivery")).put(method("payu_redirect", "Pay Online")))
                .put("coupon_result", couponError != null ? "error" : off > 0 ? "success" : "").put("coupon_message", couponError != null ? couponError : off > 0 ? "Coupon applied: you save Rs. " + off : "")
                .put("code_applied", "" + (off > 0)).put("shipped_addresses", addresses(r)).put("stored_cards", r.user() == null || !r.user().has("stored_cards") ? new JSONArray() : r.user().getJSONArray("stored_cards"))
                .put("vcash_data", new JSONObject().put("approved_vcash", credits).put("show_vcash_form", credits > 0).put("vcash_already_applied_in_order", vcash).put("available_vcash", credits - vcash))
                .put("last_completed_order", new JSONArray()).put("order_data", new JSONObject().put("order_number", number)
                        .put("new_user_check_for_nps", r.user() != null && Orders.orders.stream().noneMatch(o -> o.optString("email").equals(r.user().optString("email")) && !o.optString("number").equals(number))));
        if (address != null) out.put("ship_address", new JSONObject().put("address", address));
        return out;
    }

    static JSONObject adjustment(String label, int amount) throws Exception {
        return new JSONObject().put("label", label).put("value", (amount < 0 ? "- Rs. " : "Rs. ") + Math.abs(amount)).put("value_amount", amount);
    }

    static JSONObject method(String name, String label) throws Exception {
        return new JSONObject().put("payment_method", new JSONObject().put("name", name).put("label", label));
    }

    /** Validates a posted ship_address and makes it the cart's address; a missing field or unknown pincode gives the error. */
    String takeAddress(StoreServer.Req r) throws Exception {
        JSONObject a = r.json.optJSONObject("ship_address");
        if (a == null) return "Please enter the delivery address.";
        for (String k : new String[]{"firstname", "phone", "address1", "zipcode"}) if (a.optString(k).trim().isEmpty()) return k + " can't be blank";
        if (!a.optString("phone").matches("\\d{10}")) return "Please enter a valid 10-digit mobile number.";
        JSONObject pin = Catalog.pincode(a.optString("zipcode"));
        if (pin == null) return "We don't deliver to " + a.optString("zipcode") + " yet.";
        JSONObject found = null;
        JSONArray all = addresses(r);
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).optString("address1").equals(a.optString("address1")) && all.getJSONObject(i).optString("zipcode").equals(a.optString("zipcode"))) found = all.getJSONObject(i);
        if (found == null) {
            found = new JSONObject(a.toString()).put("id", ++StoreServer.nextId).put("city", pin.getString("city")).put("state", pin.getString("state"));
            if (!found.has("lastname")) found.put("lastname", "");
            if (!found.has("address2")) found.put("address2", "");
            if (r.user() != null) for (int i = all.length(); i >= 0; i--) all.put(i, i == 0 ? found : all.get(i - 1)); // newest first
        }
        address = found;
        zip = a.optString("zipcode");
        return null;
    }

    Object addAddress(StoreServer.Req r) throws Exception {
        String error = takeAddress(r);
        if (error != null) {
            r.status = 422;
            return StoreServer.status("error", error);
        }
        return json(r);
    }

    Object checkout(StoreServer.Req r) throws Exception {
        if (r.user() == null) return StoreServer.unauthorized(r);
        String error = lines.isEmpty() ? "Your cart is empty." : r.json.has("ship_address") ? takeAddress(r) : address == null ? "Please enter the delivery address." : null;
        JSONObject cart = error == null ? json(r) : null;
        JSONArray items = cart == null ? null : cart.getJSONArray("cart_items");
        for (int i = 0; error == null && i < items.length(); i++)
            if (items.getJSONObject(i).getString("sold_out").equals("true")) error = items.getJSONObject(i).getString("title") + " is sold out in the quantity asked.";
            else if (payment.equals("cod") && !items.getJSONObject(i).getBoolean("cod_availability")) error = "Cash on delivery is not available for " + zip + ".";
        if (error != null) return new JSONObject().put("order_success", false).put("heading", "Order not placed").put("message", error);
        JSONObject order = Orders.place(r.user(), this, cart);
        boolean cod = payment.equals("cod");
        if (cod) {
            for (JSONObject l : lines) {
                JSONObject size = Catalog.variant(l.getString("variant"))[1];
                size.put("stock", size.getInt("stock") - l.getInt("qty"));
            }
            StoreServer.carts.put(r.s.key(), new Cart());
        }
        JSONObject out = new JSONObject().putOpt("order_success", cod ? true : null).put("order_number", number).put("total", order.getInt("total")).put("heading", cod ? "Order placed" : "Complete your payment")
                .put("message", cod ? "Your order " + number + " has been placed." : "Order " + number + " awaits payment.")
                .put("otp_confirmation_needed", cod).put("otp_heading", "Confirm your order")
                .put("otp_message", "Enter the OTP sent to " + address.optString("phone")).put("adjustment_total", order.getInt("adjustment_total"))
                .put("order_data", cart).put("stored_cards", cart.getJSONArray("stored_cards")).put("carousel_product_data", new JSONArray());
        if (payment.equals("paytm")) out.put("form_params", new JSONObject().put("request_fields", new JSONArray().put(new JSONObject().put("name", "ORDER_ID").put("value", number))
                .put(new JSONObject().put("name", "TXN_AMOUNT").put("value", "" + order.getInt("total"))).put(new JSONObject().put("name", "CUST_ID").put("value", r.user().getString("email")))));
        return out;
    }

    /** After the gateway: an order still awaiting payment is not a success and may be paid again at its revise link. */
    static Object paymentStatus(StoreServer.Req r, JSONObject o) throws Exception {
        if (r.user() == null || o == null || !o.getString("email").equals(r.user().optString("email"))) return null;
        boolean unpaid = o.getString("state").equals("payment_pending");
        return new JSONObject().put("order_success", !unpaid).put("order_number", o.getString("number")).put("enable_prepaid_retry", unpaid)
                .put("revise_payment_link", "http://" + r.host + "/shopping_cart/" + o.getString("number") + "/revise_payment");
    }
}

// Stand-in store API: orders made from carts, OTP confirmation, my orders, cancel / return / exchange and RAN verification.
package storeserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class Orders {

    static final List<JSONObject> orders = new ArrayList<>();
    static final Map<String, Object[]> STATES = new LinkedHashMap<>();

    static {
        // state -> {package state code, progress code, progress position, cancellable, returnable}
        STATES.put("payment_pending", new Object[]{10, "Payment pending", 0, true, false});
        STATES.put("pending_otp", new Object[]{20, "Confirm your order", 0, true, false});
        STATES.put("confirmed", new Object[]{100, "Confirmed", 0, true, false});
        STATES.put("shipped", new Object[]{300, "Shipped", 1, false, false});
        STATES.put("delivered", new Object[]{400, "Delivered", 2, false, true});
        STATES.put("cancelled", new Object[]{600, "Cancelled", 1, false, false});
        STATES.put("return_requested", new Object[]{700, "Return requested", 2, false, false});
        STATES.put("exchange_requested", new Object[]{800, "Exchange requested", 2, false, false});
    }

    static void seed(JSONArray a) throws Exception {
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = new JSONObject(a.getJSONObject(i).toString());
            JSONArray addresses = StoreServer.users.get(o.getString("email")).getJSONArray("addresses");
            for (int j = 0; j < addresses.length(); j++) if (addresses.getJSONObject(j).getInt("id") == o.optInt("address_id")) o.put("address", addresses.getJSONObject(j));
            int total = 0;
            for (int j = 0; j < o.getJSONArray("items").length(); j++) {
                JSONObject it = o.getJSONArray("items").getJSONObject(j);
                it.put("state", o.getString("state"));
                total += it.getInt("price") * it.getInt("quantity");
            }
            orders.add(o.put("id", ++StoreServer.nextId).put("item_total", total).put("adjustment_total", 0).put("total", total).put("vcash", 0));
        }
    }

    static String code() {
        return String.format("%04d", StoreServer.random.nextInt(10000));
    }

    static JSONObject find(String number) {
        for (JSONObject o : orders) if (o.optString("number").equals(number)) return o;
        return null;
    }

    /** Makes (or, for an unpaid cart checked out again, remakes) the order of a cart. */
    static JSONObject place(JSONObject user, Cart c, JSONObject cart) throws Exception {
        orders.remove(find(c.number));
        boolean cod = c.payment.equals("cod");
        JSONArray items = new JSONArray(), lines = cart.getJSONArray("cart_items");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject l = lines.getJSONObject(i);
            items.put(new JSONObject().put("id", l.getInt("id")).put("variant", Integer.parseInt(l.getString("variant"))).put("product_id", Integer.parseInt(l.getString("product_id")))
                    .put("size", l.getString("size")).put("quantity", l.getInt("quantity")).put("price", l.getInt("price") / l.getInt("quantity"))
                    .put("state", cod ? "pending_otp" : "payment_pending"));
        }
        int total = cart.getInt("total_amount"), grand = cart.getInt("grand_total_amount");
        JSONObject o = new JSONObject().put("id", ++StoreServer.nextId).put("number", c.number).put("email", user.getString("email"))
                .put("state", cod ? "pending_otp" : "payment_pending").put("payment_method", c.payment).put("otp", cod ? code() : "").put("ran", "RAN" + code())
                .put("completed_at", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new Date())).put("address", c.address).put("items", items)
                .put("item_total", total).put("adjustment_total", grand - total).put("total", grand).put("vcash", c.vcash).put("coupon", c.coupon == null ? "" : c.coupon);
        orders.add(o);
        return o;
    }

    static Object route(StoreServer.Req r, String[] seg) throws Exception {
        if (r.user() == null) return StoreServer.unauthorized(r);
        if (seg.length == 2 && seg[1].equals("myorders")) return myOrders(r);
        JSONObject o = find(seg.length == 3 ? seg[1] : r.p(seg[1].equals("verify_return") ? "voonik_order_number" : "order_no"));
        if (o == null && r.p("vendor_order_id") != null) o = byVendorOrder(Integer.parseInt(r.p("vendor_order_id")));
        if (o == null || !o.getString("email").equals(r.user().optString("email"))) return null;
        String action = seg.length == 3 ? seg[2] : seg[1];
        switch (action) {
            case "update_otp_order_status": {
                boolean ok = o.getString("state").equals("pending_otp") && o.getString("otp").equals(r.p("otp"));
                if (ok) setState(o, null, "confirmed");
                return new JSONObject().put("order_success", ok).put("heading", ok ? "Order confirmed" : "Incorrect OTP")
                        .put("message", ok ? "Order " + o.getString("number") + " has been placed." : "The OTP you entered is incorrect.")
                        .put("order_data", new JSONObject().put("order_number", o.getString("number")));
            }
            case "resend_otp":
                if (!o.getString("state").equals("pending_otp")) return StoreServer.status("error", "Order needs no confirmation.");
                o.put("otp", code());
                return StoreServer.status("success", "A new OTP has been sent.");
            case "verify_return": {
                boolean ok = o.getString("state").equals("delivered") && o.getString("ran").equalsIgnoreCase(String.valueOf(r.p("return_authorization")).trim());
                if (ok) o.put("ran_verified", true);
                return new JSONObject().put("success", ok).put("message", ok ? "Return authorisation verified" : "Invalid Return Authorisation Number");
            }
            case "cancel_order": return change(r, o, "cancelled", 3, "cancellation");
            case "return_order": return change(r, o, "return_requested", 4, "return");
            case "exchange_order": return change(r, o, "exchange_requested", 4, "exchange");
        }
        return null;
    }

    /** Vendor order ids are the order's id times ten plus the group number (see vendorOrder). */
    static JSONObject byVendorOrder(int vendorOrderId) {
        for (JSONObject o : orders) if (o.optInt("id") == vendorOrderId / 10) return o;
        return null;
    }

    static void setState(JSONObject o, List<Integer> lineIds, String state) throws Exception {
        JSONArray items = o.getJSONArray("items");
        boolean all = true;
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.getJSONObject(i);
            if (lineIds == null || lineIds.contains(it.getInt("id"))) it.put("state", state);
            all &= it.getString("state").equals(state);
        }
        if (all) o.put("state", state);
    }

    /** Cancels, returns or exchanges the listed line items when each one allows it (a return needs a verified RAN). */
    static Object change(StoreServer.Req r, JSONObject o, String state, int allowIndex, String what) throws Exception {
        JSONArray ids = r.json.optJSONArray("line_items");
        List<Integer> lineIds = new ArrayList<>();
        for (int i = 0; ids != null && i < ids.length(); i++) lineIds.add(ids.getInt(i));
        JSONObject quantities = r.json.optJSONObject("line_items"), variants = r.json.optJSONObject("variants");
        for (java.util.Iterator<String> it = quantities == null ? null : quantities.keys(); it != null && it.hasNext(); ) {
            String id = it.next();
            if (variants == null || Catalog.variant(variants.optString(id)) == null) return StoreServer.status("failure", "Choose the size to exchange for");
            lineIds.add(Integer.parseInt(id));
        }
        String error = lineIds.isEmpty() ? "Select the items" : allowIndex == 4 && !o.optBoolean("ran_verified") ? "Return Authorisation Number not verified" : null;
        JSONArray items = o.getJSONArray("items");
        for (int i = 0; i < items.length(); i++)
            if (lineIds.contains(items.getJSONObject(i).getInt("id")) && !(Boolean) STATES.get(items.getJSONObject(i).getString("state"))[allowIndex]) error = "Item can't take a " + what + " now";
        if (error != null) return StoreServer.status("failure", error);
        if (state.equals("cancelled"))
            for (int i = 0; i < items.length(); i++) {
                JSONObject it = items.getJSONObject(i);
                JSONObject[] v = lineIds.contains(it.getInt("id")) ? Catalog.variant("" + it.getInt("variant")) : null;
                if (v != null && !it.getString("state").equals("payment_pending")) v[1].put("stock", v[1].getInt("stock") + it.getInt("quantity"));
            }
        setState(o, lineIds, state);
        o.put(what, r.json);
        return StoreServer.status("success", "Your " + what + " request has been taken.");
    }

    static JSONObject address(JSONObject a) throws Exception {
        JSONObject out = new JSONObject(a == null ? "{}" : a.toString());
        for (String k : new String[]{"company", "created_at", "updated_at", "alternative_phone", "address2", "state"}) if (!out.has(k)) out.put(k, "");
        return out.put("country", "India").put("phone", out.optString("phone").replaceAll("\\D", "").isEmpty() ? 0 : Long.parseLong(out.optString("phone").replaceAll("\\D", "")));
    }

    static JSONObject vendorOrder(JSONObject o, String seller, int k, JSONArray lineItems, String state) throws Exception {
        Object[] st = STATES.get(state);
        boolean prepaid = !o.getString("payment_method").equals("cod");
        // refund ways: 1 the original payment, 2 a bank account (the app then asks for its details), 3 store credits
        JSONObject refunds = new JSONObject().put("default_refund_option", prepaid ? 1 : 3)
                .put("cancel_refund_options", prepaid ? new JSONObject().put("Original payment", 1).put("Bank account", 2).put("Store credits", 3) : JSONObject.NULL)
                .put("return_refund_options", new JSONObject().put("Bank account", 2).put("Store credits", 3));
        JSONArray tracking = new JSONArray().put(new JSONObject().put("id", o.getInt("id") * 10 + k).put("state", st[0]).put("state_description", st[1])
                .put("changed_at", o.getString("completed_at")).put("formated_changed_at", o.getString("completed_at").substring(0, 10))
                .put("change_expected_at", "").put("formated_change_expected_at", state.equals("delivered") ? "null" : "in 4 days")
                .put("vendor_package_id", o.getInt("id") * 10 + k));
        JSONObject pkg = new JSONObject().put("id", o.getInt("id") * 10 + k).put("fullfillment_type", 1).put("shipment_provider_id", "").put("state", st[0])
                .put("tracking_code", "TRK" + o.getString("number") + k).put("tracking_link", "http://track.shop-two.example/TRK" + o.getString("number") + k).put("vendor_package_tracking_details", tracking)
                .put("vendor_order_line_items", lineItems);
        return new JSONObject().put("id", o.getInt("id") * 10 + k).put("created_at", o.getString("completed_at")).put("payment_method_id", prepaid ? 2 : 1)
                .put("raw_vendor_order_number", o.getString("number") + "-" + k).put("voonik_order_number", o.getString("number"))
                .put("refund_through", prepaid ? "source" : "bank").put("seller_id", Math.abs(seller.hashCode() % 1000)).put("get_refund_data", refunds)
                .put("vendor_packages", new JSONArray().put(pkg)).put("vendor_adjustments", new JSONArray());
    }

    static JSONObject lineItem(JSONObject o, JSONObject it) throws Exception {
        JSONObject p = Catalog.variant("" + it.getInt("variant"))[0];
        Object[] st = STATES.get(it.getString("state"));
        boolean negative = Arrays.asList("cancelled", "return_requested", "exchange_requested").contains(it.getString("state"));
        JSONArray variants = new JSONArray();
        for (int i = 0; i < p.getJSONArray("sizes").length(); i++)
            variants.put(new JSONObject().put("id", "" + p.getJSONArray("sizes").getJSONObject(i).getInt("id")).put("name", p.getJSONArray("sizes").getJSONObject(i).getString("name")));
        JSONObject product = new JSONObject().put("id", p.getInt("id")).put("name", p.getString("title")).put("permalink", p.getString("slug"))
                .put("small_image_url", Catalog.IMG + p.getInt("id") + "_1.jpg").put("seller_name", p.getString("seller")).put("seller_id", Math.abs(p.getString("seller").hashCode() % 1000)).put("brand_str", p.getString("brand"))
                .put("description", p.getString("title")).put("count_on_hand", Catalog.variant("" + it.getInt("variant"))[1].getInt("stock"))
                .put("purchases_count", p.optInt("sold")).put("returns_count", 0).put("seller_policy", "7 days easy return");
        JSONObject progress = new JSONObject().put("code", st[1]).put("is_negative", negative)
                .put("stages", negative ? new JSONArray().put("Placed").put(st[1]) : new JSONArray().put("Placed").put("Shipped").put("Delivered"))
                .put("progress_position", negative ? 1 : st[2]).put("cancellation_availability", st[3]).put("return_availability", st[4])
                .put("exchange_availability", st[4]).put("verify_return_availability", (Boolean) st[4] && !o.optBoolean("ran_verified"))
                .put("available_variants", variants).put("error", "");
        return new JSONObject().put("id", it.getInt("id")).put("currency", "INR").put("price", it.getInt("price")).put("product_id", it.getInt("product_id"))
                .put("quantity", it.getInt("quantity")).put("sale_price", "" + it.getInt("price")).put("size_str", it.getString("size"))
                .put("sku", "SKU-" + it.getInt("variant")).put("get_product_recommendation_data", new JSONArray().put(new JSONObject().put("product", product)))
                .put("get_progress_state", progress);
    }

    static JSONObject customerOrder(JSONObject o) throws Exception {
        JSONObject c = new JSONObject().put("id", o.getInt("id")).put("number", o.getString("number")).put("email", o.getString("email"))
                .put("completed_at", o.getString("completed_at")).put("item_total", o.getInt("item_total")).put("adjustment_total", o.getInt("adjustment_total"))
                .put("total", o.getInt("total")).put("payment_method_id", o.getString("payment_method").equals("cod") ? 1 : 2)
                .put("ship_address_id", o.optJSONObject("address") == null ? 0 : o.getJSONObject("address").optInt("id"));
        return c.put("vendor_orders", vendorOrders(o));
    }

    /** One vendor order per seller and item state, as the app lists them. */
    static JSONArray vendorOrders(JSONObject o) throws Exception {
        Map<String, JSONArray> groups = new LinkedHashMap<>();
        JSONArray items = o.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.getJSONObject(i);
            String key = Catalog.variant("" + it.getInt("variant"))[0].getString("seller") + "\n" + it.getString("state");
            if (!groups.containsKey(key)) groups.put(key, new JSONArray());
            groups.get(key).put(lineItem(o, it));
        }
        JSONArray out = new JSONArray();
        int k = 0;
        for (Map.Entry<String, JSONArray> g : groups.entrySet()) out.put(vendorOrder(o, g.getKey().split("\n")[0], ++k, g.getValue(), g.getKey().split("\n")[1]));
        return out;
    }

    static Object myOrders(StoreServer.Req r) throws Exception {
        JSONArray all = new JSONArray(), results = new JSONArray();
        boolean active = "active".equals(r.p("list"));
        for (int i = orders.size() - 1; i >= 0; i--) {
            JSONObject o = orders.get(i);
            if (!o.getString("email").equals(r.user().optString("email"))) continue;
            if (o.getString("state").equals("pending_otp")) results.put(new JSONObject().put("customer_order", customerOrder(o)));
            if (active && (Integer) STATES.get(o.getString("state"))[0] >= 400) continue;
            all.put(new JSONObject().put("customer_order", customerOrder(o).put("ship_address", address(o.optJSONObject("address")))));
        }
        return new JSONObject().put("allmyorders", all).put("results", results).put("cancel_reasons", StoreServer.data.getJSONArray("cancel_reasons"))
                .put("return_reasons", StoreServer.data.getJSONArray("return_reasons")).put("exchange_reasons", StoreServer.data.getJSONArray("exchange_reasons"));
    }
}

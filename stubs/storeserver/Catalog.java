// Stand-in store API: catalogue feeds (paging, filters, sort, a category's in-app notification), product pages, search suggestions, likes, wish list, pincodes.
package storeserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class Catalog {

    static final String IMG = "http://images.shop-two.example/products/";
    static final List<String> GENERIC = Arrays.asList("home", "latest", "s", "online-store", "search_terms", "search_for_user");

    static Object route(StoreServer.Req r, String[] seg) throws Exception {
        if (seg[0].equals("recommendations") && seg.length == 2) return product(r, seg[1]);
        if (seg[0].equals("recommendations") && seg.length == 3) {
            JSONObject p = find(seg[1]);
            if (p == null) return null;
            List<JSONObject> similar = select(new String[]{parent(p.getString("category"))}, null);
            similar.remove(p);
            return list(r, "Also Bought", r.raw, similar, false);
        }
        if (seg[0].equals("products") && seg.length == 3 && seg[2].equals("delivery_status")) return delivery(r, find(seg[1]));
        if (seg[0].equals("products") && seg.length == 3 && seg[2].equals("sizing_guide")) return sizingGuide(find(seg[1]));
        if (r.path.equals("search_terms/search_suggestion")) return suggest(r.p("term") == null ? "" : r.p("term"));
        if (r.path.equals("search_terms/suggestions")) return suggestions(r.p("term") == null ? "" : r.p("term"));
        if (seg[0].equals("user_activities")) return like(r, seg.length > 1 ? seg[1] : r.p("object_id"), !r.method.equals("DELETE"));
        if (r.path.equals("wishlist")) return wishlist(r);
        if (seg[0].equals("products_display_collections") || r.path.equals("display_collections")) return collections(r);
        if (r.path.equals("recently-viewed")) {
            List<JSONObject> viewed = new ArrayList<>();
            for (int i = r.s.viewed.size() - 1; i >= 0; i--) viewed.add(find("" + r.s.viewed.get(i)));
            return list(r, "Recently Viewed", r.raw, viewed, false);
        }
        if (!r.method.equals("GET")) return null;
        List<JSONObject> found = select(seg, r.p("term"));
        return found == null ? null : list(r, title(seg, r.p("term")), r.raw, found, true).putOpt("in_app_notification", inAppNotification(r, seg))
                .putOpt("category_store", StoreServer.data.getJSONObject("category_stores").optJSONArray(seg[0]));
    }

    /** On a feed's first page: the seeded in-app notification of a category the feed names, until the user's view of it is recorded. */
    static JSONObject inAppNotification(StoreServer.Req r, String[] seg) throws Exception {
        if (r.p("page") != null && !r.p("page").equals("1")) return null;
        JSONArray all = StoreServer.data.getJSONArray("in_app_notifications");
        for (int i = 0; i < all.length(); i++)
            if (Arrays.asList(seg).contains(all.getJSONObject(i).getString("feed"))
                    && !StoreServer.inAppUpdates.contains(r.s.key() + ":" + all.getJSONObject(i).getInt("id") + ":is_viewed")) return all.getJSONObject(i);
        return null;
    }

    static List<JSONObject> products() throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = StoreServer.data.getJSONArray("products");
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    static String slug(String s) {
        return s.toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    /** A product by slug, product id or activity object id. */
    static JSONObject find(String key) throws Exception {
        for (JSONObject p : products())
            if (key.equals(p.getString("slug")) || key.equals("" + p.getInt("id")) || key.equals("" + p.getInt("aoid"))) return p;
        return null;
    }

    /** The product and size of a variant id, or null. */
    static JSONObject[] variant(String id) throws Exception {
        for (JSONObject p : products()) {
            JSONArray s = p.getJSONArray("sizes");
            for (int i = 0; i < s.length(); i++) if (id.equals("" + s.getJSONObject(i).getInt("id"))) return new JSONObject[]{p, s.getJSONObject(i)};
        }
        return null;
    }

    /** Every category as slug -> {name, parent slug}. */
    static Map<String, String[]> categories() throws Exception {
        Map<String, String[]> out = new LinkedHashMap<>();
        JSONArray c = StoreServer.data.getJSONArray("categories");
        for (int i = 0; i < c.length(); i++) {
            JSONObject top = c.getJSONObject(i);
            out.put(top.getString("slug"), new String[]{top.getString("name"), null, "" + top.getInt("id")});
            JSONArray ch = top.getJSONArray("children");
            for (int j = 0; j < ch.length(); j++)
                out.put(ch.getJSONObject(j).getString("slug"), new String[]{ch.getJSONObject(j).getString("name"), top.getString("slug"), "" + top.getInt("id")});
        }
        return out;
    }

    static String parent(String category) throws Exception {
        String[] c = categories().get(category);
        return c == null || c[1] == null ? category : c[1];
    }

    static boolean matches(JSONObject p, String s) throws Exception {
        return s.equals(p.getString("category")) || s.equals(parent(p.getString("category"))) || s.equals(slug(p.getString("brand")));
    }

    /** Products under every named category/brand segment and holding every word of term; null when a segment names nothing. */
    static List<JSONObject> select(String[] seg, String term) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        Set<String> known = new HashSet<>(GENERIC);
        known.addAll(categories().keySet());
        for (JSONObject p : products()) known.add(slug(p.getString("brand")));
        for (String s : seg) if (!known.contains(s)) return null;
        for (JSONObject p : products()) {
            boolean ok = true;
            for (String s : seg) ok &= GENERIC.contains(s) || matches(p, s);
            String text = (p.getString("title") + " " + p.getString("brand") + " " + p.getString("color") + " " + categories().get(p.getString("category"))[0]).toLowerCase();
            if (term != null) for (String w : term.toLowerCase().trim().split("\\s+")) ok &= text.contains(w);
            if (ok) out.add(p);
        }
        return out;
    }

    static String title(String[] seg, String term) throws Exception {
        if (term != null) return "Results for \"" + term + "\"";
        for (String s : seg) if (categories().containsKey(s)) return categories().get(s)[0];
        for (String s : seg) for (JSONObject p : products()) if (s.equals(slug(p.getString("brand")))) return p.getString("brand");
        return "Latest";
    }

    static String facet(JSONObject p, String key) throws Exception {
        return key.equals("brand") ? slug(p.getString("brand")) : key.equals("category") ? p.getString("category") : p.optString(key);
    }

    static boolean filtered(JSONObject p, String key, List<String> values) throws Exception {
        for (String v : values) {
            if (key.equals("size")) {
                JSONArray s = p.getJSONArray("sizes");
                for (int i = 0; i < s.length(); i++) if (v.equalsIgnoreCase(s.getJSONObject(i).getString("name"))) return true;
            } else if (key.equals("price") && v.matches("\\d+-\\d+")) {
                String[] b = v.split("-");
                if (p.getInt("price") >= Integer.parseInt(b[0]) && p.getInt("price") <= Integer.parseInt(b[1])) return true;
            } else if (v.equalsIgnoreCase(facet(p, key))) return true;
        }
        return false;
    }

    /** A ProductList page: filter_<key>[] filters, sort, page and per_page from the request. */
    static JSONObject list(StoreServer.Req r, String title, String url, List<JSONObject> all, boolean facets) throws Exception {
        List<JSONObject> shown = new ArrayList<>();
        for (JSONObject p : all) {
            boolean ok = true;
            for (Map.Entry<String, List<String>> f : r.q.entrySet())
                if (f.getKey().startsWith("filter_") && !f.getKey().equals("filter_sort[]")) ok &= filtered(p, f.getKey().replaceAll("^filter_|\\[\\]$", ""), f.getValue());
            if (ok) shown.add(p);
        }
        String[][] sortNames = {{"popular", "Popularity"}, {"new", "What's New"}, {"price_low", "Price: Low to High"}, {"price_high", "Price: High to Low"}, {"discount", "Discount"}};
        String sortId = r.p("filter_sort[]");
        String sort = sortId != null && sortId.matches("[1-5]") ? sortNames[Integer.parseInt(sortId) - 1][0] : r.path.contains("latest") ? "new" : "popular";
        Comparator<JSONObject> by = sort.equals("new") ? Comparator.comparing((JSONObject p) -> p.optString("added")).reversed()
                : sort.equals("price_low") ? Comparator.comparingInt((JSONObject p) -> p.optInt("price"))
                : sort.equals("price_high") ? Comparator.comparingInt((JSONObject p) -> -p.optInt("price"))
                : sort.equals("discount") ? Comparator.comparingInt((JSONObject p) -> -discount(p.optInt("price"), p.optInt("original_price")))
                : Comparator.comparingInt((JSONObject p) -> -p.optInt("sold"));
        if (facets) Collections.sort(shown, by);
        int per = r.p("per_page") == null ? 6 : Integer.parseInt(r.p("per_page")), page = r.p("page") == null ? 1 : Integer.parseInt(r.p("page"));
        JSONArray results = new JSONArray();
        for (int i = (page - 1) * per; i < Math.min(shown.size(), page * per); i++) results.put(product(shown.get(i), r));
        JSONArray filters = new JSONArray(), sorts = new JSONArray();
        for (String key : facets ? new String[]{"category", "brand", "color", "size"} : new String[0]) {
            Map<String, String> values = new LinkedHashMap<>();
            for (JSONObject p : all) {
                if (!key.equals("size")) values.put(facet(p, key), key.equals("brand") ? p.getString("brand") : key.equals("category") ? categories().get(p.getString("category"))[0] : p.optString(key));
                else for (int i = 0; i < p.getJSONArray("sizes").length(); i++) values.put(p.getJSONArray("sizes").getJSONObject(i).getString("name"), p.getJSONArray("sizes").getJSONObject(i).getString("name"));
            }
            JSONArray items = new JSONArray();
            List<String> chosen = r.q.containsKey("filter_" + key + "[]") ? r.q.get("filter_" + key + "[]") : new ArrayList<String>();
            for (Map.Entry<String, String> v : values.entrySet())
                items.put(new JSONObject().put("id", v.getKey()).put("label", v.getValue()).put("selected", chosen.contains(v.getKey())));
            filters.put(new JSONObject().put(key, items));
        }
        for (int i = 0; facets && i < sortNames.length; i++) sorts.put(new JSONObject().put("" + (i + 1), sortNames[i][1]));
        return new JSONObject().put("title", title).put("url", url).put("url_label", title).put("products_count", shown.size())
                .put("results", results).put("promotions", new JSONArray()).put("filters_new", filters).put("sort", new JSONArray().put(new JSONObject().put("sort", sorts))).put("redirect", false);
    }

    static int discount(int price, int original) {
        return original > price ? (original - price) * 100 / original : 0;
    }

    static boolean liked(StoreServer.Req r, int aoid) {
        Set<Integer> l = StoreServer.likes.get(r.s.key());
        return r.user() != null && l != null && l.contains(aoid);
    }

    /** The best coupon a product's price qualifies for, as the feed's coupon_offer. */
    static JSONObject couponOffer(int price) throws Exception {
        JSONObject best = null;
        int bestPrice = price;
        JSONArray c = StoreServer.data.getJSONArray("coupons");
        for (int i = 0; i < c.length(); i++) {
            int off = Cart.couponDiscount(c.getJSONObject(i), price);
            if (off > 0 && price - off < bestPrice) {
                bestPrice = price - off;
                best = c.getJSONObject(i);
            }
        }
        if (best == null) return new JSONObject().put("available", false);
        return new JSONObject().put("available", true).put("coupon_tag", best.getString("code")).put("final_price", "" + bestPrice)
                .put("final_discount_offer", best.optString("message")).put("detailed_message", "Use code " + best.getString("code") + " at checkout")
                .put("expire_text", "Limited period offer").put("final_expires_at", "");
    }

    static JSONObject product(JSONObject p, StoreServer.Req r) throws Exception {
        int price = p.getInt("price"), orig = p.getInt("original_price"), id = p.getInt("id");
        String title = p.getString("title"), seller = p.getString("seller");
        JSONArray images = new JSONArray(), sizes = new JSONArray(), variants = new JSONArray(), map = new JSONArray();
        for (int i = 1; i <= 3; i++) images.put(new JSONObject().put("product", IMG + id + "_" + i + ".jpg"));
        JSONArray s = p.getJSONArray("sizes");
        for (int i = 0; i < s.length(); i++) {
            JSONObject z = s.getJSONObject(i);
            sizes.put(new JSONObject().put("id", z.getInt("id")).put("name", z.getString("name")).put("price", price).put("original_price", orig).put("count_on_hand", z.getInt("stock")));
            variants.put(new JSONObject().put("id", "" + z.getInt("id")).put("variant_key", z.getString("name")).put("price", "" + price).put("original_price", "" + orig)
                    .put("discount", discount(price, orig)).put("count_on_hand", z.getInt("stock")).put("coupon_offer", couponOffer(price)));
            map.put(new JSONObject().put("variant_key", z.getString("name")).put("variant_data", new JSONObject().put("variant_id", "" + z.getInt("id"))
                    .put("price", "" + price).put("original_price", orig).put("selected", false)));
        }
        return new JSONObject().put("id", id).put("product_id", id).put("activity_object_id", "" + p.getInt("aoid")).put("slug", p.getString("slug"))
                .put("permalink", p.getString("slug")).put("title", title).put("name", title).put("productTitle", title).put("seo_title", title).put("stylist", "")
                .put("brand", p.getString("brand")).put("brand_slug", slug(p.getString("brand"))).put("category", p.getString("category"))
                .put("seller", seller).put("seller_display_str", "Sold by: " + seller).put("seller_rating", "4.2")
                .put("price", "" + price).put("original_price", "" + orig).put("discount", discount(price, orig))
                .put("image", IMG + id + "_1.jpg").put("image_height", "600").put("image_width", "400").put("images", images)
                .put("sizes", sizes).put("variant_data_main", variants).put("variant_data_map", map)
                .put("like_count", "" + p.getInt("likes")).put("liked", liked(r, p.getInt("aoid")))
                .put("description", title + " by " + p.getString("brand") + ", in " + p.getString("color") + ".").put("blurb", "")
                .put("product_stamp", p.optString("stamp")).put("return_exchange_message", "7 days easy return").put("is_accessory", false)
                .put("purchases_count", p.optInt("sold")).put("returns_count", 0).put("filters_link", p.getString("category")).put("coupon_offer", couponOffer(price));
    }

    static Object product(StoreServer.Req r, String key) throws Exception {
        JSONObject p = find(key);
        if (p == null) return null;
        r.s.viewed.remove((Integer) p.getInt("id"));
        r.s.viewed.add(p.getInt("id"));
        JSONArray similar = new JSONArray();
        for (JSONObject o : select(new String[]{p.getString("category")}, null))
            if (o != p) similar.put(new JSONObject().put("productId", "" + o.getInt("id")).put("productImage", IMG + o.getInt("id") + "_1.jpg")
                    .put("landingPage", "http://www.shop.example/recommendations/" + o.getString("slug")).put("productName", o.getString("title")));
        return product(p, r).put("visual_similar_products", similar).put("looks", looks(p)).put("extra_variant_options", new JSONObject());
    }

    /** The product's looks: each look's pieces (variants) with their products and the look's total price. */
    static JSONArray looks(JSONObject p) throws Exception {
        JSONArray out = new JSONArray(), in = p.optJSONArray("looks");
        for (int i = 0; in != null && i < in.length(); i++) {
            JSONObject l = in.getJSONObject(i);
            JSONArray items = new JSONArray(), v = l.getJSONArray("variants");
            int total = 0;
            for (int j = 0; j < v.length(); j++) {
                JSONObject q = variant("" + v.get(j))[0];
                total += q.getInt("price");
                items.put(new JSONObject().put("slug", q.getString("slug")).put("image", IMG + q.getInt("id") + "_1.jpg").put("price", "" + q.getInt("price")));
            }
            out.put(new JSONObject().put("title", l.getString("title")).put("occasion", l.getString("occasion")).put("main_image_url", l.getString("image"))
                    .put("recommendations", items).put("variants", v).put("look_price", total));
        }
        return out;
    }

    /** The size chart of the product's category, with a row for each of the product's sizes that the chart has. */
    static Object sizingGuide(JSONObject p) throws Exception {
        JSONObject chart = p == null ? null : StoreServer.data.getJSONObject("size_charts").optJSONObject(p.getString("category"));
        if (chart == null) return null;
        JSONArray rows = new JSONArray(), s = p.getJSONArray("sizes");
        for (int i = 0; i < s.length(); i++) {
            String name = s.getJSONObject(i).getString("name");
            JSONArray m = chart.getJSONObject("rows").optJSONArray(name), row = new JSONArray().put(name);
            for (int k = 0; m != null && k < m.length(); k++) row.put(m.get(k));
            if (m != null) rows.put(row);
        }
        return new JSONObject().put("picture", "http://images.shop-two.example/size_charts/" + p.getString("category") + ".png")
                .put("headers", chart.getJSONArray("headers")).put("rows", rows);
    }

    static JSONObject pincode(String zip) throws Exception {
        JSONArray a = StoreServer.data.getJSONArray("pincodes");
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getString("zipcode").equals(zip)) return a.getJSONObject(i);
        return null;
    }

    static Object delivery(StoreServer.Req r, JSONObject p) throws Exception {
        if (p == null) return null;
        String zip = r.p("zipcode") != null ? r.p("zipcode") : r.p("zip");
        JSONObject pin = pincode(zip);
        JSONObject d = new JSONObject().put("zipcode", zip).put("delivery", pin != null).put("cod", pin != null && pin.getBoolean("cod"))
                .put("min_delivery_time", pin == null ? 0 : pin.getInt("min_days")).put("max_delivery_time", pin == null ? 0 : pin.getInt("max_days"));
        return new JSONObject().put("status", pin != null).put("delivery_status_data", d);
    }

    static JSONArray suggest(String term) throws Exception {
        JSONArray out = new JSONArray();
        String t = term.toLowerCase().trim();
        for (Map.Entry<String, String[]> c : categories().entrySet())
            if (c.getValue()[0].toLowerCase().contains(t))
                out.put(new JSONObject().put("display_category", new JSONObject().put("label", c.getValue()[0]).put("slug", c.getKey())
                        .put("ancestry", c.getValue()[1] == null ? JSONObject.NULL : c.getValue()[2])));
        Set<String> terms = new java.util.TreeSet<>();
        for (JSONObject p : products())
            for (String s : new String[]{p.getString("brand"), p.getString("title")}) if (s.toLowerCase().contains(t)) terms.add(s.toLowerCase());
        int id = 0;
        for (String s : terms) {
            int n = select(new String[0], s).size();
            out.put(new JSONObject().put("search_term", new JSONObject().put("id", "" + ++id).put("term", s).put("slug", slug(s)).put("products_count", n)
                    .put("count", n).put("active", true).put("activity_object_id", "").put("daily_usage_count", 0).put("no_index", 0)));
        }
        return out;
    }

    /** The new search's suggestions: the names of the matching categories and the matching search terms. */
    static Object suggestions(String term) throws Exception {
        JSONArray terms = new JSONArray(), all = suggest(term);
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            terms.put(new JSONObject().put("label", s.has("display_category") ? s.getJSONObject("display_category").getString("label") : s.getJSONObject("search_term").getString("term")).put("isLabel", false));
        }
        return new JSONObject().put("results", new JSONObject().put("terms", terms));
    }

    static Object like(StoreServer.Req r, String aoid, boolean like) throws Exception {
        JSONObject p = aoid == null ? null : find(aoid);
        if (p == null) return null;
        if (r.user() == null) return StoreServer.unauthorized(r);
        if (!StoreServer.likes.containsKey(r.s.key())) StoreServer.likes.put(r.s.key(), new java.util.LinkedHashSet<Integer>());
        Set<Integer> l = StoreServer.likes.get(r.s.key());
        if (like ? l.add(p.getInt("aoid")) : l.remove(p.getInt("aoid"))) p.put("likes", p.getInt("likes") + (like ? 1 : -1));
        return new JSONObject().put("status", "success").put("liked", like).put("like_count", "" + p.getInt("likes"));
    }

    static Object wishlist(StoreServer.Req r) throws Exception {
        if (r.user() == null) return StoreServer.unauthorized(r);
        JSONArray results = new JSONArray();
        Set<Integer> l = StoreServer.likes.get(r.s.key());
        if (l != null) for (Integer aoid : l) results.put(product(find("" + aoid), r));
        return new JSONObject().put("results", results).put("products_count", results.length()).put("lovelist_count", results.length());
    }

    /** The signed-in user's product collections (bookmarks): list those holding a product, create, add to, remove from. */
    static Object collections(StoreServer.Req r) throws Exception {
        if (r.user() == null) return StoreServer.unauthorized(r);
        if (r.user().optJSONArray("collections") == null) r.user().put("collections", new JSONArray());
        JSONArray mine = r.user().getJSONArray("collections");
        String pid = r.p("product_id"), status = r.method.equals("GET") ? "Success" : "Already";
        if (r.path.equals("display_collections")) {
            for (int i = 0; i < mine.length(); i++) if (mine.getJSONObject(i).getString("collection_name").equalsIgnoreCase(r.p("collection_name"))) return StoreServer.status(status, "Exists");
            JSONObject c = new JSONObject().put("collection_id", "" + ++StoreServer.nextId).put("collection_name", r.p("collection_name"));
            mine.put(new JSONObject(c.toString()).put("products", new JSONArray()));
            return new JSONObject().put("status", "Success").put("new_collection", c);
        }
        boolean remove = r.path.endsWith("remove_collection_product");
        String cid = r.p(remove ? "display_collection_id" : "collection_id");
        JSONArray data = new JSONArray();
        for (int i = 0; i < mine.length(); i++) {
            JSONObject c = mine.getJSONObject(i);
            JSONArray kept = new JSONArray();
            boolean has = false;
            for (int j = 0; j < c.getJSONArray("products").length(); j++)
                if (c.getJSONArray("products").getString(j).equals(pid)) has = true; else kept.put(c.getJSONArray("products").getString(j));
            if (r.method.equals("GET") && has)
                data.put(new JSONObject().put("products_display_collection", new JSONObject().put("collection_name", c.getString("collection_name")).put("collection_id", c.getString("collection_id"))));
            if (r.method.equals("GET") || !c.getString("collection_id").equals(cid) || has != remove) continue;
            c.put("products", remove ? kept : c.getJSONArray("products").put(pid));
            status = "Success";
        }
        return new JSONObject().put("status", status).put("collection_data", data);
    }
}

// Stand-in for the store's API server: an in-memory JSON API on 127.0.0.1 (JDK com.sun.net.httpserver), seeded from store.json.
package storeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreServer {

    static HttpServer server;
    static JSONObject data;
    static final Random random = new Random();
    static int nextId;
    static final Map<String, JSONObject> users = new LinkedHashMap<>();
    static final Map<String, Session> sessions = new HashMap<>();
    static final Map<String, String> otps = new HashMap<>();
    static final Map<String, Cart> carts = new HashMap<>();
    /** Liked activity object ids (the wish list) per signed-in email. */
    public static final Map<String, Set<Integer>> likes = new HashMap<>();
    static final Map<String, Set<Integer>> readNotifications = new HashMap<>();
    static final Set<String> pulled = new HashSet<>();
    /** In-app notification updates as "user key:notification id:attribute", and install records as "user:email" / "device:id". */
    static final Set<String> inAppUpdates = new HashSet<>(), installs = new HashSet<>();
    /** Every request as "METHOD path?query", in order. */
    public static final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The last request body per path (e.g. "users/sign_in.json"). */
    public static final Map<String, String> bodies = new HashMap<>();
    /** Device tokens sent to mobile_app_users.json, with the signed-in email (or null). */
    public static final List<JSONObject> tokens = new ArrayList<>();
    /** Password-reset tokens by email. */
    public static final Map<String, String> resetTokens = new HashMap<>();
    /** Comments per "post_type:post_id", oldest first. */
    public static final Map<String, JSONArray> comments = new HashMap<>();

    static final class Session {
        final String token;
        JSONObject user;
        Cart guestCart;
        final List<Integer> viewed = new ArrayList<>();

        Session(String token) {
            this.token = token;
        }

        Cart cart() {
            if (user == null) return guestCart == null ? guestCart = new Cart() : guestCart;
            if (!carts.containsKey(key())) carts.put(key(), new Cart());
            return carts.get(key());
        }

        String key() {
            return user != null ? user.optString("email") : token;
        }
    }

    static final class Req {
        String method, path, raw, host, cookies;
        final Map<String, List<String>> q = new LinkedHashMap<>();
        String body;
        JSONObject json = new JSONObject();
        Session s;
        int status = 200;

        String p(String k) {
            List<String> v = q.get(k);
            if (v != null) return v.get(0);
            JSONObject user = json.optJSONObject("user");
            return json.has(k) ? json.optString(k) : user != null && user.has(k) ? user.optString(k) : null;
        }

        JSONObject user() {
            return s.user;
        }
    }

    public static synchronized int start() throws Exception {
        if (server != null) return port();
        seed(new JSONObject(new String(Files.readAllBytes(new File(System.getProperty("store.data", "stubs/storeserver/store.json")).toPath()), "UTF-8")));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", StoreServer::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port());
        // https hosts (the payment gateway) are not served: their tunnel is refused here, so no request leaves this machine.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "" + port());
        return port();
    }

    public static void stop() {
        HttpServer running;
        synchronized (StoreServer.class) {
            running = server;
            server = null;
        }
        // Outside the lock: stopping waits for a request being handled, and handling takes the lock.
        if (running != null) running.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    public static int port() {
        return server.getAddress().getPort();
    }

    public static String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public static List<JSONObject> orders() {
        return Orders.orders;
    }

    static void seed(JSONObject d) throws Exception {
        data = d;
        nextId = 100000;
        for (List<?> l : new List<?>[]{requests, tokens, Orders.orders}) l.clear();
        for (Map<?, ?> m : new Map<?, ?>[]{users, sessions, otps, carts, likes, readNotifications, bodies, resetTokens, comments}) m.clear();
        for (Set<?> s : new Set<?>[]{pulled, inAppUpdates, installs}) s.clear();
        JSONArray u = d.getJSONArray("users");
        for (int i = 0; i < u.length(); i++) users.put(u.getJSONObject(i).getString("email"), u.getJSONObject(i));
        Orders.seed(d.getJSONArray("orders"));
    }

    static synchronized void handle(HttpExchange ex) {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.raw = ex.getRequestURI().getRawPath().replaceAll("/+", "/").replaceFirst("^/", "");
            r.path = r.raw.replaceFirst("\\.json$", "");
            query(r, ex.getRequestURI().getRawQuery());
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int n; (n = in.read()) >= 0; ) bytes.write(n);
            r.body = bytes.toString("UTF-8");
            if (r.body.trim().startsWith("{")) r.json = new JSONObject(r.body);
            else query(r, r.body);
            requests.add(r.method + " " + r.raw + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery()));
            bodies.put(r.raw, r.body);
            r.host = ex.getRequestHeaders().getFirst("Host");
            r.cookies = ex.getRequestHeaders().getFirst("Cookie");
            r.s = sessions.get(cookie(r.cookies, "_voonik_session"));
            if (r.s == null) {
                r.s = new Session(Long.toHexString(random.nextLong()));
                sessions.put(r.s.token, r.s);
            }
            Object out = route(r);
            if (out == null) {
                r.status = r.status == 200 ? 404 : r.status;
                out = new JSONObject().put("status", "error").put("error", r.status == 401 ? "You need to sign in first." : "Not found");
            }
            ex.getResponseHeaders().add("Set-Cookie", "_voonik_session=" + r.s.token + "; path=/");
            ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            byte[] b = out.toString().getBytes("UTF-8");
            ex.sendResponseHeaders(r.status, b.length);
            OutputStream os = ex.getResponseBody();
            os.write(b);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    static void query(Req r, String s) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            String[] p = kv.split("=", 2);
            String k = URLDecoder.decode(p[0], "UTF-8");
            if (!r.q.containsKey(k)) r.q.put(k, new ArrayList<String>());
            r.q.get(k).add(p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
        }
    }

    static String cookie(String header, String name) {
        if (header != null) for (String c : header.split(";")) {
            String[] p = c.trim().split("=", 2);
            if (p[0].equals(name) && p.length > 1) return p[1];
        }
        return null;
    }

    static Object route(Req r) throws Exception {
        String[] seg = r.path.split("/");
        String p = r.path;
        switch (p) {
            case "app_preferences": return appPreferences(r);
            case "app_preferences/loggedin_user_data": return loggedInUserData(r);
            case "users/sign_in": return signIn(r);
            case "users/sign_up": return signUp(r);
            case "users/sign_out": r.s.user = null; return status("success", "Signed out successfully.");
            case "users/password": return password(r);
            case "users/send_user_otp": return sendOtp(r);
            case "users/verify_user_otp": return verifyOtp(r);
            case "v2.0/main_menu": return menu();
            case "categories/tree": return data.getJSONArray("categories");
            case "user_notifications": return notifications(r, r.p("type"), false);
            case "user_notifications/pull": return notifications(r, null, true);
            case "mobile_app_users": return registerToken(r);
            case "chat/get_customer_contact": return r.user() == null ? unauthorized(r) : new JSONObject().put("phone", r.user().optString("phone"));
            case "actor_profiles/userslug/edit": case "profiles/userslug": return profile(r);
            case "user_notification_setting": return notificationSettings(r);
            case "mobile_app_users/recharge_prepaid_mobile": return recharge(r);
            case "chat/ask": return chat(r.p("question"));
            case "profile_properties": return profileProperties(r);
            case "style_profiles": return styleProfile(r);
            case "blog-feed": return new JSONObject().put("blog_title", "Style Blog").put("results", new JSONArray()).put("blog_data", r.p("page") == null || r.p("page").equals("1") ? data.getJSONArray("blog_posts") : new JSONArray());
            case "engagement_comment/get_comment_data": return new JSONObject().put("all_comments", comments(r.p("post_type") + ":" + r.p("post_id")));
            case "engagement_comment": return comment(r);
            case "referral/record_app_install": return recordInstall(r);
            case "admin/in_app_notifications/update_data": inAppUpdates.add(r.s.key() + ":" + r.p("notification_id") + ":" + r.p("attribute")); return status("success", "Recorded");
            case "actor_activity_object_stats/addstats": case "user_activities/track":
            case "reported_errors": case "chat/place_order": case "user/language_update":
            case "event_notifications/notify_app_feedback": case "mobile_app_users/track_app_update": case "vviral/register_referral":
                // Each of these paths answers success without changing any state, so tracking,
                // error reports, language updates and chat orders leave no trace beyond the
                // requests and bodies logs that handle() keeps.
                return status("success", "Recorded");
        }
        if (seg[0].equals("user_notifications") && seg.length == 3) return markNotification(r, Integer.parseInt(seg[1]), seg[2]);
        if (seg[0].equals("shopping_cart") && p.endsWith("store_customer_feedback_rating")) return feedback(r, Orders.find(seg[1]));
        if (seg[0].equals("shopping_cart")) return Cart.route(r, seg);
        if (seg[0].equals("orders")) return Orders.route(r, seg);
        return Catalog.route(r, seg);
    }

    static JSONObject status(String status, String message) throws Exception {
        return new JSONObject().put("status", status).put("message", message);
    }

    static Object unauthorized(Req r) {
        r.status = 401;
        return null;
    }

    static String newToken() {
        return Long.toHexString(random.nextLong());
    }

    static Object appPreferences(Req r) throws Exception {
        JSONObject pref = new JSONObject(data.getJSONObject("preferences").toString());
        pref.getJSONObject("app_preferences").put("root_domain", r.host).put("http_protocol_string", "http");
        String device = cookie(r.cookies, "device_id");
        boolean registered = false;
        for (JSONObject t : tokens) registered |= t.optString("device_id").equals(device) || (r.user() != null && r.user().optString("email").equals(t.optString("email")));
        if (r.user() != null) pref.put("shareable_id", r.user().getString("id"));
        // The home page's banners (image -> target) and side tiles, both read as strings of JSON: one banner per top category, one tile per sub-category.
        JSONObject banners = new JSONObject();
        JSONArray tiles = new JSONArray();
        for (Map.Entry<String, String[]> c : Catalog.categories().entrySet())
            if (c.getValue()[1] == null) banners.put("http://images.shop-two.example/banners/" + c.getKey() + ".jpg", "/latest/" + c.getKey());
            else tiles.put(new JSONObject().put("label", c.getValue()[0]).put("url", "/latest/" + c.getKey()).put("image_url", "http://images.shop-two.example/categories/" + c.getKey() + ".png").put("is_label", true));
        pref.getJSONObject("app_preferences").put("home_feed_promotions", banners.toString()).put("wap_side_banner", tiles.toString());
        return pref.put("force_upgrade", false).put("prompt_upgrade", false).put("is_stylist", false)
                .put("device_already_registered_with_gcm", registered).put("device_info_updated", registered).put("is_loggedin", r.user() != null);
    }

    /** A signed-in user's install: the first record of the user and of the device carries the download offer; a guest's waits for a sign-in. */
    static Object recordInstall(Req r) throws Exception {
        if (r.user() == null) return status("error", "Sign in to record the install.");
        boolean first = installs.add("user:" + r.user().optString("email")) & installs.add("device:" + cookie(r.cookies, "device_id"));
        return first ? status("success", "Recorded").put("download_offer_result", data.getJSONObject("download_offer")) : status("success", "Recorded");
    }

    static Object loggedInUserData(Req r) throws Exception {
        JSONObject u = r.user();
        if (u == null) return unauthorized(r);
        int used = usedCredits(u);
        JSONArray coupons = new JSONArray(), collections = new JSONArray(), mine = u.optJSONArray("collections");
        for (int i = 0; mine != null && i < mine.length(); i++)
            collections.put(new JSONObject().put("collection_id", mine.getJSONObject(i).getString("collection_id")).put("collection_name", mine.getJSONObject(i).getString("collection_name")));
        JSONArray c = data.getJSONArray("coupons");
        for (int i = 0; i < c.length(); i++)
            coupons.put(new JSONObject().put("code", c.getJSONObject(i).getString("code")).put("value", c.getJSONObject(i).optInt("flat") > 0 ? "Rs. " + c.getJSONObject(i).optInt("flat") : c.getJSONObject(i).optInt("percent") + "%")
                    .put("conditions", c.getJSONObject(i).optString("message")).put("expires_at", "31 Dec"));
        return new JSONObject().put("main_menu", menu())
                .put("user_profile", new JSONObject().put("user_id", u.getString("id")).put("name", u.optString("name")).put("email", u.optString("email"))
                        .put("phone", u.optString("phone")).put("primo_subscription", "0").put("primo_eligible", "false"))
                .put("credit_data", new JSONObject().put("approved_credits", u.optInt("approved_credits") - used).put("unapproved_credits", u.optInt("unapproved_credits")))
                .put("coupons", coupons).put("all_collections", collections);
    }

    static int usedCredits(JSONObject u) {
        int used = 0;
        for (JSONObject o : Orders.orders) if (o.optString("email").equals(u.optString("email")) && !o.optString("state").equals("cancelled")) used += o.optInt("vcash");
        return used;
    }

    static JSONArray menu() throws Exception {
        JSONArray out = new JSONArray();
        JSONArray cats = data.getJSONArray("categories");
        for (int i = 0; i < cats.length(); i++) {
            JSONObject c = cats.getJSONObject(i);
            out.put(new JSONObject().put("label", c.getString("name")).put("url", c.getString("slug")).put("top", "true").put("is_category", "true"));
            JSONArray ch = c.getJSONArray("children");
            for (int j = 0; j < ch.length(); j++)
                out.put(new JSONObject().put("label", ch.getJSONObject(j).getString("name")).put("url", ch.getJSONObject(j).getString("slug"))
                        .put("is_low_level", "true").put("is_category", "true").put("count", "" + Catalog.select(new String[]{ch.getJSONObject(j).getString("slug")}, null).size()));
        }
        return out;
    }

    static JSONObject login(JSONObject u, String message, boolean newUser) throws Exception {
        JSONObject user = new JSONObject().put("id", u.getString("id")).put("email", u.optString("email")).put("name", u.optString("name"))
                .put("phone", u.optString("phone")).put("chat_enabled", "true").put("actor_id", u.getString("id"))
                .put("vcash_approved", "" + u.optInt("approved_credits")).put("vcash_total", "" + (u.optInt("approved_credits") + u.optInt("unapproved_credits")));
        return new JSONObject().put("status", true).put("message", message).put("user", new JSONObject().put("user", user))
                .put("style_quiz", u.optString("style_quiz", newUser ? "false" : "true"))
                .put("profile", new JSONObject().put("profile", new JSONObject().put("gender", u.optInt("gender"))))
                .put("loginInfo", new JSONObject().put("newUser", newUser).put("newDevice", false));
    }

    static void signInAs(Req r, JSONObject u) {
        Cart guest = r.s.user == null ? r.s.guestCart : null;
        Session s = new Session(newToken());
        s.user = u;
        s.viewed.addAll(r.s.viewed);
        if (guest != null && s.cart().lines.isEmpty()) s.cart().lines.addAll(guest.lines);
        sessions.put(s.token, s);
        r.s = s;
    }

    static JSONObject byLogin(String login) {
        if (login == null) return null;
        for (JSONObject u : users.values())
            if (login.equalsIgnoreCase(u.optString("email")) || login.equals(u.optString("phone"))) return u;
        return null;
    }

    static Object signIn(Req r) throws Exception {
        String login = r.p("email") != null ? r.p("email") : r.p("login");
        JSONObject u = byLogin(login);
        String otp = r.p("otp");
        boolean ok = u != null && (otp != null ? otp.equals(otps.get(login)) : u.optString("password").equals(r.p("password")));
        if (!ok) return new JSONObject().put("status", false).put("message", otp != null ? "Invalid OTP." : "Invalid email or password.")
                .put("error", otp != null ? "Invalid OTP." : "Invalid email or password.");
        otps.remove(login);
        signInAs(r, u);
        return login(u, "Signed in successfully.", false);
    }

    static Object signUp(Req r) throws Exception {
        String email = r.p("email"), password = r.p("password"), name = r.p("name");
        String error = email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "Email is invalid"
                : users.containsKey(email) ? "Email has already been taken"
                : password == null || password.length() < 6 ? "Password is too short (minimum is 6 characters)"
                : !password.equals(r.p("password_confirmation")) ? "Password confirmation doesn't match Password"
                : name == null || name.trim().isEmpty() ? "Name can't be blank" : null;
        if (error != null) return new JSONObject().put("status", false).put("message", error).put("error", error);
        JSONObject profile = r.json.optJSONObject("profile");
        JSONObject u = new JSONObject().put("id", ++nextId).put("email", email).put("password", password).put("name", name)
                .put("gender", profile == null ? 0 : profile.optInt("gender")).put("addresses", new JSONArray()).put("style_quiz", "false");
        users.put(email, u);
        signInAs(r, u);
        return login(u, "Welcome! You have signed up successfully.", true);
    }

    static Object password(Req r) throws Exception {
        if (r.p("reset_password_token") != null) return resetPassword(r, r.p("reset_password_token"), r.p("password"));
        String login = r.p("email") != null ? r.p("email") : r.p("login");
        JSONObject u = byLogin(login);
        if (u == null) return status("error", "No account found for " + login + ".");
        if (login.contains("@")) {
            // The reset token is only stored in resetTokens and no email goes out, although the
            // reply says one will arrive; a reset here only works by reading the token from
            // resetTokens.
            resetTokens.put(u.getString("email"), newToken());
            return status("success", "You will receive an email with instructions on how to reset your password in a few minutes.");
        }
        otps.put(login, String.format("%06d", random.nextInt(1000000)));
        return status("success", "An OTP has been sent to " + login + ".");
    }

    static Object sendOtp(Req r) throws Exception {
        String login = r.p("login");
        if (login == null || !login.matches("\\d{10}")) return new JSONObject().put("status", false).put("message", "Enter a valid 10-digit mobile number.");
        // The code is only kept in otps, where otp(String) reads it back; nothing is sent, whereas
        // the store's real endpoint, by its own message, delivers the code to the phone.
        otps.put(login, String.format("%06d", random.nextInt(1000000)));
        return new JSONObject().put("status", true).put("message", "An OTP has been sent to " + login + ".");
    }

    static Object resetPassword(Req r, String token, String password) throws Exception {
        String email = null;
        for (Map.Entry<String, String> e : resetTokens.entrySet()) if (e.getValue().equals(token)) email = e.getKey();
        if (email == null) return status("error", "Reset password token is invalid.");
        if (password == null || password.length() < 6 || !password.equals(r.p("password_confirmation")))
            return status("error", "Password is too short or doesn't match its confirmation.");
        users.get(email).put("password", password);
        resetTokens.remove(email);
        return status("success", "Your password has been changed successfully.");
    }

    static Object verifyOtp(Req r) throws Exception {
        String login = r.p("login"), otp = r.p("otp");
        JSONObject u = byLogin(login), type = r.json.optJSONObject("user") == null ? null : r.json.getJSONObject("user").optJSONObject("type");
        if (otp == null || !otp.equals(otps.get(login))) return new JSONObject().put("status", false).put("message", "Invalid OTP.");
        if (u == null) return new JSONObject().put("status", false).put("message", "No account found for " + login + ".");
        otps.remove(login);
        if (type != null && type.optBoolean("reset_password")) {
            resetTokens.put(u.getString("email"), newToken());
            return new JSONObject().put("status", true).put("message", "OTP verified.").put("reset_password_token", resetTokens.get(u.getString("email")));
        }
        signInAs(r, u);
        return login(u, "Signed in successfully.", false);
    }

    /** The OTP last sent to a mobile number or email (as an SMS would carry it). */
    public static String otp(String login) {
        return otps.get(login);
    }

    static Object notifications(Req r, String type, boolean pull) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray all = data.getJSONArray("notifications");
        Set<Integer> read = readNotifications.get(r.s.key());
        for (int i = 0; i < all.length(); i++) {
            JSONObject n = new JSONObject(all.getJSONObject(i).toString());
            boolean mine = !n.has("email") || (r.user() != null && n.getString("email").equals(r.user().optString("email")));
            if (!mine || (type != null && !type.equals(n.optString("type"))) || (pull && !pulled.add(r.s.key() + ":" + n.getInt("id")))) continue;
            out.put(n.put("notification_id", n.get("id")).put("read", read != null && read.contains(n.getInt("id"))).put("time", "2 days ago")
                    .put("notification_type", n.optString("type")));
        }
        return new JSONObject().put("notifications", out);
    }

    static JSONArray comments(String post) {
        if (!comments.containsKey(post)) comments.put(post, new JSONArray());
        return comments.get(post);
    }

    static Object comment(Req r) throws Exception {
        if (r.user() == null) return unauthorized(r);
        String text = r.p("comment");
        if (text == null || text.trim().isEmpty()) return new JSONObject().put("status", "error").put("errors", "Comment can't be blank.");
        comments(r.p("post_type") + ":" + r.p("post_id")).put(new JSONObject().put("comment_text", text.trim())
                .put("commented_by", r.user().optString("name")).put("time", "just now"));
        return status("success", "Comment posted");
    }

    /** The style quiz: every profile property with its values, and the user's saved choices as style_profile. */
    static Object profileProperties(Req r) throws Exception {
        if (r.user() == null) return unauthorized(r);
        JSONArray pp = new JSONArray(), all = data.getJSONArray("profile_properties");
        for (int i = 0; i < all.length(); i++) pp.put(new JSONObject().put("profile_property", all.getJSONObject(i)));
        return new JSONObject().put("pp", pp).put("style_profile", new JSONObject().put("style_profile", choices(r.user())));
    }

    static Object styleProfile(Req r) throws Exception {
        if (r.user() == null) return unauthorized(r);
        JSONArray ids = r.json.optJSONArray("profile_property_value_ids");
        if (ids == null) return status("error", "profile_property_value_ids missing");
        r.user().put("style_quiz", "true").put("profile_property_value_ids", ids);
        return choices(r.user());
    }

    /** Property name (lower case, "_" for spaces) to the chosen values' circle_value digits, e.g. {"skin_tone": 2}. */
    static JSONObject choices(JSONObject u) throws Exception {
        JSONObject out = new JSONObject();
        JSONArray ids = u.optJSONArray("profile_property_value_ids"), all = data.getJSONArray("profile_properties");
        for (int i = 0; ids != null && i < all.length(); i++) {
            String digits = "";
            JSONArray values = all.getJSONObject(i).getJSONArray("profile_property_values");
            for (int j = 0; j < values.length(); j++)
                for (int k = 0; k < ids.length(); k++) if (ids.optInt(k) == values.getJSONObject(j).getInt("id")) digits += values.getJSONObject(j).getInt("circle_value");
            if (!digits.isEmpty()) out.put(all.getJSONObject(i).getString("name").toLowerCase().replace(' ', '_'), Integer.parseInt(digits));
        }
        return out;
    }

    static Object markNotification(Req r, int id, String action) throws Exception {
        if (!action.equals("mark_as_read")) return status("success", action);
        if (!readNotifications.containsKey(r.s.key())) readNotifications.put(r.s.key(), new HashSet<Integer>());
        readNotifications.get(r.s.key()).add(id);
        return status("success", "Marked as read");
    }

    /** The signed-in user's name and gender (1 male, 2 female); a PUT saves them. */
    static Object profile(Req r) throws Exception {
        JSONObject u = r.user();
        if (u == null) return unauthorized(r);
        String name = r.p("name"), error = "", success = "";
        JSONObject profile = r.json.optJSONObject("profile");
        if (r.method.equals("PUT")) {
            if (name == null || name.trim().isEmpty()) error = "Name can't be blank";
            else {
                u.put("name", name.trim());
                if (profile != null && profile.has("gender")) u.put("gender", profile.optInt("gender"));
                success = "Your profile has been updated";
            }
        }
        return new JSONObject().put("email", u.getString("email")).put("name", u.optString("name")).put("gender", "" + u.optInt("gender"))
                .put("success", success).put("error", error);
    }

    static Object notificationSettings(Req r) throws Exception {
        JSONObject u = r.user();
        if (u == null) return unauthorized(r);
        if (!u.has("notification_settings")) u.put("notification_settings", new JSONObject());
        JSONObject mine = u.getJSONObject("notification_settings"), sent = r.json.optJSONObject("user_notification_setting");
        if (sent != null) {
            for (java.util.Iterator<String> k = sent.keys(); k.hasNext(); ) {
                String key = k.next();
                mine.put(key, sent.getBoolean(key));
            }
            return new JSONObject().put("status", "Success");
        }
        JSONArray out = new JSONArray(), all = data.getJSONArray("notification_settings");
        for (int i = 0; i < all.length(); i++) {
            JSONObject q = new JSONObject(all.getJSONObject(i).toString());
            out.put(q.put("state", mine.optBoolean(q.getString("question_name"), q.getBoolean("state"))));
        }
        return new JSONObject().put("notifications_settings", out);
    }

    /** Pays a prepaid mobile recharge out of the approved credits. */
    static Object recharge(Req r) throws Exception {
        JSONObject u = r.user();
        if (u == null) return unauthorized(r);
        String number = String.valueOf(r.p("rc_mobile_number")).trim(), amount = String.valueOf(r.p("rc_amount")).trim();
        int available = u.optInt("approved_credits") - usedCredits(u), rs = amount.matches("\\d{1,5}") ? Integer.parseInt(amount) : 0;
        String error = !number.matches("[6-9]\\d{9}") ? "Enter a valid 10-digit mobile number" : rs < 10 ? "The recharge amount must be at least Rs. 10"
                : rs > available ? "You have only Rs. " + available + " of approved credits" : null;
        if (error != null) return new JSONObject().put("status", "failure").put("status_msg", error);
        u.put("approved_credits", u.optInt("approved_credits") - rs);
        return new JSONObject().put("status", "success").put("status_msg", "Recharge of Rs. " + rs + " for " + number + " is on its way")
                .put("new_approved_credit", "" + (available - rs));
    }

    /** The assistant answers with the products that hold the question's catalogue words. */
    static Object chat(String question) throws Exception {
        StringBuilder term = new StringBuilder();
        for (String w : String.valueOf(question).toLowerCase().split("[^a-z0-9]+")) {
            String stem = w.replaceFirst("s$", "");
            if (stem.length() > 2 && !Catalog.select(new String[0], stem).isEmpty()) term.append(stem).append(' ');
        }
        List<JSONObject> found = term.length() == 0 ? new ArrayList<JSONObject>() : Catalog.select(new String[0], term.toString());
        JSONArray inputs = new JSONArray(), options = new JSONArray();
        String time = new java.text.SimpleDateFormat("hh:mm a").format(new java.util.Date());
        for (JSONObject p : found)
            options.put(new JSONObject().put("text", p.getString("title") + " - Rs. " + p.getInt("price")).put("img", Catalog.IMG + p.getInt("id") + "_1.jpg").put("slug", p.getString("slug")));
        inputs.put(new JSONObject().put("align", "LEFT").put("time", time).put("text", found.isEmpty()
                ? "Sorry, I found nothing for \"" + question + "\". Try a colour, a brand or a category." : "Here is what I found for \"" + question + "\""));
        if (!found.isEmpty()) inputs.put(new JSONObject().put("align", "CAROUSEL").put("time", time).put("options", options));
        return new JSONObject().put("inputs", inputs);
    }

    /** Keeps the score and comment an order's customer gave. */
    static Object feedback(Req r, JSONObject order) throws Exception {
        if (r.user() == null) return unauthorized(r);
        if (order == null || !order.getString("email").equals(r.user().optString("email"))) return null;
        order.put("feedback", new JSONObject().put("rating", Integer.parseInt(r.p("rating"))).put("comment", String.valueOf(r.p("comment"))).put("nps_type", String.valueOf(r.p("nps_type"))));
        return status("success", "Thanks for your feedback");
    }

    static Object registerToken(Req r) throws Exception {
        JSONObject app = r.json.optJSONObject("mobile_app_user");
        if (app == null || app.optString("notification_reg_id").isEmpty()) return status("error", "notification_reg_id missing");
        tokens.add(new JSONObject(app.toString()).put("device_id", String.valueOf(cookie(r.cookies, "device_id")))
                .put("email", r.user() == null ? JSONObject.NULL : r.user().optString("email")));
        return new JSONObject().put("status", "success").put("is_guest", r.user() == null);
    }
}

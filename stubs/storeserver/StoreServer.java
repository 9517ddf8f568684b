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
    static final Map<String, Set<Integer>> likes = new HashMap<>();
    static final Map<String, Set<Integer>> readNotifications = new HashMap<>();
    static final Set<String> pulled = new HashSet<>();
    /** Every request as "METHOD path?query", in order. */
    public static final List<String> requests = new ArrayList<>();
    /** The last request body per path (e.g. "users/sign_in.json"). */
    public static final Map<String, String> bodies = new HashMap<>();
    /** Device tokens sent to mobile_app_users.json, with the signed-in email (or null). */
    public static final List<JSONObject> tokens = new ArrayList<>();
    /** Password-reset tokens by email. */
    public static final Map<String, String> resetTokens = new HashMap<>();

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
        return port();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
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
        for (Map<?, ?> m : new Map<?, ?>[]{users, sessions, otps, carts, likes, readNotifications, bodies, resetTokens}) m.clear();
        pulled.clear();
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
            case "v2.0/main_menu": return menu();
            case "categories/tree": return data.getJSONArray("categories");
            case "user_notifications": return notifications(r, r.p("type"), false);
            case "user_notifications/pull": return notifications(r, null, true);
            case "mobile_app_users": return registerToken(r);
            case "chat/get_customer_contact": return r.user() == null ? unauthorized(r) : new JSONObject().put("phone", r.user().optString("phone"));
            case "profile_properties": if (r.user() != null) r.user().put("style_quiz", "true"); return status("success", "Saved");
            case "referral/record_app_install": case "actor_activity_object_stats/addstats": case "user_activities/track":
            case "reported_errors": case "chat/place_order": case "user_notification_setting": case "user/language_update":
            case "event_notifications/notify_app_feedback": case "mobile_app_users/track_app_update": case "vviral/register_referral":
                return status("success", "Recorded");
        }
        if (seg[0].equals("user_notifications") && seg.length == 3) return markNotification(r, Integer.parseInt(seg[1]), seg[2]);
        if (seg[0].equals("shopping_cart") && p.endsWith("store_customer_feedback_rating")) return status("success", "Thanks for your feedback");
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
        return pref.put("force_upgrade", false).put("prompt_upgrade", false).put("is_stylist", false)
                .put("device_already_registered_with_gcm", registered).put("device_info_updated", registered).put("is_loggedin", r.user() != null);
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
        String login = r.p("email") != null ? r.p("email") : r.p("login");
        JSONObject u = byLogin(login);
        if (u == null) return status("error", "No account found for " + login + ".");
        if (login.contains("@")) {
            resetTokens.put(u.getString("email"), newToken());
            return status("success", "You will receive an email with instructions on how to reset your password in a few minutes.");
        }
        otps.put(login, String.format("%04d", random.nextInt(10000)));
        return status("success", "An OTP has been sent to " + login + ".");
    }

    static Object sendOtp(Req r) throws Exception {
        String login = r.p("login");
        if (login == null || !login.matches("\\d{10}")) return new JSONObject().put("status", false).put("message", "Enter a valid 10-digit mobile number.");
        otps.put(login, String.format("%04d", random.nextInt(10000)));
        return new JSONObject().put("status", true).put("message", "An OTP has been sent to " + login + ".");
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

    static Object markNotification(Req r, int id, String action) throws Exception {
        if (!action.equals("mark_as_read")) return status("success", action);
        if (!readNotifications.containsKey(r.s.key())) readNotifications.put(r.s.key(), new HashSet<Integer>());
        readNotifications.get(r.s.key()).add(id);
        return status("success", "Marked as read");
    }

    static Object registerToken(Req r) throws Exception {
        JSONObject app = r.json.optJSONObject("mobile_app_user");
        if (app == null || app.optString("notification_reg_id").isEmpty()) return status("error", "notification_reg_id missing");
        tokens.add(new JSONObject(app.toString()).put("device_id", String.valueOf(cookie(r.cookies, "device_id")))
                .put("email", r.user() == null ? JSONObject.NULL : r.user().optString("email")));
        return new JSONObject().put("status", "success").put("is_guest", r.user() == null);
    }
}

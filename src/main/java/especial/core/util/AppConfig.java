/*
 * Lazily created singleton that answers key lookups in two layers: first the app_config map parsed
 * from JSON, then the static Properties loaded from the bundled resource. init must run before
 * storeInitData or getPackageName, because both use the static context. init also restores the
 * last successfully parsed JSON from SharedPreferences, and storeInitData parses new JSON and
 * saves it only when parsing succeeds. Both layers are static, so every caller sees the same
 * state.
 */
package especial.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The app's remote config: the app_preferences response, kept across launches, over the settings
 * that ship with the app in app_config.properties (app_id, connection_protocol).
 */
public class AppConfig {

    public enum APP_NAME {VOONIK, EVLANIX, VILARA}

    protected static AppConfig instance;
    /**
     * Public and static, so code outside this class can replace or change it directly. It stays
     * null until parse or set creates it.
     */
    public static HashMap<String, Object> app_config;
    private static final Properties settings = new Properties();
    protected static Context context;

    static {
        // The resource is looked up relative to this class's package. If it is missing, settings
        // stays empty and the caller-supplied defaults apply.
        try (InputStream in = AppConfig.class.getResourceAsStream("app_config.properties")) {
            if (in != null) settings.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected AppConfig() {
    }

    /**
     * Not synchronized, so two threads calling this for the first time at once could each create
     * an instance.
     */
    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * Keeps the application context rather than the given one. It writes the version code and name
     * into settings so that getVersionCode and getObject can read them, then restores the stored
     * JSON.
     */
    public void init(Context _context) {
        context = _context.getApplicationContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            settings.setProperty(Constants.APP_VERSION_CODE, String.valueOf(info.versionCode));
            if (info.versionName != null) settings.setProperty(Constants.APP_VERSION_NAME, info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String stored = prefs().getString("init_data", null);
        // Restores from storage only when no map exists yet. Data already parsed in this process,
        // or a map created earlier by set, is not overwritten.
        if (app_config == null && stored != null) {
            parse(stored);
        }
    }

    public boolean isInitialized() {
        return app_config != null;
    }

    public void storeInitData(String jsonStr) {
        // Malformed JSON returns false, leaving both the in-memory map and the stored copy
        // unchanged.
        if (parse(jsonStr)) {
            prefs().edit().putString("init_data", jsonStr).apply();
        }
    }

    /**
     * Replaces app_config as a whole. For {"a":1,"app_preferences":{"b":true,"a":2}} the map ends
     * with a=2, b=true and app_preferences itself, because putAll runs last and nested keys win
     * over top-level keys of the same name.
     */
    private boolean parse(String jsonStr) {
        try {
            HashMap<String, Object> data = toMap(new JSONObject(jsonStr));
            // the free-form keys of the response's app_preferences object are read like top-level ones
            if (data.get("app_preferences") instanceof Map) {
                data.putAll((Map<String, Object>) data.get("app_preferences"));
            }
            app_config = data;
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static HashMap<String, Object> toMap(JSONObject json) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toValue(json.get(key)));
        }
        return map;
    }

    /**
     * Turns nested JSONObjects into HashMaps and JSONArrays into Lists, recursively. Numbers,
     * strings and booleans are returned as they are.
     */
    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(toValue(((JSONArray) value).get(i)));
            return list;
        }
        // JSON null becomes Java null, so getObject treats that key as absent and falls back to
        // settings.
        return value == JSONObject.NULL ? null : value;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("APP_CONFIG", Context.MODE_PRIVATE);
    }

    /**
     * For a key present in both layers, the parsed value wins. For example, app_id from JSON hides
     * the bundled app_id here, although getAppID reads settings directly.
     */
    public Object getObject(String key) {
        Object value = app_config == null ? null : app_config.get(key);
        return value != null ? value : settings.getProperty(key);
    }

    public Object getObject(String key, Object defaultValue) {
        Object value = getObject(key);
        return value != null ? value : defaultValue;
    }

    public String get(String key) {
        return getString(key);
    }

    public String get(String key, String defaultValue) {
        String value = getString(key);
        return value != null ? value : defaultValue;
    }

    public String getString(String key) {
        Object value = getObject(key);
        return value != null ? value.toString() : null;
    }

    /**
     * Boolean.parseBoolean gives true only for "true", ignoring case. A present value such as
     * "yes" or "1" yields false, not defaultValue.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key);
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    /**
     * Changes memory only. Nothing is written to SharedPreferences, so the value is gone after
     * restart unless storeInitData saves it.
     */
    public void set(String key, Object value) {
        if (app_config == null) {
            app_config = new HashMap<>();
        }
        app_config.put(key, value);
    }

    public APP_NAME getAppID() {
        String id = settings.getProperty("app_id");
        // valueOf needs an exact enum name; a value like "voonik" throws IllegalArgumentException.
        return id != null ? APP_NAME.valueOf(id) : null;
    }

    public String getConnectionProtocol() {
        return settings.getProperty("connection_protocol", "https://");
    }

    public int getVersionCode() {
        // Returns 0 when init has not run yet.
        return Integer.parseInt(settings.getProperty(Constants.APP_VERSION_CODE, "0"));
    }

    public String getPackageName() {
        return context.getPackageName();
    }
}

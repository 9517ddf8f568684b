package in.dortarix.godel.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values the payment pages keep across sessions, in the browser's own SharedPreferences file.
 */
public class KeyValueStore {

    private final SharedPreferences preferences;

    public KeyValueStore(Context context) {
        preferences = context.getSharedPreferences("dortarix_key_value_store", Context.MODE_PRIVATE);
    }

    public String get(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}

package especial.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPref class is used store and retrieve values from the SharedPreference by taking appropriate inputs.
 */

public class SharedPref {

    private Context context = null;
    private static SharedPref instance = null;
    /**
     * Stays null until init() runs, so every get, set and remove must come after init().
     */
    private SharedPreferences settings = null;

    private SharedPref() {
    }

    /**
     * Returns a singleton instance of SharedPref.
     *
     * @return SharedPref class's unique instance.
     */
    public static SharedPref getInstance() {
        if (instance == null) {
            instance = new SharedPref();
        }
        return instance;
    }

    /**
     * Initializes the preference storage.
     *
     * @param _context Context instance.
     */
    public void init(Context _context) {
        // Holding the application context keeps this long-lived singleton from referencing an
        // activity.
        context = _context.getApplicationContext();
        SharedPreferences sharedPref = null;
        // The backing store depends on the app ID: default preferences for VILARA, the private
        // "USER_PREF" file otherwise. Values written to one are not visible in the other.
        if (AppConfig.getInstance().getAppID() == AppConfig.APP_NAME.VILARA)
            sharedPref = android.preference.PreferenceManager.getDefaultSharedPreferences(_context);
        else
            sharedPref = context.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        settings = sharedPref;
    }

    /**
     * Retrieves the value by taking name of the variable as input.
     *
     * @param variName Name of the variable.
     * @return variable value.
     */
    public Object getPref(String variName) {
        // Reads strings only. A key written by setIntPref or setBooleanPref makes
        // SharedPreferences throw ClassCastException here.
        return settings.getString(variName, null);
    }

    /**
     * Retrieves integer value by taking the variables name as input.
     *
     * @param variName Integer variable name.
     * @return Integer variable value.
     */
    public int getIntPref(String variName) {
        // A missing key reads as 0, so a stored 0 and an absent key look the same.
        return settings.getInt(variName, 0);
    }

    /**
     * Retrieves boolean value by taking the variables name as input.
     *
     * @param variName Boolean variable name.
     * @return Boolean variable value.
     */
    public boolean getPrefBool(String variName) {
        // A missing key reads as false, which looks the same as a stored false.
        return settings.getBoolean(variName, false);
    }

    /**
     * Retrieves string value by taking the variables name as input.
     *
     * @param variName String variable name.
     * @return String variable value.
     */
    public String getPrefString(String variName) {
        return settings.getString(variName, null);
    }

    /**
     * Sets the value and stores by taking the name and values of the variables as input.
     *
     * @param variName Name of the the variable.
     * @param variVal  Value of the variable.
     */
    public void setPref(String variName, Object variVal) {
        // A null value is ignored and the previous value stays; use removePref to clear a key. Any
        // other object is stored as its toString() text.
        if (variVal != null) {
            SharedPreferences.Editor prefs = settings.edit();
            prefs.putString(variName, variVal.toString());
            // apply() updates memory at once and writes to disk in the background, so an immediate
            // read sees the new value.
            prefs.apply();
        }
    }

    /**
     * Sets the string value and stores by taking the name and values of the variables as input.
     *
     * @param variName Name of the string variable.
     * @param variVal  Value of the string variable.
     */
    public void setStringPref(String variName, String variVal) {
        if (variVal != null) {
            SharedPreferences.Editor prefs = settings.edit();
            prefs.putString(variName, variVal.toString());
            prefs.apply();
        }
    }

    /**
     * Sets the integer value and stores by taking the name and values of the variables as input.
     *
     * @param variName Name of the integer variable.
     * @param variVal  Value of the integer variable.
     */
    public void setIntPref(String variName, int variVal) {
        SharedPreferences.Editor prefs = settings.edit();
        prefs.putInt(variName, variVal);
        prefs.apply();
    }

    /**
     * Sets the boolean value and stores by taking the name and values of the variables as input.
     *
     * @param variName Name of the boolean variable.
     * @param state    Value of the boolean variable.
     */
    public void setBooleanPref(String variName, boolean state) {
        SharedPreferences.Editor prefs = settings.edit();
        prefs.putBoolean(variName, state);
        prefs.apply();
    }

    /**
     * Removes value from sharedPreference
     *
     * @param variName Name of the string variable.
     */

    public void removePref(String variName) {
        SharedPreferences.Editor prefs = settings.edit();
        prefs.remove(variName);
        prefs.apply();
    }

    public void setPrefString(String variName, String variVal) {
        setStringPref(variName, variVal);
    }

    public boolean isInitialized() {
        return settings != null;
    }
}

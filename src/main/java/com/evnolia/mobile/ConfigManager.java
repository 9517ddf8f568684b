/*
 * Reads the SDK's settings from the app's manifest meta-data, keeps the push token in private
 * shared preferences, and drives device registration. getInstance builds one shared object from
 * the application context, and its constructor loads the meta-data and sets the global debug flag
 * from it. loadConfig starts a token request when no token is stored, then calls init, which sends
 * a register event through ConnectionManager. ConnectionManager reads the server url, package id
 * and token back from this same object. setGCMToken stores a token before telling the registered
 * listener.
 */
package com.evnolia.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.evnolia.mobile.Push.GCMRegistrationListener;
import com.evnolia.mobile.Push.VizIntentService;

import java.util.HashMap;

/**
 * The SDK's settings: the app's manifest meta-data (Evnolia.*) and the push token kept in its
 * preferences.
 */
public class ConfigManager {

    /**
     * Created by the first getInstance call and never replaced afterwards, so the context of that
     * first call is the one kept.
     */
    private static ConfigManager instance;
    private final Context context;
    private final SharedPreferences prefs;
    private final Bundle metaData;
    private GCMRegistrationListener gcmRegistrationListener;

    private ConfigManager(Context context) {
        // The application context is kept rather than the caller's, so the process-wide instance
        // does not hold on to an activity.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(VizConstants.VIZ_SHARED_PREFS, Context.MODE_PRIVATE);
        Bundle data = null;
        try {
            data = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            VizLog.error("ConfigManager. No application info " + e);
        }
        // An empty Bundle is used when the lookup fails or the app declares no meta-data, so every
        // getter below can read without a null check.
        metaData = data != null ? data : new Bundle();
        // The manifest value wins; without the key, the current global DEBUG value is kept, and
        // that flag also decides whether VizLog.debug prints.
        VizConstants.DEBUG = metaData.getBoolean(VizConstants.META_DEBUG_MODE, VizConstants.DEBUG);
    }

    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager(context);
        }
        return instance;
    }

    /**
     * Any meta-data type becomes text: an integer 42 gives "42" and a boolean true gives "true",
     * while an absent key gives null.
     */
    private String meta(String key) {
        Object value = metaData.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public String getGoogleProjectId() {
        return meta(VizConstants.META_APP_PROJECT_ID);
    }

    public String getAppGCMService() {
        return meta(VizConstants.META_APP_GCM_SERVICE);
    }

    public String getPackageId() {
        return meta(VizConstants.META_PACKAGE_ID);
    }

    public String getServerUrl() {
        return meta(VizConstants.META_SERVER_URL);
    }

    public int getNotificationIcon() {
        // Without a manifest icon, the application's own icon resource id is returned.
        return metaData.getInt(VizConstants.META_NOTIFICATION_ICON, context.getApplicationInfo().icon);
    }

    public int getNotificationIconSmall() {
        // Falls back through getNotificationIcon, so with neither key set, both methods return the
        // application's icon.
        return metaData.getInt(VizConstants.META_NOTIFICATION_ICON_SMALL, getNotificationIcon());
    }

    public String getGCMToken() {
        return prefs.getString(VizConstants.PREFS_GCM_TOKEN, null);
    }

    public void setGCMToken(String token) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // getGCMToken and the listener below already see the new token.
        prefs.edit().putString(VizConstants.PREFS_GCM_TOKEN, token).apply();
        // Only one listener is held: a later setGCMRegistrationListener call replaces it, and
        // setting null turns the callback off.
        if (gcmRegistrationListener != null) {
            gcmRegistrationListener.onGCMRegistered(token);
        }
    }

    public void setGCMRegistrationListener(GCMRegistrationListener gcmRegistrationListener) {
        this.gcmRegistrationListener = gcmRegistrationListener;
    }

    /**
     * The device's ids, for pages opened in the app's web views: "packageId=..&advertisingId=..&gcmToken=..".
     */
    public String getWebViewString() {
        // A null package id or token is concatenated as the text "null", e.g. "...&gcmToken=null"
        // before any token is stored.
        return VizConstants.PACKAGE_ID + "=" + getPackageId()
                + "&" + VizConstants.ADVERTISING_ID + "=" + Utils.getInstance(context).getAdvertisingId()
                + "&" + VizConstants.GCM_TOKEN + "=" + getGCMToken();
    }

    /**
     * Asks for a push token when there is none (unless the app registers itself), then registers
     * the device with the server.
     */
    public void loadConfig(boolean reloadConfig) {
        // An empty token and an absent token both count as none, and the skip flag defaults to
        // false, so a token is requested unless the manifest opts out.
        if (TextUtils.isEmpty(getGCMToken()) && !metaData.getBoolean(VizConstants.META_SKIP_GCM_REGISTRATION, false)) {
            // The service runs separately, so init below runs straight away with whatever token is
            // stored at that moment, possibly none.
            context.startService(new Intent(context, VizIntentService.class).setAction("register_gcm"));
        }
        init(reloadConfig);
    }

    /**
     * Sends the device's registration once per app version, or again when forced (a new token).
     */
    public void init(boolean force) {
        int appVersion;
        try {
            // versionCode comes from the installed package; if the lookup fails, 0 is used as the
            // version.
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = 0;
        }
        // When no version has been stored, the read gives -1, so the first call sends. For
        // example, stored 12 with installed 12 returns early, while installed 13 sends.
        if (!force && prefs.getInt(VizConstants.PREFS_APP_VERSION_CODE, -1) == appVersion) {
            return;
        }
        HashMap<String, String> data = new HashMap<>();
        data.put("vizard_event_name", "register");
        if (ConnectionManager.getInstance().sendEvnoliaDataToServer(data, context)) {
            // The version is recorded only after a successful send, so a failed registration is
            // attempted again on the next init.
            prefs.edit().putInt(VizConstants.PREFS_APP_VERSION_CODE, appVersion).apply();
        }
    }
}

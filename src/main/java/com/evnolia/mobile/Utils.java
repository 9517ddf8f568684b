/*
 * Provides one process-wide helper that reads the device's advertising id from the SDK
 * preferences, falling back to ANDROID_ID, and recognises pushes sent from this SDK's source.
 */
package com.evnolia.mobile;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

public class Utils {

    private static Utils instance;
    private final Context context;

    private Utils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Utils getInstance(Context context) {
        if (instance == null) {
            instance = new Utils(context);
        }
        return instance;
    }

    /**
     * The stored advertising id; without one, the device's ANDROID_ID.
     */
    public String getAdvertisingId() {
        // Read afresh from preferences on each call, so an id stored later is picked up without
        // rebuilding the helper.
        String advertisingId = context.getSharedPreferences(VizConstants.VIZ_SHARED_PREFS, Context.MODE_PRIVATE)
                .getString(VizConstants.PREFS_ADV_ID, null);
        return advertisingId != null ? advertisingId
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean isPushFromEvnolia(Bundle extras) {
        // The constant is the receiver, so an absent sender key (null) gives false instead of
        // throwing; letter case is ignored.
        return VizConstants.GCM_PUSH_SOURCE_EVNOLIA.equalsIgnoreCase(extras.getString(VizConstants.GCM_PUSH_FROM));
    }
}

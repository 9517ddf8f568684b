// Stand-in for Google Play services' GooglePlayServicesUtil: this host has no Play services.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}

// Stand-in for Google Play services' InstanceID: with no Play services to ask, no token can be had.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class InstanceID {

    private static InstanceID instance;

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID();
        }
        return instance;
    }

    public String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}

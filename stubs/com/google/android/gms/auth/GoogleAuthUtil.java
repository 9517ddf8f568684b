// Stand-in for Google Play services' GoogleAuthUtil: no Google account is signed in on this host, so no token is given.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    public static String getToken(Context context, String accountName, String scope) throws IOException {
        throw new IOException("No signed-in Google account " + accountName);
    }
}

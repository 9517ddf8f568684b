/*
 * Reports whether the device has an active network that is connected; when the system reports no
 * active network at all, the answer is false.
 */
package com.evlanix.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworksUtil extends especial.core.util.NetworksUtil {

    public static boolean isInternetAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

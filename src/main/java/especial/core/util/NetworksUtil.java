/*
 * Reports "NONE" when there is no active network or it is not connected, and "WIFI" on Wi-Fi. For
 * any other connected network it reports the network's subtype name.
 */
package especial.core.util;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworksUtil {

    public static String getNetworkType(Application app) {
        NetworkInfo info = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return "NONE";
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : info.getSubtypeName();
    }
}

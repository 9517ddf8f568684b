/*
 * Sends SDK events to the server as query strings on a plain HTTP request. sendEvnoliaDataToServer
 * reads the server address from ConfigManager. It appends the package id, advertising id, push
 * token and SDK version, then each caller attribute. It hands the url to sendDataToServer, which
 * throws an IOException on a connection failure or an error status. The caller turns that
 * exception into a false result.
 */
package com.evnolia.mobile;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ConnectionManager {

    private static ConnectionManager instance;

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    /**
     * Calls the tracking url; throws when the server can't be reached or answers an error.
     */
    public void sendDataToServer(String url) throws IOException {
        // No request method is set, so HttpURLConnection's default GET is used; the request itself
        // is made by getResponseCode.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            // Any status of 400 or more fails; lower codes such as 200 or 204 return normally.
            if (code >= 400) throw new IOException("HTTP " + code + " for " + url);
        } finally {
            // Runs on both success and failure; the response body is never read.
            connection.disconnect();
        }
    }

    /**
     * Sends the attributes, with the device's ids, to the server named in the manifest
     * (Evnolia.SERVER_URL); false when there is none or the call fails.
     */
    public boolean sendEvnoliaDataToServer(HashMap<String, String> attributes, Context context) {
        ConfigManager config = ConfigManager.getInstance(context);
        String serverUrl = config.getServerUrl();
        if (TextUtils.isEmpty(serverUrl)) {
            VizLog.debug("sendEvnoliaDataToServer. No server url configured");
            return false;
        }
        // appendQueryParameter appends rather than replaces, so an attribute whose key matches one
        // of these fixed ids becomes a second parameter of that name.
        Uri.Builder uri = Uri.parse(serverUrl).buildUpon()
                .appendQueryParameter(VizConstants.PACKAGE_ID, config.getPackageId())
                .appendQueryParameter(VizConstants.ADVERTISING_ID, Utils.getInstance(context).getAdvertisingId())
                .appendQueryParameter(VizConstants.GCM_TOKEN, config.getGCMToken())
                .appendQueryParameter("sdkver", VizConstants.SDK_API_VER);
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            uri.appendQueryParameter(attribute.getKey(), attribute.getValue());
        }
        try {
            sendDataToServer(uri.build().toString());
            return true;
        } catch (IOException e) {
            VizLog.error("sendEvnoliaDataToServer. " + e);
            return false;
        }
    }
}

/*
 * Adds identifying headers to every outgoing request, building them from values kept in the
 * SharedPref singleton, which it first initializes with the stored context. It assembles one
 * Cookie header from the stored session, a country code, a device id and the app version code.
 * When the country code or device id is missing, it fills in a default and stores it, so later
 * requests reuse the same value. It also adds notification-token, version, VigeonCookie and
 * User-Agent headers when their values exist. ReceivedCookiesInterceptor writes the session and
 * VigeonCookie values that this interceptor reads.
 */
package especial.core.okhttp;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import especial.core.util.AppConfig;
import especial.core.util.Constants;
import especial.core.util.SharedPref;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AddCookiesInterceptor implements Interceptor {

    /**
     * Used both to initialize SharedPref and to read ANDROID_ID; if it is null and no android_id
     * is stored yet, the ANDROID_ID lookup throws.
     */
    private Context context = null;

    public AddCookiesInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request.Builder builder = chain.request().newBuilder();

        // This runs on every request; a NullPointerException here is swallowed, so the request
        // goes on with whatever state SharedPref already holds.
        try {
            SharedPref.getInstance().init(context);

        } catch (NullPointerException e) {
        }
        Object vigeon_cookie = SharedPref.getInstance().getPref("vigeon_cookie");

        String device_id = null;
        if (SharedPref.getInstance().getPref("android_id") != null) {

            device_id = (String) SharedPref.getInstance().getPref("android_id");
        }

        // This runs only on the first request, or after the pref is cleared; the platform
        // ANDROID_ID is stored so later requests skip the lookup.
        if (device_id == null) {

            device_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            SharedPref.getInstance().setPref("android_id", device_id);
        }

        String country_code = null;
        if (SharedPref.getInstance().getPref("USER_COUNTRY_CODE") != null) {
            country_code = (String) SharedPref.getInstance().getPref("USER_COUNTRY_CODE");
        }
        // A missing country defaults to "IN", and that default is stored, so from then on it reads
        // back as a real value.
        if (country_code == null) {

            country_code = "IN";
            SharedPref.getInstance().setPref("USER_COUNTRY_CODE", country_code);
        }

        String app_code = "" + AppConfig.getInstance().getVersionCode();

        // For session "abc", country "IN", device "d1" and version 42 this builds
        // "_voonik_session=abc; USER_COUNTRY_CODE=IN; device_id=d1; environment=production;
        // app_version_code=42;". The session pair is left out when no session is stored.
        String cookies = "";
        String session_id = SharedPref.getInstance().getPrefString("_voonik_session");
        if (session_id != null) {
            cookies += "_voonik_session=" + session_id + "; ";
        }
        cookies += "USER_COUNTRY_CODE=" + country_code + "; ";
        // The flag is sent only for a country other than the "IN" default, so "US" adds
        // "is_country_code_set=true; " before device_id.
        if (!country_code.equals("IN")) {
            cookies += "is_country_code_set=true; ";
        }
        cookies += "device_id=" + device_id + "; ";
        cookies += "environment=production; ";
        cookies += "app_version_code=" + app_code + ";";

        builder.addHeader("Cookie", cookies);
        // The stored registration id is sent wrapped between a fixed two-letter prefix and suffix;
        // the NEW_TOKEN header below does the same with its own pair.
        if (SharedPref.getInstance().getPref("NOTIFICATION_REG_ID") != null)
            builder.addHeader(Constants.NOTIFICATION_TOKEN_ID, "Qa" + SharedPref.getInstance().getPref("NOTIFICATION_REG_ID") + "Zd");

        if (SharedPref.getInstance().getPrefString("NEW_TOKEN") != null)
            builder.addHeader(Constants.UPDATED_NOTIFICATION_TOKEN_ID, "Da" + SharedPref.getInstance().getPrefString("NEW_TOKEN") + "zR");

        if (AppConfig.getInstance().get("app_version_code") != null)
            builder.addHeader("app_version_code", AppConfig.getInstance().get("app_version_code"));

        if (vigeon_cookie != null)
            builder.addHeader("VigeonCookie", vigeon_cookie.toString());


        // String concatenation turns a missing config value into the text "null", so version 42 on
        // SDK 30 gives "android:42:30", and with no version it gives "android:null:30".
        String userAgent = "android:" + AppConfig.getInstance().get("app_version_code") + ":" + Build.VERSION.SDK_INT;
        builder.addHeader("User-Agent", userAgent);


        return chain.proceed(builder.build());
    }
}

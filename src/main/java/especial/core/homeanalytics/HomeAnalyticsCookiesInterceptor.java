/*
 * Adds a cookie and device headers to every outgoing request as an OkHttp interceptor. It reads
 * the device ID and user country from shared preferences. On first use it fetches or defaults
 * these values and stores them, so later requests reuse them. It then builds the cookie string
 * from the session, country, device ID, a fixed environment and the app version. Before passing
 * the rebuilt request down the chain, it also adds platform, brand, model, network type and city
 * headers.
 */
package especial.core.homeanalytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import especial.core.util.AppConfig;
import especial.core.util.Logger;
import especial.core.util.SharedPref;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HomeAnalyticsCookiesInterceptor implements Interceptor {

    /**
     * Must be non-null by the time intercept runs, since it is used for preferences, the device ID
     * lookup and the connectivity service.
     */
    private Context context =null;

    public HomeAnalyticsCookiesInterceptor(Context ctx)
    {
        context = ctx;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        Request.Builder builder = request.newBuilder();

        String user_country="";
        String android_id="";

        // A NullPointerException from init is swallowed, so the request still proceeds with
        // whatever state SharedPref already holds.
        try {
            SharedPref.getInstance().init(context);
        }catch(NullPointerException e){

        }

        //Get Android Device ID
        if(null!=SharedPref.getInstance().getPref("android_id")){
            android_id=(String) SharedPref.getInstance().getPref("android_id");
        }else{
            android_id=null;
        }
        // On the first request on a device, ANDROID_ID is read from system settings and stored, so
        // later requests take the stored value instead.
        if(null==android_id){
            android_id= Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            SharedPref.getInstance().setPref("android_id",android_id);
        }

        //Get user's added country code
        if(null!=SharedPref.getInstance().getPref("USER_COUNTRY_CODE")){
            user_country=(String) SharedPref.getInstance().getPref("USER_COUNTRY_CODE");
        }else{
            user_country=null;
        }

        //If user country code is not set, then set it as default
        if(null==user_country){
            user_country="IN";
            // Storing "IN" persists the default, so later requests read it back exactly as they
            // would a country the user chose.
            SharedPref.getInstance().setPref("USER_COUNTRY_CODE",user_country);
        }

        String app_version_code = AppConfig.getInstance().get("app_version_code");

        // For example, session "abc", country "IN", device "d1" and version "42" give
        // "_voonik_session=abc; USER_COUNTRY_CODE=IN; device_id=d1; environment=production;
        // app_version_code=42;", with no trailing space after the last pair.
        String cookieStr="";

        //Session value
        String _voonik_session=SharedPref.getInstance().getPrefString("_voonik_session");
        // No session pair is sent when none is stored.
        if(null!=_voonik_session){
            cookieStr+="_voonik_session="+_voonik_session+"; ";
        }

        //user country code
        cookieStr+="USER_COUNTRY_CODE="+user_country+"; ";

        //Is Country Code Set
        if(!user_country.equals("IN")){
            // Added only when the country differs from the "IN" default.
            cookieStr+="is_country_code_set=true; ";
        }

        //device_id
        cookieStr+="device_id="+android_id+"; ";

        //environment
        cookieStr+="environment="+"production"+"; ";

        //app version code
        cookieStr+="app_version_code="+app_version_code+";";

        Logger.d("Cookie: " + cookieStr);
        // addHeader appends, so any Cookie header already on the request stays alongside this one.
        builder.addHeader("Cookie",cookieStr);
        builder.addHeader("platform",  "android");
        builder.addHeader("device_brand", Build.BRAND);
        builder.addHeader("device_model", Build.MODEL);
        builder.addHeader("network",checkNetworkStatus(context));
        builder.addHeader("city", "address");


        Request newRequest = builder.build();

        return chain.proceed(newRequest);
    }
    /**
     * Returns "wifi" or "mobileData" from the active network's type; no active network, or any
     * other type, gives "noNetwork".
     */
    private String checkNetworkStatus(Context ctx)
    {
        ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = cm.getActiveNetworkInfo();
        NetworkInfo mobileNetwork = cm.getActiveNetworkInfo();
        String networkType = null;
        // No active network yields null info
        if (wifiNetwork != null && wifiNetwork.getType()==ConnectivityManager.TYPE_WIFI) {
            networkType = "wifi";
        }else if(mobileNetwork != null && mobileNetwork.getType()==ConnectivityManager.TYPE_MOBILE)
        {
            networkType = "mobileData";
        }else{
            networkType = "noNetwork";
        }
        return networkType;
    }

}

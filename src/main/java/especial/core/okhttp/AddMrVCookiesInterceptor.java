/*
 * OkHttp interceptor that adds device, country, session and app version details to every request
 * as one Cookie header plus several custom headers. It first makes sure SharedPref is initialised
 * with the given context, then reads stored values and fills in missing ones: the Android ID and
 * the country code are written back to SharedPref on first use, so later requests reuse them.
 * Notification tokens, a stored VigeonCookie value and, for the two-argument constructor, an
 * encrypted email are added only when present.
 */
package especial.core.okhttp;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import especial.core.util.AppConfig;
import especial.core.util.Constants;
import especial.core.util.EmailEncrypter;
import especial.core.util.SharedPref;

import java.io.IOException;

public class AddMrVCookiesInterceptor implements Interceptor {

  /**
   * Used to initialise SharedPref and to read the Android ID from the content resolver.
   */
  private Context context=null;
  /**
   * Stays null with the one-argument constructor, so the X-CLIENT-DATA header is never added.
   */
  private String email;

  public AddMrVCookiesInterceptor(Context context){
    this.context=context;
  }

  public AddMrVCookiesInterceptor(Context context,String email){
    this.context=context;
    this.email=email;
  }

  @Override
  public Response intercept(Interceptor.Chain chain) throws IOException {
    Request.Builder tempBuilder = chain.request().newBuilder();

    // SharedPref is initialised lazily here because the interceptor can run before anything else
    // has initialised it; a NullPointerException is only logged, and the reads below then go
    // ahead.
    try {
      if(!SharedPref.getInstance().isInitialized()){
        SharedPref.getInstance().init(context);
      }
    }catch (NullPointerException e){
      Log.e("SharedPref NullPointer",""+e);
    }

    // Voonik Cookies
    Object mr_vigeon_cookie = SharedPref.getInstance().getPref("mr_vigeon_cookie");

    String mr_android_id=null;
    if(SharedPref.getInstance().getPref("android_id")!=null)
      mr_android_id=(String)SharedPref.getInstance().getPref("android_id");


    // On first use the device's Settings.Secure.ANDROID_ID is read and cached in SharedPref as
    // android_id.
    if (mr_android_id == null) {
      mr_android_id = Settings.Secure.getString(context.getContentResolver(),
              Settings.Secure.ANDROID_ID);
      SharedPref.getInstance().setPref("android_id", mr_android_id);
    }




    // Country Code cookie setup
    String country_code=null;
    if(SharedPref.getInstance().getPref("MR_USER_COUNTRY_CODE")!=null)
      country_code=(String)SharedPref.getInstance().getPref("MR_USER_COUNTRY_CODE");

    // A missing country code defaults to "IN" and is saved, so every later request sends the same
    // value.
    if(country_code == null) {
      country_code = "IN";
      SharedPref.getInstance().setPref("MR_USER_COUNTRY_CODE", country_code);
    }

    // device id cookie setup
    String device_id = mr_android_id;


    //environment
    String environment = Constants.ENVIRONMENT_NAME;

    String app_version_code = AppConfig.getInstance().getVersionCode()+"";
    // Cookie pairs are joined as "name=value; ", with the last pair ending in ";" only, for
    // example "MR_USER_COUNTRY_CODE=IN; device_id=abc; environment=prod; app_version_code=42;".
    String cookie = "";


    String voonik_session_cookie= SharedPref.getInstance().getPrefString("mr_voonik_session");
    if(voonik_session_cookie!=null)
      cookie+= "mr_voonik_session="+voonik_session_cookie+"; ";

    cookie+="MR_USER_COUNTRY_CODE="+country_code+"; ";

    // The extra flag marks a country other than the default, so an "IN" user never sends
    // is_country_code_set.
    if(!country_code.equals("IN"))
      cookie+="is_country_code_set=true; ";

    cookie+="device_id="+device_id+"; ";
    cookie+="environment="+environment+"; ";
    cookie+="app_version_code="+app_version_code+";";
    tempBuilder.addHeader("Cookie", cookie);

    // Notification token
    if (SharedPref.getInstance().getPref("NOTIFICATION_REG_ID") != null) {
      String fcm_token = SharedPref.getInstance().getPref("NOTIFICATION_REG_ID")+"";

      // The stored token is sent wrapped in a fixed prefix and suffix; the newer token below gets
      // a different pair.
      fcm_token = "Qa" + fcm_token + "Zd";
      tempBuilder.addHeader(Constants.NOTIFICATION_TOKEN_ID, fcm_token);
    }


    if (SharedPref.getInstance().getPrefString("NEW_TOKEN") != null) {
      tempBuilder.addHeader(Constants.UPDATED_NOTIFICATION_TOKEN_ID, "Da"+SharedPref.getInstance().getPrefString("NEW_TOKEN")+"zR");
    }

    if(AppConfig.getInstance().get("app_version_code")!=null) {
      tempBuilder.addHeader("app_version_code", AppConfig.getInstance().get("app_version_code"));
    }

    if(mr_vigeon_cookie!=null){
      tempBuilder.addHeader("VigeonCookie", mr_vigeon_cookie.toString());
    }

    // Format is "android:<app_version_code>:<SDK_INT>", e.g. "android:42:30"; a missing config
    // value shows up as the text "null" through string concatenation.
    tempBuilder.addHeader("User-Agent","android:"+AppConfig.getInstance().get("app_version_code")+":"+ Build.VERSION.SDK_INT);

    // The email header is added only when an email was given and the config flag is "true" or
    // absent, since the default passed is "true".
    if(AppConfig.getInstance().get("enable_email_encryption_for_login","true").equals("true") && email !=null)
      tempBuilder.addHeader("X-CLIENT-DATA", EmailEncrypter.encrypt(Constants.SECRET_KEY,email ));

    tempBuilder.addHeader("Content-Type", "application/json");
    tempBuilder.addHeader("Accept","application/json");
    return chain.proceed(tempBuilder.build());
  }
}

/*
 * Lets the React cart screen drive native navigation and storage. It closes the hosting activity,
 * returns product or feed targets to the caller through activity results, saves the pincode, and
 * reads popup and first-screen settings from AppConfig. openPdp, openFeed and popupclick follow
 * the same order: they set the result intent, then finish, so the caller receives the result in
 * onActivityResult. showDynamicPopup keeps the last display time in a shared preference, which
 * limits how often the popup appears across calls.
 */
package com.evlanix.android.native_modules;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.evlanix.android.cart.ReactCartActivity;
import com.evlanix.android.fragment.FragmentDialog;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.util.UrlUtil;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONObject;

@Instrumented
public class CartModule extends ReactContextBaseJavaModule {


    private String variant;


    public CartModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "cart";
    }

    @ReactMethod
    public void finish()  {
        // Only a ReactCartActivity is closed; from any other current activity the call does
        // nothing.
        if(getCurrentActivity() instanceof ReactCartActivity) {
            ((ReactCartActivity) getCurrentActivity()).finish();
        }
    }


    @ReactMethod
    public void openPdp(String slug,boolean isPermalink) {
        Intent intent = new Intent ();
        intent.putExtra("slug", slug);
        intent.putExtra("is_permalink", isPermalink);
        intent.addFlags(0);
        // getCurrentActivity is assumed non-null here; setResult has to come before finish,
        // because the result is delivered when the activity finishes.
        getCurrentActivity().setResult(Activity.RESULT_OK, intent);
        getCurrentActivity().finish();
    }

    @ReactMethod
    public void openFeed(String target_url) {
        CommonAnalyticsUtil.getInstance().setFeedSource("React cart");
        CommonAnalyticsUtil.getInstance().setSourceofPDP("React cart");
        Intent intent = new Intent();
        // The URL goes through UrlUtil.formatUrl and then HttpClientHelper.addJsonToUrl before
        // being returned, unlike popupclick, which returns its URL untouched.
        intent.putExtra("target_url", HttpClientHelper.addJsonToUrl(UrlUtil.formatUrl(target_url)));
        intent.addFlags(2);
        getCurrentActivity().setResult(Activity.RESULT_OK, intent);
        getCurrentActivity().finish();

    }
    @ReactMethod
    public void storePincode(String pincode) {
       // Stored under the "pincode" key of the app's SharedPref, replacing any earlier value.
       SharedPref.getInstance().setPrefString("pincode",pincode);
    }

    @ReactMethod
    public void showDynamicPopup(Callback cb) {
        // The single-quoted default is accepted by JSONObject, and its show_popup of false makes
        // the method report false.
        String popup_details=com.evlanix.android.util.AppConfig.getInstance().get("dynamic_popupp_tinder","{'show_popup':false}");
        boolean showpopup=false;
        try
        {
            JSONObject obj=JSONObjectInstrumentation.init(popup_details);
            // optString turns a JSON boolean true into "true", so both true and "true" pass this
            // check.
            if(obj.optString("show_popup").equals("true")){
                // frequency_hours is parsed as a float and scaled to milliseconds, e.g. "2" gives
                // 2 × 3,600,000 = 7,200,000. A missing or non-numeric value throws
                // NumberFormatException; the catch below absorbs it and showpopup stays false.
                float hour= Float.valueOf(obj.optString("frequency_hours"));
                float HOUR=1000*60*60*hour;
                String pagename=obj.optString("page");
             // The first call only records the current time, so the elapsed time read next is
             // about zero and the popup cannot appear until a full interval has passed.
             if(SharedPref.getInstance().getPref("dovahkin")==null){
                 SharedPref.getInstance().setPref("dovahkin",System.currentTimeMillis());
             }
            long msechars= Long.valueOf(SharedPref.getInstance().getPref("dovahkin").toString());
        // The popup is shown only when the interval has passed and the configured page is
        // "FragmentCart"; the stored time is then reset, which starts a new interval.
        if(((Long)(System.currentTimeMillis()-msechars)>HOUR)&&("FragmentCart".equals(pagename)))
             {
              FragmentDialog.initiate();
              showpopup=true;
              SharedPref.getInstance().setPref("dovahkin",System.currentTimeMillis());
              showpopup=true;
          }
          else{
              showpopup=false;
          }
          }
            else{
                showpopup=false;
            }
        }
        catch (Exception e)
        {
            Log.e("JSONEXCEPTION","|==> "+e);
            e.printStackTrace();
        }
        Log.d("caaaaaaaa","21213232");
        // The raw config string is returned together with the decision every time, even after an
        // exception.
        cb.invoke(popup_details, showpopup);
    }
    @ReactMethod
    public void popupclick(String target_url) {
        Intent intent = new Intent();
        intent.putExtra("target_url", target_url);
        intent.addFlags(2);
        getCurrentActivity().setResult(Activity.RESULT_OK, intent);
        Log.d("success1","1");
        getCurrentActivity().finish();
    }
    @ReactMethod
    public void getData(Callback cb) {

        String variationString = com.evlanix.android.util.AppConfig.getInstance().get("react_cart_first_screen_config","{\"place_order_button_text_before\":\"SALE STARTS IN\",\"place_order_button_text_after\":\"PLACE ORDER\",\"place_order_button_timer_enabled\":false,\"place_order_button_timer\":\"Tue Aug 15 2017 23:59:59 GMT+0530 (IST)\",\"place_order_button_text_before_for_primo\":\"SALE STARTS IN\",\"place_order_button_text_after_for_primo\":\"PLACE ORDER\",\"place_order_button_timer_enabled_for_primo\":false,\"place_order_button_timer_for_primo\":\"Tue Aug 15 2017 23:59:59 GMT+0530 (IST)\"}");
        // Returns the react_cart_first_screen_config entry, or the built-in JSON given as the
        // default, as a string; nothing here parses it.
        cb.invoke(variationString);
      }
}

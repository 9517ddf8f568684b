/*
 * Lets React Native open URLs in the host app under the name "Url". With HomeActivity in front a
 * URL is opened through UrlUtil and the analytics feed and product-page sources are recorded. From
 * the React cart the URL is returned to the caller as RESULT_OK and the cart closes.
 * openReactSaleTabs instead hands a URL and a map to HomeActivity's React tabs fragment.
 */
package com.evlanix.android.native_modules;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.cart.ReactCartActivity;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.UrlUtil;

public class UrlModule extends ReactContextBaseJavaModule {

    public UrlModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "Url";
    }

    @ReactMethod
    public void open(String url, boolean isCart, Callback successCallback) {
        // With isCart true and HomeActivity in front neither branch runs and nothing opens; the
        // cart branch runs whatever value isCart has.
        if(!isCart && getCurrentActivity() instanceof HomeActivity){
            UrlUtil.openUrl(url, (HomeActivity) getCurrentActivity());
            CommonAnalyticsUtil.getInstance().setSourceofPDP("url open from react");
            CommonAnalyticsUtil.getInstance().setFeedSource("url open from react : "+url);
        } else if(getCurrentActivity() instanceof ReactCartActivity) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("url", url);
            // The URL travels back in the result Intent's "url" extra to the activity that started
            // the cart.
            getCurrentActivity().setResult(Activity.RESULT_OK, intent);
            getCurrentActivity().finish();
        }
    }

    @ReactMethod
    public void openFeedFromLandingPage(String url, String source) {
        Log.d("TAG", "UrlModule:openFeedFromLandingPage: " + url + " :" + source);
        if (getCurrentActivity() != null && getCurrentActivity() instanceof HomeActivity) {
            UrlUtil.openUrl(url, (HomeActivity) getCurrentActivity());
            // The feed source joins both values: source "banner" with url "x" gives "banner : x".
            CommonAnalyticsUtil.getInstance().setFeedSource(source+" : "+url);
            CommonAnalyticsUtil.getInstance().setSourceofPDP(source);
        }
    }

    /**
     * Does nothing unless HomeActivity is current; the map is passed on to it as received.
     */
    @ReactMethod
    public void openReactSaleTabs(String url,ReadableMap hmap, String source) {
        if (getCurrentActivity() != null && getCurrentActivity() instanceof HomeActivity) {
            ((HomeActivity) getCurrentActivity()).showReactTabsFragment(url,hmap);
            CommonAnalyticsUtil.getInstance().setFeedSource(source+" : "+url);
            CommonAnalyticsUtil.getInstance().setSourceofPDP(source);
        }

    }

}

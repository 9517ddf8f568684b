/*
 * Bridges two unrelated actions to React Native under the name "Wish", and may replace an existing
 * module registered with that name. show pops a toast and opens HomeActivity on a product page.
 * get builds a cookie string from stored session and device values and hands it back through a
 * callback. getConstants exports the toast durations so JavaScript can pass them back into show.
 */
package com.evlanix.android.native_modules;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.Constants;
import com.evlanix.android.util.SharedPref;

import java.util.HashMap;
import java.util.Map;

public class WishModule extends ReactContextBaseJavaModule {
    @Override
    public boolean canOverrideExistingModule() {
        return true;
    }

    private static final String DURATION_SHORT_KEY = "SHORT";
    private static final String DURATION_LONG_KEY = "LONG";

    public WishModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "Wish";
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        constants.put(DURATION_SHORT_KEY, Toast.LENGTH_SHORT);
        constants.put(DURATION_LONG_KEY, Toast.LENGTH_LONG);
        return constants;
    }

    @ReactMethod
    public void show(String message, int duration) {
        // The message serves both as the toast text and as the product slug;
        // FLAG_ACTIVITY_NEW_TASK is needed because the application context, not an activity,
        // starts HomeActivity.
        Toast.makeText(getReactApplicationContext(), message, duration).show();
        Intent intent = new Intent(getReactApplicationContext(), HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("source", "PDP");
        intent.putExtra("Product_slug", message);
        getReactApplicationContext().startActivity(intent);
    }

    @ReactMethod
    public void get(Callback onError) {
        String _session = SharedPref.getInstance().getPrefString("_voonik_session");

        CookieSyncManager.createInstance(getReactApplicationContext());
        CookieManager.getInstance().setAcceptCookie(true);
        String cookie = "";

        // With no stored session the callback is never invoked, so JavaScript gets no reply.
        // Otherwise the string is a run of "name=value;" pairs, with the environment fixed to
        // production.
        if (_session != null) {
            CookieManager.getInstance().removeSessionCookie();
            cookie += "_voonik_session=" + _session + ";";
            cookie += Constants.DEVICE_ID + "=" + SharedPref.getInstance().getPrefString("android_id") + "; ";
            cookie += Constants.ENVIRONMENT + "=production; ";
            cookie += Constants.APP_VERSION_CODE + "=" + AppConfig.getInstance().get(Constants.APP_VERSION_CODE) + ";";
            cookie += Constants.APP_VERSION_NAME + "=" + AppConfig.getInstance().get(Constants.APP_VERSION_NAME) + ";";
            onError.invoke(cookie);
        }
    }
}

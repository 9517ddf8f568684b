/*
 * Gives React Native a "SalePage" module that supplies the sale page URL from app config and opens
 * HomeActivity on a given URL; it also exports the two Toast duration constants as SHORT and LONG.
 */
package com.evlanix.android.native_modules;

import android.content.Intent;
import android.widget.Toast;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.util.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class SaleModule extends ReactContextBaseJavaModule {
    private static final String DURATION_SHORT_KEY = "SHORT";
    private static final String DURATION_LONG_KEY = "LONG";
    @Override
    public boolean canOverrideExistingModule() {
        return true;
    }

    public SaleModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "SalePage";
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put(DURATION_SHORT_KEY, Toast.LENGTH_SHORT);
        constants.put(DURATION_LONG_KEY, Toast.LENGTH_LONG);
        return constants;
    }

    @ReactMethod
    public void getUrl(Callback successCallback) {
        // Passes the "sale_react_url" config value to the callback, with the built-in URL given to
        // AppConfig as the default for that key.
        successCallback.invoke(AppConfig.getInstance().get("sale_react_url", "http://api.shop.example/colorsale.json?mobile_app_request=true"));
    }

    @ReactMethod
    public void show(String message, int duration) {
        Intent intent = new Intent(getReactApplicationContext(), HomeActivity.class);
        // The activity is started from the application context rather than an activity, so Android
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("source", "Sale");
        // The message argument is passed on as the URL for HomeActivity to open, tagged with
        // source "Sale".
        intent.putExtra("url", message);
        getReactApplicationContext().startActivity(intent);
    }
}

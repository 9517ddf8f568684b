/*
 * Shows Android toasts for React Native under the name "ToastAndroid", exporting
 * Toast.LENGTH_SHORT and LENGTH_LONG as SHORT and LONG.
 */
package com.evlanix.android.native_modules;

import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;

public class ToastModule extends ReactContextBaseJavaModule {
    private static final String DURATION_SHORT_KEY = "SHORT";
    private static final String DURATION_LONG_KEY = "LONG";

    /**
     * Returning true lets this module replace a module already registered under the same name,
     * instead of making registration fail.
     */
    @Override
    public boolean canOverrideExistingModule() {
        return true;
    }

    public ToastModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ToastAndroid";
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put(DURATION_SHORT_KEY, Toast.LENGTH_SHORT);
        constants.put(DURATION_LONG_KEY, Toast.LENGTH_LONG);
        return constants;
    }

    @ReactMethod
    public void show(String message, int duration) {
        // Uses the application context, so no current activity is needed; duration is expected to
        // be one of the exported constants.
        Toast.makeText(getReactApplicationContext(), message, duration).show();
    }
}

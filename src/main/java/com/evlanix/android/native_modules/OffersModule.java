/*
 * A React Native bridge module that JavaScript finds by the name getName returns. It declares no
 * methods callable from JavaScript.
 */
package com.evlanix.android.native_modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Bridge module "Offers".
 */
public class OffersModule extends ReactContextBaseJavaModule {

    public OffersModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "Offers";
    }
}

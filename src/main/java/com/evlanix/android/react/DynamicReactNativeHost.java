/*
 * Lazily builds one React instance manager for the whole process, with the app's bridge module
 * package registered. Every caller gets that same manager, so all React screens share one
 * JavaScript runtime.
 */
package com.evlanix.android.react;

import android.app.Application;

import com.evlanix.android.native_modules.NativeModulePackager;
import com.facebook.react.ReactInstanceManager;

/**
 * Holds the one React instance manager of the app, with the app's bridge modules registered.
 */
public class DynamicReactNativeHost {

    private static DynamicReactNativeHost instance;
    private final ReactInstanceManager reactInstanceManager;

    private DynamicReactNativeHost(Application application) {
        reactInstanceManager = ReactInstanceManager.builder()
                .setApplication(application)
                .addPackage(new NativeModulePackager())
                .build();
    }

    /**
     * Synchronized so two threads racing on first use cannot build two managers. The application
     * passed on any later call is ignored.
     */
    public static synchronized DynamicReactNativeHost getInstance(Application application) {
        if (instance == null) {
            instance = new DynamicReactNativeHost(application);
        }
        return instance;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }
}

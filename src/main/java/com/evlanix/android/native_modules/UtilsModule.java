/*
 * Gives React Native read and write access to the app's SharedPref store under the name "utils",
 * for string and integer values, with reads returned through callbacks.
 */
package com.evlanix.android.native_modules;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.evlanix.android.util.SharedPref;

public class UtilsModule extends ReactContextBaseJavaModule {


    public UtilsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "utils";
    }

    @ReactMethod
    public void setSharedPref(String key,String value) {
        SharedPref.getInstance().setPref(key,value);
    }

    @ReactMethod
    public void getSharedPref(String key,Callback callback) {
        // A stored value reaches JS as its toString text, and a missing key yields null.
        callback.invoke(SharedPref.getInstance().getPref(key)!=null ?SharedPref.getInstance().getPref(key).toString():null);
    }

    @ReactMethod
    public void setIntSharedPref(String key,Integer value) {
        SharedPref.getInstance().setPrefInt(key,value);
    }

    @ReactMethod
    public void getIntSharedPref(String key,Callback callback) {
        // Passes on whatever getPrefInt returns, including for a key that was never stored.
        callback.invoke(SharedPref.getInstance().getPrefInt(key));
    }
}

/*
 * Exposes the native AppConfig store to JavaScript under the name "AppConfig", handing each
 * looked-up value back through the callback as its single argument.
 */
package com.evlanix.android.native_modules;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.evlanix.android.util.AppConfig;

public class AppConfigModule extends ReactContextBaseJavaModule {

  ReactContext mReactContext;

  @Override
  public String getName() {
    return "AppConfig";
  }

  public AppConfigModule(ReactApplicationContext reactContext) {
    super(reactContext);
    mReactContext = reactContext;
  }

  @ReactMethod
  public void getString(String key, Callback callback) {
    // The value returned by AppConfig.get for the key is passed to JavaScript unchanged, with no
    // default supplied.
    callback.invoke(com.evlanix.android.util.AppConfig.getInstance().get(key));
  }

  @ReactMethod
  public void getBoolean(String key, boolean defaultValue, Callback callback) {
    // The key and defaultValue both go to AppConfig.getBoolean, and its result is passed back
    // unchanged.
    callback.invoke(com.evlanix.android.util.AppConfig.getInstance().getBoolean(key, defaultValue));
  }
}

/*
 * Lets React Native show and dismiss a snackbar on the current activity's content view, and
 * exports the duration constants SHORT, LONG and INDEFINITE to JS. show builds the bar through the
 * app's SnackBar helper and keeps it in a field, which dismiss later uses. A tap on the action
 * button calls back into JS.
 */
package com.evlanix.android.native_modules;

import android.support.design.widget.Snackbar;
import android.view.ViewGroup;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.evlanix.android.listener.SnackBarButtonListener;
import com.evlanix.android.util.SnackBar;

import java.util.HashMap;
import java.util.Map;

public class SnackBarModule extends ReactContextBaseJavaModule {
    private static final String DURATION_SHORT_KEY = "SHORT";
    private static final String DURATION_LONG_KEY = "LONG";
    private static final String DURATION_INDEFINITE_KEY = "INDEFINITE";
    /**
     * Holds the most recently built snackbar; each show replaces it, so dismiss only reaches the
     * latest one.
     */
    private Snackbar snackbar;

    public SnackBarModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public boolean canOverrideExistingModule() {
        return true;
    }

    @Override
    public String getName() {
        return "SnackBarModule";
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put(DURATION_SHORT_KEY, Snackbar.LENGTH_SHORT);
        constants.put(DURATION_LONG_KEY, Snackbar.LENGTH_LONG);
        constants.put(DURATION_INDEFINITE_KEY, Snackbar.LENGTH_INDEFINITE);
        return constants;
    }

    @ReactMethod
    public void show(ReadableMap map, final Callback successCallback) {
        ViewGroup snackBarView;
        try {
            // With no current activity this call throws, the exception is caught and the view
            // stays null, so show returns without doing anything.
            snackBarView = (ViewGroup) getCurrentActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
            snackBarView = null;
        }
        if(snackBarView == null)
            return;
        // Missing keys fall back to an empty title, an "OK" button and Snackbar.LENGTH_SHORT;
        // duration should be one of the exported constants.
        String title = map.hasKey("title") ? map.getString("title") : "";
        String buttonTitle = map.hasKey("buttonTitle") ? map.getString("buttonTitle") : "OK";
        int duration = map.hasKey("duration") ? map.getInt("duration") : Snackbar.LENGTH_SHORT;
        // The JS callback fires on an action button click; React Native callbacks allow a single
        // invocation.
        snackbar = SnackBar.getCustomSnackBarText(snackBarView, title, buttonTitle, duration, getCurrentActivity(), new SnackBarButtonListener() {
            @Override
            public void onActionButtonClick() {
                successCallback.invoke();
            }
        });
        // Guards against the helper returning no snackbar.
        if(snackbar !=null)
            snackbar.show();
    }
    @ReactMethod
    public void dismiss(){
        // Does nothing if show has not built a snackbar yet.
        if(snackbar !=null)
            snackbar.dismiss();
    }
}

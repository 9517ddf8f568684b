// Stand-in for React Native's ReactContext: no JavaScript runs, so events sent to it are kept in emittedEvents.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Pair;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;

public class ReactContext extends ContextWrapper {

    public final List<Pair<String, Object>> emittedEvents = new ArrayList<>();
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * Only RCTDeviceEventEmitter works here; other interfaces fail the cast, while React Native
     * returns a bridge proxy.
     */
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter =
                (eventName, data) -> emittedEvents.add(new Pair<>(eventName, data));
        return jsInterface.cast(emitter);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }
}

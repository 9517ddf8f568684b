// Stand-in for React Native's ReactInstanceManager: builds the React context and bridge modules, records the root views it runs; no JavaScript runs.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {

    public final List<ReactRootView> attachedRootViews = new ArrayList<>();
    public final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
    private final Application application;
    private final List<ReactPackage> packages;
    private ReactApplicationContext currentReactContext;
    private Activity currentActivity;
    private DefaultHardwareBackBtnHandler defaultBackButtonImpl;

    private ReactInstanceManager(Application application, List<ReactPackage> packages) {
        this.application = application;
        this.packages = packages;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builds the context and its modules on the first attach, on the calling thread; React Native
     * creates the context in the background and loads the JavaScript bundle.
     */
    void attachRootView(ReactRootView rootView) {
        attachedRootViews.add(rootView);
        if (currentReactContext == null) {
            ReactApplicationContext reactContext = new ReactApplicationContext(application);
            for (ReactPackage reactPackage : packages) {
                for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                    if (nativeModules.containsKey(module.getName()) && !module.canOverrideExistingModule()) {
                        throw new IllegalStateException("Native module " + module.getName() + " tried to override an existing module");
                    }
                    nativeModules.put(module.getName(), module);
                }
            }
            if (currentActivity != null) {
                reactContext.onHostResume(currentActivity);
            }
            currentReactContext = reactContext;
        }
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
        if (currentReactContext != null) {
            currentReactContext.onHostResume(activity);
        }
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        this.defaultBackButtonImpl = defaultBackButtonImpl;
        onHostResume(activity);
    }

    /**
     * Empty here; React Native's manager also passes the pause on to the current React context.
     */
    public void onHostPause(Activity activity) {
    }

    public void onHostDestroy(Activity activity) {
        if (activity == currentActivity) {
            currentActivity = null;
            if (currentReactContext != null) {
                // Clears the context's activity by resuming with null, where React Native calls
                // onHostDestroy on the context.
                currentReactContext.onHostResume(null);
            }
        }
    }

    // No JavaScript is there to take the back press, so it goes to the default handler.
    public void onBackPressed() {
        if (defaultBackButtonImpl != null) {
            defaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    // Developer support is off: there is no dev menu to show.
    public void showDevOptionsDialog() {
    }

    public static class Builder {

        private final List<ReactPackage> packages = new ArrayList<>();
        private Application application;

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder addPackage(ReactPackage reactPackage) {
            packages.add(reactPackage);
            return this;
        }

        public ReactInstanceManager build() {
            return new ReactInstanceManager(application, packages);
        }
    }
}

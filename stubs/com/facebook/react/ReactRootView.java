// Stand-in for React Native's ReactRootView: records the component and props it is asked to run; no JavaScript runs.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {

    private String jsModuleName;
    private Bundle appProperties;
    private ReactInstanceManager reactInstanceManager;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        jsModuleName = moduleName;
        appProperties = initialProperties;
        this.reactInstanceManager = reactInstanceManager;
        reactInstanceManager.attachRootView(this);
    }

    /**
     * Only removes the view from attachedRootViews; React Native also unmounts the JavaScript
     * application.
     */
    public void unmountReactApplication() {
        if (reactInstanceManager != null) {
            reactInstanceManager.attachedRootViews.remove(this);
            reactInstanceManager = null;
        }
    }

    public String getJSModuleName() {
        return jsModuleName;
    }

    public Bundle getAppProperties() {
        return appProperties;
    }
}

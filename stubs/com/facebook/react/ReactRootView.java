// Stand-in for React Native's ReactRootView: records the component and props it is asked to run; no JavaScript runs.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {

    private String jsModuleName;
    private Bundle appProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        jsModuleName = moduleName;
        appProperties = initialProperties;
        reactInstanceManager.attachRootView(this);
    }

    public String getJSModuleName() {
        return jsModuleName;
    }

    public Bundle getAppProperties() {
        return appProperties;
    }
}

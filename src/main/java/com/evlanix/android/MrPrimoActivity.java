/*
 * Screen whose whole content is a React Native root view running the "MrPrimo" component on the
 * app-wide instance manager. Pause, resume, destroy and the back key are forwarded to that
 * manager, and the manager hands back any back press it does not consume through
 * invokeDefaultOnBackPressed.
 */
package com.evlanix.android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evlanix.android.react.DynamicReactNativeHost;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

/**
 * Hosts the React Native component "MrPrimo". Its bridge calls return a product or feed to the
 * caller with result code 100, or open the cart.
 */
public class MrPrimoActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler {
    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReactRootView reactRootView = new ReactRootView(this);
        // The manager comes from the app-wide host, so it can be shared with other React screens;
        // on destroy only this activity's root view is unmounted.
        mReactInstanceManager = DynamicReactNativeHost.getInstance(getApplication()).getReactInstanceManager();
        // The launching intent's extras become the component's initial props.
        reactRootView.startReactApplication(mReactInstanceManager, "MrPrimo", getIntent().getExtras());
        mReactRootView = reactRootView;
        setContentView(reactRootView);
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Calls the platform back handling directly, since this activity's own onBackPressed is
        // routed to React.
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mReactInstanceManager.onHostPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mReactInstanceManager.onHostResume(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
        }
        mReactInstanceManager.onHostDestroy(this);
    }

    @Override
    public void onBackPressed() {
        mReactInstanceManager.onBackPressed();
    }
}

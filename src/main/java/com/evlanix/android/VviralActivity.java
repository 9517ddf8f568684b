/*
 * Hosts a React Native screen. onCreate mounts the VviralRoutes component through the instance
 * manager of the shared DynamicReactNativeHost and passes as initial props the user email, device
 * id, public IP, tester flag and referrer info read from shared preferences. Lifecycle events and
 * back presses are forwarded to that manager, which calls invokeDefaultOnBackPressed when the
 * JavaScript side does not handle back. A successful result from any activity launched from here
 * is relayed to this activity's caller.
 */
package com.evlanix.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.network.ForwardingCookieHandler;
import com.evlanix.android.react.DynamicReactNativeHost;

import especial.core.util.DeviceInfoUtil;
import especial.core.util.SharedPref;

public class VviralActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler {
    ReactContext context;
    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView;
    private ForwardingCookieHandler cookieHandler;
    String variant=null;

    public String getMainComponentName() {
        return "VviralRoutes";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getIntent()!=null)
            variant=getIntent().getStringExtra("key");
        mReactRootView = new ReactRootView(this);
        // The manager comes from an app-wide host and outlives this activity, so the pause, resume
        // and destroy calls below tell it which activity currently hosts it.
        mReactInstanceManager = DynamicReactNativeHost.getInstance(getApplication()).getReactInstanceManager();

        String userEmail = (String) SharedPref.getInstance().getPref("email");
        String deviceId = DeviceInfoUtil.getDeviceID(getApplicationContext());
        String userIp = SharedPref.getInstance().getPrefString("user_public_ip");
        String vnkrepTester = SharedPref.getInstance().getPrefString("vnkrep_tester");
        String referrerInfo = (String) SharedPref.getInstance().getPref("vrl_referrer");
        Log.d("VNKREP", "Referrer Info : " + referrerInfo);
        Bundle props = new Bundle();
        props.putString("userEmail", userEmail);
        props.putString("deviceId", deviceId);
        props.putString("userIp", userIp);
        props.putString("referrerInfo", referrerInfo);
        props.putString("tester", vnkrepTester);


        // The props bundle becomes the root component's initial props, so the values are read only
        // once per creation.
        mReactRootView.startReactApplication(
                mReactInstanceManager,
                getMainComponentName(),
                props);
        setContentView(mReactRootView);
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
        }
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(this);
        }
    }

    @Override
    public void onBackPressed() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any RESULT_OK is passed straight to the caller with URI read and write grants, and the
        // activity finishes. data may be null here.
        if(resultCode== RESULT_OK){
            if (data != null)
                data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}

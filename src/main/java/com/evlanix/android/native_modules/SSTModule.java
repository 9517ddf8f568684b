package com.evlanix.android.native_modules;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.evlanix.android.sst.SelfServiceToolActivity;

public class SSTModule extends ReactContextBaseJavaModule {
    private ReactApplicationContext context;
    public SSTModule(ReactApplicationContext reactContext) {
        super(reactContext);
        context=reactContext;
    }

    @Override
    public String getName() {
        return "SST";
    }

    /**
     * Ignored unless the current activity is a SelfServiceToolActivity. JS calls arrive off the UI thread,
     * so the pager change is posted to it.
     */
    @ReactMethod
    public void _handleChangeTab(final int item){
        final Activity current = getCurrentActivity();
        if (!(current instanceof SelfServiceToolActivity)) {
            return;
        }
        current.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SelfServiceToolActivity activity= (SelfServiceToolActivity) current;
                activity.getViewPager().setCurrentItem(item);
            }
        });

    }
}

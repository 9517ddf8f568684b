package com.evnolia.mobile.Push;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

/**
 * Opened for a notification tapped on the lock screen: it asks to dismiss the keyguard, then opens
 * the notification's deep link and closes.
 */
public class VizActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        Handler handler = new Handler();
        handler.post(new VizActivityDeepLinkRunnable(this, getIntent()));
        handler.post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
}

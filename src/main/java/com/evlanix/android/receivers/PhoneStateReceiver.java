/*
 * Each broadcast this receiver gets is logged and turned into an intent for
 * PullNotificationService, which is passed to SimpleJobIntentService.enqueueWork with the value
 * 100.
 */
package com.evlanix.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evlanix.android.service.PullNotificationService;

public class PhoneStateReceiver extends BroadcastReceiver {
    String TAG = "LOL";
    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.wtf(TAG, "onReceive: " );

        Intent intentPull = new Intent(context, PullNotificationService.class);
        SimpleJobIntentService.enqueueWork(context, intentPull, 100);
    }
}

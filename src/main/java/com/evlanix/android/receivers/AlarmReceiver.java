package com.evlanix.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evlanix.android.service.PullNotificationService;

/**
 * Fired by the repeating alarm that AlarmUtil sets: runs a pull of the user's notifications.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SimpleJobIntentService.enqueueWork(context, new Intent(context, PullNotificationService.class), 100);
    }
}

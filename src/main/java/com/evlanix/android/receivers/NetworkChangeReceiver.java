/*
 * Starts PullNotificationService and restarts the alarm through AlarmUtil on every broadcast it
 * receives, without checking the intent's action or the network state.
 */
package com.evlanix.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evlanix.android.service.PullNotificationService;
import com.evlanix.android.util.AlarmUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {

		Log.d("NetworkChangeReceiver", "Changed");
		
		Intent pullIntent = new Intent(context, PullNotificationService.class);
		context.startService(pullIntent);
		AlarmUtil.startAlarm(context);
	}

}

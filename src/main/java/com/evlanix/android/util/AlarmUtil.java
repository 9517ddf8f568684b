/*
 * Schedules or cancels a repeating broadcast to AlarmReceiver. startAlarm checks for an existing
 * PendingIntent first, so repeated calls do not reschedule.
 */
package com.evlanix.android.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evlanix.android.receivers.AlarmReceiver;

public class AlarmUtil {
	public static void startAlarm(Context context) {
		Intent i = new Intent(context, AlarmReceiver.class);
		// FLAG_NO_CREATE returns an existing matching PendingIntent without creating one, so a
		// non-null result means an alarm is already set.
		boolean alarmUp = (PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_NO_CREATE) != null);
		if (alarmUp) {
			Log.d("Alarm", "Alarm is already active");
		} else {
			Log.d("Alarm", "Alarm is not active");

			PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
			Log.d("Alarm", "PendingIntent : " + pi);

			AlarmManager am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
			int TEN_MINUTE = 1000 * 60 * 10;
			int ONE_HOUR = 1000 * 3600;
			// The trigger time uses elapsed time since boot, then repeats about hourly with
			// inexact timing, waking the device.
			am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, TEN_MINUTE, ONE_HOUR, pi);
		}
	}

	public static void cancelAlarm(Context context) {
		Intent i = new Intent(context, AlarmReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);

		AlarmManager am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
		am.cancel(pi);
		// The PendingIntent is cancelled too, so startAlarm's FLAG_NO_CREATE check finds nothing
		// and schedules again.
		pi.cancel();
	}
}

/*
 * Schedules and cancels a periodic GCM Network Manager task that runs PullNotifGCMService. Both
 * methods use the same tag string, so cancelAlarm only finds the task if its tag still matches the
 * one used in startAlarm.
 */
package especial.core.notification;

import android.content.Context;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;

import especial.core.util.Logger;

public class AlarmUtil {

    // Start a persisted repeating schedule of the pull service every six hours
    public static void startAlarm(Context context) {

        Logger.d("Alarm","Starting alarm using GCMTaskService");
        // The period is in seconds, so 21600 / 3600 = 6 hours. setPersisted keeps the task across
        // device reboots. setUpdateCurrent(true) makes a repeated call replace the task with the
        // same tag instead of adding a second one.
        PeriodicTask task = new PeriodicTask.Builder()
                .setService(PullNotifGCMService.class)
                .setPeriod(21600)
                .setTag("Gcm Task listen to Notif")
                .setPersisted(true)
                .setRequiredNetwork(2)
                .setRequiresCharging(false)
                .setUpdateCurrent(true)
                .build();

        GcmNetworkManager.getInstance(context).schedule(task);

    }


    // Stop the repeating task scheduled by startAlarm

    public static void cancelAlarm(Context context) {

        Logger.d("Alarm","cancelling the alarm");
        GcmNetworkManager.getInstance(context).cancelTask("Gcm Task listen to Notif", PullNotifGCMService.class);


    }

}

/*
 * Receives the alarm broadcast for a delayed notification and either shows it or sets up another
 * wait. The notification config arrives as a serializable Map extra. When the map carries
 * scheduled_time, that time is compared with now. A due or overdue notification is shown through
 * FCMNotificationIntentService or GCMUtil, depending on the Android version, and a future one is
 * handed back to GCMUtil.scheduleNotification with the remaining delay.
 */
package com.evlanix.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.evlanix.android.monit.GoogleAPIUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationPublisher extends BroadcastReceiver {

    public static String NOTIFICATION_ID = "notification_id";

    public static String NOTIFICATION = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("GCMUtil", "received alarm");
        if (intent.hasExtra(NOTIFICATION)) {
            Map config = (Map)intent.getSerializableExtra(NOTIFICATION);
            intent.getIntExtra(NOTIFICATION_ID, 0);

            JSONObject extras = new JSONObject();
            try {
                // Tags this delivery as scheduled and stamps the local time it fired; these extras
                // travel with the config to whichever show method runs.
                extras.put(NotifConstants.T, "scheduled");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                extras.put(NotifConstants.N, sdf.format(Calendar.getInstance().getTime()));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A config without scheduled_time is dropped here without being shown.
            if (config.containsKey(NotifConstants.SCHEDULED_TIME)) {
                try {
                    String scheduledTime = config.get(NotifConstants.SCHEDULED_TIME).toString();

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

                    Date scheduledDate = null;
                    long diff = 0;
                    try {
                        scheduledDate = sdf.parse(scheduledTime);
                        // Formatting and reparsing now drops milliseconds, so both times compare
                        // at whole seconds; a target 90 seconds ahead yields diff 90000.
                        Date currentDate = sdf.parse(sdf.format(new Date()));
                        diff = scheduledDate.getTime() - currentDate.getTime();

                        // Only a strictly past time shows now, with scheduled_time removed from
                        // the map first; diff 0 goes through scheduling with zero delay.
                        if (diff < 0) {
                            config.remove(NotifConstants.SCHEDULED_TIME);
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    FCMNotificationIntentService fcmNotificationIntentService = new FCMNotificationIntentService();
                                    fcmNotificationIntentService.showNotification(config, context, extras, false);
                                } else {
                                    GCMUtil.showNotification(config, context, extras, false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            GCMUtil.scheduleNotification(config, context, diff);
                        }
                    } catch (ParseException e){
                        // An unparseable scheduled_time is only logged, and the notification is
                        // dropped.
                        Log.d("GCMUtil","Empty Notification: " );
                    }
                } catch (NumberFormatException e) {
                    GoogleAPIUtil.getInstance().logCaughtException(e);
                    e.printStackTrace();
                }
            }
        }
    }
}

/*
 * Handles an install-referrer intent on the IntentService worker thread. On Android O and later it
 * first registers a notification channel. It then puts itself in the foreground with a
 * notification, drops the foreground state at once and calls stopSelf before processing the
 * intent. processIntent passes the intent to the Google Analytics campaign receiver, stores the
 * raw referrer, parses it into a map and adds the install time. It then sends that map to
 * Amplitude as user properties and saves its JSON form in shared preferences.
 */
package com.evlanix.android.vviral.Service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.amplitude.api.Amplitude;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.evlanix.android.R;
import com.evlanix.android.gcm.NotificationPublisher;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.vviral.Helper.VviralHelper;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;

public class VvInstallReferrerService extends IntentService {
    private static final String TAG = VvInstallReferrerService.class.getSimpleName();
    /**
     * Set in onHandleIntent just before either notification builder reads it, so any value
     * assigned beforehand is overwritten.
     */
    public int icons;
    public String titles;

    public VvInstallReferrerService(String name) {
        super(name);
    }

    public VvInstallReferrerService() {
        super("VvInstallReferrerService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // NotificationChannel exists only from API 26, so channel creation is skipped on older
        // devices. It runs on every intent, and the channel id must match the one passed to the
        // builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("1337", "Voonik", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Intent notifyIntent = new Intent(this, NotificationPublisher.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
        icons = R.mipmap.app_icon_mrv;
        titles = "EvlaNix";
        // Both branches post the same notification and remove it straight away with
        // stopForeground(true). Only the O branch names the channel, because
        // NotificationCompat.Builder(Context) has no channel on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1337,
                    new Notification.Builder(this, "1337")
                            .setSmallIcon(icons)
                            .setContentTitle(titles)
                            .setChannelId("1337")
                            .setContentIntent(pendingIntent)
                            .build());
            stopForeground(true);
            stopSelf();
        } else {
            startForeground(1337,
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(icons)
                            .setContentTitle(titles)
                            .setContentIntent(pendingIntent)
                            .build());
            stopForeground(true);
            stopSelf();
        }
        // Runs after the notification is gone and gets the application context rather than the
        // service itself.
        processIntent(getApplicationContext(), intent);
    }

    public void processIntent( Context context, Intent intent) {
        // Hands the untouched intent to the Google Analytics receiver first, so its campaign
        // attribution is recorded whether or not a referrer extra is present.
        new CampaignTrackingReceiver().onReceive(context, intent);
        // Starts empty so that an intent without a "referrer" extra still produces a map, holding
        // only app_install_time.
        Map analyticsMap = new ArrayMap<>();
        String rawReferrer = intent.getStringExtra("referrer");
        if (rawReferrer != null) {
            Log.d("VNKREP", "rawReferrer:123 " + rawReferrer);
            SharedPref.getInstance().setPref("vrl_referrer", rawReferrer);
            // The parsed map replaces the empty one, and the put calls that follow write into
            // whatever map the helper returns.
            analyticsMap = VviralHelper.parseInstallReferrer(rawReferrer);
            Log.d("VNKREP", "rawReferrer:123 " + Arrays.asList(analyticsMap));
            analyticsMap.put("install_info", rawReferrer);
        }
        // Epoch milliseconds stored as a decimal string, since the map is turned into JSON text
        // and a user property.
        analyticsMap.put("app_install_time", System.currentTimeMillis() + "");
        JSONObject jsonObject = CommonAnalyticsUtil.getInstance().mapToJSON(analyticsMap);
        Amplitude.getInstance().setUserProperties(jsonObject);
        // Saves the same JSON that was sent to Amplitude, so the stored copy matches the reported
        // properties.
        SharedPref.getInstance().setPrefString("vrl_install_info", jsonObject.toString());
    }

}

/*
 * Wakeful broadcast receiver for incoming push intents. It makes sure app config is initialised,
 * saves any registration token carried in the extras on a background task, and restarts the app
 * alarm. An intent whose "extra_details" contains "stylist" is handled here: it may open the
 * stylist chat screen, and it stops there. Every other intent is retargeted to
 * FCMNotificationIntentService and started as a wakeful service.
 */
package com.evlanix.android.gcm;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.evlanix.android.Init;
import com.evlanix.android.StylistChatActivity;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.AlarmUtil;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.StringUtils;

import java.util.List;

public class FCMBroadcastReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = "GCMBroadcastReceiver";

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        Log.d(TAG, "onReceive");

        // Init is created when AppConfig reports it is not initialised, before any other work in
        // this receiver.
        if (!AppConfig.getInstance().isInitialized())
            new Init(context, null);

        try
        {
            // If the intent has no extras, getString throws. The catch below logs it, and both
            // token storage and the alarm restart are skipped.
            Bundle extras    = intent.getExtras();
            final String token = extras.getString("registration_id");
            if (token != null && !token.equals(""))
            {
                // GCMUtil.storeGCMRegisterId writes preferences and issues a request, so it runs
                // on an AsyncTask rather than the receiver's thread.
                new AsyncTask<Void, Void, Void>()
                {
                    @Override
                    protected Void doInBackground(Void... params) {
                        GCMUtil.storeGCMRegisterId(token, context);
                        return null;
                    }
                }.execute(null, null, null);
            }

            AlarmUtil.startAlarm(context);
        }
        catch (Exception e)
        {
            GoogleAPIUtil.getInstance().logCaughtException(e);
        }

        // Only a non-empty "extra_details" is checked for a chat invite. When
        // processStylistChatInvite returns true, the intent is consumed and the notification
        // service is never started.
        if(intent.getExtras()!=null&&!StringUtils.isEmpty(intent.getExtras().getString("extra_details")))
        {
            boolean return_notification=processStylistChatInvite(context,intent);
            if(return_notification)
                return;
        }
        ComponentName comp = new ComponentName(context.getPackageName(),
                FCMNotificationIntentService.class.getName());

        // The same intent, with all its extras, is retargeted at the notification service, and
        // startWakefulService holds a wake lock for that start.
        startWakefulService(context, (intent.setComponent(comp)));

        setResultCode(Activity.RESULT_OK);

    }

    /**
     * Returns true when the top activity of the most recent task belongs to another package. An
     * empty task list counts as the app being in front.
     */
    private boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true for any "extra_details" containing "stylist", whether or not an activity is
     * launched. The chat screen opens only when the app is in front, and it receives the value
     * with every "stylist" removed, so "stylist42" gives "42". Exceptions are logged and return
     * false, letting the caller fall through to the notification service.
     */
    private boolean processStylistChatInvite(Context context,Intent intent)
    {
        try{
            String stylistId = intent.getExtras().getString("extra_details");
            if(stylistId!=null&& stylistId.contains("stylist")){
                if (!isApplicationBroughtToBackground(context)) {
                    Intent styleIntent=new Intent(context,StylistChatActivity.class);
                    styleIntent.putExtra("stylistId",stylistId.replace("stylist",""));
                    // NEW_TASK is required because the activity is started from a receiver's
                    // context rather than an activity.
                    styleIntent.addFlags(styleIntent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(styleIntent);
                }
                return true;
            }
        }
        catch (Exception e){
            GoogleAPIUtil.getInstance().logCaughtException(e);
            return false;
        }
        return false;
    }



}

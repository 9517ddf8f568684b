/*
 * Firebase messaging service that turns a data message into the map GCMUtil.showNotification
 * expects, renaming contentTitle and contentText to title and description. Messages carrying
 * "is_notiphi", and messages with a blank title, are ignored. For the rest it builds a tracking
 * object of type "push" with the local receive time and posts the notification. It then stores the
 * receive time in preferences, restarts the app alarm and logs a Firebase "Notification" event
 * carrying notifiable_id.
 */
package com.evlanix.android.gcm;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evlanix.android.util.AlarmUtil;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.SharedPref;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMNotificationIntentService extends FirebaseMessagingService {

	public static final int NOTIFICATION_ID = 1;
	Map<String,String> values= new HashMap<>();
	NotificationCompat.Builder builder;
	public static final String TAG = "GCMNotificationIntentService";

	/**
	 * Built once per service instance from the comma-separated "blocked_analytics_sdks" config
	 * value.
	 */
	List<String> blockedAnalyticsSdks = Arrays.asList(AppConfig.getInstance().get("blocked_analytics_sdks", "").split(","));


	private NotificationManager mNotificationManager;

	public FCMNotificationIntentService() {
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);
		Log.v("NOtification Received",remoteMessage+"");
		Map<String, String> extras = remoteMessage.getData();
		Map<String,Object> data=new HashMap<>();

		if(extras != null) {
			if(extras.get("is_notiphi") == null) {
				// Appending "" turns a missing key into the text "null" for these four fields,
				// while the fields below stay real nulls. For notification_id that text fails to
				// parse in showNotification, which leaves the id at -1, so nothing is shown.
				data.put("notifiable_id", extras.get("notifiable_id") + "");
				data.put("notifiable_type", extras.get("notifiable_type") + "");
				data.put("url", extras.get("url") + "");
				data.put("notification_id", extras.get("notification_id") + "");
				data.put("title", extras.get("contentTitle"));
				data.put("description", extras.get("contentText"));
				data.put("big_image", extras.get("big_image"));
				data.put("big_text", extras.get("big_text"));
				data.put("extra_details", extras.get("extra_details"));
				// A null, empty or whitespace-only title skips display, preference updates, the
				// alarm and analytics.
				if (data.get("title") != null && data.get("title").toString().trim().length() != 0) {
					data.put("wzrk_pn", extras.get("wzrk_pn"));
					data.put("wzrk_id", extras.get("wzrk_id"));

					JSONObject whatsappObj = new JSONObject();
					try {
						whatsappObj.put("t", "push");

						// The receive time uses the device's default time zone at second precision
						// and is stored under "n" next to "t" set to "push". That object later
						// travels as the body of the delivered request.
						String pattern = "yyyy-MM-dd HH:mm:ss";
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
						String date = simpleDateFormat.format(Calendar.getInstance().getTime());

						whatsappObj.put("n", date);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// isPull is false here, so a repeated id is only logged and is not
					// acknowledged again.
					GCMUtil.showNotification(data, this, whatsappObj,false);

					// Store push state status in SharedPref
					SharedPref.getInstance().setPref("l_push_r_t",System.currentTimeMillis());
					AlarmUtil.startAlarm(this);

					// Add firebase event a/c to notifiable_id
					Bundle bundle = new Bundle();
					bundle.putString("type", "Push");
					// notifiable_id was stored as concatenated text above, so toString here never
					// meets a null.
					bundle.putString("notifiable_id", data.get("notifiable_id").toString());
					FirebaseAnalytics.getInstance(this).logEvent("Notification", bundle);
				}
			}
		}


	}

	/**
	 * Passes its arguments unchanged to GCMUtil.showNotification.
	 */
	public void showNotification(Map<String, Object> data, Context context, JSONObject whatsappObject, boolean isPull) {
		GCMUtil.showNotification(data, context, whatsappObject, isPull);
	}
}

/*
 * Periodically pulls pending notifications from the server and shows each one, unless a recent
 * pull or push makes the pull unnecessary. onHandleIntent reads the last pull and push times and
 * their window lengths from SharedPref. It only requests when neither window is still open and the
 * network is up, and it passes the service itself as the response handler. callback parses the
 * "notifications" array, shows each entry through showNotification, and then stores the new pull
 * time under "l_pull_t", which the next onHandleIntent reads.
 */
package com.evlanix.android.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.androidquery.callback.AjaxStatus;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evlanix.android.Init;
import com.evlanix.android.gcm.GCMUtil;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.JSONUtil;
import com.evlanix.android.util.NetworksUtil;
import com.evlanix.android.util.SharedPref;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PullNotificationService extends IntentService implements CallbackWrapperStack.CallbackWrapper {

	Map<String, String> values = new HashMap<String, String>();

	public PullNotificationService(String name) {
		super(name);
	}

	public PullNotificationService() {
		super("PullNotificationService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			// SharedPref must be ready before the stored times below are read, so it is set up
			// here even when the full app config is not.
			if (!AppConfig.getInstance().isInitialized()) {
				SharedPref.getInstance().init(this);
			}
			boolean doNotPull = false;
			String lastPulledTime = SharedPref.getInstance().getPrefString("l_pull_t");
			String lastPushReceivedTime = SharedPref.getInstance().getPrefString("l_push_r_t");
			String pullFrequency = SharedPref.getInstance().getPrefString("pull_f");
			String pullFrequencySlow = SharedPref.getInstance().getPrefString("pull_f_s");

			// Skips the pull if the last pull falls inside the "pull_f" window, which defaults to
			// 2 hours. For example, a pull 90 minutes ago with no stored frequency gives 5,400,000
			// ms < 7,200,000 ms, so doNotPull becomes true.
			if (lastPulledTime != null) {
				// The stored value must parse as a long. Otherwise the exception is caught below,
				// logged, and no pull happens.
				long lastPullTime = Long.valueOf(lastPulledTime);
				int hoursToWait = 2;
				if (pullFrequency != null) {
					hoursToWait = Integer.parseInt(pullFrequency);
				}
				// The 3600L forces long arithmetic, so a large hour count cannot overflow int
				// before the multiply by 1000.
				long hrs = hoursToWait * 3600L * 1000;
				if ((System.currentTimeMillis() - lastPullTime) < hrs) {
					doNotPull = true;
				}
			}
			// A recent push also suppresses the pull, using "pull_f_s" hours (default 6). Either
			// window being open is enough to skip.
			if (lastPushReceivedTime != null) {
				long lastPushTime = Long.valueOf(lastPushReceivedTime);
				int hoursToWait = 6;
				if (pullFrequencySlow != null) {
					hoursToWait = Integer.parseInt(pullFrequencySlow);
				}
				long hrs = hoursToWait * 3600L * 1000;
				if ((System.currentTimeMillis() - lastPushTime) < hrs) {
					doNotPull = true;
				}
			}

			if (!doNotPull && NetworksUtil.isInternetAvailable(this)) {
				if (!AppConfig.getInstance().isInitialized()) {
					new Init(this, null);
				}
				// The service itself is the callback, so the response arrives in callback below.
				HttpClientHelper.getInstance().request(0, "user_notifications/pull.json", null, null, this);
			}

		} catch (Exception e) {
			e.printStackTrace();
			GoogleAPIUtil.getInstance().logCaughtException(e);
		}
	}

	@Override
	public void callback(String url, String jsonStr, AjaxStatus status, Properties extraProps) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONArray notifications = json.getJSONArray("notifications");
			Log.d("PullNotificationService", "New notifications " + notifications.length());
			// Each notification is shown separately. An empty array shows nothing but still
			// updates the pull time.
			if (notifications.length() > 0) {
				for (int i = 0; i < notifications.length(); i++) {
					JSONObject notification = notifications.getJSONObject(i);
					showNotification(notification, this);
				}
			}
			// This is reached only if parsing and every showNotification call got through. On
			// failure "l_pull_t" keeps its old value and the next run may pull again.
			SharedPref.getInstance().setPref("l_pull_t", System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
			GoogleAPIUtil.getInstance().logCaughtException(e);
		}
	}

	@Override
	public void onError(String url, String message, AjaxStatus status) {

	}

	/**
	 * These are keys for the synthetic message and analytics parameters built in showNotification.
	 */
	private final static String ID = "id";
	private final static String TAG = "Notification";
	private static final String TYPE = "t";
	private static final String TIMESTAMP = "n";
	private final static String NOTIFICATION_ID = "notifiable_id";
	private final static String TYPE_PULL = "pull";

	/**
	 * Wraps a pulled notification in a message marked type "pull" and stamped with the current
	 * local time. It hands that message and the notification's fields to GCMUtil, then logs a
	 * Firebase event with the notification's notifiable_id. A null context only skips the
	 * analytics step.
	 */
	public void showNotification(JSONObject notification, Context context) {
		try {
			JSONObject gcmMessage = new JSONObject();

			gcmMessage.put(TYPE, TYPE_PULL);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			gcmMessage.put(TIMESTAMP, formatter.format(Calendar.getInstance().getTime()));

			GCMUtil.showNotification(JSONUtil.toMap(notification), context, gcmMessage, true);

			Bundle params = new Bundle();
			params.putString("type", "Pull");
			params.putString(NOTIFICATION_ID, notification.optString(NOTIFICATION_ID));
			if (context != null)
				FirebaseAnalytics.getInstance(context).logEvent(TAG, params);
			Log.d(TAG, "Notification sent successfully . " + notification.optString(ID));
		} catch (JSONException e) {
			GoogleAPIUtil.getInstance().logCaughtException(e);
			e.printStackTrace();
		}
	}

}

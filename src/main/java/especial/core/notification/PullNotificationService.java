/*
 * Pulls notifications from the server on an IntentService worker thread and hands each one to
 * NotifUtil.showNotification marked as a pull. The pull is skipped if the last successful pull was
 * under 2 hours ago or a push arrived under 6 hours ago, both times being read from preferences.
 * The toMap, toList and fromJson helpers convert a notification's JSON into nested Maps and Lists
 * so that NotifUtil can read its fields.
 */
package especial.core.notification;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import especial.core.okhttp.HttpCon;
import especial.core.util.AppConfig;
import especial.core.util.SharedPref;
import especial.core.util.URLs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PullNotificationService extends IntentService {

    public PullNotificationService(String name) {
        super(name);
    }

    public PullNotificationService() {
        super("PullNotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // When AppConfig reports that it is not initialised, SharedPref is initialised with
            // this service as its context before any preference below is read.
            if (!AppConfig.getInstance().isInitialized()) {
                SharedPref.getInstance().init(this);
            }
            String lastPulledTime = SharedPref.getInstance().getPrefString("LAST_PULLED_TIME");
            String lastPushReceivedTime = SharedPref.getInstance().getPrefString("LAST_PUSH_RECEIVED_TIME");
            String minInterval = "2";
            String minIntervalLazy = "6";

            //Interval check to pull data
            if (lastPulledTime != null) {
                // The interval is in hours: 2 * 60 * 60 * 1000 = 7,200,000 ms. For example, a pull
                // stored 90 minutes ago gives 5,400,000 ms, which is below the limit, so no
                // request is made. A stored value that does not parse as a long throws and is
                // caught by the outer catch.
                if (System.currentTimeMillis() - Long.valueOf(lastPulledTime) < (minInterval != null ? Integer.parseInt(minInterval) : 2) * 60 * 60 * 1000) {
                    return;
                }
            }
            //Interval check is last push was received long ago
            if (lastPushReceivedTime != null) {
                // A push received less than 6 * 60 * 60 * 1000 = 21,600,000 ms ago also skips the
                // pull.
                if (System.currentTimeMillis() - Long.valueOf(lastPushReceivedTime) < (minIntervalLazy != null ? Integer.parseInt(minIntervalLazy) : 6) * 60 * 60 * 1000) {
                    return;
                }
            }

            // LAST_PULLED_TIME is updated only in the success callback. An error or failed
            // callback leaves it unchanged, so the next run is not held back by the 2-hour check.
            HttpCon.getInstance().get(Uri.parse(URLs.HOST + "user_notifications/pull.json"), new HttpCon.HttpConCallback<String>() {
                @Override
                public void success(int resultCode, String result, Request request) {
                    final String logTag = "PullNotificationService";
                    try {
                        JSONObject responseJSON = JSONObjectInstrumentation.init(result);
                        // A reply without a notifications array throws here and is caught, so
                        // LAST_PULLED_TIME is not updated.
                        JSONArray notifications = responseJSON.getJSONArray("notifications");
                        Log.d(logTag, "New notifications " + notifications.length());
                        if (notifications.length() > 0) {
                            for (int i = 0; i < notifications.length(); i++) {
                                JSONObject notification = notifications.getJSONObject(i);
                                // Each notification passes through NotifUtil's duplicate check
                                // with isPull set, so an id that was already delivered is reported
                                // as delivered again instead of being shown.
                                PullNotificationService.this.showNotification(notification, PullNotificationService.this.getApplicationContext());
                            }
                        }
                        SharedPref.getInstance().setPref("LAST_PULLED_TIME", System.currentTimeMillis());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void error(int errorCode) {

                }

                @Override
                public void failed() {

                }
            }, String.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by every showNotification call on this instance. It is cleared and refilled with the
     * current notification's notifiable_id and notifiable_type.
     */
    Map<String, String> values = new HashMap<>();

    public void showNotification(JSONObject notification, Context context) {
        final String logTag = "Notification";
        try {

            // A JSONException from the conversion is caught here, so the loop in onHandleIntent
            // moves on to the next notification.
            NotifUtil.showNotification(toMap(notification), context, notification, true);
            values.clear();
            values.put("Notification Pulled", notification.optString("notifiable_id").toString());
            values.put("Notification Pulled Type", notification.optString("notifiable_type").toString());

            Log.d(logTag, "Notification sent successfully . " + notification.optString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Converts recursively: nested objects become Maps, arrays become Lists, and JSONObject.NULL
     * becomes null. For {"a":1,"b":[{"c":null}]}, the result maps a to 1 and b to a list holding
     * one map with c set to null.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap();

        Iterator keys = object.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            map.put(key, fromJson(object.get(key)));
        }
        return map;
    }

    public static List toList(JSONArray array) throws JSONException {
        List list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.get(i)));
        }
        return list;
    }

    public static Object fromJson(Object json) throws JSONException {
        // JSONObject.NULL is a single sentinel object, so comparing by identity is enough to
        // detect JSON nulls.
        if (json == JSONObject.NULL) {
            return null;
        } else if (json instanceof JSONObject) {
            return toMap((JSONObject) json);
        } else if (json instanceof JSONArray) {
            return toList((JSONArray) json);
        } else {
            return json;
        }
    }


}

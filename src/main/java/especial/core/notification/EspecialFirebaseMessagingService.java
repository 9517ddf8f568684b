/*
 * Receives Firebase data messages and copies their known keys into a local map. The rest runs only
 * when the message has no is_notiphi key and carries a non-blank contentTitle. In that case it
 * stores the receive time and logs a Notification analytics event carrying the notifiable_id.
 * PullNotificationService reads the LAST_PUSH_RECEIVED_TIME preference written here and skips its
 * pull when a push arrived within the last 6 hours.
 */
package especial.core.notification;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import especial.core.util.Logger;
import especial.core.util.SharedPref;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EspecialFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.d("From: " + remoteMessage.getFrom());

        showNotification(remoteMessage);
    }

    private void showNotification(com.google.firebase.messaging.RemoteMessage remoteMessage) {

        Map<String, String> data = remoteMessage.getData();
        Map<String, Object> notification_data = new HashMap<>();
        if (data != null) {
            // A message carrying an is_notiphi key is skipped entirely, whatever that key's value
            // is.
            if(data.get("is_notiphi") == null) {

                // Prefixing with "" turns a missing key into the string "null" instead of null.
                // Because of this, notifiable_id is never null when toString is called on it
                // further down.
                notification_data.put("notifiable_id", "" + data.get("notifiable_id"));
                notification_data.put("notifiable_type", "" + data.get("notifiable_type"));
                notification_data.put("url", "" + data.get("url"));
                notification_data.put("notification_id", "" + data.get("notification_id"));
                // Title and description are taken from contentTitle and contentText and stay null
                // when those keys are absent.
                notification_data.put("title", data.get("contentTitle"));
                notification_data.put("description", data.get("contentText"));
                notification_data.put("big_image", data.get("big_image"));
                notification_data.put("big_text", data.get("big_text"));
                notification_data.put("extra_details", data.get("extra_details"));
                // A missing or whitespace-only title ends processing before the receive time is
                // stored or any analytics event is logged.
                if (notification_data.get("title") == null || notification_data.get("title").toString().trim().length() == 0) {
                    return;
                }
                notification_data.put("wzrk_pn", data.get("wzrk_pn"));
                notification_data.put("wzrk_id", data.get("wzrk_id"));
                try {
                    JSONObject json = new JSONObject();
                    json.put("t", "push");
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String wzrk_id = simpleDateFormat.format(Calendar.getInstance().getTime());
                    json.put("n", wzrk_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //Record analytics
                SharedPref.getInstance().setPref("LAST_PUSH_RECEIVED_TIME", System.currentTimeMillis());

                // The event has type Push and the notifiable_id, which may be the literal string
                // "null" when the message had no such key.
                Bundle params = new Bundle();
                params.putString("type", "Push");
                params.putString("notifiable_id", notification_data.get("notifiable_id").toString());
                FirebaseAnalytics.getInstance(this).logEvent("Notification", params);
            }
        }
    }
}

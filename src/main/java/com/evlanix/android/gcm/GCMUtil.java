/*
 * Static helpers for push notifications: building and posting them, skipping ids already seen,
 * acknowledging delivery to the backend, scheduling local notifications through AlarmManager and
 * registering the device token. showNotification posts only when the parsed notification_id is
 * positive and not in the comma list kept in the "d_n_l" preference. After posting, it calls
 * markAsDelivered, which appends the id to that list (keeping the newest 30) and sends a delivered
 * request. When the "p_n_l" preference exists, it holds a JSON object of tracking data keyed by
 * id, which markAsDelivered fills before the request and clears after it.
 */
package com.evlanix.android.gcm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.androidquery.callback.AjaxStatus;
import com.tordemex.konotor.Konotor;
import com.evlanix.android.HomeScreenActivity;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.DeepLinkUtil;
import com.evlanix.android.util.DeviceInfoUtil;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.util.StringUtils;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMUtil {

    public static final String T = "GCMUtil";

    /**
     * Builds and posts one notification from the data map, or just logs when the title is null or
     * empty. A positive id that has not been delivered is posted through an AsyncTask whose
     * background step is empty, so the building happens in onPostExecute on the main thread. An id
     * that is zero, negative or already delivered is logged as a duplicate. For pull requests
     * (isPull true) that id is still passed to markAsDelivered.
     */
    @SuppressLint("NewApi")
    public static void showNotification(final Map<String,Object> data, final Context context, final  JSONObject whatsappObject,boolean isPull)
    {
        // -1 stands for no usable id; only ids above zero are ever posted.
        int parsedNotificationId = -1;
        if(data.containsKey("notification_id")) {
            try {
                // For example, "1042" gives 1042, while "abc" or the text "null" throws, is logged
                // and leaves -1.
                parsedNotificationId = Integer.parseInt(data.get("notification_id").toString());
            } catch (NumberFormatException e) {
                GoogleAPIUtil.getInstance().logCaughtException(e);
                e.printStackTrace();
            }
        }

        final Object title     = data.get("title");
        if (title != null && !StringUtils.isEmpty(title.toString()))
        {
            final int notificationId = parsedNotificationId;
            if (notificationId > 0 && !isDeliveredAlready(notificationId, context))
            {
                new AsyncTask<Void, Void, Void>() {
                    Bitmap image = null;
                    @Override
                    protected Void doInBackground(Void... params)
                    {
                        return null;
                    }

                    @SuppressLint("NewApi")
                    @SuppressWarnings("deprecation")
                    @Override
                    protected void onPostExecute(Void Void)
                    {

                        String notificationUrl = (String)data.get("url");
                        Uri deepLink = null;
                        // Without a url the tap opens HomeScreenActivity. With one, DeepLinkUtil
                        // builds the intent and the parsed URI is set as its data.
                        if ((notificationUrl != null) && !notificationUrl.equals(""))
                        {
                            deepLink = Uri.parse(notificationUrl);
                        }

                        String action  = null;
                        String p1      = null;
                        String p2      = null;

                        // The description may contain HTML; it is converted once and reused for
                        // the content text, the expanded-text fallback and the extras.
                        String contentText = StringUtils.convertFromHtml((String)data.get("description"));

                        String bigText = (String)data.get("big_text");

                        Intent notificationIntent = new Intent(context, HomeScreenActivity.class);

                        if (notificationUrl != null && !notificationUrl.equals(""))
                        {
                            if (deepLink != null)
                            {
                                notificationIntent = DeepLinkUtil.buildNotificationIntent(deepLink, context);
                                notificationIntent.setData(deepLink);
                            }
                        }
                        notificationIntent.putExtra("contentTitle",     title.toString());
                        notificationIntent.putExtra("contentText",      contentText);
                        notificationIntent.putExtra("bigText",          bigText);
                        notificationIntent.putExtra("action",           action);
                        notificationIntent.putExtra("p1",               p1);
                        notificationIntent.putExtra("p2",               p2);
                        // whatsappObject must be non-null on this path, because toString is called
                        // on it directly.
                        notificationIntent.putExtra("whatsapp_details", whatsappObject.toString());
                        // NEW_TASK is needed when starting an activity from a non-activity
                        // context. SINGLE_TOP delivers the intent to an activity already on top
                        // instead of creating another copy.
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        // Using notificationId as the request code gives each id its own
                        // PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras when the same id
                        // is posted again.
                        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT );

                        Bitmap bigIcon = null;
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                                Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP &&
                                !StringUtils.isEmpty((String)data.get("big_image"))) {
                            bigIcon = image;
                        }

                        Notification notification = null;
                        // The framework Notification.Builder covers API 16 through 25; older
                        // devices and API 26 and above use the NotificationCompat branch below.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

                            Notification.BigPictureStyle bpStyle = null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && bigIcon != null)
                            {
                                bpStyle = new Notification.BigPictureStyle();
                                bpStyle.bigPicture(bigIcon).setBigContentTitle(title.toString()).setSummaryText(contentText);
                            }

                            Icon smallIcon;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                smallIcon = Icon.createWithResource(context, GCMUtil.getNotificationIcon());
                            else
                                smallIcon = null;

                            // big_text from the payload is preferred for the expanded style, with
                            // the converted description as the fallback.
                            Notification.Builder builder = new Notification.Builder(context)
                                                                .setContentIntent(contentIntent)
                                                                .setContentTitle(title.toString())
                                                                .setStyle(bigText != null ? new Notification.BigTextStyle().bigText(bigText) : new Notification.BigTextStyle().bigText(contentText))
                                                                .setPriority(Notification.PRIORITY_DEFAULT).setAutoCancel(true);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                builder.setVisibility(Notification.VISIBILITY_PUBLIC)
                                       .setColor(context.getResources().getColor(R.color.myntra_color));


                            // Small icon by API level: KitKat (19 and 20) uses the resource id
                            // plus the decoded app icon as large icon, 23 and above an Icon
                            // object, and 21 and 22 the resource id. API 16 to 18 match none of
                            // these branches.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                builder.setSmallIcon(GCMUtil.getNotificationIcon())
                                        .setLargeIcon(GCMUtil.getbigicon(context));
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                builder.setSmallIcon(smallIcon);
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder.setSmallIcon(GCMUtil.getNotificationIcon());
                            }

                            // The sound URI points to the app's raw notification resource.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification))
                                       .setCategory(bigIcon != null ? Notification.CATEGORY_RECOMMENDATION : Notification.CATEGORY_SOCIAL);

                            // When no big-picture style was built, the plain content text is set
                            // instead of a large image.
                            if (bpStyle != null)
                                builder.setLargeIcon(bigIcon).setStyle(bpStyle);
                            else
                                builder.setContentText(contentText);

                            notification = builder.build();
                        }
                        else { // Below Jelly Bean, or Android O and above
                            // The compat path sets the bundled raw sound, the app icon as small
                            // and large icon, the converted description as content and expanded
                            // text, and default lights.
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                                                                    .setContentText(contentText)
                                                                    .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification))
                                                                    .setSmallIcon(GCMUtil.getNotificationIcon())
                                                                    .setLargeIcon(GCMUtil.getbigicon(context))
                                                                    .setContentIntent(contentIntent)
                                                                    .setContentTitle(title.toString())
                                                                    .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                                                                    .setContentText(contentText)
                                                                    .setSmallIcon(GCMUtil.getNotificationIcon())
                                                                    .setLargeIcon(GCMUtil.getbigicon(context))
                                                                    .setDefaults(Notification.DEFAULT_LIGHTS);

                            // Auto-cancel removes the notification from the shade once it is
                            // tapped.
                            builder.setAutoCancel(true);
                            notification = builder.build();
                        }

                        if (notification != null)
                        {
                            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(
                                                                    Context.NOTIFICATION_SERVICE);
                            // Posting with an id already showing replaces that notification rather
                            // than adding a second one.
                            mNotifyMgr.notify(notificationId, notification);

                            GoogleAPIUtil.getInstance().trackEvent("Notification", "Received", "" + notificationId, true);

                            try
                            {
                                // Acknowledgement happens only after a notification is actually
                                // posted; a failure here is printed and leaves the posted
                                // notification in place.
                                markAsDelivered(notificationId,(String)data.get("notifiable_type"), whatsappObject, context);
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }

                }.execute(null, null, null);

            }
            else
            {
                // Also reached for ids of zero or below, including the -1 left by a missing or
                // unparseable id.
                Log.d(T, "Duplicate Notification: " + notificationId);
				if (isPull) {
					try {
						// notifiable_type is concatenated here, so a missing type reaches
						// markAsDelivered as the text "null".
						markAsDelivered(notificationId, "" + data.get("notifiable_type"), whatsappObject, context);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
            }
        }
        else
            Log.d(T, "Empty Notification: " + parsedNotificationId);

    }

    /**
     * Returns the app_icon drawable id, which serves as the small icon on every branch that sets
     * one.
     */
    static int getNotificationIcon()
    {
        int white = R.drawable.app_icon;

        return white;
    }

    /**
     * Decodes app_icon through an instrumented BitmapFactory wrapper. A null context or any decode
     * exception yields null, and the builder then gets a null large icon.
     */
    static Bitmap getbigicon(Context context)
    {
        Bitmap b = null;
        if(context != null) {
            try {
                b = BitmapFactoryInstrumentation.decodeResource(context.getResources(),R.drawable.app_icon);
            } catch (Exception e) {
            }
        }
        return b;
    }

    /**
     * Schedules a local notification by broadcasting to NotificationPublisher after delay
     * milliseconds of elapsed real time, waking the device if needed. The request code is the hash
     * of the config's id as text, or 0 when there is none: id "abc" gives 96354. Scheduling again
     * with the same id replaces the earlier alarm and its extras, and all configs without an id
     * share code 0. The config is copied into a HashMap so it can travel as a Serializable extra.
     */
    public static void scheduleNotification(Map config, Context context, long delay) {
        Object id = config.get(NotifConstants.NOTIFICATION_ID);
        int notificationId = id == null ? 0 : id.toString().hashCode();
        Intent intent = new Intent(context, NotificationPublisher.class);
        intent.putExtra(NotificationPublisher.NOTIFICATION_ID, notificationId);
        intent.putExtra(NotificationPublisher.NOTIFICATION, new java.util.HashMap<Object, Object>(config));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        ((android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(android.app.AlarmManager.ELAPSED_REALTIME_WAKEUP, android.os.SystemClock.elapsedRealtime() + delay, pendingIntent);
    }

    /**
     * Saves the token, resets "app_updated" to false, and sends the device info plus the token,
     * wrapped as "mobile_app_user", to mobile_app_users.json. Both callbacks are empty, so the
     * response is never checked and the method always returns true. Afterwards it stores the app
     * version under "pav" and the current time under "rilst".
     */
    public static boolean storeGCMRegisterId(final String token, final Context context)
    {
        SharedPref.getInstance().setPref("notification_reg_id", token);
        SharedPref.getInstance().setPref("app_updated", false);

        Properties headers = new Properties();
        headers.setProperty("Content-Type", "application/json");

        Map<String, JSONObject> data = new HashMap<String,JSONObject>();
        HashMap<String, String> userParams = DeviceInfoUtil.getDeviceInfo();
        // The token is added to the map returned by DeviceInfoUtil.getDeviceInfo before that map
        // is wrapped in a JSONObject.
        userParams.put("notification_reg_id", token);
        data.put("mobile_app_user", new JSONObject(userParams));

        HttpClientHelper.getInstance().request(1,
                                                "mobile_app_users.json",
                                                headers, new JSONObject(data).toString(),
                                                new CallbackWrapperStack.CallbackWrapper()
                                                {
                                                    @Override
                                                    public void callback(String url, String requestBody, AjaxStatus status,
                                                                         Properties requestHeader) {
                                                    }

                                                    @Override
                                                    public void onError(String url, String requestBody, AjaxStatus status)
                                                    {
                                                    }
                                                });
        // Konotor's GCM registration handler gets the token only when "enable_konotor" is exactly
        // "true", which is also the default.
        if (AppConfig.getInstance().get("enable_konotor","true").equals("true")) {
			Konotor.getInstance(context).handleGcmOnRegistered(token);
		}
		SharedPref.getInstance().setPref("pav", DeviceInfoUtil.getAppVersion(context));
        SharedPref.getInstance().setPref("rilst", System.currentTimeMillis());

        return true;
    }

    public static boolean removeGCMRegisterId(final String token)
    {
        return true;
    }

    /**
     * Splits the "d_n_l" list on commas and returns true at the first entry equal to
     * notificationId. Entries that are not integers are printed and skipped. A missing or blank
     * list means the id was not delivered. For example, the list "12,abc,40" with id 40 returns
     * true after skipping "abc".
     */
    @SuppressLint("NewApi")
    public static boolean isDeliveredAlready(int notificationId, Context context)
    {
        boolean delivered = false;
        String deliveredIdsStr = SharedPref.getInstance().getPrefString("d_n_l");
        if ((deliveredIdsStr != null) && (deliveredIdsStr.trim().length() > 0))
        {
            String[] deliveredIds = deliveredIdsStr.split(",");
            for (int i = 0; i < deliveredIds.length; ++i)
            {
                try
                {
                    int id = Integer.parseInt(deliveredIds[i]);
                    if (notificationId == id)
                    {
                        delivered = true;
                        return delivered;
                    }
                }
                catch(NumberFormatException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return delivered;
    }

    public static void notificationReceived() {
    }

    /**
     * Records a delivery locally and then reports it to the server. Any failure in the local
     * bookkeeping is printed and does not stop the request that follows.
     */
    static void markAsDelivered(int notificationId, String notificationType, JSONObject whatsappObject, Context context) throws Exception
    {
        try
        {
            String deliveredIdsStr = SharedPref.getInstance().getPrefString("d_n_l");
            String pendingData = SharedPref.getInstance().getPrefString("p_n_l");
            // The tracking object is stored under the id only when "p_n_l" already exists; this
            // method never creates that preference.
            if (pendingData!=null){
                try{
                    JSONObject root = new JSONObject(pendingData);
                    root.put(String.valueOf(notificationId), whatsappObject);
					SharedPref.getInstance().setPref("p_n_l", root.toString());

                }catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }

            String deliveredIds[] = new String[0];

            if ((deliveredIdsStr != null) && (deliveredIdsStr.trim().length() > 0))
            {
                deliveredIds = deliveredIdsStr.split(",");
            }

            // The entries are copied into an ArrayList because Arrays.asList returns a fixed-size
            // list that rejects add and remove.
            List<String> deliveredIdsList = new ArrayList<String>(Arrays.asList(deliveredIds));
            deliveredIdsList.add(notificationId + "");

            int len = deliveredIdsList.size();
            // Keeps the newest 30 ids by removing from the front. If the list holds 32 after the
            // add, the two oldest are dropped.
            if (len > 30)
            {
                for (int i = 0; i < (len - 30); ++i)
                {
                    deliveredIdsList.remove(0);
                }
            }

            // Only a "ProductCategory" type saves the id under "p_n_i"; any other type, or null,
            // leaves that preference unchanged.
            if (notificationType!=null && "ProductCategory".equals(notificationType)) {
                Log.d("notifiable_type is", "ProductCategory"+notificationType);
                SharedPref.getInstance().setPref("p_n_i", notificationId);
            }

            Log.d("SharedPref is", "p_n_i");

            // Ids are not de-duplicated, so a repeated pull acknowledgement appends the same id
            // again.
            SharedPref.getInstance().setPref("d_n_l", StringUtils.join(deliveredIdsList, ","));
            GoogleAPIUtil.getInstance().trackEvent("Notification", "Delivered", "" + notificationId, true);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        Properties headers = new Properties();
        headers.setProperty("Content-Type", "application/json");

        // A null tracking object is sent as an empty JSON body.
        if(whatsappObject == null) {
            whatsappObject = new JSONObject();
        }
        // The request is passed a null callback, so its result is not checked here.
        HttpClientHelper.getInstance(context).request(1,
                                                      "user_notifications/" + notificationId + "/mark_as_delivered.json",
                                                      headers, whatsappObject.toString(),
                                                      null);
        // The tracking entry for this id is cleared from "p_n_l" once the request call has
        // returned, and only when a context was given.
        if(context!= null) {
            String pendingData = SharedPref.getInstance().getPrefString("p_n_l");
            if (pendingData != null) {
                try {
                    JSONObject root = new JSONObject(pendingData);
                    root.remove(String.valueOf(notificationId));
                    SharedPref.getInstance().setPref("p_n_l", root.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
 }

}

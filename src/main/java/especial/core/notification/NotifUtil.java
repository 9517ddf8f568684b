/*
 * Provides the notification helpers used by the pull path and by registration. They decide whether
 * the stored registration is still fresh, post a registration id, build and post a system
 * notification, and keep a comma-separated list of delivered ids in preferences so that an id is
 * shown only once. showNotification checks the id against that list, then builds the notification
 * on an AsyncTask using a downloaded image or the app icon, then calls markAsDelivered.
 * markAsDelivered appends the id, trims the list to 30 entries and reports the delivery to the
 * server. Pending payloads live under the p_n_l preference as a JSON object keyed by notification
 * id.
 */
package especial.core.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import especial.core.R;
import especial.core.okhttp.HttpCon;
import especial.core.util.AppConfig;
import especial.core.util.DeviceInfoUtil;
import especial.core.util.Logger;
import especial.core.util.SharedPref;
import especial.core.util.StringUtils;
import especial.core.util.URLs;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifUtil {
    /**
     * Log tag used by showNotification for empty and duplicate notifications.
     */
    public static final String T = "GCMUtil";

    /**
     * Check and return whether device is registered or not at GCM
     *
     * @param context
     * @return true if it is already registered with GCM
     */
    public static boolean isDeviceHasValidGCMRegistrationId(Context context) {

        // These values are read back as strings. REGISTERED_APP_VERSION must parse as an int and
        // REGISTRATION_ID_LAST_STORED_TIME as a long; otherwise NumberFormatException propagates
        // to the caller.
        String iti = SharedPref.getInstance().getPrefString("REGISTERED_APP_VERSION");
        int cv = DeviceInfoUtil.getAppVersion(context);
        String registrationIdLastStoredTime = SharedPref.getInstance().getPrefString("REGISTRATION_ID_LAST_STORED_TIME");
        Object appUpdated = SharedPref.getInstance().getPref("APP_UPDATED");

        // The registration counts as stale when any of these holds: no stored time exists, a
        // stored app version differs from the current one, APP_UPDATED is true, or more than 48 *
        // 60 * 60 * 1000 = 172,800,000 ms have passed. For example, a time stored 49 hours ago
        // gives 176,400,000 ms, which exceeds the limit, so the method returns false. A missing
        // stored version does not make the registration stale.
        if (registrationIdLastStoredTime == null || (iti != null && Integer.parseInt(iti) != cv) || (appUpdated != null && appUpdated.equals(true)) || (System.currentTimeMillis() - Long.valueOf(registrationIdLastStoredTime.toString()) > (48 * 60 * 60 * 1000))) {
            return false;
        }
        // Only when every freshness check passes does the answer come from the
        // device_already_registered_with_gcm config flag, which defaults to false.
        return AppConfig.getInstance().getBoolean("device_already_registered_with_gcm", false);
    }

    /**
     * Shows the notification described by notifDetails, read through the keys title, description,
     * notification_id, big_image, big_text and notifiable_type, unless its id is non-positive or
     * already delivered. isPull controls whether a skipped id is still reported as delivered.
     * PullNotificationService passes true.
     */
    public static void showNotification(final Map<String, Object> notifDetails, final Context context, final JSONObject notifObj, boolean isPull) {
        // notifId stays -1 when notification_id is missing or is not an integer, for example
        // "abc". Such a notification is never shown and instead goes to the duplicate branch at
        // the end.
        int notifId = -1;
        if (notifDetails.containsKey("notification_id")) {
            try {
                notifId = Integer.parseInt(notifDetails.get("notification_id").toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        Object title = notifDetails.get("title");
        // A null or empty title drops the notification before the duplicate check, so it is
        // neither shown nor marked delivered.
        if (title == null || StringUtils.isEmpty(title.toString())) {
            Log.d(T, "Empty Notification: " + notifId);
            return;
        }
        // Only positive ids that are not yet in the delivered list are shown. Every other id falls
        // through to the duplicate handling below.
        if (!(notifId <= 0 || isDeliveredAlready(notifId, context))) {
            final int finalNotifId = notifId;
            // The building work runs in doInBackground because the big image is downloaded over
            // the network, and Android does not allow network calls on the main thread.
            AsyncTask<Object, Void, Void> task = new AsyncTask<Object, Void, Void>() {
                protected Void doInBackground(Object
                ... params){
                Bitmap bm = null;
                Bitmap big_icon = null;
                // The image URL is tried first. A failed download yields null, and the code then
                // falls back to the app logo or icon.
                if (notifDetails.get("big_image") != null && !StringUtils.isEmpty(notifDetails.get("big_image").toString())) {
                    bm = NotifUtil.getBitmapFromURL(notifDetails.get("big_image").toString());
                }
                if (bm == null) {
                    try {
                        bm = NotifUtil.getAppIcon(context);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // The large icon is loaded only when an image exists and big_text is non-empty. A
                // non-null large icon is what selects the big-picture style below.
                if (!(bm == null || notifDetails.get("big_text") == null || StringUtils.isEmpty(notifDetails.get("big_text").toString()))) {
                    try {
                        big_icon = getbigicon(context);
                    } catch (final Exception ignored) {
                    }
                }
                // The launcher drawable is used as the small icon. A missing description is shown
                // as an empty string.
                Notification.Builder builder = new Notification.Builder(context)
                        .setSmallIcon(NotifUtil.getNotificationIcon())
                        .setContentTitle(notifDetails.get("title").toString())
                        .setContentText(notifDetails.get("description") != null ? notifDetails.get("description").toString() : "")
                        .setAutoCancel(true);
                if (big_icon != null) {
                    // Big picture with the downloaded image, summarised by the big text
                    builder.setLargeIcon(big_icon)
                            .setStyle(new Notification.BigPictureStyle()
                                    .bigPicture(bm)
                                    .setSummaryText(notifDetails.get("big_text").toString()));
                } else if (bm != null) {
                    // When there is no big text, or the large icon failed to load, the image is
                    // shown as a plain large icon.
                    builder.setLargeIcon(bm);
                }
                Notification b = builder.build();
                if (b != null) {
                    final NotificationManager nm = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
                    if (nm != null) {
                        // The notification id is also used as the system notification id, so a
                        // later notify call with the same id replaces this notification.
                        nm.notify(finalNotifId, b);
                        // After posting, markAsDelivered runs here only when a JSON payload is
                        // present and notifiable_type is INTENT_CATEGORY_PAGE,
                        // ACTIVATION_NOTIFICATION or PERMOTIONN_ON_SCREEN. For any other type, or
                        // a null payload, the task returns without adding the id to the delivered
                        // list.
                        if (!(notifObj == null || notifDetails.get("notifiable_type") == null || StringUtils.isEmpty(notifDetails.get("notifiable_type").toString()) || (!notifDetails.get("notifiable_type").toString().equals("INTENT_CATEGORY_PAGE") && !notifDetails.get("notifiable_type").toString().equals("ACTIVATION_NOTIFICATION") && !notifDetails.get("notifiable_type").toString().equals("PERMOTIONN_ON_SCREEN")))) {
                            try {
                                markAsDelivered(finalNotifId, "" + notifDetails.get("notifiable_type"), notifObj, context);
                                return null;
                            } catch (Exception e2) {
                                e2.printStackTrace();
                                return null;
                            }
                        }
                        return null;
                    }
                }
                // This is reached only when the notification or the NotificationManager is null.
                // The id is still recorded and reported as delivered.
                try {
                    NotifUtil.markAsDelivered(finalNotifId, "" + notifDetails.get("notifiable_type"), notifObj, context);
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                return null;
            }
        };
            // The task is started through the New Relic wrapper with three null parameters, which
            // doInBackground ignores. The method returns at once and does not wait for the
            // notification to be shown.
            if(!(task instanceof AsyncTask)){
                task.execute(null,null,null);
            }else{
                AsyncTaskInstrumentation.execute((AsyncTask)task,null,null,null);
            }
            return;
        }
        // Invalid and already-delivered ids end up here. For pulled notifications they are still
        // sent through markAsDelivered, so the server receives the delivery report again.
        Log.d(T, "Duplicate Notification: " + notifId);
        if (isPull) {
            try {
                NotifUtil.markAsDelivered(notifId, "" + notifDetails.get("notifiable_type"), notifObj, context);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Both branches return the launcher drawable, so the SDK check does not change the icon.
     */
    static int getNotificationIcon() {
        boolean useWhiteIcon;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            useWhiteIcon = true;
        } else {
            useWhiteIcon = false;
        }
        return useWhiteIcon ? R.drawable.ic_launcher : R.drawable.ic_launcher;
    }

    /**
     * Method to regereate the bigpicture icon again.
     */
    static Bitmap getbigicon(Context context) {
        // Returns null when context is null or decoding throws. The caller then uses the plain
        // large icon instead of the big-picture style.
        Bitmap result = null;
        if (context != null) {
            try {
                result = BitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.ic_launcher);
            } catch (final Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Stores the id locally and posts it with no callback, so local state records the id whether
     * or not the server accepts it. It also stamps the current app version and the time, which
     * isDeliveredAlready does not use but isDeviceHasValidGCMRegistrationId checks.
     */
    public static boolean storeGCMRegisterId(String regId, Context context) {

        SharedPref.getInstance().setPref("NOTIFICATION_REG_ID", regId);
        SharedPref.getInstance().setPref("APP_UPDATED", false);
        Properties propertiesMap = new Properties();
        propertiesMap.setProperty("Content-Type", "application/json");
        HashMap payload = new HashMap();
        HashMap newUserAttribute = DeviceInfoUtil.getDeviceInfo(null);
        newUserAttribute.put("notification_reg_id", regId);
        payload.put("mobile_app_user", new JSONObject(newUserAttribute));
        JSONObject whole_payload = new JSONObject(payload);
        HttpCon.getInstance().post(Uri.parse(URLs.STORE_NOTIF_ID), whole_payload, null, null);
        SharedPref.getInstance().setPref("REGISTERED_APP_VERSION", DeviceInfoUtil.getAppVersion(context));
        SharedPref.getInstance().setPref("REGISTRATION_ID_LAST_STORED_TIME", System.currentTimeMillis());

        return true;
    }

    public static boolean isDeliveredAlready(int notificationId, Context context) {
        // Does a linear scan of the comma-separated delivered list, logging and skipping entries
        // that do not parse. For a stored "12,15,20", id 15 returns true and 16 returns false. A
        // missing or blank list returns false.
        String notifIdsStr = SharedPref.getInstance().getPrefString("DELIVERED_NOTIFICATIONS_LIST");
        if (notifIdsStr != null && notifIdsStr.trim().length() > 0) {
            String[] notifIds = notifIdsStr.split(",");
            for (int i = 0; i < notifIds.length; i++) {
                try {
                    int nId = Integer.parseInt(notifIds[i]);
                    if (notificationId == nId) {
                        return true;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * @param notificationId   id of the notification
     * @param notifiable_type  notification type to check the screen type so as to update the notification id in profile preference if it is promo
     * @param notificationJson notification payload sent with the delivery report
     * @param context
     * @throws Exception
     */
    static void markAsDelivered(int notificationId, String notifiable_type, JSONObject notificationJson, Context context) throws Exception {
        // Local bookkeeping is wrapped in its own try block, so a preference or parse failure does
        // not stop the server report further down.
        try {
            String notifIdsStr = SharedPref.getInstance().getPrefString("DELIVERED_NOTIFICATIONS_LIST");
            //add this notification to pending notifications
            String pending_notifs = SharedPref.getInstance().getPrefString("p_n_l");
            // The payload is stored as pending only when a p_n_l object already exists. If there
            // is no stored value, no object is created.
            if (pending_notifs != null) {
                try {
                    JSONObject p_notifs = JSONObjectInstrumentation.init(pending_notifs);
                    // Passing a null payload to put removes any existing entry for this id instead
                    // of adding one.
                    p_notifs.put(String.valueOf(notificationId), notificationJson);
                    SharedPref.getInstance().setPref("p_n_l", !(p_notifs instanceof JSONObject) ? p_notifs.toString() : JSONObjectInstrumentation.toString(p_notifs));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String[] notifIds = new String[0];
            if (notifIdsStr != null && notifIdsStr.trim().length() > 0) {
                notifIds = notifIdsStr.split(",");
            }
            //adding notifications
            List notifColList = new ArrayList();
            // The new id is appended even if it is already listed, so reporting a duplicate again
            // adds a second copy of it.
            notifColList.addAll(Arrays.asList(notifIds));
            notifColList.add("" + notificationId);
            //Removing old notification ids
            final int MAX_SIZE = 30;
            int len = notifColList.size();
            // Oldest ids are dropped from the front so that the last 30 remain. For example, 30
            // stored ids plus the new one gives len 31, so one removal drops the oldest id. After
            // that, isDeliveredAlready no longer recognises the dropped id.
            if (len > MAX_SIZE) {
                for (int i = 0; i < len - MAX_SIZE; i++) {
                    notifColList.remove(0);
                }
            }
            // Remember the id of promo screen notifications
            if (notifiable_type != null && "INTENT_CATEGORY_PAGE".equals(notifiable_type)) {
                Logger.d("INTENT_CATEGORY_PAGE" + notifiable_type);
                SharedPref.getInstance().setPref("PROMO_NOTIFICATIONS_ID", notificationId);
            }

            Log.d("SharedPref is", "PROMO_NOTIFICATIONS_ID");
            // The list is written last, after trimming, as a comma-joined string that
            // isDeliveredAlready parses back.
            SharedPref.getInstance().setPref("DELIVERED_NOTIFICATIONS_LIST", StringUtils.join(notifColList, ","));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Properties propertiesMap = new Properties();
        propertiesMap.setProperty("Content-Type", "application/json");
        // A null payload is sent as an empty JSON object.
        JSONObject notif_json = notificationJson == null ? new JSONObject() : notificationJson;
        // The delivery report is posted with no callback, so this method neither sees nor reacts
        // to its outcome.
        HttpCon.getInstance().post(Uri.parse(URLs.HOST + "user_notifications/" + notificationId + "/mark_as_delivered.json"), notif_json, null, null);
        //mark notification as delivered and remove from pending if exists
        if (context != null) {
            String pending_notifs = SharedPref.getInstance().getPrefString("p_n_l");
            if (pending_notifs != null) {
                try {
                    JSONObject p_notifs = JSONObjectInstrumentation.init(pending_notifs);
                    p_notifs.remove(String.valueOf(notificationId));
                    SharedPref.getInstance().setPref("p_n_l", !(p_notifs instanceof JSONObject) ? p_notifs.toString() : JSONObjectInstrumentation.toString(p_notifs));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Return App logo or icon
     *
     * @param context
     * @return Bitmap
     * @throws NullPointerException
     * @throws PackageManager.NameNotFoundException
     */
    public static Bitmap getAppIcon(final Context context) throws NullPointerException, PackageManager.NameNotFoundException {

        Bitmap icon;
        // Prefers the application logo. On API levels below 9, or when no logo is set, the catch
        // block falls back to the application icon. Exceptions thrown by that fallback propagate
        // to the caller.
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                throw new Exception("API level is < 9");
            }

            Drawable logo = context.getPackageManager().getApplicationLogo(context.getApplicationInfo());
            if (logo == null) {
                throw new Exception("Logo is null");
            }
            icon = drawableToBitmap(logo);

        } catch (Exception e) {

            // If we don't have a logo, use the App Icon instead.
            Drawable appIcon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
            icon = drawableToBitmap(appIcon);
        }

        return icon;
    }

    /**
     * Converts a Drawable to a Bitmap.
     *
     * @param drawable
     *          Drawable to convert.
     * @return Bitmap that was converted.
     * @throws PackageManager.NameNotFoundException
     * @throws NullPointerException
     */
    public static Bitmap drawableToBitmap(final Drawable drawable) throws NullPointerException, PackageManager.NameNotFoundException {

        Bitmap bitmap;
        // A BitmapDrawable returns its existing bitmap. Any other drawable is drawn onto a new
        // ARGB_8888 bitmap of its intrinsic size.
        if (drawable instanceof BitmapDrawable) {

            bitmap = ((BitmapDrawable) drawable).getBitmap();

        } else {

            // A drawable with no intrinsic size reports -1, and createBitmap then throws
            // IllegalArgumentException.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    public static Bitmap getBitmapFromURL(String strURL) {

        // Collapse duplicated slashes in the URL
        strURL = strURL.replace("///", "/").replace("//", "/").replace("http:/", "http://").replace("https:/", "https://");
        // Collapsing duplicate slashes also collapses the two slashes after the scheme, which the
        // last two replacements put back.
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(strURL);
            connection = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
            connection.setDoInput(true);
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            // decodeStream returns null for data it cannot decode, and the caller then falls back
            // to the app icon.
            bitmap = BitmapFactoryInstrumentation.decodeStream(inputStream);
            return bitmap;
        } catch (IOException e) {
            Logger.d("Couldn't download the notification icon. URL was: " + strURL);
            return bitmap;
        } finally {
            // The connection is released whether the download succeeds or fails. An error while
            // disconnecting is only logged.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Throwable t) {
                    Logger.d("Couldn't close connection!");
                }
            }
        }
    }


}

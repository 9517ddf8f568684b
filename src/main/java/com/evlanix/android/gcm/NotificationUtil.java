/*
 * Makes one view of a custom notification open a deep-link screen when tapped. The notification's
 * data is copied into the intent as extras.
 */
package com.evlanix.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.evlanix.android.util.DeepLinkUtil;

import java.util.HashMap;
import java.util.Map;

public class NotificationUtil {

    public static void addPendingIntentForListener(Context context, HashMap<String, String> data, RemoteViews views, int viewId, int notificationId, String url) {
        Intent intent = DeepLinkUtil.buildNotificationIntent(Uri.parse(url), context);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The request code notificationId + viewId keeps the pending intents of different views
        // apart, and FLAG_UPDATE_CURRENT puts new extras into a matching earlier one. Sums can
        // coincide, so 10+2 and 11+1 give the same code.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId + viewId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(viewId, pendingIntent);
    }
}

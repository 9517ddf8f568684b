/*
 * Follows a push message from broadcast to posted notification. The receiver starts the
 * notification intent service, and the test runs that service by hand. It then checks the delivery
 * report sent to the test server, the title of the posted notification, and the launcher intent
 * its tap carries with the message's link.
 */
package com.evlanix.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evlanix.android.Await;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.loginV2.LauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class FCMBroadcastReceiverTest {

    @Before
    public void setUp() throws Exception {
        StoreServer.start();
        // Clears the static app config so nothing from an earlier test carries over.
        AppConfig.app_config = null;
    }

    @After
    public void tearDown() {
        StoreServer.stop();
    }

    @Test
    public void pushIsPostedAndItsTapOpensTheLink() {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing earlier started services makes getNextStartedService return the one this
        // broadcast starts.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("contentTitle", "Winter sale")
                .putExtra("contentText", "Up to 50% off").putExtra("notification_id", "301").putExtra("url", "evlanix://sarees"));
        Await.until(() -> true);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FCMNotificationIntentService.class.getName(), started.getComponent().getClassName());

        // Robolectric only records a started service; building it from the recorded intent and
        // calling startCommand runs its work.
        Robolectric.buildService(FCMNotificationIntentService.class, started).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Await.until(() -> StoreServer.requests.contains("POST user_notifications/301/mark_as_delivered.json"));
        // The notification is posted under id 301, the value of the notification_id extra.
        Notification posted = shadowOf(manager).getNotification(301);
        assertEquals("Winter sale", shadowOf(posted).getContentTitle());
        // The content intent is a PendingIntent; its saved intent shows that a tap opens the
        // launcher with the url extra as its data.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(LauncherActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("evlanix://sarees", tap.getDataString());
    }
}

/*
 * Starts the app's repeating alarm through AlarmUtil, fires its pending intent and follows the
 * chain: a pending job for SimpleJobIntentService, then PullNotificationService fetching from
 * StoreServer, posting notification 301 and marking it delivered. StoreServer runs for each test,
 * and AppConfig.app_config is reset to null beforehand.
 */
package com.evlanix.android.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.evlanix.android.Await;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.service.PullNotificationService;
import com.evlanix.android.util.AlarmUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @Before
    public void setUp() throws Exception {
        StoreServer.start();
        AppConfig.app_config = null;
    }

    @After
    public void tearDown() {
        StoreServer.stop();
    }

    @Test
    public void alarmPullsNotificationsAndPostsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmUtil.startAlarm(app);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // send delivers the alarm's PendingIntent at once, without waiting for its trigger time.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        Await.until(() -> true);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The receiver schedules its work as job 100 for SimpleJobIntentService.
        assertEquals(SimpleJobIntentService.class.getName(), jobs.getPendingJob(100).getService().getClassName());

        // The service is built and its handleIntent called directly, so the pull runs inside this
        // test.
        Robolectric.buildIntentService(PullNotificationService.class, new Intent(app, PullNotificationService.class)).create().handleIntent();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id 301 matches the id in the mark_as_delivered request path.
        Await.until(() -> StoreServer.requests.contains("POST user_notifications/301/mark_as_delivered.json"));
        Notification posted = shadowOf(manager).getNotification(301);
        assertEquals("Winter sale", shadowOf(posted).getContentTitle());
    }
}

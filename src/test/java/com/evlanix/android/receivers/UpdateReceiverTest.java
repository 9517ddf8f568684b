/*
 * Checks two receiver paths against StoreServer. A package-replaced broadcast reports the update,
 * sets the app_updated preference and schedules an alarm. A connectivity broadcast starts
 * PullNotificationService. The server starts and AppConfig.app_config is reset before each test.
 */
package com.evlanix.android.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.evlanix.android.Await;
import com.evlanix.android.service.PullNotificationService;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.SharedPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateReceiverTest {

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
    public void updateIsReportedAndNetworkChangeStartsAPull() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // The update report is sent asynchronously, so Await polls the server's request log for
        // it.
        Await.until(() -> StoreServer.requests.contains("POST mobile_app_users/track_app_update"));
        assertTrue(SharedPref.getInstance().getPrefBool("app_updated"));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        // Services started by the update broadcast are cleared, so the next started service comes
        // from the connectivity broadcast alone.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Await.until(() -> true);
        assertEquals(PullNotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}

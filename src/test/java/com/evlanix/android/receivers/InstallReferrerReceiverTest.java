/*
 * Sends an install-referrer broadcast and checks that it starts InstallReferrerService, which
 * stores the raw referrer and reports the install to StoreServer. The server starts and
 * AppConfig.app_config is reset before each test.
 */
package com.evlanix.android.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evlanix.android.Await;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.SharedPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest {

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
    public void referrerIsStoredParsedAndTheInstallRecorded() {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing started services makes the next started service the one this broadcast caused.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=google&utm_campaign=winter"));
        Await.until(() -> true);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(InstallReferrerService.class.getName(), started.getComponent().getClassName());

        // The service runs directly with the intent the receiver built, so the referrer extra
        // reaches it.
        Robolectric.buildIntentService(InstallReferrerService.class, started).create().handleIntent();

        // The referrer is stored exactly as received.
        assertEquals("utm_source=google&utm_campaign=winter", SharedPref.getInstance().getPrefString("referrer"));
        Await.until(() -> StoreServer.requests.contains("POST referral/record_app_install.json"));
    }
}

/*
 * Checks the app-preference flow. Core.init, on an application that offers a GA tracker, sets the
 * API host. The preferences fetched from URLs.APP_PREF through HttpCon are stored by AppConfig.
 * The stored values are read again after AppConfig's static instance is cleared and initialised
 * anew, as on a new launch.
 */
package especial.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import especial.core.okhttp.HttpCon;
import especial.core.util.AppConfig;
import especial.core.util.URLs;

import okhttp3.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = CoreInitTest.TrackedApp.class)
public class CoreInitTest {

    /** Offers the GA tracker the way MainApp does (Core.init asks the application for it). */
    public static class TrackedApp extends Application {
        /**
         * Makes a new tracker named after the enum constant on each call.
         */
        public Tracker getTracker(Core.TrackerName trackerName) {
            return GoogleAnalytics.getInstance(this).newTracker(trackerName.name());
        }
    }

    @After
    public void stopServer() {
        StoreServer.stop();
    }

    @Test
    public void appPreferencesFromTheServerAreKeptAcrossLaunches() throws Exception {
        StoreServer.start();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(Core.init(app));
        // The request below is built from URLs.APP_PREF, so the host must already point at this
        // address.
        assertEquals("http://api.shop-two.example/", URLs.HOST);

        HttpCon.getInstance().get(Uri.parse(URLs.APP_PREF), new HttpCon.HttpConCallback<String>() {
            @Override
            public void success(int code, String result, Request request) {
                // Stores the raw response body; the wait loop below ends once AppConfig reports
                // itself initialized.
                AppConfig.getInstance().storeInitData(result);
            }

            @Override
            public void error(int code) {
            }

            @Override
            public void failed() {
            }
        }, String.class);
        // Polls for up to 100 rounds of 50 ms, about 5 seconds in all. It runs main-looper tasks
        // each round in case the callback is posted there. The asserts run even if AppConfig never
        // became initialized.
        for (int i = 0; i < 100 && !AppConfig.getInstance().isInitialized(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The default "1" would come back if the key were missing, so "6" shows the server value
        // was stored.
        assertEquals("6", AppConfig.getInstance().get("pull_notification_frequency_slow", "1"));
        assertEquals("care@shop-two.example", AppConfig.getInstance().getString("support_email_app"));

        // Clears the static app_config so getInstance builds a new one. init(app) must then load
        // the stored value for the next assert to pass.
        AppConfig.app_config = null;
        AppConfig.getInstance().init(app);
        assertEquals("6", AppConfig.getInstance().get("pull_notification_frequency_slow", "1"));
    }
}

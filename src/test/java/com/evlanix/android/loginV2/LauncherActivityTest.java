/*
 * Checks where the launcher sends the user. route starts the test server, builds the launcher,
 * waits for it to finish, and returns the class of the activity it started. Without a stored email
 * it opens login after fetching the server's preferences; with an email saved in USER_PREF it
 * opens home.
 */
package com.evlanix.android.loginV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.evlanix.android.Await;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.util.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @After
    public void stopServer() {
        StoreServer.stop();
    }

    static String route() throws Exception {
        StoreServer.start();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals("Version 1.4.51/10081", ((TextView) launcher.findViewById(R.id.text_version)).getText().toString());
        Await.until(launcher::isFinishing);
        // The launcher finishes once it has chosen, and the activity it started is the first one
        // recorded on its shadow.
        return shadowOf(launcher).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loadsTheServersPreferencesAndOpensLoginWithoutASession() throws Exception {
        assertEquals(LoginActivityV2.class.getName(), route());
        // With no stored user, the preferences request carries an empty emails parameter and
        // is_loggedin=false.
        assertTrue(StoreServer.requests.stream().anyMatch(r -> r.startsWith("GET app_preferences.json?emails=&is_loggedin=false")));
        // The preferences the server returns are kept in AppConfig; here the default payment value
        // is cod.
        assertEquals("cod", AppConfig.getInstance().get("default_payment_app_cart"));
    }

    @Test
    public void opensHomeForASignedInUser() throws Exception {
        // commit writes synchronously, so the email is in place before route builds the launcher.
        RuntimeEnvironment.getApplication().getSharedPreferences("USER_PREF", 0).edit().putString("email", "asha@example.com").commit();
        assertEquals(HomeActivity.class.getName(), route());
    }
}

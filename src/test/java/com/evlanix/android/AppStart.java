/*
 * Drives the app screen by screen: it builds the launcher activity, waits for each screen to start
 * another one, prints the visible text of the current screen and then builds the started activity
 * from its intent. Signing in first posts the seeded credentials to StoreServer and saves the
 * returned session cookie in the USER_PREF preferences, so the launcher finds a session already
 * there.
 */
package com.evlanix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlanix.android.loginV2.LauncherActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storeserver.StoreServer;

/**
 * The start command: runs the app from LauncherActivity against the store stand-in and prints what
 * each screen it reaches shows. -Dstart.signedIn=true starts with the seeded user signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StoreServer.start();
        if (Boolean.getBoolean("start.signedIn")) {
            HttpURLConnection c = (HttpURLConnection) new URL(StoreServer.url() + "users/sign_in.json").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write("{\"user\":{\"email\":\"asha@example.com\",\"password\":\"secret123\"}}".getBytes("UTF-8"));
            // The cookie value is cut from a header such as "s=abc; path=/": splitting on ';'
            // gives "s=abc", and splitting that on '=' gives "abc".
            String session = c.getHeaderField("Set-Cookie").split(";")[0].split("=")[1];
            RuntimeEnvironment.getApplication().getSharedPreferences("USER_PREF", 0).edit()
                    .putString("email", "asha@example.com").putString("_voonik_session", session).commit();
        }
        Activity screen = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The limit of five screens ends the run even if the app keeps starting new activities.
        for (int i = 0; screen != null && i < 5; i++) {
            final Activity current = screen;
            final Intent[] next = new Intent[1];
            try {
                // The lambda stores the peeked intent in next[0]. When nothing is started within
                // Await's timeout, the AssertionError is caught and next[0] stays null, which ends
                // the loop.
                Await.until(() -> (next[0] = shadowOf(current).peekNextStartedActivity()) != null);
            } catch (AssertionError settled) {
                // nothing more was started: this is where the app stays
            }
            System.out.println("== " + current.getClass().getName());
            print(current.getWindow().getDecorView());
            // This removes the intent just handled, so the next screen's peek does not find it
            // again.
            shadowOf(current).getNextStartedActivity();
            // Building the activity with the intent passes its extras on to the next screen.
            screen = next[0] == null ? null : Robolectric.buildActivity(
                    Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
        }
        StoreServer.stop();
    }

    /**
     * Walks the view tree depth-first and skips any subtree that is not shown. It prints each
     * non-empty TextView, buttons and edit fields included, indented under the screen's name.
     */
    static void print(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("   " + ((TextView) v).getText());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}

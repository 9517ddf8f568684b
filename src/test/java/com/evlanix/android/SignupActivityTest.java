/*
 * Signs a new user up end to end against the local store server. The launcher is run to
 * completion, then the signup form is filled and submitted. The test checks that home is started
 * next, that the email is saved in SharedPref, and that the sign-up body carries the password
 * confirmation. It then opens profile editing from home and waits for the entered name and gender
 * to come back.
 */
package com.evlanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.evlanix.android.loginV2.LauncherActivity;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.view.AnimatedEditText;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {

    @After
    public void stopServer() {
        StoreServer.stop();
    }

    @Test
    public void signUpCreatesTheUserOnTheServerAndOpensHome() throws Exception {
        StoreServer.start();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Waits for the launcher to finish, then discards the activity it started; the signup
        // screen is built directly instead.
        Await.until(launcher::isFinishing);
        shadowOf(launcher).getNextStartedActivity();
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        ((TextView) signup.findViewById(R.id.signup_name)).setText("Ravi Kumar");
        ((TextView) signup.findViewById(R.id.signup_email)).setText("ravi@example.com");
        ((TextView) signup.findViewById(R.id.signup_pwd)).setText("ravi1234");
        ((Spinner) signup.findViewById(R.id.gender_spin)).setSelection(0);
        // Checks that position 0 holds "Male", so the gender assertion on the profile screen
        // compares the same value.
        assertEquals("Male", ((Spinner) signup.findViewById(R.id.gender_spin)).getSelectedItem());
        signup.findViewById(R.id.signupStartBut).performClick();

        // Peeking leaves the intent queued, so the next line can still take it.
        Await.until(() -> shadowOf(signup).peekNextStartedActivity() != null);
        Intent next = shadowOf(signup).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ravi@example.com", SharedPref.getInstance().getPref("email"));
        // The body must hold a confirmation equal to the password, even though the test typed the
        // password only once.
        assertTrue(StoreServer.bodies.get("users/sign_up.json").contains("\"password_confirmation\":\"ravi1234\""));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Menu item 5 shows the screen holding edit_profile; idling runs the posted main-thread
        // work so that view exists before the click.
        home.optionsMenuClick(5);
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.edit_profile).performClick();
        // Advances the paused main looper by 250 ms so work posted with a delay up to that long
        // runs before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        View edit = home.getSupportFragmentManager().findFragmentByTag("edit_profile").getView();
        // The profile name is filled in after a server reply, so it is polled rather than read at
        // once.
        Await.until(() -> "Ravi Kumar".equals(((AnimatedEditText) edit.findViewById(R.id.my_profile_name)).getText()));
        assertEquals("Male", ((Spinner) edit.findViewById(R.id.my_profile_gender)).getSelectedItem());
    }
}

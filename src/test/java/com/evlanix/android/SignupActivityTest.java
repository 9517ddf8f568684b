package com.evlanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.evlanix.android.loginV2.LauncherActivity;
import com.evlanix.android.util.SharedPref;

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
        Await.until(launcher::isFinishing);
        shadowOf(launcher).getNextStartedActivity();
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        ((TextView) signup.findViewById(R.id.signup_name)).setText("Ravi Kumar");
        ((TextView) signup.findViewById(R.id.signup_email)).setText("ravi@example.com");
        ((TextView) signup.findViewById(R.id.signup_pwd)).setText("ravi1234");
        signup.findViewById(R.id.signupStartBut).performClick();

        Await.until(() -> shadowOf(signup).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ravi@example.com", SharedPref.getInstance().getPref("email"));
        assertTrue(StoreServer.bodies.get("users/sign_up.json").contains("\"password_confirmation\":\"ravi1234\""));
    }
}

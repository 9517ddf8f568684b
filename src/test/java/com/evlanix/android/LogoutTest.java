/*
 * Covers two ways a session ends: logging out from the menu, and starting with a stored session
 * cookie the server did not issue. Both tests drain the activities HomeActivity started until
 * LoginActivity appears, then check the server request, the session state or the toast.
 */
package com.evlanix.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlanix.android.http.SessionManager;
import com.evlanix.android.util.SharedPref;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @After
    public void stopServer() {
        StoreServer.stop();
    }

    /**
     * Depth-first search for the first TextView whose text equals text, in v itself or any
     * descendant; returns null if there is none.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void logoutInTheMenuEndsTheSessionAndOpensLogin() throws Exception {
        HomeActivity home = SignedIn.home();
        View item = find(home.findViewById(R.id.menu_list_items), "LOGOUT");
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();

        List<String> started = new ArrayList<>();
        // Started activities are popped one at a time because others may come before login. Every
        // class name seen is kept, so the wait ends as soon as login is among them.
        Await.until(() -> {
            Intent next = shadowOf(home).getNextStartedActivity();
            if (next != null) started.add(next.getComponent().getClassName());
            return started.contains(LoginActivity.class.getName());
        });
        assertTrue(StoreServer.requests.contains("POST users/sign_out.json"));
        assertFalse(SessionManager.getInstance().alreadyLoggedin());
        // Logout must also clear the stored session cookie, not only the in-memory session.
        assertNull(SharedPref.getInstance().getPref("_voonik_session"));
    }

    @Test
    public void anEndedSessionTellsTheUserAndOpensLogin() throws Exception {
        SignedIn.home();
        // Replaces the stored session with a value the server never issued, before a new HTTP
        // client and a new home screen are made.
        SharedPref.getInstance().setPref("_voonik_session", "ended");
        SignedIn.freshHttpClient();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        List<String> started = new ArrayList<>();
        Await.until(() -> {
            Intent next = shadowOf(home).getNextStartedActivity();
            if (next != null) started.add(next.getComponent().getClassName());
            return started.contains(LoginActivity.class.getName());
        });
        assertTrue(ShadowToast.showedToast("Session Expired"));
    }
}

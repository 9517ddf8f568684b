/*
 * Drives the account screen of a signed-in home activity through a profile edit. It opens the
 * account entry from the options menu and then the edit form. It waits for the server's stored
 * profile to fill the form, changes the name and gender, and submits. The result is checked two
 * ways: the success message on the form, and the JSON body the test server recorded for the
 * profile request.
 */
package com.evlanix.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.evlanix.android.Await;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.SignedIn;
import com.evlanix.android.view.AnimatedEditText;

import java.time.Duration;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class MyAccountFragmentTest {

    @After
    public void stopServer() {
        StoreServer.stop();
    }

    @Test
    public void editProfileSavesTheNameAndGender() throws Exception {
        HomeActivity home = SignedIn.home();
        home.optionsMenuClick(5);
        // Idling the main looper runs the fragment transaction the menu click posted, so the edit
        // profile and logout views exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Edit profile", ((TextView) home.findViewById(R.id.edit_profile)).getText().toString());
        assertEquals("Logout", ((TextView) home.findViewById(R.id.logout)).getText().toString());
        home.findViewById(R.id.edit_profile).performClick();
        // 250 ms of simulated time lets the edit form's transaction and any delayed main-looper
        // work run before its fragment is looked up by tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));

        EditProfileFragment edit = (EditProfileFragment) home.getSupportFragmentManager().findFragmentByTag("edit_profile");
        AnimatedEditText name = edit.getView().findViewById(R.id.my_profile_name);
        // The name field fills only after the server answers, so the test polls for the stored
        // name before checking or editing anything.
        Await.until(() -> "Asha Rao".equals(name.getText()));
        Spinner gender = edit.getView().findViewById(R.id.my_profile_gender);
        assertEquals("Female", gender.getSelectedItem());
        name.setText("Asha R. Rao");
        // Spinner position 0 arrives at the server as gender "1", as the last assertion checks.
        gender.setSelection(0);
        edit.getView().findViewById(R.id.my_profile_submit).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));

        TextView message = edit.getView().findViewById(R.id.my_profile_message);
        Await.until(() -> message.getText().toString().equals("Your profile has been updated"));
        assertEquals(View.VISIBLE, message.getVisibility());
        // bodies is keyed by request path; parsing the profile request's body checks what was
        // sent, not only what the screen shows.
        JSONObject sent = new JSONObject(StoreServer.bodies.get("profiles/userslug.json"));
        assertEquals("Asha R. Rao", sent.getJSONObject("user").getString("name"));
        assertEquals("1", sent.getJSONObject("profile").getString("gender"));
    }
}

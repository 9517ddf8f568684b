/*
 * Tests the swipe-style product screen on home's second tab against the local store server. The
 * first test passes on one product and likes the next, and checks that only the liked product's id
 * is recorded. The second checks that a like adds one to a like_count already stored in
 * SharedPref.
 */
package com.evlanix.android;

import static org.junit.Assert.assertEquals;

import com.evlanix.android.fragment.TinderViewFragment;
import com.evlanix.android.util.SharedPref;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class TinderViewTest {

    @After
    public void stopServer() {
        StoreServer.stop();
    }

    @Test
    public void passSkipsAndLikeLikesTheNextProduct() throws Exception {
        HomeActivity home = SignedIn.home();
        home.tabLayout.getTabAt(1).select();
        TinderViewFragment tinder = (TinderViewFragment) home.tinderFragment;
        // Waiting for item 1 ensures a second product is loaded, since pass moves on to it.
        Await.until(() -> tinder.getView() != null && tinder.getItem(1) != null);

        tinder.getView().findViewById(R.id.ButtonPass).performClick();
        // Waits for enableBack to become true after the pass, so the like below is not pressed
        // while the pass is still being handled.
        Await.until(() -> tinder.enableBack);
        tinder.getView().findViewById(R.id.ButtonLike).performClick();
        Await.until(() -> StoreServer.likes.containsKey("asha@example.com"));
        // likes maps an email to its set of liked ids; a set with only 5005 shows the passed
        // product was not recorded as liked.
        assertEquals(Collections.singleton(5005), StoreServer.likes.get("asha@example.com"));
    }

    @Test
    public void aLikeAddsToTheLikesCountedBefore() throws Exception {
        // SharedPref is initialised and given a count of 6 before SignedIn.home, so the count must
        // survive sign-in; one like should make it 7.
        SharedPref.getInstance().init(RuntimeEnvironment.getApplication());
        SharedPref.getInstance().setPref("like_count", 6);
        HomeActivity home = SignedIn.home();
        home.tabLayout.getTabAt(1).select();
        TinderViewFragment tinder = (TinderViewFragment) home.tinderFragment;
        Await.until(() -> tinder.getView() != null && tinder.getItem(0) != null);

        tinder.getView().findViewById(R.id.ButtonLike).performClick();
        Await.until(() -> StoreServer.likes.containsKey("asha@example.com"));
        // String.valueOf gives the same text whether the count is stored as an Integer or some
        // other type.
        assertEquals("7", String.valueOf(SharedPref.getInstance().getPref("like_count")));
    }
}

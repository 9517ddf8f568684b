/*
 * Opens the delivery rating dialog through the home activity's notification path, as a push
 * message would. It checks the dialog both when used and when the activity saved its state before
 * the dialog came. The score and reason chosen are checked on the first order stored by the test
 * server.
 */
package com.evlanix.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlanix.android.Await;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.SignedIn;

import java.time.Duration;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class NPSRatingFragmentTest {

    @After
    public void stopServer() {
        StoreServer.stop();
    }

    /**
     * Passes all extras as strings inside one JSON string; this path and these extras make the
     * home activity add the fragment tagged rating, as both tests check.
     */
    static void openDeliveredOrderRating(HomeActivity home) throws Exception {
        JSONObject extra = new JSONObject().put("nps", "true").put("type", "delivered").put("order_id", "R100001").put("is_old_user", "1")
                .put("delivery_date", "2026-11-30").put("shipment_provider", "BlueDart");
        home.openNotificationContent("Order", "100001", "/order-popup-nps", extra.toString(), "0");
    }

    @Test
    public void aDeliveryScoreWithItsReasonIsStoredOnTheOrder() throws Exception {
        HomeActivity home = SignedIn.home();
        openDeliveredOrderRating(home);
        // The dialog comes from queued main-looper work; 600 ms of simulated time lets it run
        // before the lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        NPSRatingFragment nps = (NPSRatingFragment) home.getSupportFragmentManager().findFragmentByTag("rating");
        assertEquals("10", ((TextView) nps.getView().findViewById(R.id.button_10)).getText().toString());
        assertEquals("SUBMIT", ((TextView) nps.getView().findViewById(R.id.rating_submit)).getText().toString());
        nps.getView().findViewById(R.id.button_9).performClick();
        // The reasons are children of the radio group, each tagged with its text; child 1 carries
        // Product Quality.
        View reason = ((ViewGroup) nps.getView().findViewById(R.id.npsRadioGroup)).getChildAt(1);
        assertEquals("Product Quality", reason.getTag());
        reason.performClick();
        nps.getView().findViewById(R.id.rating_submit).performClick();

        // Feedback reaches the server asynchronously, so the test polls for the feedback key on
        // order 0 before reading it.
        Await.until(() -> StoreServer.orders().get(0).has("feedback"));
        JSONObject feedback = StoreServer.orders().get(0).getJSONObject("feedback");
        // The button labelled 9 is stored as the integer rating 9, and the clicked reason's tag as
        // the comment.
        assertEquals(9, feedback.getInt("rating"));
        assertEquals("Product Quality", feedback.getString("comment"));
    }

    @Test
    public void theDialogStillComesWhenTheScreenSavedItsStateMeanwhile() throws Exception {
        HomeActivity home = SignedIn.home();
        openDeliveredOrderRating(home);
        // Once instance state is saved, a plain fragment commit throws IllegalStateException, so
        // the assertion checks that the dialog is still added.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(home, new Bundle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("rating"));
    }
}

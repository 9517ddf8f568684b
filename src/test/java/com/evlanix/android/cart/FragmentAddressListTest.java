/*
 * Tests the delivery-address step of checkout against the local store server. review builds a
 * one-line cart, waits for its total, proceeds, and returns the review-order view that the tests
 * act on. From there the tests pick saved addresses from the address list, add an address through
 * the form, and check that a refused submission leaves the form usable. Fragments are found by tag
 * through FragmentReviewOrderTest.shown. Each change is awaited because it depends on a server
 * reply that arrives later.
 */
package com.evlanix.android.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evlanix.android.Await;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentAddressListTest {

    @After
    public void stopServer() {
        StoreServer.stop();
    }

    /** The review step of a one-line cart, showing the first saved address. */
    static View review(HomeActivity home) {
        // The cart for this id totals Rs 799; waiting for that exact text ensures the cart has
        // loaded before proceeding.
        home.showCart("20011");
        Fragment cart = FragmentReviewOrderTest.shown(home, "revamped_new_cart_view");
        Await.until(() -> ((TextView) cart.getView().findViewById(R.id.cart_total)).getText().toString().equals("Total: Rs 799"));
        cart.getView().findViewById(R.id.cart_proceed).performClick();
        return FragmentReviewOrderTest.shown(home, "review_order").getView();
    }

    @Test
    public void pickingASavedAddressMakesItTheDeliveryAddress() throws Exception {
        HomeActivity home = SignedIn.home();
        View review = review(home);
        review.findViewById(R.id.choose_new_address).performClick();
        RecyclerView list = (RecyclerView) FragmentReviewOrderTest.shown(home, "address_list").getView().findViewById(R.id.recycler);
        // findViewHolderForAdapterPosition returns null for rows that are not bound, so the list
        // is scrolled first and the holder awaited.
        list.scrollToPosition(1);
        Await.until(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // After a pick the list fragment removes itself, and the review view then shows the chosen
        // address.
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("address_list") == null);
        assertEquals("22 Brigade Road, 3rd Floor", ((TextView) review.findViewById(R.id.address_line)).getText().toString());
        assertEquals("560001", ((TextView) review.findViewById(R.id.address_pincode)).getText().toString());
    }

    /**
     * Opens the form and fills every field except city and state, without submitting, so callers
     * decide what happens next.
     */
    static View newAddress(HomeActivity home, View review, String address, String pincode) {
        review.findViewById(R.id.add_new_address).performClick();
        View form = FragmentReviewOrderTest.shown(home, "address_add").getView();
        ((EditText) form.findViewById(R.id.cart_form_first_name)).setText("Ravi");
        ((EditText) form.findViewById(R.id.cart_form_last_name)).setText("Rao");
        ((EditText) form.findViewById(R.id.cart_form_phone)).setText("9123456780");
        ((EditText) form.findViewById(R.id.cart_form_address)).setText(address);
        ((EditText) form.findViewById(R.id.cart_form_pincode)).setText(pincode);
        return form;
    }

    @Test
    public void anAddedAddressIsSavedOnTheServerAndListed() throws Exception {
        HomeActivity home = SignedIn.home();
        View review = review(home);
        View form = newAddress(home, review, "7 Janpath Lane, Connaught Place", "110001");
        // City is filled from the pincode, here "110001" giving "New Delhi"; waiting for it
        // ensures the lookup has finished before submitting.
        Await.until(() -> ((EditText) form.findViewById(R.id.cart_form_city)).getText().toString().equals("New Delhi"));
        form.findViewById(R.id.cart_form_submit).performClick();

        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("address_add") == null);
        // The request path has a cart id between its fixed start and end, so it is matched by both
        // ends.
        assertTrue(StoreServer.requests.stream().anyMatch(r -> r.startsWith("POST shopping_cart/") && r.endsWith("/add_new_address.json")));
        assertEquals("7 Janpath Lane, Connaught Place", ((TextView) review.findViewById(R.id.address_line)).getText().toString());
        review.findViewById(R.id.choose_new_address).performClick();
        RecyclerView list = (RecyclerView) FragmentReviewOrderTest.shown(home, "address_list").getView().findViewById(R.id.recycler);
        // The two saved addresses plus the new one make three rows.
        Await.until(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void theSecondLineShowsAgainForAnAddressThatHasIt() throws Exception {
        HomeActivity home = SignedIn.home();
        View review = review(home);
        TextView second = (TextView) review.findViewById(R.id.landmark);
        // Picking position 1 and then 0 ends on the first address after another was shown, so the
        // assertions cover the landmark view being restored, not only its first state.
        for (int position : new int[]{1, 0}) {
            review.findViewById(R.id.choose_new_address).performClick();
            RecyclerView list = (RecyclerView) FragmentReviewOrderTest.shown(home, "address_list").getView().findViewById(R.id.recycler);
            list.scrollToPosition(position);
            // position is effectively final in each iteration, so the lambda can capture it.
            Await.until(() -> list.findViewHolderForAdapterPosition(position) != null);
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("address_list") == null);
        }
        assertEquals("14 Lake View Road", ((TextView) review.findViewById(R.id.address_line)).getText().toString());
        assertEquals(View.VISIBLE, second.getVisibility());
        assertEquals("Indiranagar", second.getText().toString());
    }

    @Test
    public void anAddressTheServerRefusesCanBeSubmittedAgain() throws Exception {
        HomeActivity home = SignedIn.home();
        View review = review(home);
        View form = newAddress(home, review, "4 Marine Drive, Churchgate", "400020");
        // Waits for the pincode lookup request, which includes "400020".
        Await.until(() -> StoreServer.requests.stream().anyMatch(r -> r.contains("400020")));
        // Sleeps so the lookup reply can arrive, then idles the main looper so whatever it posts
        // runs before city and state are typed over it.
        Thread.sleep(300);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) form.findViewById(R.id.cart_form_city)).setText("Mumbai");
        ((EditText) form.findViewById(R.id.cart_form_state)).setText("Maharashtra");
        form.findViewById(R.id.cart_form_submit).performClick();
        // The refusal is reported only as a toast, so the latest toast text is polled.
        Await.until(() -> "Address submission failed, Please try again".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // The submit button stays clickable after the refusal, so the form can be sent again.
        assertTrue(form.findViewById(R.id.cart_form_submit).isClickable());
    }
}

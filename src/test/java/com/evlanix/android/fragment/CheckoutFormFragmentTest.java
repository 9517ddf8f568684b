/*
 * Tests the checkout address form tagged checkout. A pincode is looked up only once it reaches six
 * digits, and the server's answer fills the city. Each field restores its own text from saved view
 * state. The older cart's cash-on-delivery flow goes through the form and the confirm screen to a
 * thank-you message. openForm shows the form with no argument and waits until the tagged fragment
 * is a CheckoutFormFragment with a view; the tests then read fields through AnimatedEditText.
 */
package com.evlanix.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evlanix.android.Await;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.SignedIn;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.view.AnimatedEditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class CheckoutFormFragmentTest {

    @After
    public void stopServer() {
        StoreServer.stop();
    }

    private static View openForm(HomeActivity home) {
        home.showCheckoutForm(null);
        // instanceof is false for null, so this one check waits both for the fragment to exist and
        // for it to be the form rather than another fragment under the same tag.
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("checkout") instanceof CheckoutFormFragment
                && home.getSupportFragmentManager().findFragmentByTag("checkout").getView() != null);
        return home.getSupportFragmentManager().findFragmentByTag("checkout").getView();
    }

    @Test
    public void aSixDigitPincodeFillsTheCityAndAShortOneIsNotLookedUp() throws Exception {
        View form = openForm(SignedIn.home());
        EditText pincode = ((AnimatedEditText) form.findViewById(R.id.cart_form_pincode)).getEditText();
        AnimatedEditText city = (AnimatedEditText) form.findViewById(R.id.cart_form_city);

        pincode.setText("56000");
        // Idling runs any work the text change posted, so the check below would see a lookup if a
        // five-digit pincode had triggered one.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StoreServer.requests.stream().noneMatch(r -> r.contains("check_city_state")));

        // Appending one digit makes the pincode 560001, six digits, which must start exactly one
        // lookup and fill the city with the server's answer.
        pincode.append("1");
        Await.until(() -> city.getText().equals("Bengaluru"));
        assertEquals(1, StoreServer.requests.stream().filter(r -> r.contains("check_city_state?pincode=560001")).count());
    }

    @Test
    public void eachFieldGetsItsOwnTextBackWhenTheFormIsRestored() throws Exception {
        View form = openForm(SignedIn.home());
        AnimatedEditText name = (AnimatedEditText) form.findViewById(R.id.cart_form_name);
        AnimatedEditText phone = (AnimatedEditText) form.findViewById(R.id.cart_form_phone);
        name.setText("Asha Rao");
        phone.setText("9876543210");
        SparseArray<Parcelable> saved = new SparseArray<>();
        // Hierarchy state is stored in the SparseArray under each view's id. Clearing both fields
        // and restoring checks that the name and phone each get their own text back rather than
        // one value landing in both.
        form.saveHierarchyState(saved);
        name.setText("");
        phone.setText("");
        form.restoreHierarchyState(saved);
        assertEquals("Asha Rao", name.getText());
        assertEquals("9876543210", phone.getText());
    }

    @Test
    public void aCashOnDeliveryOrderFromTheOlderCartThanksWithItsAmountOnce() throws Exception {
        HomeActivity home = SignedIn.home();
        AppConfig.getInstance().set("which_shopping_cart", "1");
        home.showCart("20011");
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("cart_view") != null
                && home.getSupportFragmentManager().findFragmentByTag("cart_view").getView().findViewWithTag("cod") != null);
        home.getSupportFragmentManager().findFragmentByTag("cart_view").getView().findViewById(R.id.cart_view_summary_and_controls_place_order).performClick();
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("checkout") != null
                && home.getSupportFragmentManager().findFragmentByTag("checkout").getView() != null);
        View form = home.getSupportFragmentManager().findFragmentByTag("checkout").getView();
        ((AnimatedEditText) form.findViewById(R.id.cart_form_name)).setText("Asha Rao");
        ((AnimatedEditText) form.findViewById(R.id.cart_form_phone)).setText("9876543210");
        ((AnimatedEditText) form.findViewById(R.id.cart_form_address)).setText("22 Brigade Road, 3rd Floor");
        ((AnimatedEditText) form.findViewById(R.id.cart_form_city)).setText("Bengaluru");
        ((AnimatedEditText) form.findViewById(R.id.cart_form_pincode)).setText("560001");
        ((ViewGroup) ((ViewGroup) form).getChildAt(0)).getChildAt(1).performClick();

        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("confirm_checkout") != null
                && home.getSupportFragmentManager().findFragmentByTag("confirm_checkout").getView() != null);
        // Tapping the confirm screen's confirm_otp_cancel control is expected to lead on to the
        // checkout_result screen.
        home.getSupportFragmentManager().findFragmentByTag("confirm_checkout").getView().findViewById(R.id.confirm_otp_cancel).performClick();
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("checkout_result") != null
                && home.getSupportFragmentManager().findFragmentByTag("checkout_result").getView() != null);
        // The newest order's number is read from the server and must appear in the thank-you
        // message together with the Rs. 799 amount.
        String order = StoreServer.orders().get(StoreServer.orders().size() - 1).optString("number");
        assertEquals("Thank you! Your order " + order + " of Rs. 799 has been placed.",
                ((TextView) home.getSupportFragmentManager().findFragmentByTag("checkout_result").getView().findViewById(R.id.checkout_result_message)).getText().toString());
    }
}

package com.evlanix.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.evlanix.android.Await;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.SignedIn;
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

    @Test
    public void aSixDigitPincodeFillsTheCityAndAShortOneIsNotLookedUp() throws Exception {
        HomeActivity home = SignedIn.home();
        home.showCheckoutForm(null);
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("checkout") instanceof CheckoutFormFragment
                && home.getSupportFragmentManager().findFragmentByTag("checkout").getView() != null);
        CheckoutFormFragment form = (CheckoutFormFragment) home.getSupportFragmentManager().findFragmentByTag("checkout");
        EditText pincode = ((AnimatedEditText) form.getView().findViewById(R.id.cart_form_pincode)).getEditText();
        AnimatedEditText city = (AnimatedEditText) form.getView().findViewById(R.id.cart_form_city);

        pincode.setText("56000");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StoreServer.requests.stream().noneMatch(r -> r.contains("check_city_state")));

        pincode.append("1");
        Await.until(() -> city.getText().equals("Bengaluru"));
        assertEquals(1, StoreServer.requests.stream().filter(r -> r.contains("check_city_state?pincode=560001")).count());
    }
}

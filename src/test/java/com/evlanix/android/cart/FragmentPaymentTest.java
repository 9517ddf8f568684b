package com.evlanix.android.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.evlanix.android.Await;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.SignedIn;

import in.dortarix.godel.ui.DortarixBrowserFragment;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentPaymentTest {

    @After
    public void stopServer() {
        StoreServer.stop();
    }

    private static void type(FragmentPayment payment, int id, String text) {
        EditText field = (EditText) payment.getView().findViewById(id);
        field.requestFocus();
        shadowOf(payment.getActivity()).setCurrentFocus(field);
        field.setText(text);
    }

    private static void card(FragmentPayment payment, String number, String cvv) {
        type(payment, R.id.nameOnCardEditText, "Asha Rao");
        type(payment, R.id.cardNumberEditText, number);
        type(payment, R.id.expiryDateMM, "12");
        type(payment, R.id.expiryDateYY, "39");
        type(payment, R.id.cvvEditText, cvv);
        payment.getView().findViewById(R.id.btn_placeorder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cardPaymentRefusesBadDetailsAndOffersCodWhenTheGatewayLeavesItUnpaid() throws Exception {
        HomeActivity home = SignedIn.home();
        FragmentPayment payment = FragmentReviewOrderTest.toPayment(home);
        payment.getView().findViewById(R.id.credit_card_container).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Await.until(() -> StoreServer.requests.stream().anyMatch(r -> r.contains("change_payment_method.json?payment_method=payu_redirect")));

        card(payment, "4111111111111112", "123");
        card(payment, "4111111111111111", "12");
        assertTrue(StoreServer.requests.stream().noneMatch(r -> r.contains("checkout.json")));

        card(payment, "4111111111111111", "123");
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag(DortarixBrowserFragment.TAG) != null);
        assertEquals("payment_pending", StoreServer.orders().get(StoreServer.orders().size() - 1).optString("state"));

        home.getSupportFragmentManager().popBackStackImmediate();
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("ORDER FAILED", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("payment_pending", StoreServer.orders().get(StoreServer.orders().size() - 1).optString("state"));
    }
}

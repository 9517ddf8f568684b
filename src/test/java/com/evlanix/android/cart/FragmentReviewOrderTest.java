/*
 * Supplies the shared path from the cart to the payment screen, and checks a cash-on-delivery
 * order that must be confirmed with an OTP. shown waits until a tagged fragment both exists and
 * has a view. toPayment uses it to go from the cart through the review step to payment options,
 * checking the amount at each step. The test picks cash on delivery and places the order. It
 * enters a code that differs from the server's, expects Invalid OTP with the order still
 * pending_otp, then enters the right code and expects the order confirmed and its number on the
 * result screen.
 */
package com.evlanix.android.cart;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evlanix.android.Await;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.SignedIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentReviewOrderTest {

    @After
    public void stopServer() {
        StoreServer.stop();
    }

    static Fragment shown(HomeActivity home, String tag) {
        // A fragment can be found by tag before onCreateView has run, so callers reading getView()
        // could get null without the second check.
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag(tag) != null
                && home.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Opens the cart with one line and goes through the review step to the payment options. */
    static FragmentPayment toPayment(HomeActivity home) {
        home.showCart("20011");
        Fragment cart = shown(home, "revamped_new_cart_view");
        Await.until(() -> ((TextView) cart.getView().findViewById(R.id.cart_total)).getText().toString().equals("Total: Rs 799"));
        cart.getView().findViewById(R.id.cart_proceed).performClick();
        Fragment review = shown(home, "review_order");
        // The review step must show the server's cart value and the first line of the shipping
        // address before the order can go on to payment.
        assertEquals("Rs 799", ((TextView) review.getView().findViewById(R.id.cart_view_summary_cart_value_value)).getText().toString());
        assertEquals("14 Lake View Road", ((TextView) review.getView().findViewById(R.id.address_line)).getText().toString());
        review.getView().findViewById(R.id.btn_placeorder).performClick();
        FragmentPayment payment = (FragmentPayment) shown(home, "payment_options");
        assertEquals("Rs 799", ((TextView) payment.getView().findViewById(R.id.cart_view_summary_cart_value_value)).getText().toString());
        return payment;
    }

    @Test
    public void cashOnDeliveryOrderIsConfirmedWithTheRightOtpOnly() throws Exception {
        HomeActivity home = SignedIn.home();
        FragmentPayment payment = toPayment(home);
        payment.getView().findViewById(R.id.cod_container).performClick();
        // Waiting for the method change to be recorded means the order below is placed with cash
        // on delivery set on the server.
        Await.until(() -> StoreServer.requests.stream().anyMatch(r -> r.contains("change_payment_method.json?payment_method=cod")));
        payment.getView().findViewById(R.id.btn_placeorder).performClick();

        DailogFragmentOTP otp = (DailogFragmentOTP) shown(home, "_OTP_");
        // The newest order is the one just placed. The same JSONObject is read again further down,
        // and the waits on its state depend on it showing later server changes.
        JSONObject order = StoreServer.orders().get(StoreServer.orders().size() - 1);
        assertEquals("pending_otp", order.getString("state"));
        // A non-null timerTask shows the OTP dialog has finished starting before any code is
        // typed.
        Await.until(() -> otp.timerTask != null);
        EditText code = (EditText) otp.getView().findViewById(R.id.usersOTP);
        // The typed code always differs from the server's: if the server's OTP is 0000 the test
        // types 1111, and otherwise it types 0000.
        code.setText(order.getString("otp").equals("0000") ? "1111" : "0000");
        otp.getView().findViewById(R.id.confirm_otp_submit).performClick();
        // String.valueOf turns a null error into the text "null", so the wait keeps polling until
        // the error is set.
        Await.until(() -> "Invalid OTP".equals(String.valueOf(code.getError())));
        assertEquals("pending_otp", order.getString("state"));

        code.setText(order.getString("otp"));
        otp.getView().findViewById(R.id.confirm_otp_submit).performClick();
        Await.until(() -> order.optString("state").equals("confirmed"));
        View result = shown(home, "transaction_status").getView();
        // The result screen must show the number of the order the server confirmed.
        Await.until(() -> ((TextView) result.findViewById(R.id.tv_order_number)).getText().toString().equals(order.optString("number")));
    }
}

/*
 * Drives the payment options screen reached through FragmentReviewOrderTest.toPayment. It checks
 * that card, wallet, net-banking and saved-card payments reject bad input before any checkout
 * request is made. Valid input must send the expected fields to the gateway browser fragment, and
 * leaving that fragment unpaid must show ORDER FAILED while the order stays payment_pending. The
 * helpers type into focused fields, fill and submit the card form, lay out and tap a list's first
 * entry, and wait through one unpaid gateway round. The last test posts straight to the cart
 * endpoints with the signed-in session cookie and then calls the React payment module, expecting
 * the retry screen.
 */
package com.evlanix.android.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evlanix.android.Await;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.SignedIn;
import com.evlanix.android.native_modules.NativeModulePackager;
import com.evlanix.android.native_modules.PaymentModule;
import com.evlanix.android.util.SharedPref;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import especial.core.util.URLs;

import in.dortarix.godel.ui.DortarixBrowserFragment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentPaymentTest {

    @After
    public void stopServer() {
        // Runs after every test, even a failing one, so each test's server is stopped.
        StoreServer.stop();
    }

    private static void type(FragmentPayment payment, int id, String text) {
        // The field is focused and also recorded as the activity's current focus before its text
        // is set, so the text arrives in the focused view as it would when typed.
        EditText field = (EditText) payment.getView().findViewById(id);
        field.requestFocus();
        shadowOf(payment.getActivity()).setCurrentFocus(field);
        field.setText(text);
    }

    private static void card(FragmentPayment payment, String number, String cvv) {
        type(payment, R.id.nameOnCardEditText, "Asha Rao");
        type(payment, R.id.cardNumberEditText, number);
        // The expiry is fixed at 12/39, so only the number and CVV differ between calls.
        type(payment, R.id.expiryDateMM, "12");
        type(payment, R.id.expiryDateYY, "39");
        type(payment, R.id.cvvEditText, cvv);
        payment.getView().findViewById(R.id.btn_placeorder).performClick();
        // Idling the main looper lets the validation or request started by the click run before
        // the caller checks what was sent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cardPaymentRefusesBadDetailsAndOffersCodWhenTheGatewayLeavesItUnpaid() throws Exception {
        HomeActivity home = SignedIn.home();
        FragmentPayment payment = FragmentReviewOrderTest.toPayment(home);
        payment.getView().findViewById(R.id.credit_card_container).performClick();
        // Choosing the card option changes the cart's payment method on the server. The 200 ms
        // idle runs delayed main-thread work, and the wait holds until that change request is
        // recorded, so the orders below are placed with card payment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Await.until(() -> StoreServer.requests.stream().anyMatch(r -> r.contains("change_payment_method.json?payment_method=payu_redirect")));

        // The first attempt uses a number that differs from the accepted one in its last digit,
        // and the second uses a two-digit CVV. The next line requires that neither reaches
        // checkout.json.
        card(payment, "4111111111111112", "123");
        card(payment, "4111111111111111", "12");
        assertTrue(StoreServer.requests.stream().noneMatch(r -> r.contains("checkout.json")));

        card(payment, "4111111111111111", "123");
        // Only valid details open the gateway browser fragment, and the newest order is then
        // payment_pending.
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag(DortarixBrowserFragment.TAG) != null);
        assertEquals("payment_pending", StoreServer.orders().get(StoreServer.orders().size() - 1).optString("state"));

        // Popping the browser fragment leaves the gateway without paying, which is expected to
        // raise the ORDER FAILED dialog while the order stays payment_pending.
        home.getSupportFragmentManager().popBackStackImmediate();
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("ORDER FAILED", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("payment_pending", StoreServer.orders().get(StoreServer.orders().size() - 1).optString("state"));
    }

    /** Places the order, checks what reaches the gateway, leaves the gateway unpaid and waits for the failure dialog offering COD. */
    private static void payUnpaid(HomeActivity home, String postData) {
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag(DortarixBrowserFragment.TAG) != null);
        // The postData argument handed to the browser fragment is the body sent to the gateway,
        // and the expected fields need only appear somewhere inside it.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(DortarixBrowserFragment.TAG).getArguments().getString("postData").contains(postData));
        home.getSupportFragmentManager().popBackStackImmediate();
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("ORDER FAILED", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Dismissing matters when this runs twice in one test: the latest dialog then no longer
        // shows, so the next call's wait passes only when a new failure dialog appears.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertEquals("payment_pending", StoreServer.orders().get(StoreServer.orders().size() - 1).optString("state"));
    }

    private static void pick(FragmentPayment payment, int list) {
        // The idle lets delayed main-thread work posted by the screen run before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        RecyclerView options = (RecyclerView) payment.getView().findViewById(list);
        options.measure(0, 0);
        // A RecyclerView creates child views only when measured and laid out, which Robolectric
        // does not do on its own here. Forcing a 1000 by 1000 layout makes the first entry a child
        // that can be clicked.
        options.layout(0, 0, 1000, 1000);
        options.getChildAt(0).performClick();
    }

    @Test
    public void walletAndNetBankingTakeTheChosenCodeToTheGatewayAndFailUnpaid() throws Exception {
        HomeActivity home = SignedIn.home();
        FragmentPayment payment = FragmentReviewOrderTest.toPayment(home);
        payment.getView().findViewById(R.id.wallet_container).performClick();
        payment.getView().findViewById(R.id.btn_placeorder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Placing the order with the wallet option open but no wallet picked must not reach
        // checkout.json.
        assertTrue(StoreServer.requests.stream().noneMatch(r -> r.contains("checkout.json")));
        pick(payment, R.id.recyclerWallet);
        payment.getView().findViewById(R.id.btn_placeorder).performClick();
        payUnpaid(home, "payment_method_type=WALLET&payment_method=PAYTM");

        payment.getView().findViewById(R.id.nb_container).performClick();
        payment.getView().findViewById(R.id.llBank).performClick();
        android.app.Dialog banks = ShadowDialog.getLatestDialog();
        ListView list = ((android.support.v7.app.AlertDialog) banks).getListView();
        // Position 18 of the bank dialog's list is the entry whose name the next line expects and
        // whose code appears in the post data checked below.
        list.performItemClick(list, 18, 18);
        assertEquals("State Bank of India", ((TextView) payment.getView().findViewById(R.id.tvBank)).getText().toString());
        payment.getView().findViewById(R.id.btn_placeorder).performClick();
        payUnpaid(home, "payment_method_type=NB&payment_method=NB_SBI");
    }

    @Test
    public void aSavedCardFromTheServerIsChargedWithItsCvvOnlyAndFailsUnpaid() throws Exception {
        HomeActivity home = SignedIn.home();
        FragmentPayment payment = FragmentReviewOrderTest.toPayment(home);
        pick(payment, R.id.recyclerSavedCards);
        RecyclerView cards = (RecyclerView) payment.getView().findViewById(R.id.recyclerSavedCards);
        // A saved card comes from the server and is shown with its middle digits masked.
        assertEquals("4111-XXXXXXXX-1111", ((TextView) cards.getChildAt(0).findViewById(R.id.tvCardNumber)).getText().toString());
        Await.until(() -> StoreServer.requests.stream().anyMatch(r -> r.contains("change_payment_method.json?payment_method=payu_redirect")));

        // With a saved card chosen, placing the order asks only for the CVV in an ENTER CVV dialog
        // whose content view's first child is the input.
        payment.getView().findViewById(R.id.btn_placeorder).performClick();
        AlertDialog cvv = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ENTER CVV", shadowOf(cvv).getTitle().toString());
        ((EditText) ((ViewGroup) shadowOf(cvv).getView()).getChildAt(0)).setText("12");
        cvv.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A two-digit CVV is refused with a toast and produces no checkout request.
        assertEquals("Invalid CVV", ShadowToast.getTextOfLatestToast());
        assertTrue(StoreServer.requests.stream().noneMatch(r -> r.contains("checkout.json")));

        payment.getView().findViewById(R.id.btn_placeorder).performClick();
        cvv = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(cvv).getView()).getChildAt(0)).setText("123");
        cvv.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A valid CVV sends the saved card's token and that CVV to the gateway, with no full card
        // number.
        payUnpaid(home, "card_token=ctkn-4f1e9a&card_security_code=123");
    }

    private static String post(String path, String body) throws Exception {
        // Posts to the shopping cart base URL plus path. It sends the session cookie that sign-in
        // stored in SharedPref so the server treats the call as the same user.
        HttpURLConnection c = (HttpURLConnection) new URL(URLs.SHOPPING_CART + path).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Cookie", "_voonik_session=" + SharedPref.getInstance().getPrefString("_voonik_session"));
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        // The \A delimiter matches only the start of input, so next() returns the whole response
        // body as one string.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void paytmFromTheReactCartEndsUnpaidAndOffersTheRetryPage() throws Exception {
        SignedIn.home();
        // Adding the variant returns the cart's order number, which addresses the change of
        // payment method and the checkout with a shipping address that follow. Their raw responses
        // are later handed to the payment module.
        String number = new JSONObject(post("/20011/add_to_cart.json", "")).getString("order_number");
        String cart = post("/" + number + "/change_payment_method.json?payment_method=paytm", "");
        String checkout = post("/" + number + "/checkout.json", new JSONObject().put("ship_address", new JSONObject().put("firstname", "Asha")
                .put("phone", "9876543210").put("address1", "14 Lake View Road").put("zipcode", "560038")).toString());
        ReactCartActivity activity = Robolectric.buildActivity(ReactCartActivity.class).setup().get();
        ReactApplicationContext react = new ReactApplicationContext(activity.getApplication());
        // onHostResume gives the React context a current activity, which native modules reach
        // through that context.
        react.onHostResume(activity);
        // Of the modules the packager creates, only the PaymentModule is called, with the checkout
        // and cart responses wrapped in one JSON string.
        for (NativeModule m : new NativeModulePackager().createNativeModules(react))
            if (m instanceof PaymentModule) ((PaymentModule) m).paytmCheckout(new JSONObject().put("checkoutData", checkout).put("shopping_cart", cart).toString());

        // After the gateway round the activity is expected to show the payment_retry fragment. The
        // server must have recorded the succeed request for this order, yet the order remains
        // payment_pending.
        Await.until(() -> activity.getSupportFragmentManager().findFragmentByTag("payment_retry") != null);
        assertTrue(StoreServer.requests.stream().anyMatch(r -> r.contains(number + "/dortarix_succeed.json")));
        assertTrue(StoreServer.orders().stream().anyMatch(o -> o.optString("number").equals(number) && o.optString("state").equals("payment_pending")));
    }
}

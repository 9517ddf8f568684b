/*
 * Walks one order from the older cart through online payment. The test chooses the redirect
 * method, places the order and fills the address form. In OnlinePaymentActivity it then tries a
 * stored card, internet banking and a wallet, each handing off to the gateway browser activity.
 * Results go back by hand through receiveResult, because Robolectric runs no started activity. The
 * checks cover the gateway intents, the failure dialog, and the server order staying
 * payment_pending.
 */
package com.evlanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.view.AnimatedEditText;

import in.dortarix.godel.ui.DortarixBrowserFragment;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class OnlinePaymentActivityTest {

    @After
    public void stopServer() {
        StoreServer.stop();
    }

    /**
     * Sets text on the AnimatedEditText with that id inside the form; the cast fails if the id
     * belongs to another view type.
     */
    private static void type(View form, int id, String text) {
        ((AnimatedEditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void payOnlineFromTheOlderCartTakesTheSavedCardBankAndWalletToTheBrowserAndFailsUnpaid() throws Exception {
        HomeActivity home = SignedIn.home();
        SharedPref.getInstance().setPref("rplst", System.currentTimeMillis());
        // Config value 1 selects the older cart that this test covers.
        AppConfig.getInstance().set("which_shopping_cart", "1");
        home.showCart("20011");
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("cart_view") != null
                && home.getSupportFragmentManager().findFragmentByTag("cart_view").getView().findViewWithTag("payu_redirect") != null);
        View cart = home.getSupportFragmentManager().findFragmentByTag("cart_view").getView();
        cart.findViewWithTag("payu_redirect").performClick();
        // The method change must reach the server before the order is placed.
        Await.until(() -> StoreServer.requests.stream().anyMatch(r -> r.contains("change_payment_method.json?payment_method=payu_redirect")));
        cart.findViewById(R.id.cart_view_summary_and_controls_place_order).performClick();
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("checkout") != null
                && home.getSupportFragmentManager().findFragmentByTag("checkout").getView() != null);
        View form = home.getSupportFragmentManager().findFragmentByTag("checkout").getView();
        type(form, R.id.cart_form_name, "Asha Rao");
        type(form, R.id.cart_form_phone, "9876543210");
        type(form, R.id.cart_form_address, "22 Brigade Road, 3rd Floor");
        type(form, R.id.cart_form_city, "Bengaluru");
        // The last field. The next line taps the form's submit control by position, as the second
        // child of the form's first child.
        type(form, R.id.cart_form_pincode, "560001");
        ((ViewGroup) ((ViewGroup) form).getChildAt(0)).getChildAt(1).performClick();
        Await.until(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        Intent pay = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(OnlinePaymentActivity.class.getName(), pay.getComponent().getClassName());
        // The newest server order is the one just placed; its number becomes the gateway
        // transaction id.
        String order = StoreServer.orders().get(StoreServer.orders().size() - 1).optString("number");

        OnlinePaymentActivity activity = Robolectric.buildActivity(OnlinePaymentActivity.class, pay).setup().get();
        // The first payment method row is the stored card.
        View card = ((ViewGroup) activity.findViewById(R.id.payment_methods)).getChildAt(0);
        assertEquals("4111-XXXXXXXX-1111", ((TextView) card.findViewById(R.id.stored_card_number)).getText().toString());
        activity.findViewById(R.id.online_payment_place_order).performClick();
        // With no CVV the first press must start nothing. Idling the looper lets any posted work
        // run before that is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        ((EditText) card.findViewById(R.id.stored_card_cvv_code)).setText("123");
        activity.findViewById(R.id.online_payment_place_order).performClick();
        Await.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent toBrowser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(order, toBrowser.getStringExtra("transactionId"));
        // The gateway's order update is not served here, so the browser opens the gateway's own page.
        assertEquals("https://api.dortarix.in/txns/" + order + "/pay", toBrowser.getStringExtra("url"));
        // The browser is built from the same intent and told that the gateway URL loaded. Its
        // result code and intent are then handed to the payment activity.
        DortarixBrowserActivity browser = Robolectric.buildActivity(DortarixBrowserActivity.class, toBrowser).setup().get();
        browser.handleCardPaymentResponse("https://api.dortarix.in/txns/" + order + "/pay");
        shadowOf(activity).receiveResult(toBrowser, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Payment failed. Please try again", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // A failed payment leaves the server order in payment_pending.
        assertEquals("payment_pending", StoreServer.orders().get(StoreServer.orders().size() - 1).optString("state"));

        activity.findViewById(R.id.payment_methods).findViewWithTag("internet_banking").performClick();
        AlertDialog banks = ShadowAlertDialog.getLatestAlertDialog();
        // The bank is picked by its label, so the index does not depend on list order.
        shadowOf(banks).clickOnItem(Arrays.asList(shadowOf(banks).getItems()).indexOf("State Bank of India"));
        Intent toBank = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The redirect URL carries the order number, pg=NB and the chosen bank's code.
        assertTrue(toBank.getStringExtra("url").endsWith("/shopping_cart/" + order + "/payu_redirect?pg=NB&bankcode=SBIB"));
        // Choosing a second bank starts a new redirect ending with that bank's code. toBank still
        // holds the first intent, which is used below.
        activity.findViewById(R.id.payment_methods).findViewWithTag("internet_banking").performClick();
        banks = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(banks).clickOnItem(Arrays.asList(shadowOf(banks).getItems()).indexOf("Karur Vysya - Corporate Netbanking"));
        assertTrue(shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("url").endsWith("bankcode=KRVBC"));
        DortarixBrowserActivity bank = Robolectric.buildActivity(DortarixBrowserActivity.class, toBank).setup().get();
        // The gateway browser fragment is found by its tag to reach its WebView.
        WebView page = ((DortarixBrowserFragment) bank.getSupportFragmentManager().findFragmentByTag("juspaybrowser")).getWebView();
        // A finished load of the cart's checkout-failed URL must end the browser with status
        // FAILURE.
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://www.shop.example/shopping_cart/" + order + "/payucheckout_failed");
        assertEquals("FAILURE", shadowOf(bank).getResultIntent().getStringExtra("status"));

        activity.findViewById(R.id.payment_methods).findViewWithTag("wallet").performClick();
        // Idling lets the wallet fragment be added before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().findFragmentByTag("wallet").getView().findViewById(R.id.wallet_pay_now).performClick();
        Intent toWallet = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The post data must start with this order's id and end with the wallet method type and
        // method.
        assertTrue(toWallet.getStringExtra("postData").matches("order_id=" + order + "&.*&payment_method_type=WALLET&payment_method=PAYTM"));

        // Pay Now with the wallet chosen leaves the stored card alone.
        EditText cvv = card.findViewById(R.id.stored_card_cvv_code);
        cvv.setText("");
        activity.findViewById(R.id.online_payment_place_order).performClick();
        // No error on the CVV field means the stored card was not validated.
        assertNull(cvv.getError());

        // The wallet's outcome is checked with the gateway, which the stand-in refuses: unpaid.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(activity).receiveResult(toWallet, Activity.RESULT_OK, new Intent().putExtra("status", "CHECK STATUS"));
        // Comparing with the dialog captured before waits for a new dialog, rather than passing on
        // the card failure dialog that is still recorded.
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Payment failed. Please try again", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}

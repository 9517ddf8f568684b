/*
 * Covers the cancel, return and exchange flows of the orders screen on a signed-in home activity
 * opened at menu item 1. Each test reaches an order row through MyOrdersFragmentTest.orderRow,
 * taps a button on it, and follows the screens that appear by fragment tag, with shown waiting for
 * each. Results are checked on the test server's stored orders, found by number with order.
 * Cancelling goes through a bank detail form; a return or an exchange first needs a return
 * authorisation number.
 */
package com.evlanix.android.fragment;

import static com.evlanix.android.fragment.MyOrdersFragmentTest.orderRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evlanix.android.Await;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.SignedIn;
import com.evlanix.android.view.AnimatedEditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class MyOrderCancelReturnExchangeFragmentTest {

    /**
     * Set by openMyOrders before each test and used by every helper and test.
     */
    HomeActivity home;

    @Before
    public void openMyOrders() throws Exception {
        home = SignedIn.home();
        // The rows load asynchronously, so tests reach them only through orderRow, which waits.
        home.optionsMenuClick(1);
    }

    @After
    public void stopServer() {
        StoreServer.stop();
    }

    /**
     * Waits until a fragment with the tag is added, then returns its view; each tag names one
     * screen of the flow.
     */
    View shown(String tag) {
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return home.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * Returns the first server order whose number matches, or null when none does; optString
     * yields an empty string for a missing number, so such orders never match.
     */
    static JSONObject order(String number) {
        for (JSONObject o : StoreServer.orders()) if (o.optString("number").equals(number)) return o;
        return null;
    }

    /**
     * Looks the field up in the given form and casts it to TextView, so edit fields work too.
     */
    static void type(View form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    @Test
    public void cancellingToABankAccountNeedsValidBankDetails() throws Exception {
        // Row 0 of the default active list is the confirmed order R100002, as MyOrdersFragmentTest
        // shows, so its button opens the cancel screen.
        orderRow(home, 0).findViewById(R.id.product_vendor_order_cancel_return_exchange).performClick();
        View cancel = shown("myOrderCancel");
        assertEquals("Bank account", ((TextView) cancel.findViewById(R.id.myorder_payment)).getText().toString());
        // Clicking the bank account option and picking issue 1 before submitting leads to the bank
        // detail form, which the next lookup waits for.
        cancel.findViewById(R.id.myorder_payment).performClick();
        ((Spinner) cancel.findViewById(R.id.select_issue)).setSelection(1);
        cancel.findViewById(R.id.cancel_return_exchange_order).performClick();

        View bank = shown("myOrderCancelBankDetail");
        type(bank, R.id.bank_name, "State Bank");
        type(bank, R.id.account_no, "30012345678");
        type(bank, R.id.renter_account_no, "30012345678");
        type(bank, R.id.account_holder_name, "Asha Rao");
        type(bank, R.id.bank_ifsc_code, "SBIN00123");
        type(bank, R.id.bank_branch_name, "Indiranagar");
        bank.findViewById(R.id.return_exchange_bank_submit).performClick();
        // The nine-character IFSC code is refused at once with a toast, and no confirmation screen
        // is added.
        assertEquals("IFSC Code is invalid", ShadowToast.getTextOfLatestToast());
        assertNull(home.getSupportFragmentManager().findFragmentByTag("myOrderCancelConfirmation"));

        // An eleven-character code passes, so submit now adds the confirmation screen.
        type(bank, R.id.bank_ifsc_code, "SBIN0001234");
        bank.findViewById(R.id.return_exchange_bank_submit).performClick();
        shown("myOrderCancelConfirmation").findViewById(R.id.cancel_yes).performClick();
        // Confirming posts the cancellation asynchronously, so the test polls until the server's
        // copy of the order is cancelled.
        Await.until(() -> order("R100002").optString("state").equals("cancelled"));
        JSONObject sent = order("R100002").optJSONObject("cancellation");
        assertEquals("2", sent.optString("payment_mode"));
        assertEquals("SBIN0001234", sent.getJSONObject("bank_details").optString("bank_ifsc"));
    }

    /** Switches the order list to all orders and waits for its three rows. */
    private void allOrders() {
        // Waits for the active list to load before switching it to all orders.
        orderRow(home, 0);
        home.findViewById(R.id.myorder_list).findViewById(R.id.all_order).performClick();
        // orderRow reads adapter position n + 1 for order n, so a count of 3 makes room for orders
        // 0 and 1.
        Await.until(() -> ((ListView) home.findViewById(R.id.myorder_list)).getAdapter().getCount() == 3);
    }

    @Test
    public void theReturnFormOpensOnlyForTheRightRan() {
        allOrders();
        // In the all-orders list, row 1 is the delivered order R100001, whose button opens the
        // return authorisation popup.
        orderRow(home, 1).findViewById(R.id.product_vendor_order_cancel_return_exchange).performClick();
        View ran = shown("ranPopup");
        ((AnimatedEditText) ran.findViewById(R.id.ran_edit_text)).getEditText().setText("RAN0000");
        // A wrong number shows an inline error inside the popup and no return form.
        ran.findViewById(R.id.ran_submit).performClick();
        TextView error = ran.findViewById(R.id.error_msg);
        Await.until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("*Invalid Return Authorisation Number", error.getText().toString());
        assertNull(home.getSupportFragmentManager().findFragmentByTag("myOrderCancel2"));

        ((AnimatedEditText) ran.findViewById(R.id.ran_edit_text)).getEditText().setText("RAN7731");
        ran.findViewById(R.id.ran_submit).performClick();
        View form = shown("myOrderCancel2");
        assertEquals("Return", ((TextView) form.findViewById(R.id.cancel_return_exchange_order)).getText().toString());
        assertTrue(order("R100001").optBoolean("ran_verified"));
    }

    @Test
    public void anExchangeOffersOnlyTheOrderedProductsSizes() {
        allOrders();
        // The exchange button on the same row goes through the same number check before its form.
        orderRow(home, 1).findViewById(R.id.product_vendor_order_exchange).performClick();
        View ran = shown("ranPopup");
        ((AnimatedEditText) ran.findViewById(R.id.ran_edit_text)).getEditText().setText("RAN7731");
        ran.findViewById(R.id.ran_submit).performClick();
        Spinner sizes = shown("myOrderCancel2").findViewById(R.id.select_size);
        // The size spinner holds two entries, with Free Size at position 1; position 0 is not
        // checked.
        assertEquals(2, sizes.getAdapter().getCount());
        assertEquals("Free Size", sizes.getAdapter().getItem(1));
    }
}

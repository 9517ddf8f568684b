/*
 * Exercises the cart screen tagged cart_view. The first test switches AppConfig to this cart with
 * editable quantities and follows the grand total through a quantity change and a coupon being
 * applied and removed, checking each value the server returns. The second opens the cart from a
 * JSONArray of variants, then detaches and reattaches the fragment. The rebuilt view must show the
 * same total while add_to_cart was sent only once.
 */
package com.evlanix.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evlanix.android.Await;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.SignedIn;
import com.evlanix.android.util.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class CartViewFragmentTest {

    @After
    public void stopServer() {
        StoreServer.stop();
    }

    @Test
    public void quantityAndCouponTotalsComeFromTheServersCart() throws Exception {
        HomeActivity home = SignedIn.home();
        // Both config values are set after sign-in and before showCart, so the cart that opens
        // reads them.
        AppConfig.getInstance().set("which_shopping_cart", "1");
        AppConfig.getInstance().set("enable_edit_cart_quantity", "true");
        home.showCart("20011");
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("cart_view") != null);
        View cart = home.getSupportFragmentManager().findFragmentByTag("cart_view").getView();
        TextView grand = (TextView) cart.findViewById(R.id.cart_view_summary_grand_total_value);
        Await.until(() -> grand.getText().toString().equals("Rs. 799"));

        cart.findViewById(R.id.cart_view_enable_coupon_code).performClick();
        ((EditText) cart.findViewById(R.id.cart_view_coupon_code)).setText("FLAT100");
        cart.findViewById(R.id.cart_view_coupon_submit).performClick();
        TextView message = (TextView) cart.findViewById(R.id.cart_view_coupon_message);
        Await.until(() -> message.isShown());
        // With one line at Rs. 799 the coupon's Rs. 1000 minimum is not met, so it is not applied
        // and the server's terms are shown instead.
        assertEquals("Coupon FLAT100: Rs. 100 off on orders of Rs. 1000 or more.", message.getText().toString());

        ListView items = (ListView) cart.findViewById(R.id.cart_view_cart_items);
        Await.until(() -> items.getChildCount() == 1);
        EditText qty = (EditText) items.getChildAt(0).findViewById(R.id.cart_item_quantity_value);
        qty.setText("2");
        // The quantity is sent when the field loses focus. Calling its listener with hasFocus
        // false stands in for the user leaving the field.
        qty.getOnFocusChangeListener().onFocusChange(qty, false);
        // Two units of Rs. 799 give a grand total of 1598.
        Await.until(() -> grand.getText().toString().equals("Rs. 1598"));

        cart.findViewById(R.id.cart_view_coupon_submit).performClick();
        // Resubmitting the same code now that the total is over 1000 applies it: 1598 minus 100
        // gives 1498, shown as the first adjustment row.
        Await.until(() -> grand.getText().toString().equals("Rs. 1498"));
        assertTrue(cart.findViewById(R.id.cart_view_coupon_status).isShown());
        assertEquals("Coupon (FLAT100)", ((TextView) ((ViewGroup) cart.findViewById(R.id.cart_view_adjustments)).getChildAt(0).findViewById(R.id.cart_view_adjustment_label)).getText().toString());

        cart.findViewById(R.id.cart_view_delete_coupon_code).performClick();
        Await.until(() -> grand.getText().toString().equals("Rs. 1598"));
        // Removing the coupon brings the total back to 1598, and the newest request must be
        // remove_coupon.json.
        assertTrue(StoreServer.requests.get(StoreServer.requests.size() - 1).contains("/remove_coupon.json"));
    }
    @Test
    public void aLooksCartComingBackAddsItsVariantsNoSecondTime() throws Exception {
        HomeActivity home = SignedIn.home();
        home.showCart(new org.json.JSONArray().put("20011"));
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("cart_view") != null
                && home.getSupportFragmentManager().findFragmentByTag("cart_view").getView() != null);
        android.support.v4.app.Fragment fragment = home.getSupportFragmentManager().findFragmentByTag("cart_view");
        TextView grand = (TextView) fragment.getView().findViewById(R.id.cart_view_summary_grand_total_value);
        Await.until(() -> grand.getText().toString().equals("Rs. 799"));

        // commitNow runs each transaction at once. Detaching destroys the fragment's view and
        // attaching builds it again from the same fragment and arguments.
        home.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        // The request count is taken after reattaching, so the wait below passes only once the
        // rebuilt view has caused a further request.
        int sent = StoreServer.requests.size();
        TextView again = (TextView) fragment.getView().findViewById(R.id.cart_view_summary_grand_total_value);
        // The wait takes any total starting with Rs. and then checks its exact value, so a wrong
        // total fails the assertion instead of timing out.
        Await.until(() -> StoreServer.requests.size() > sent && again.getText().toString().startsWith("Rs."));
        assertEquals("Rs. 799", again.getText().toString());
        // Across both view creations the variant must have been added to the cart exactly once.
        assertEquals(1, StoreServer.requests.stream().filter(r -> r.contains("20011/add_to_cart.json")).count());
    }
}

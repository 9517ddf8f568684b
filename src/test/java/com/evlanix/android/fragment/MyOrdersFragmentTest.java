/*
 * Checks the orders list on a signed-in home activity. Menu item 1 first shows active orders. The
 * all-orders switch then shows every order with its title, state and action label. orderRow, also
 * used by the cancel and return tests, waits for the list and builds one order's row straight from
 * the adapter.
 */
package com.evlanix.android.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evlanix.android.Await;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.SignedIn;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersFragmentTest {

    @After
    public void stopServer() {
        StoreServer.stop();
    }

    /**
     * Order n sits at adapter position n + 1, so position 0 holds something other than an order.
     * Waiting for a count above position + 1 (at least 2 for order 0) makes sure that row exists.
     * getView builds the row fresh with no recycled view, so it reflects the adapter's data.
     */
    static View orderRow(HomeActivity home, int position) {
        Await.until(() -> home.findViewById(R.id.myorder_list) != null && ((ListView) home.findViewById(R.id.myorder_list)).getAdapter() != null
                && ((ListView) home.findViewById(R.id.myorder_list)).getAdapter().getCount() > position + 1);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); // the OTP dialog each list answer opens closes itself 50 ms later
        ListView list = home.findViewById(R.id.myorder_list);
        return list.getAdapter().getView(position + 1, null, list);
    }

    /**
     * Reads the text of a TextView found by id inside a row view.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void menuItemOneListsTheActiveOrdersThenAllWithTheirProgress() throws Exception {
        HomeActivity home = SignedIn.home();

        home.optionsMenuClick(1);
        View active = orderRow(home, 0);
        assertEquals("R100002", text(active, R.id.order_no));
        assertEquals("Black Crew Neck T-Shirt", text(active, R.id.product_order_title));
        assertEquals("Confirmed", text(active, R.id.product_status_code));
        // The action label of a confirmed order reads Cancel; for the delivered order below it
        // reads Return.
        assertEquals("Cancel", text(active, R.id.product_order_cancel));

        home.findViewById(R.id.myorder_list).findViewById(R.id.all_order).performClick();
        // Switching to all orders replaces the list's data; a count of 3 gives positions for
        // orders 0 and 1.
        Await.until(() -> ((ListView) home.findViewById(R.id.myorder_list)).getAdapter().getCount() == 3);
        View delivered = orderRow(home, 1);
        assertEquals("R100001", text(delivered, R.id.order_no));
        assertEquals("Red Silk Saree", text(delivered, R.id.product_order_title));
        assertEquals("Return", text(delivered, R.id.product_order_cancel));
    }
}

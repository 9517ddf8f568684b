/*
 * Opens the credits tab of a signed-in home activity and checks the approved and unapproved
 * balances and the coupon list loaded from the test server. It then uses the mobile recharge form
 * twice. A five-digit number is refused with a toast. A ten-digit number goes through, and the
 * test checks the confirming toast and the approved credits kept in the app config.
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
import com.evlanix.android.util.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class MyCreditsFragmentTest {

    @After
    public void stopServer() {
        StoreServer.stop();
    }

    @Test
    public void creditsPayAMobileRechargeOnlyForAValidNumber() throws Exception {
        HomeActivity home = SignedIn.home();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.my_credits_tab));
        // The view must exist, show 150 approved credits and have a coupon adapter; all three
        // depend on server replies, so asserting earlier would read empty views.
        Await.until(() -> home.findViewById(R.id.approved_credits) != null
                && ((TextView) home.findViewById(R.id.approved_credits)).getText().toString().equals("150") && ((ListView) home.findViewById(R.id.coupons_list)).getAdapter() != null);
        assertEquals("50", ((TextView) home.findViewById(R.id.unapproved_credits)).getText().toString());
        assertEquals(2, ((ListView) home.findViewById(R.id.coupons_list)).getAdapter().getCount());

        home.findViewById(R.id.rechargeMobile).performClick();
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("recharge_mobile") != null);
        View recharge = home.getSupportFragmentManager().findFragmentByTag("recharge_mobile").getView();
        ((TextView) recharge.findViewById(R.id.rc_mobile_number)).setText("98765");
        ((TextView) recharge.findViewById(R.id.rc_amount)).setText("50");
        // With only five digits the form refuses the number and shows a toast instead of sending
        // the recharge.
        recharge.findViewById(R.id.proceedRecharge).performClick();
        Await.until(() -> "Enter a valid 10-digit mobile number".equals(ShadowToast.getTextOfLatestToast()));

        ((TextView) recharge.findViewById(R.id.rc_mobile_number)).setText("9876543210");
        recharge.findViewById(R.id.proceedRecharge).performClick();
        // A Rs. 50 recharge takes approved credits from 150 to 100, and that new balance must also
        // be written to the app config.
        Await.until(() -> "Recharge of Rs. 50 for 9876543210 is on its way".equals(ShadowToast.getTextOfLatestToast()));
        // credit_data is read as a map whose approved_credits value must equal the boxed Integer
        // 100.
        assertEquals(100, ((java.util.Map) AppConfig.getInstance().getObject("credit_data")).get("approved_credits"));
    }
}

package com.evlanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.evlanix.android.fragment.CheckDeliveryFragment;
import com.evlanix.android.fragment.FeedView;
import com.evlanix.android.fragment.NewProductDetailsFragment;
import com.evlanix.android.model.Product;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest {

    @After
    public void stopServer() {
        StoreServer.stop();
    }

    static NewProductDetailsFragment openFirstTile(HomeActivity home) {
        FeedView feed = FeedTest.open(home, "kurtas-kurtis.json");
        int position = 0;
        while (!(feed.getListView().getItemAtPosition(position) instanceof Product)) position++;
        feed.getListView().performItemClick(null, position, 0);
        Await.until(() -> pdp(home) != null && pdp(home).getProduct().getImagesProduct() != null);
        return pdp(home);
    }

    static NewProductDetailsFragment pdp(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof NewProductDetailsFragment) return (NewProductDetailsFragment) f;
        return null;
    }

    @Test
    public void tileOpensTheProductAndAWrongPincodeShowsTheServersAnswer() throws Exception {
        HomeActivity home = SignedIn.home();
        NewProductDetailsFragment pdp = openFirstTile(home);
        assertEquals("Red Cotton Kurta", pdp.getProduct().getTitle());
        assertEquals(3, pdp.getProduct().getImagesProduct().length);

        pdp.getView().findViewById(R.id.check_delivery_container).performClick();
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("check_delivery_dialog") instanceof CheckDeliveryFragment);
        Fragment check = home.getSupportFragmentManager().findFragmentByTag("check_delivery_dialog");
        EditText pincode = check.getView().findViewById(R.id.check_delivery_pincode).findViewById(R.id.et);
        pincode.requestFocus();
        pincode.setText("999999");
        check.getView().findViewById(R.id.check_delivery_submit).performClick();
        Await.until(() -> "Delivery NOT Available ".equals(((TextView) check.getView().findViewById(R.id.check_delivery_message)).getText().toString()));
    }

    @Test
    public void shareCarriesTheProductLink() throws Exception {
        HomeActivity home = SignedIn.home();
        NewProductDetailsFragment pdp = openFirstTile(home);
        pdp.getView().findViewById(R.id.whatsapp_share_button_new).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Await.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertTrue(share.getAction().startsWith(Intent.ACTION_SEND));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://www.shop.example/recommendations/red-cotton-kurta\n"));
    }
}

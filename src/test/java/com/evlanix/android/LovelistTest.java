/*
 * Follows a liked product through the wish list. The product page's heart records a like on
 * StoreServer and the profile's love list grid shows it. A long press and the remove dialog then
 * delete it, both on the server and in the grid.
 */
package com.evlanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.evlanix.android.fragment.LovelistRemoveDialog;
import com.evlanix.android.fragment.NewProductDetailsFragment;
import com.evlanix.android.fragment.ProfileFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class LovelistTest {

    @After
    public void stopServer() {
        StoreServer.stop();
    }

    @Test
    public void heartedProductIsListedAndRemoved() throws Exception {
        HomeActivity home = SignedIn.home();
        NewProductDetailsFragment pdp = ProductDetailsTest.openFirstTile(home);
        pdp.getView().findViewById(R.id.like_details_container).performClick();
        // containsKey is checked first because get returns null until the user's first like. 5001
        // is the expected id of the opened product.
        Await.until(() -> StoreServer.likes.containsKey("asha@example.com") && StoreServer.likes.get("asha@example.com").contains(5001));

        // Menu position 3 is expected to open the profile, tagged my_profile.
        home.optionsMenuClick(3);
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("my_profile") instanceof ProfileFragment);
        GridView list = (GridView) home.getSupportFragmentManager().findFragmentByTag("my_profile").getView().findViewById(R.id.love_list_grid);
        Await.until(() -> list.findViewById(R.id.love_list_item_image) != null);
        // Each grid image carries its product slug as a keyed tag.
        assertEquals("red-cotton-kurta", list.findViewById(R.id.love_list_item_image).getTag(R.id.love_list_item_image));

        list.findViewById(R.id.love_list_item_image).performLongClick();
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("lovelist_delete") instanceof LovelistRemoveDialog);
        home.getSupportFragmentManager().findFragmentByTag("lovelist_delete").getView().findViewById(R.id.lovelist_remove_button).performClick();
        Await.until(() -> StoreServer.likes.get("asha@example.com").isEmpty());
        // Either the image view is gone or the adapter is empty; both show that the removal
        // reached the grid.
        assertTrue(list.findViewById(R.id.love_list_item_image) == null || list.getAdapter().getCount() == 0);
    }
}

/*
 * Checks the home screen on a signed-in HomeActivity against the local StoreServer: the first
 * tab's side feed, its category tiles, the drawer menu and app links. The helpers row and
 * sideFeeds read the view and fragment trees directly, so the assertions follow what is on screen
 * and which fragments the manager holds.
 */
package com.evlanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlanix.android.fragment.FeedView;
import com.evlanix.android.fragment.HomePageWithSidePanelFragment;
import com.evlanix.android.model.HomePageBanner;
import com.evlanix.android.model.Product;
import com.evlanix.android.util.UrlUtil;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @After
    public void stopServer() {
        StoreServer.stop();
    }

    /**
     * Returns the first direct child whose title text equals label. It checks the R.id.title view
     * and, when a row has none, the feed_title_of_menu view. It returns null when no row matches
     * or the list is empty, so rows must already be laid out.
     */
    static View row(ViewGroup list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.title);
            if (title == null) title = (TextView) list.getChildAt(i).findViewById(R.id.feed_title_of_menu);
            if (title != null && label.equals(title.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void firstTabListsBannersAndProductsAndSideTilesAndMenuOpenTheServersCategories() throws Exception {
        HomeActivity home = SignedIn.home();
        // The side feed counts as ready only once item 2 is a product; items 0 and 1 are the
        // banners checked next.
        Await.until(() -> home.getSupportFragmentManager().findFragmentById(R.id.right_side_feed) instanceof FeedView
                && ((FeedView) home.getSupportFragmentManager().findFragmentById(R.id.right_side_feed)).getItem(2) instanceof Product);
        FeedView trending = (FeedView) home.getSupportFragmentManager().findFragmentById(R.id.right_side_feed);
        assertTrue(trending.getItem(0) instanceof HomePageBanner && trending.getItem(1) instanceof HomePageBanner);
        home.feedViewFragment.getView().findViewWithTag("Sarees").performClick();
        // Gives the tile's click 300 ms of main-looper time before the category feed is looked
        // for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("/latest/sarees.json") instanceof FeedView
                && ((FeedView) home.getSupportFragmentManager().findFragmentByTag("/latest/sarees.json")).getItem(1) instanceof Product);

        // The drawer list may still be null at first, so it is awaited together with a known row.
        Await.until(() -> home.mDrawerList != null && row(home.mDrawerList, "Men") != null);
        assertTrue(row((ViewGroup) home.findViewById(R.id.menu_list_items), "My Wish List") != null);

        // Tapping the parent row expands it, so the Sarees child row appears only afterwards.
        row(home.mDrawerList, "Women").performClick();
        Await.until(() -> row(home.mDrawerList, "Sarees") != null);
        row(home.mDrawerList, "Sarees").performClick();

        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("sarees.json") instanceof FeedView);
        // The category must be fetched starting at page 1.
        Await.until(() -> StoreServer.requests.contains("GET sarees.json?page=1"));
    }

    /**
     * Counts every FeedView the manager holds. The test uses it where the side feed should be the
     * only feed.
     */
    static int sideFeeds(HomeActivity home) {
        int n = 0;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof FeedView) n++;
        return n;
    }

    @Test
    public void aRebuiltFirstTabKeepsOneSideFeedWhoseProductsOpen() throws Exception {
        HomeActivity home = SignedIn.home();
        Fragment panel = home.feedViewFragment;
        Await.until(() -> sideFeeds(home) == 1);
        // Detaching and reattaching the panel rebuilds its views. The count check after it shows
        // that the rebuild does not add a second side feed.
        home.getSupportFragmentManager().beginTransaction().detach(panel).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(panel).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, sideFeeds(home));
        FeedView side = (FeedView) home.getSupportFragmentManager().findFragmentById(R.id.right_side_feed);
        Await.until(() -> side.getItem(2) instanceof Product);
        // The rebuilt side feed must still open a product page when tapped.
        ProductDetailsTest.tapFirstProduct(side);
        Await.until(() -> ProductDetailsTest.pdp(home) != null);
    }

    @Test
    public void anAppLinkStartingWithItsTargetUrlOpensTheHomeFeed() throws Exception {
        HomeActivity home = SignedIn.home();
        // An app link that carries target_url inside it should leave the home panel in place.
        UrlUtil.openUrl("evlanix://target_url=http://www.shop.example/latest/sarees", home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(home.feedViewFragment instanceof HomePageWithSidePanelFragment);
    }
}

/*
 * Drives category feeds end to end under Robolectric against the local StoreServer. Each test gets
 * a signed-in HomeActivity and opens a feed by its URL with open. It then taps tiles, sort and
 * filter controls, or feeds a hand-built page through renderNextPage. It checks either the
 * rendered items or the requests and likes that the server recorded. Feed fragments are found in
 * the fragment manager by the URL they were opened with, so the string passed to open is also the
 * lookup tag; ProductDetailsTest reuses open.
 */
package com.evlanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlanix.android.fragment.FeedView;
import com.evlanix.android.fragment.FiltersFragment;
import com.evlanix.android.fragment.SortFragment;
import com.evlanix.android.model.Product;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Runs after every test, including failing ones, so no test leaves the server running into the
     * next one.
     */
    @After
    public void stopServer() {
        StoreServer.stop();
    }

    /**
     * Returns the feed only once the fragment tagged with the URL exists and has loaded its first
     * item, so callers can read getItem(0) at once. The fragment is looked up again on each poll
     * because it may not exist yet when openFeedView returns.
     */
    static FeedView open(HomeActivity home, String url) {
        home.openFeedView(url);
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag(url) instanceof FeedView
                && ((FeedView) home.getSupportFragmentManager().findFragmentByTag(url)).getItem(0) != null);
        return (FeedView) home.getSupportFragmentManager().findFragmentByTag(url);
    }

    @Test
    public void feedPagesOnAndATilesHeartLikesTheProduct() throws Exception {
        HomeActivity home = SignedIn.home();
        FeedView feed = open(home, "latest.json");
        // Item 8 exists only after a later page loads. Differing titles at positions 0 and 8
        // therefore show that paging appended new products rather than repeating the first page.
        Await.until(() -> feed.getItem(8) != null);
        assertNotEquals(((Product) feed.getItem(0)).getTitle(), ((Product) feed.getItem(8)).getTitle());

        // findViewById returns the first matching heart in the list, which belongs to the first
        // tile. That is why the expected like is item 0's activity object id.
        View tile = feed.getListView().findViewById(R.id.like_details_container);
        tile.performClick();
        int liked = ((Product) feed.getItem(0)).getActivityObjectId();
        // The server's like set for the signed-in user must become exactly that one id; no like,
        // or an extra one, keeps the wait from succeeding.
        Await.until(() -> Collections.singleton(liked).equals(StoreServer.likes.get("asha@example.com")));
    }

    @Test
    public void sortReloadsTheFeedInTheChosenOrder() throws Exception {
        HomeActivity home = SignedIn.home();
        FeedView feed = open(home, "kurtas-kurtis.json");
        feed.getView().findViewById(R.id.sort_app).performClick();
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("Sort_dialog") instanceof SortFragment);

        ((ViewGroup) home.getSupportFragmentManager().findFragmentByTag("Sort_dialog").getView()).findViewWithTag("sort_3").performClick();
        // Both conditions matter. A non-null item 3 shows the reloaded list is long enough, and
        // the first title shows the new order has arrived rather than the old list.
        Await.until(() -> feed.getItem(3) != null && "Yellow Straight Kurti".equals(((Product) feed.getItem(0)).getTitle()));
        assertEquals("Green Anarkali Kurta", ((Product) feed.getItem(3)).getTitle());
    }

    @Test
    public void aChosenBrandFilterReloadsTheFeedWithOnlyThatBrand() throws Exception {
        HomeActivity home = SignedIn.home();
        FeedView feed = open(home, "kurtas-kurtis.json");
        feed.getView().findViewById(R.id.filter_with_sort).performClick();
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("filter") instanceof FiltersFragment);

        View filters = home.getSupportFragmentManager().findFragmentByTag("filter").getView();
        filters.findViewWithTag("Brand_tanvi").performClick();
        filters.findViewById(R.id.apply_filter).performClick();
        // The URL is checked right after apply, with no wait, so the chosen brand must already be
        // appended as filter_brand[]=tanvi followed by a trailing ampersand.
        assertEquals("kurtas-kurtis.json?filter_brand[]=tanvi&", feed.feedUrl);
        // A null at position 2 means the reloaded feed holds exactly two products, both of the
        // chosen brand.
        Await.until(() -> feed.getItem(1) != null && feed.getItem(2) == null
                && "Tanvi".equals(((Product) feed.getItem(0)).getBrand()) && "Tanvi".equals(((Product) feed.getItem(1)).getBrand()));
    }

    @Test
    public void aFeedShowsItsInAppNotificationOnceAndTracksItsTap() throws Exception {
        HomeActivity home = SignedIn.home();
        open(home, "sarees.json");
        // The popup appears after a delay on the main looper, so the looper clock is advanced two
        // seconds instead of waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View popup = home.getSupportFragmentManager().findFragmentByTag("in_app_notification").getView();
        assertEquals("Winter sale", ((TextView) popup.findViewById(R.id.notification_title)).getText().toString());

        popup.findViewById(R.id.in_app_notification_container).performClick();
        // The tap must report the click for notification 401 as is_clicked=1.
        Await.until(() -> StoreServer.requests.contains("POST admin/in_app_notifications/update_data?notification_id=401&attribute=is_clicked&value=1"));
        // The landing feed is tagged by its path /latest/sarees.json, not by the URL the test
        // opened.
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("/latest/sarees.json") instanceof FeedView
                && ((FeedView) home.getSupportFragmentManager().findFragmentByTag("/latest/sarees.json")).getItem(1) != null);
        // Advancing the clock again checks that the popup is not shown a second time once the
        // landing feed opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(home.getSupportFragmentManager().findFragmentByTag("in_app_notification"));
    }

    @Test
    public void aFullFeedWithoutFiltersOpensWhenFeedFiltersAreOn() throws Exception {
        HomeActivity home = SignedIn.home();
        // The flag is set before the fragment is created so that the feed sees it when it loads.
        com.evlanix.android.util.AppConfig.getInstance().set("enable_filters_in_feed", "true");
        // Unlike FeedView tags, this fragment takes a full URL built from HOST. commitNow on the
        // next line makes its view exist immediately.
        com.evlanix.android.feed.RecyclerFeedFragment feed = new com.evlanix.android.feed.RecyclerFeedFragment(
                especial.core.util.URLs.HOST + "recommendations/red-cotton-kurta/similar.json", "test");
        home.getSupportFragmentManager().beginTransaction().add(R.id.frame_container, feed, "newfeed").commitNow();
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) feed.getView();
        // The wait ends only once the adapter holds six or more entries.
        Await.until(() -> list.getAdapter().getItemCount() >= 6);
    }

    @Test
    public void aFeedWithAStoreCarouselShowsItsStores() throws Exception {
        HomeActivity home = SignedIn.home();
        com.evlanix.android.feed.RecyclerFeedFragment feed = new com.evlanix.android.feed.RecyclerFeedFragment(especial.core.util.URLs.HOST + "men-t-shirts.json", "test");
        home.getSupportFragmentManager().beginTransaction().add(R.id.frame_container, feed, "newfeed").commitNow();
        View list = feed.getView();
        // The carousel view is created once the feed data arrives. The extra second of looper time
        // lets its pager adapter fill before the store count of two is read.
        Await.until(() -> list.findViewById(R.id.looks_layout) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, ((android.support.v4.view.ViewPager) list.findViewById(R.id.looks_layout)).getAdapter().getCount());
    }

    @Test
    public void filterOptionsWithoutALabelShowTheirId() throws Exception {
        HomeActivity home = SignedIn.home();
        FeedView feed = open(home, "men-shirts.json");
        // A hand-made page with one brand filter holding two options: one whose label is JSON null
        // and one with no label key. Both are expected to show their id as text.
        JSONObject page = new JSONObject().put("filters_new", new JSONArray().put(new JSONObject().put("brand", new JSONArray()
                .put(new JSONObject().put("label", JSONObject.NULL).put("id", "rivet")).put(new JSONObject().put("id", "zara")))));
        // The page goes straight to renderNextPage with an empty product list, so only the filter
        // parsing is exercised, with no server round trip.
        feed.renderNextPage(new ArrayList<>(), page, false, true, false);
        feed.getView().findViewById(R.id.filter_with_sort).performClick();
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("filter") instanceof FiltersFragment);
        View filters = home.getSupportFragmentManager().findFragmentByTag("filter").getView();
        // Option views are tagged Brand_ followed by the option id.
        assertEquals("rivet", ((TextView) filters.findViewWithTag("Brand_rivet")).getText().toString());
        assertEquals("zara", ((TextView) filters.findViewWithTag("Brand_zara")).getText().toString());
    }

    @Test
    public void aTabWhoseOptionsCarryAnAveragePriceShowsThePriceSlider() throws Exception {
        HomeActivity home = SignedIn.home();
        FeedView feed = open(home, "men-shirts.json");
        // Both price options carry avg_price, which is what makes the filter screen show the price
        // range slider.
        JSONObject page = new JSONObject().put("filters_new", new JSONArray().put(new JSONObject().put("price", new JSONArray()
                .put(new JSONObject().put("id", "low").put("label", "Below 500").put("avg_price", 1000))
                .put(new JSONObject().put("id", "high").put("label", "Above 500").put("avg_price", 1000)))));
        feed.renderNextPage(new ArrayList<>(), page, false, true, false);
        feed.getView().findViewById(R.id.filter_with_sort).performClick();
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("filter") instanceof FiltersFragment);
        View slider = home.getSupportFragmentManager().findFragmentByTag("filter").getView().findViewById(R.id.price_range_bar);
        // isShown also requires every ancestor to be visible, so the slider must be on screen, not
        // merely inflated.
        assertTrue(slider != null && slider.isShown());
    }

    @Test
    public void aCategoryPageTheSystemRecreatesShowsItsOwnFeedAgain() throws Exception {
        // Called only to set up the signed-in state. The activity under test is built separately
        // through a controller so that it can be recreated.
        SignedIn.home();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals("Yellow Straight Kurti", ((Product) open(home.get(), "latest.json").getItem(0)).getTitle());
        // recreate destroys and rebuilds the activity as the system would. The feed must come back
        // under the same tag and load its first product again.
        home.recreate();
        FeedView again = (FeedView) home.get().getSupportFragmentManager().findFragmentByTag("latest.json");
        Await.until(() -> again.getItem(0) != null);
        assertEquals("Yellow Straight Kurti", ((Product) again.getItem(0)).getTitle());
    }

    @Test
    public void aPageWhoseFiltersEachHaveOneOptionStillRenders() throws Exception {
        HomeActivity home = SignedIn.home();
        FeedView feed = open(home, "men-shirts.json");
        // A filter tab with a single option offers no choice, so it is expected to be dropped,
        // leaving getFilters empty.
        JSONObject page = new JSONObject().put("filters_new", new JSONArray()
                .put(new JSONObject().put("brand", new JSONArray().put(new JSONObject().put("id", "rivet").put("label", "Rivet")))));
        feed.renderNextPage(new ArrayList<>(), page, false, true, false);
        assertTrue(feed.getFilters().isEmpty());
    }
}

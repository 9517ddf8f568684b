/*
 * Tests both product details pages, NewProductDetailsFragment and the older ProductDetailsFragment
 * chosen by the disable_new_pdp config flag, usually reached by tapping the first product of the
 * kurtas feed. The static helpers are shared with other tests. openFirstTile waits until the page
 * has images, tapFirstProduct skips non-product rows, and pdp and oldPdp find a page among the
 * manager's fragments. Each test drives one feature and checks views, started intents, toasts or
 * StoreServer requests. The features are delivery check, sharing, zoom, sizes, size guide, similar
 * products and complete-the-look.
 */
package com.evlanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evlanix.android.adapter.ImageSlidePagerAdapter;
import com.evlanix.android.fragment.CheckDeliveryFragment;
import com.evlanix.android.fragment.CompleteTheLookFragment;
import com.evlanix.android.fragment.FeedView;
import com.evlanix.android.fragment.NewProductDetailsFragment;
import com.evlanix.android.fragment.ProductDetailsFragment;
import com.evlanix.android.model.Product;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.JsonParserUtil;
import com.evlanix.android.view.HorizontalListView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest {

    @After
    public void stopServer() {
        StoreServer.stop();
    }

    /**
     * Also waits for the images, since the page exists before its product is loaded. Callers can
     * then read the title and images at once.
     */
    static NewProductDetailsFragment openFirstTile(HomeActivity home) {
        tapFirstTile(home);
        Await.until(() -> pdp(home) != null && pdp(home).getProduct().getImagesProduct() != null);
        return pdp(home);
    }

    static void tapFirstTile(HomeActivity home) {
        tapFirstProduct(FeedTest.open(home, "kurtas-kurtis.json"));
    }

    /**
     * Steps from position 0 past banners and other non-product rows; the list must hold at least
     * one Product.
     */
    static void tapFirstProduct(FeedView feed) {
        int position = 0;
        while (!(feed.getListView().getItemAtPosition(position) instanceof Product)) position++;
        // performItemClick with a null view still goes through the list's item click listener.
        feed.getListView().performItemClick(null, position, 0);
    }

    /**
     * Returns the first new-style page in the manager's fragment list, or null if none is open.
     */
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
        // The editable field is the inner et view inside the check_delivery_pincode widget.
        EditText pincode = check.getView().findViewById(R.id.check_delivery_pincode).findViewById(R.id.et);
        pincode.requestFocus();
        pincode.setText("999999");
        check.getView().findViewById(R.id.check_delivery_submit).performClick();
        // The trailing space is part of the text the page shows.
        Await.until(() -> "Delivery NOT Available ".equals(((TextView) check.getView().findViewById(R.id.check_delivery_message)).getText().toString()));
    }

    @Test
    public void shareCarriesTheProductLink() throws Exception {
        HomeActivity home = SignedIn.home();
        NewProductDetailsFragment pdp = openFirstTile(home);
        pdp.getView().findViewById(R.id.whatsapp_share_button_new).performClick();
        // A second of looper time lets posted share work run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Await.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent share = shadowOf(home).getNextStartedActivity();
        // startsWith accepts both ACTION_SEND and ACTION_SEND_MULTIPLE.
        assertTrue(share.getAction().startsWith(Intent.ACTION_SEND));
        // The shared text begins with the product link followed by a newline.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://www.shop.example/recommendations/red-cotton-kurta\n"));
    }

    @Test
    public void tappingAnImageOpensTheZoomScreenOnTheProductsImages() throws Exception {
        HomeActivity home = SignedIn.home();
        NewProductDetailsFragment pdp = openFirstTile(home);
        ViewPager pager = pdp.getView().findViewById(R.id.product_details_image_pager);
        // The page for the second image comes from the adapter, and its view is awaited before it
        // is touched.
        Fragment page = ((ImageSlidePagerAdapter) pager.getAdapter()).getItem(1);
        Await.until(() -> page.getView() != null);
        View image = page.getView().findViewById(R.id.image_slide_page);
        // A down at time 0 and an up at 10 ms on the same point form a tap rather than a drag or a
        // long press.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The zoom intent carries the whole image array, and index 1 must match the tapped image.
        assertEquals(pdp.getProduct().getImagesProduct()[1], intent.getStringArrayExtra("images")[1]);
        ZoomActivity zoom = Robolectric.buildActivity(ZoomActivity.class, intent).setup().get();
        ViewPager zoomPager = zoom.findViewById(R.id.pager);
        assertEquals(3, zoomPager.getAdapter().getCount());
        // The zoom pager opens on the tapped image, index 1 of 3.
        assertEquals(1, zoomPager.getCurrentItem());
    }

    @Test
    public void buyNowWithoutASizeAsksForOneAndOpensTheCartWithIt() throws Exception {
        HomeActivity home = SignedIn.home();
        NewProductDetailsFragment pdp = openFirstTile(home);
        pdp.getView().findViewById(R.id.buy_new).performClick();
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("product_info_dialog") != null);
        View dialog = home.getSupportFragmentManager().findFragmentByTag("product_info_dialog").getView();
        // Three sizes are expected. Each size view is tagged with its variant id as an Integer, so
        // the int tag 20012 matches it.
        Await.until(() -> ((ViewGroup) dialog.findViewById(R.id.size_list)).getChildCount() == 3);
        dialog.findViewById(R.id.size_list).findViewWithTag(20012).performClick();
        dialog.findViewById(R.id.confirm_buy).performClick();
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("revamped_new_cart_view") != null);
        // The cart opens and the chosen variant is added.
        Await.until(() -> StoreServer.requests.stream().anyMatch(r -> r.contains("20012/add_to_cart.json")));
    }

    @Test
    public void aSizeThatFailsToAddLetsTheNextChosenSizeBeAdded() throws Exception {
        HomeActivity home = SignedIn.home();
        NewProductDetailsFragment pdp = openFirstTile(home);
        View sizes = pdp.getView().findViewById(R.id.size_list);
        // The test relies on the server refusing variant 20013 and accepting 20012.
        Await.until(() -> sizes.findViewWithTag(20013) != null);
        sizes.findViewWithTag(20013).performClick();
        pdp.getView().findViewById(R.id.add_to_cart_new).performClick();
        Await.until(() -> "Failed to Add to Cart.Please try again".equals(ShadowToast.getTextOfLatestToast()));
        // A failed add must not block adding the next chosen size.
        sizes.findViewWithTag(20012).performClick();
        pdp.getView().findViewById(R.id.add_to_cart_new).performClick();
        Await.until(() -> "Successfully Added to Cart".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(StoreServer.requests.stream().anyMatch(r -> r.contains("20012/add_to_cart.json")));
    }

    @Test
    public void sizeGuideShowsTheServersChartForTheProductsSizes() throws Exception {
        HomeActivity home = SignedIn.home();
        NewProductDetailsFragment pdp = openFirstTile(home);
        pdp.getView().findViewById(R.id.size_guide_label).performClick();
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("size_guide") != null);
        View guide = home.getSupportFragmentManager().findFragmentByTag("size_guide").getView();
        ViewGroup table = guide.findViewById(R.id.size_guide_table);
        // The table fills after the chart arrives. The first cell of row index 2 holds the size
        // label.
        Await.until(() -> table.getChildCount() == 4);
        assertEquals("M", ((TextView) ((ViewGroup) table.getChildAt(2)).getChildAt(0)).getText().toString());
    }

    @Test
    public void tappingASimilarProductOpensIt() throws Exception {
        HomeActivity home = SignedIn.home();
        NewProductDetailsFragment pdp = openFirstTile(home);
        HorizontalListView similar = pdp.getView().findViewById(R.id.recomendList);
        // Position 0 is Blue Printed Kurti, which opens under its slug as the fragment tag.
        Await.until(() -> similar.getAdapter().getCount() == 3);
        similar.performItemClick(null, 0, 0);
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("blue-printed-kurti") instanceof NewProductDetailsFragment
                && "Blue Printed Kurti".equals(((NewProductDetailsFragment) home.getSupportFragmentManager().findFragmentByTag("blue-printed-kurti")).getProduct().getTitle()));
    }

    @Test
    public void aSimilarProductTappedOnTheOlderPageOpensWhileThePageKeepsItsOwn() throws Exception {
        HomeActivity home = SignedIn.home();
        // The flag is set before the tile tap, so this tap opens the older page.
        AppConfig.getInstance().set("disable_new_pdp", "true");
        tapFirstTile(home);
        Await.until(() -> oldPdp(home) != null && oldPdp(home).getView() != null);
        ProductDetailsFragment first = oldPdp(home);
        HorizontalListView similar = first.getView().findViewById(R.id.recomendList);
        Await.until(() -> similar.getAdapter() != null && similar.getAdapter().getCount() == 3);
        similar.performItemClick(null, 0, 0);
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("blue-printed-kurti") instanceof ProductDetailsFragment);
        // The first page must keep its own slug after the similar product opens on top of it.
        assertEquals("red-cotton-kurta", first.getSlugOrId());
    }

    @Test
    public void aStylistOpensAProductByItsSlugOnEitherPage() throws Exception {
        HomeActivity home = SignedIn.home();
        // The same slug route is checked on both pages by switching disable_new_pdp on between the
        // two calls.
        AppConfig.getInstance().set("is_stylist", "true");
        home.showProductDetailsPage("blue-printed-kurti", false);
        Await.until(() -> pdp(home) != null && pdp(home).getProduct() != null && "Blue Printed Kurti".equals(pdp(home).getProduct().getTitle()));
        AppConfig.getInstance().set("disable_new_pdp", "true");
        home.showProductDetailsPage("red-cotton-kurta", false);
        Await.until(() -> oldPdp(home) != null && oldPdp(home).getProduct() != null && "Red Cotton Kurta".equals(oldPdp(home).getProduct().getTitle()));
    }

    @Test
    public void completeTheLookOnTheOlderPageShowsTheLooksPiecesAndPutsThemInTheCart() throws Exception {
        HomeActivity home = SignedIn.home();
        AppConfig.getInstance().set("disable_new_pdp", "true");
        tapFirstTile(home);
        // The complete-the-look button stays hidden until the look data arrives, so its visibility
        // signals that the page is ready.
        Await.until(() -> oldPdp(home) != null && oldPdp(home).getView().findViewById(R.id.ButtonCompleteLook).getVisibility() == View.VISIBLE);
        oldPdp(home).getView().findViewById(R.id.ButtonCompleteLook).performClick();
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("complete_the_look_dialog") instanceof CompleteTheLookFragment);
        View look = home.getSupportFragmentManager().findFragmentByTag("complete_the_look_dialog").getView();
        // The second look item is tagged with its product slug.
        assertEquals("pink-georgette-saree", look.findViewById(R.id.look_item2).getTag());
        assertEquals("1199", ((TextView) look.findViewById(R.id.TextView2)).getText().toString());
        // The look total carries an Rs prefix, while the single piece price above is a bare
        // number.
        assertEquals("Rs 1998", ((TextView) look.findViewById(R.id.look_price)).getText().toString());
        // Adding the look must request add_to_cart for both variants, 20012 and 20061, and open
        // the cart.
        look.findViewById(R.id.BUTTON_ADD_LOOK_TO_CART).performClick();
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("cart_view") != null
                && StoreServer.requests.stream().anyMatch(r -> r.contains("20012/add_to_cart.json"))
                && StoreServer.requests.stream().anyMatch(r -> r.contains("20061/add_to_cart.json")));
    }

    @Test
    public void aProductWithoutVariantOptionsIsReadWhole() throws Exception {
        // Started directly because this test only reads the product JSON over HTTP, with no
        // activity.
        StoreServer.start();
        JSONObject json;
        try (InputStream in = new URL(StoreServer.url() + "recommendations/red-cotton-kurta.json").openStream()) {
            // The \A delimiter makes next() return the whole stream as one token.
            json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        // Dropping extra_variant_options checks that the parser copes with the key being absent.
        json.remove("extra_variant_options");
        Product product = new Product("", "");
        // The parser fills the empty product in place; true means it succeeded.
        assertTrue(JsonParserUtil.parseProductFull(product, json.toString()));
        assertEquals("Red Cotton Kurta", product.getTitle());
        assertEquals(3, product.getImagesProduct().length);
    }

    /**
     * Like pdp, but for the older page class.
     */
    static ProductDetailsFragment oldPdp(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof ProductDetailsFragment) return (ProductDetailsFragment) f;
        return null;
    }
}

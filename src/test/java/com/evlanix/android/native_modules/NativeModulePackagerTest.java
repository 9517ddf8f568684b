/*
 * Each test looks up a module by its bridge name in the map built in setUp, makes an activity (or
 * none) current on the shared ReactApplicationContext, and calls the module's methods directly. It
 * then checks the visible effect: a callback's arguments, a stored preference, a toast, a started
 * or finished activity, a fragment, an emitted event or an order reaching StoreServer. Screens
 * that host a React root are also checked for the JS module name and the initial properties they
 * start with. StoreServer is stopped after every test.
 */
package com.evlanix.android.native_modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.evlanix.android.Await;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.MrPrimoActivity;
import com.evlanix.android.R;
import com.evlanix.android.SignedIn;
import com.evlanix.android.VviralActivity;
import com.evlanix.android.cart.ReactCartActivity;
import com.evlanix.android.feed.FiltersNewFeed;
import com.evlanix.android.feed.RecyclerFeedFragment;
import com.evlanix.android.feed.SortNewFeed;
import com.evlanix.android.react.DynamicReactNativeHost;
import com.evlanix.android.sst.SelfServiceToolActivity;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.SharedPref;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import especial.core.util.URLs;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import storeserver.StoreServer;

/** Calls each bridge module group as JavaScript does: modules from NativeModulePackager, the current activity set by the host. */
@RunWith(RobolectricTestRunner.class)
public class NativeModulePackagerTest {

    /**
     * Answer keeps only the arguments of the latest invoke, so each assertion reads the call just
     * before it, and reusing one Answer overwrites earlier results. args stays null until invoke
     * runs, which lets a test tell whether a callback fired at all.
     */
    static class Answer implements Callback {
        Object[] args;

        public void invoke(Object... args) {
            this.args = args;
        }
    }

    private Application app;
    private ReactApplicationContext react;
    /**
     * Keyed by each module's getName, in the order the packager returns them.
     */
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Preferences are bound to the application before any module reads or writes them.
        SharedPref.getInstance().init(app);
        react = new ReactApplicationContext(app);
        // put returns the previous value for a name, so assertNull fails setUp with the clashing
        // name as its message if two modules share one.
        for (NativeModule m : new NativeModulePackager().createNativeModules(react)) assertNull(m.getName(), modules.put(m.getName(), m));
    }

    @After
    public void tearDown() {
        StoreServer.stop();
    }

    @SuppressWarnings("unchecked")
    private <T> T module(String name, Activity current) {
        // The given activity becomes the current activity that modules see through the context;
        // tests pass null for modules that need no screen. The unchecked cast means a wrong
        // variable type fails with ClassCastException at the call site.
        react.onHostResume(current);
        return (T) modules.get(name);
    }

    private static ReactRootView rootView(Activity activity) {
        // Takes the React root as the first child of the content frame; if another view sits
        // there, the cast throws.
        return (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void configAndPreferenceModulesAnswerThroughTheirCallbacks() {
        // Sixteen modules are expected, the same count later checked on the host's instance
        // manager.
        assertEquals(16, modules.size());
        Answer answer = new Answer();
        UtilsModule utils = module("utils", null);
        utils.setSharedPref("pincode", "560038");
        utils.getSharedPref("pincode", answer);
        assertEquals("560038", answer.args[0]);
        utils.setIntSharedPref("primo_subscription", 2);
        utils.getIntSharedPref("primo_subscription", answer);
        // The int preference is answered as the number 2, not as a string.
        assertEquals(2, answer.args[0]);

        AppConfig.getInstance().set("enable_filter_sort", "true");
        ((AppConfigModule) module("AppConfig", null)).getBoolean("enable_filter_sort", false, answer);
        assertEquals(true, answer.args[0]);
        ((SaleModule) module("SalePage", null)).getUrl(answer);
        assertEquals("http://api.shop.example/colorsale.json?mobile_app_request=true", answer.args[0]);
        ((PaymentModule) module("Payment", null)).getData(answer);
        // Payment data is answered as four arguments, and the fourth carries the cash-on-delivery
        // label.
        assertEquals(4, answer.args.length);
        assertTrue(answer.args[3].toString().contains("Cash On Delivery"));
    }

    @Test
    public void toastAndSnackBarModulesShowTheirMessages() {
        ToastModule toast = module("ToastAndroid", null);
        // The duration comes from the module's own constants, as JavaScript would pass it.
        toast.show("Added to your wish list", (Integer) toast.getConstants().get("SHORT"));
        assertEquals("Added to your wish list", ShadowToast.getTextOfLatestToast());

        ReactCartActivity cart = Robolectric.buildActivity(ReactCartActivity.class).setup().get();
        Map<String, Object> args = new HashMap<>();
        args.put("title", "Moved to wish list");
        args.put("buttonTitle", "UNDO");
        Answer answer = new Answer();
        ((SnackBarModule) module("SnackBarModule", cart)).show(new ReadableMap(args), answer);
        // The snackbar is shown through the main looper, so it is idled before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Moved to wish list", ((TextView) cart.findViewById(R.id.snackbar_text)).getText().toString());
        cart.findViewById(R.id.snackbar_action).performClick();
        // Clicking the action must invoke the callback; non-null args proves it did.
        assertNotNull(answer.args);
    }

    @Test
    public void cookieModulesHandTheSessionToJavaScript() {
        // This session preference feeds both the cookie set by getDomain and the Wish module's
        // answer.
        SharedPref.getInstance().setPref("_voonik_session", "s3ss10n");
        Answer answer = new Answer();
        ((CookieModule) module("CookieManagerModule", null)).getDomain(answer);
        // getDomain answers true and then the host, and it also writes the session cookie for that
        // host into CookieManager.
        assertEquals(true, answer.args[0]);
        assertEquals(URLs.HOST, answer.args[1]);
        assertTrue(CookieManager.getInstance().getCookie(URLs.HOST).contains("_voonik_session=s3ss10n"));

        ((WishModule) module("Wish", null)).get(answer);
        // Wish answers a cookie string that starts with the session pair followed by a semicolon.
        assertTrue(answer.args[0].toString().startsWith("_voonik_session=s3ss10n;"));
    }

    @Test
    public void primoScreenStartsOnTheHostAndHandsTheFeedBack() {
        Bundle extras = new Bundle();
        extras.putString("source", "menu");
        // The "source" extra is handed to the JS root as an app property.
        MrPrimoActivity primo = Robolectric.buildActivity(MrPrimoActivity.class, new Intent(app, MrPrimoActivity.class).putExtras(extras)).setup().get();
        assertEquals("MrPrimo", rootView(primo).getJSModuleName());
        assertEquals("menu", rootView(primo).getAppProperties().getString("source"));
        assertEquals(16, DynamicReactNativeHost.getInstance(app).getReactInstanceManager().nativeModules.size());

        ((PrimoModule) module("primo", primo)).goToFeed("/sale/kurtas");
        // goToFeed finishes the screen with result code 100 and type "primotourl", so the feed
        // path travels back in the result intent.
        assertEquals(100, shadowOf(primo).getResultCode());
        assertEquals("primotourl", shadowOf(primo).getResultIntent().getStringExtra("type"));
        assertTrue(primo.isFinishing());

        // A second screen is built because the first is already finishing. goToCart starts the
        // cart activity and records optPrimo as "true" in the core SharedPref, which is a
        // different class from this app's SharedPref.
        MrPrimoActivity again = Robolectric.buildActivity(MrPrimoActivity.class).setup().get();
        ((PrimoModule) module("primo", again)).goToCart();
        assertEquals(ReactCartActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals("true", especial.core.util.SharedPref.getInstance().getPrefString("optPrimo"));
    }

    @Test
    public void cartModulesReturnTheChoiceToTheCaller() {
        ReactCartActivity cart = Robolectric.buildActivity(ReactCartActivity.class).setup().get();
        CartModule cartModule = module("cart", cart);
        // storePincode writes the same "pincode" key that the utils module reads.
        cartModule.storePincode("560038");
        assertEquals("560038", SharedPref.getInstance().getPrefString("pincode"));
        cartModule.openPdp("red-silk-saree", true);
        // openPdp finishes the cart with RESULT_OK and passes the slug back.
        assertEquals(Activity.RESULT_OK, shadowOf(cart).getResultCode());
        assertEquals("red-silk-saree", shadowOf(cart).getResultIntent().getStringExtra("slug"));
        assertTrue(cart.isFinishing());

        // A fresh cart activity is used because the first one is already finishing.
        ReactCartActivity other = Robolectric.buildActivity(ReactCartActivity.class).setup().get();
        ((UrlModule) module("Url", other)).open("/offers", true, new Answer());
        assertEquals("/offers", shadowOf(other).getResultIntent().getStringExtra("url"));
        assertTrue(other.isFinishing());
    }

    @Test
    public void vviralScreenStartsWithTheUserAndSendsUrlsBack() {
        // The email is read when the screen is created, so it is stored before the activity is
        // built.
        SharedPref.getInstance().setPref("email", "asha@example.com");
        VviralActivity vviral = Robolectric.buildActivity(VviralActivity.class).setup().get();
        assertEquals("VviralRoutes", rootView(vviral).getJSModuleName());
        assertEquals("asha@example.com", rootView(vviral).getAppProperties().getString("userEmail"));

        VviralModule module = module("vviral", vviral);
        module.share("Earn credits", "Join me: ", "http://shop.example/r/asha");
        Intent chooser = shadowOf(vviral).getNextStartedActivity();
        // The shared text is the prefix joined directly to the link, with no separator added,
        // wrapped in a chooser intent.
        assertEquals("Join me: http://shop.example/r/asha", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        module.openUrl("/vviral/offers");
        // openUrl ends the screen with type "vviraltourl".
        assertEquals("vviraltourl", shadowOf(vviral).getResultIntent().getStringExtra("type"));
        assertTrue(vviral.isFinishing());
    }

    @Test
    public void sstModuleSwitchesTheHelpTabs() {
        SelfServiceToolActivity sst = Robolectric.buildActivity(SelfServiceToolActivity.class).setup().get();
        ((SSTModule) module("SST", sst))._handleChangeTab(2);
        // The tab index goes straight to the pager's current item.
        assertEquals(2, sst.getViewPager().getCurrentItem());
    }

    @Test
    public void homeLandingModuleOpensProductsAndReactFeeds() throws Exception {
        HomeActivity home = SignedIn.home();
        HomeLandingModule landing = module("HomeLandingModule", home);
        landing.openPdp("red-silk-saree", "banner");
        // Fragment transactions complete asynchronously, so Await polls until the product
        // fragment, tagged by its slug, exists; its source is kept as the feed source for
        // analytics.
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("red-silk-saree") != null);
        assertEquals("banner", CommonAnalyticsUtil.getInstance().getFeedSource());

        landing.openReactFragment("/sale/sarees", "carousel");
        // The React feed fragment is tagged "react_landing" followed by its URL.
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("react_landing/sale/sarees") != null);
        ReactRootView feed = (ReactRootView) home.getSupportFragmentManager().findFragmentByTag("react_landing/sale/sarees").getView();
        assertEquals("DiscoveryListView", feed.getJSModuleName());
        assertEquals("/sale/sarees", feed.getAppProperties().getString("url"));
    }

    @Test
    public void sortScreenOpensOverTheHomeAndClosesWhenTheSystemRecreatesIt() throws Exception {
        SignedIn.home();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeLandingModule landing = module("HomeLandingModule", home.get());
        // The sort screen takes a JSON array whose entries hold sortItems maps from key to label.
        landing.openSortScreen("[{\"sortItems\":[{\"popular\":\"Popular\"},{\"price_asc\":\"Price: Low to High\"}]}]");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.get().getSupportFragmentManager().findFragmentByTag("SortNewFeed") instanceof SortNewFeed);
        home.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After the activity is recreated, the sort fragment is not present again.
        assertNull(home.get().getSupportFragmentManager().findFragmentByTag("SortNewFeed"));
    }

    @Test
    public void aFullFeedReloadsAndItsFilterScreenClosesWhenTheSystemRecreatesThem() throws Exception {
        SignedIn.home();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeLandingModule landing = module("HomeLandingModule", home.get());
        String url = URLs.HOST + "men-t-shirts.json";
        // The full feed fragment is tagged "newfeed" followed by the feed URL.
        landing.openFullFeed(url, "carousel");
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerFeedFragment) home.get().getSupportFragmentManager().findFragmentByTag("newfeed" + url)).onClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.get().getSupportFragmentManager().findFragmentByTag("filters_new_feed") instanceof FiltersNewFeed);
        home.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(home.get().getSupportFragmentManager().findFragmentByTag("filters_new_feed"));
        RecyclerView feed = (RecyclerView) home.get().getSupportFragmentManager().findFragmentByTag("newfeed" + url).getView();
        // After recreation the filter screen is gone, but the feed fragment is back and refills
        // with at least three items.
        Await.until(() -> feed.getAdapter().getItemCount() >= 3);
    }

    @Test
    public void homeLandingCallsFromThePrimoScreenAreIgnored() {
        MrPrimoActivity primo = Robolectric.buildActivity(MrPrimoActivity.class).setup().get();
        HomeLandingModule landing = module("HomeLandingModule", primo);
        landing.openCart();
        landing.openReactFragment("/sale/sarees", "carousel");
        // With the primo screen current, these home-landing calls start no activity.
        assertNull(shadowOf(primo).getNextStartedActivity());
    }

    @Test
    public void trackEventModuleSendsOneEventPerCartItemAndTheChosenVariant() throws Exception {
        Amplitude.getInstance().loggedEvents.clear();
        TrackEvent track = module("TrackEvent", null);
        // With cart_data, one Amplitude event is logged per cart item, two here. Each event
        // carries the grand total as "total", that item's fields and the extra "page" property.
        track.reactVtapEvent("CartViewed", "{\"grand_total_amount\":3798,\"cart_items\":[{\"product_id\":1005,\"title\":\"Red Silk Saree\"},{\"product_id\":1006}]}", "cart_data", "{\"page\":\"cart\"}");
        assertEquals(2, Amplitude.getInstance().loggedEvents.size());
        JSONObject first = Amplitude.getInstance().loggedEvents.get(0).second;
        assertEquals("CartViewed", Amplitude.getInstance().loggedEvents.get(0).first);
        assertEquals(3798, first.getInt("total"));
        assertEquals("Red Silk Saree", first.getString("title"));
        assertEquals("cart", first.getString("page"));

        // With product_data, the top-level variant 20012 wins over the item's 20011. Its size
        // comes from the variant_options entry with id 20012, "M". This event lands at index 2
        // because the first call logged two.
        track.reactVtapEvent("AddToCart", "{}", "product_data", "{\"variant\":20012,\"item\":{\"product_id\":1001,\"variant\":20011,\"variant_options\":[{\"id\":20012,\"name\":\"M\"}]}}");
        JSONObject added = Amplitude.getInstance().loggedEvents.get(2).second;
        assertEquals(20012, added.getInt("variant"));
        assertEquals("M", added.getString("size"));
    }

    @Test
    public void codCheckoutFromTheReactCartPlacesTheOrder() throws Exception {
        SignedIn.home();
        HttpURLConnection add = (HttpURLConnection) new URL(URLs.SHOPPING_CART + "/20051/add_to_cart.json").openConnection();
        add.setRequestMethod("POST");
        add.setRequestProperty("Cookie", "_voonik_session=" + SharedPref.getInstance().getPrefString("_voonik_session"));
        // The item is added over HTTP with the session cookie, and the Scanner with delimiter \A
        // reads the whole body, the cart JSON that holds the order number.
        String cart = new Scanner(add.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        ReactCartActivity activity = Robolectric.buildActivity(ReactCartActivity.class).setup().get();
        // The order count is taken before checkout, so exactly one new order is expected.
        int orders = StoreServer.orders().size();

        ((PaymentModule) module("Payment", activity)).finishCheckout(new JSONObject().put("shopping_cart", cart).put("payment_mode", "COD")
                .put("order_number", new JSONObject(cart).getString("order_number"))
                .put("ship_address", new JSONObject().put("firstname", "Asha").put("lastname", "Rao").put("phone", "+919876543210")
                        .put("address1", "14 Lake View Road").put("zipcode", "560038").put("city", "Bengaluru")).toString());
        // Checkout completes asynchronously; waiting for the activity to finish marks its end.
        Await.until(activity::isFinishing);
        assertEquals(orders + 1, StoreServer.orders().size());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The first event emitted on the React context is "finishPayment".
        assertEquals("finishPayment", react.emittedEvents.get(0).first);

        ReactCartActivity retry = Robolectric.buildActivity(ReactCartActivity.class).setup().get();
        retry.openPrepaidRetry("http://api.shop-two.example/revise_payment", true);
        Await.until(() -> retry.getSupportFragmentManager().findFragmentByTag("payment_retry") != null);
        ReactRootView view = (ReactRootView) retry.getSupportFragmentManager().findFragmentByTag("payment_retry").getView();
        assertEquals("PaymentRetry", view.getJSModuleName());
        assertEquals("asha@example.com", view.getAppProperties().getString("email"));
        // openPrepaidRetry shows a PaymentRetry root whose properties include the user's email and
        // retry set to true.
        assertTrue(view.getAppProperties().getBoolean("retry"));
    }

    @Test
    public void cardPaymentPostsTheCardholderNameFormEncoded() throws Exception {
        android.support.v4.app.FragmentActivity activity = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        // The card checkout method is private, so it is reached through reflection.
        java.lang.reflect.Method proceed = PaymentModule.class.getDeclaredMethod("proceedDortarixCheckout", String.class);
        proceed.setAccessible(true);

        proceed.invoke(module("Payment", activity), new JSONObject().put("payment_mode", "CARD")
                .put("checkoutData", new JSONObject().put("order_number", "R100042").put("order_success", true).toString())
                .put("shopping_cart", new JSONObject().put("order_number", "R100042").put("shipped_addresses", new org.json.JSONArray().put(new JSONObject().put("phone", "9876543210"))).toString())
                .put("card_details", new JSONObject().put("cardnumber", "4111111111111111").put("month", "12").put("year", "2030").put("name_on_card", "Asha Rao & Co").put("cvv", "123")).toString());
        // Idling commits the browser fragment transaction before its arguments are read.
        shadowOf(Looper.getMainLooper()).idle();

        String postData = activity.getSupportFragmentManager().findFragmentByTag(in.dortarix.godel.ui.DortarixBrowserFragment.TAG).getArguments().getString("postData");
        // The name is form-encoded, so spaces become "+" and the ampersand becomes "%26" and
        // cannot split the form. The ampersands on both sides show the field sits between others.
        assertTrue(postData, postData.contains("&name_on_card=Asha+Rao+%26+Co&"));
    }
}

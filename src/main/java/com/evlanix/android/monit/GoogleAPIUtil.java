/*
 * Sends app analytics to Google Analytics and several third-party SDKs: purchase transactions,
 * screen views, custom events and exceptions. The shared instance from getInstance must get init
 * with the application before any other method, because every tracker lookup goes through that
 * stored application. Screen views and events pass through isTrackingRequired, which drops them
 * until remote config is loaded, skips those on a skip list and samples others. Custom dimensions
 * stored by setCustomDimensions are attached to each event sent afterwards.
 */
package com.evlanix.android.monit;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.evlanix.android.MainApp;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.NetworksUtil;
import com.evlanix.android.util.VoonikAnalyticsUtil;
import com.evnolia.mobile.AttributeBuilder;
import com.evnolia.mobile.EvnoliaHelper;

import especial.core.Core;
import especial.core.model.ShoppingCart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * For logging to Google/ 3rd party API's
 */
public class GoogleAPIUtil {

    private static GoogleAPIUtil instance = null;
    /**
     * Static and set only by init, so before init it is false and getNewAppIndexApiClient builds
     * no client.
     */
    public static boolean serviceAvailable;
    public static final String APP_INDEX_DEEP_LINK_SUFFIX = "android-app://com.evlanix.android/shop/shop.example/";
    public static final int CUSTOM_DIMENSION_AB_TEST_1 = 1;
    public static final int CUSTOM_DIMENSION_AB_TEST_2 = 2;
    public static final int CUSTOM_DIMENSION_NETWORK_TYPE = 3;

    // reference to registered Application
    private MainApp app;
    /**
     * Dimension index to value; empty until setCustomDimensions runs, and events sent before then
     * carry no custom dimensions.
     */
    private Map<Integer, String> customDimensions = new HashMap<Integer, String>();
    /**
     * Kept across calls to the JSON overload of sendEcommerceData; each call overwrites af_revenue
     * and af_currency before the map goes to AppsFlyer.
     */
    private Map<String, Object> appFlyer_gaOrderData = new HashMap();

    // private constructor singleton instance
    private GoogleAPIUtil() {
    }

    public void init(MainApp app) {
        this.app = app;

        Tracker t = this.app.getTracker(
                Core.TrackerName.APP_TRACKER);
        //Enable Advertising Features.
        t.enableAdvertisingIdCollection(true);

        t.enableExceptionReporting(false);

        // Checked once here; later changes in Play services state are not re-read.
        serviceAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(app) == ConnectionResult.SUCCESS;
    }

    // ensure one instance only
    public static GoogleAPIUtil getInstance() {
        if ( instance == null )
            instance = new GoogleAPIUtil();

        // get singleton object
        return instance;
    }

    /**
     * Returns null when Play services were unavailable at init, so callers such as TrackedFragment
     * must null-check before connecting.
     */
    public GoogleApiClient getNewAppIndexApiClient() {
        return serviceAvailable ?
                new GoogleApiClient.Builder(app)
                        .addApi(AppIndex.API)
                        .addApi(Plus.API)
                        .build() :
                null;
    }

    /**
     * Log an ecommerce transaction
     * @param orderData order response data
     */
    public void sendEcommerceData(JSONObject orderData) {
        Tracker appTracker = app.getTracker(Core.TrackerName.APP_TRACKER);
        Tracker ecommerceTracker = app.getTracker(Core.TrackerName.ECOMMERCE_TRACKER);
        // Comma-separated SDK names from remote config, consulted only by the evnolia check
        // further down.
        List blockedAnalyticsSdks =  Arrays.asList(AppConfig.getInstance().get("blocked_analytics_sdks", "").split(","));
        // Everything in this try stops at the first JSONException, for example a missing
        // order_number, cart_items or item title.
        try{
            // getString makes order_number required; the other order fields fall back to empty
            // strings or 0.
            Map<String, String> gaOrderData = new HitBuilders.TransactionBuilder()
                    .setTransactionId(orderData.getString("order_number"))
                    .setAffiliation(orderData.optString("sellers"))
                    .setRevenue(orderData.optDouble("grand_total_amount", 0))
                    .setTax(orderData.optDouble("total_tax", 0))
                    .setShipping(orderData.optDouble("shipping_charges", 0))
                    .setCurrencyCode(orderData.optString("grand_total_currency"))
                    .build();

            // AppsFlyer gets revenue through optInt, which drops any fraction, and a fixed INR
            // currency, while the Google hits use grand_total_currency; setCurrencyCode further
            // down also passes the order currency to AppsFlyer.
            appFlyer_gaOrderData.put("af_revenue", orderData.optInt("grand_total_amount"));
            appFlyer_gaOrderData.put("af_currency", "INR");

            // The same transaction hit goes to both the app tracker and the ecommerce tracker, and
            // each item hit below does the same.
            appTracker.send(gaOrderData);
            ecommerceTracker.send(gaOrderData);
            JSONArray itemsData = orderData.getJSONArray("cart_items");
            String pids = "";
            for (int i = 0; i < itemsData.length(); i++) {
                JSONObject itemData = itemsData.getJSONObject(i);
                Map<String, String> gaItemData = new HitBuilders.ItemBuilder()
                        .setTransactionId(orderData.getString("order_number"))
                        .setName(itemData.getString("title"))
                        .setSku(itemData.optString("sku"))
                        .setCategory(itemData.optString("category"))
                        .setPrice(itemData.optDouble("price", 0))
                        .setQuantity(itemData.optInt("quantity", 1))
                        .setCurrencyCode(orderData.optString("grand_total_currency"))
                        .build();
                // Per-item values go to CommonAnalyticsUtil as ints; missing keys become 0 through
                // optInt.
                HashMap<String, Integer> analyticsData = new HashMap<String, Integer>();
                analyticsData.put("product_id", itemData.optInt("product_id"));
                analyticsData.put("quantity", itemData.optInt("quantity"));
                analyticsData.put("price", itemData.optInt("price"));
                CommonAnalyticsUtil.getInstance().sendRevenueData(analyticsData);
                appTracker.send(gaItemData);
                ecommerceTracker.send(gaItemData);
                // Builds a list with a trailing comma that the next step removes; product ids 12
                // and 34 give "12,34," and then "12,34".
                pids = pids + itemData.optInt("product_id") + ",";
            }
            // Keeps substring from running when cart_items is empty and pids stays empty.
            if (pids.length() > 0) {
                pids = pids.substring(0, pids.length() - 1);
            }

            AttributeBuilder builder = new AttributeBuilder.Builder().addAttribute("order id", orderData.optString("order_number")). addAttribute("order price",orderData.optString("grand_total_amount")).addAttribute("pids",pids).build();

            // The item count is the number of cart lines, not the sum of quantities.
            Bundle parameters = new Bundle();
            parameters.putString(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, ""+itemsData.length());
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, pids);
            parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "INR");

            AppsFlyerLib.getInstance().setCurrencyCode(orderData.optString("grand_total_currency"));
            AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), AFInAppEventType.PURCHASE, appFlyer_gaOrderData);

            EvnoliaHelper.getInstance(app.getApplicationContext()).logEvent("Purchase completed",builder);

             if (!blockedAnalyticsSdks.contains("evnolia")) {

             }

            // The Facebook purchase is logged only when that SDK is already initialized, with the
            // integer grand total as value and the parameters bundle built above.
            if (FacebookSdk.isInitialized()) {
                AppEventsLogger logger = AppEventsLogger.newLogger(app.getApplicationContext());
                Bundle parametersfb = new Bundle();
                parametersfb.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "INR");
                parametersfb.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
                parametersfb.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, pids);
                logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, orderData.optInt("grand_total_amount"), parameters);
            }
        }
        catch(JSONException e) {
            e.printStackTrace();
        }

        // Sits outside the try, so Voonik receives the order even when a required field stopped
        // the logging above.
        VoonikAnalyticsUtil.getInstance().sendEcommerceData(orderData);
    }

    /**
     * Log an ecommerce transaction
     * @param orderData completed order cart
     */
    public void sendEcommerceData(ShoppingCart orderData) {
        // Typed cart version: it sends Google transaction and item hits in INR, per-item revenue
        // data, an AppsFlyer purchase with one JSON entry per item, and a Facebook purchase, but
        // does not call VoonikAnalyticsUtil or the Evnolia helper.
        Tracker appTracker = app.getTracker(Core.TrackerName.APP_TRACKER);
        Tracker ecommerceTracker = app.getTracker(Core.TrackerName.ECOMMERCE_TRACKER);
        try{
            Map<String, String> gaOrderData = new HitBuilders.TransactionBuilder()
                    .setTransactionId(orderData.getOrder_number())
                    .setRevenue(orderData.getGrand_total_amount())
                    .setCurrencyCode("INR")
                    .build();

            appTracker.send(gaOrderData);
            ecommerceTracker.send(gaOrderData);
            List<String> contentIds = new ArrayList<String>();
            // Each entry holds af_content_id, af_price and af_quantity for one cart item, and the
            // array goes to AppsFlyer under product.
            JSONArray vcArray = new JSONArray();
            Map<String,Object> trackTransaction = new HashMap<String,Object>();
            List<ShoppingCart.CartItem> cartItems = orderData.getCart_items();
            for (int i = 0; i < cartItems.size(); i++) {
                contentIds.add(cartItems.get(i).getProduct_id());
                Map<String, String> gaItemData = new HitBuilders.ItemBuilder()
                        .setTransactionId(orderData.getOrder_number())
                        .setName(cartItems.get(i).getTitle())
                        .setSku(cartItems.get(i).getSku())
                        .setCategory(cartItems.get(i).getCategory())
                        .setPrice(cartItems.get(i).getPrice())
                        .setQuantity(cartItems.get(i).getQuantity())
                        .setCurrencyCode("INR")
                        .build();
                appTracker.send(gaItemData);
                ecommerceTracker.send(gaItemData);

                JSONObject item = new JSONObject();
                item.put("af_content_id", cartItems.get(i).getProduct_id());
                item.put("af_price", cartItems.get(i).getPrice());
                item.put("af_quantity", cartItems.get(i).getQuantity());
                vcArray.put(item);

                HashMap<String, Integer> analyticsData = new HashMap<String, Integer>();
                // Product ids are strings on the cart item and are parsed to int here; a
                // non-numeric id throws NumberFormatException, which the JSONException handler
                // does not catch.
                analyticsData.put("product_id", Integer.parseInt(cartItems.get(i).getProduct_id()));
                analyticsData.put("price", cartItems.get(i).getPrice());
                analyticsData.put("quantity", cartItems.get(i).getQuantity());
                CommonAnalyticsUtil.getInstance().sendRevenueData(analyticsData);

            }

            trackTransaction.put("product", vcArray);
            trackTransaction.put("af_currency", orderData.getTotal_currency());
            trackTransaction.put("af_receipt_id", orderData.getOrder_number());

            AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), AFInAppEventType.PURCHASE, trackTransaction);

            // Any exception from Facebook logging is ignored; the content id is the bracketed list
            // form, so ids 12 and 34 become "[12, 34]".
            if (FacebookSdk.isInitialized()) {//sending data to facebook
                try {
                    AppEventsLogger logger = AppEventsLogger.newLogger(app.getApplicationContext());
                    Bundle parameters = new Bundle();
                    parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "INR");
                    parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
                    parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, Arrays.toString(contentIds.toArray(new String[contentIds.size()])));
                    logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, orderData.getGrand_total_amount(), parameters);
                } catch (Exception e) {
                }
            }

        }
        catch(JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the throwable as fatal; logCaughtException sends the same description as non-fatal.
     */
    public void logUncaughtException(Throwable t) {
        logException(t, true);
    }

    public void logCaughtException(Throwable t) {
        logException(t, false);
    }

    public void logException(Throwable t, boolean fatal) {
        Tracker t2 = app.getTracker(Core.TrackerName.APP_TRACKER);
        StackTraceElement firstTrace = t.getStackTrace()[0];
        t2.send(new HitBuilders.ExceptionBuilder()
                .setDescription(
                        t.getMessage() + " (@" + firstTrace.getClassName() + "#" + firstTrace.getMethodName() + ":" + firstTrace.getLineNumber() + ")"
                )
                .setFatal(fatal)
                .build());
    }

    public void trackFragmentView(Fragment f) {
        // determine screen name
        String name = f.getClass().getSimpleName();

        // TrackedFragment subclasses can override getScreenName, and that name replaces the class
        // name.
        if (f instanceof TrackedFragment) {
            name = ((TrackedFragment) f).getScreenName();
        }
        // An empty action makes the checked key name + "_", so skip and sampling entries are
        // matched against the screen name.
        if(isTrackingRequired(name, "")) {
            Tracker t = app.getTracker(Core.TrackerName.APP_TRACKER);
            t.setScreenName(name);
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    public void trackEvent(String category, String action, String label) {
        trackEvent(category, action, label, false);
    }

    /**
     * Log a custom event
     * @param category
     * @param action
     * @param label
     */
    public void trackEvent(String category, String action, String label, boolean nonInteraction) {
        if(isTrackingRequired(category, action)) {
            Tracker t = app.getTracker(Core.TrackerName.APP_TRACKER);
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setNonInteraction(nonInteraction);
            // Dimensions stored by setCustomDimensions go on every event hit; screen views in
            // trackFragmentView do not get them.
            for (int dimension : customDimensions.keySet()) {
                builder.setCustomDimension(dimension, customDimensions.get(dimension));
            }
            t.send(builder.build());

            // Voonik receives the event only when it passed the same skip and sampling checks.
            VoonikAnalyticsUtil.getInstance().trackEvent(category, action, label);
        }
    }


    /**
     * This will check if event passed from params needs to be send to google or not.
     * This is based on category and action, this is a combination of server params
     * called analytics_skip_list and analytics_sampling_list
     * @param category
     * @param action
     * @return true or false
     */
    private boolean isTrackingRequired(String category, String action) {
        boolean isRequired = false;
        // Events before the config is loaded are dropped, not queued.
        if (AppConfig.getInstance().isInitialized()) {//tracking is disabled until config is initialized
            isRequired = true;
            // List entries match as prefixes of "category_action"; category "Details Page Image"
            // with action "zoom" forms "Details Page Image_zoom", which starts with the default
            // skip entry and is dropped.
            String currentEvent = category + "_" + action;
            String[] skipanalyticsEvents = AppConfig.getInstance().get("analytics_skip_list", "Details Page Image").split(",");
            for (int itr = 0; itr < skipanalyticsEvents.length; itr++) {
                if (currentEvent.startsWith(skipanalyticsEvents[itr])) {
                    isRequired = false;
                    break;
                }
            }
            // The skip list wins over sampling, so an event on both lists is always dropped.
            if (isRequired) {//if not skipped then check if it is present in sampling list.
                String[] samplingEvents = AppConfig.getInstance().get("analytics_sampling_list", "Details Page Image,Image Download").split(",");
                for (int itr = 0; itr < samplingEvents.length; itr++) {
                    if (currentEvent.startsWith(samplingEvents[itr])) {
                        int sampling_rate = Integer.parseInt(AppConfig.getInstance().get("analytics_sampling_rate", "10"));
                        Random rand = new Random();
                        // randomNumber lies in 1..sampling_rate and only the value equal to the
                        // rate passes, so a rate of 10 keeps about one event in ten and a rate of
                        // 1 keeps all; a zero or negative rate makes nextInt throw, and each
                        // further matching entry rolls again.
                        int randomNumber = rand.nextInt(sampling_rate) + 1;
                        if (randomNumber != sampling_rate) {
                            return false;
                        }
                    }
                }
            }
        }
        return isRequired;
    }

    /**
     * Reads the values at call time; it must come after init, since the network lookup uses the
     * stored application, and calling it again replaces what later events carry.
     */
    public void setCustomDimensions() {
        customDimensions.put(CUSTOM_DIMENSION_AB_TEST_1, AppConfig.getInstance().get("test1"));
        customDimensions.put(CUSTOM_DIMENSION_AB_TEST_2, AppConfig.getInstance().get("test2"));
        customDimensions.put(CUSTOM_DIMENSION_NETWORK_TYPE, NetworksUtil.getNetworkType(app));
    }
}

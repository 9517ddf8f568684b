/*
 * Wraps Google Analytics for the app. init stores the Application and sets up its tracker, and
 * every later call fetches the tracker again through getGATracker instead of caching it. Events
 * pass through isTrackingRequired, which applies a skip list and prefix-based sampling from
 * config, and they carry whatever custom dimensions setCustomDimensions last stored.
 * sendEcommerceData turns an order JSON into one transaction hit plus one item hit per cart line.
 * logException reports a throwable together with its first stack frame.
 */
package especial.core.analytics;

import android.app.Application;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import especial.core.Core;
import especial.core.util.AppConfig;
import especial.core.util.Logger;
import especial.core.util.NetworksUtil;
import especial.core.util.SharedPref;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GAUtil {

    /**
     * Dimension slots 1 to 3, which setCustomDimensions fills and trackEvent attaches to every
     * event.
     */
    public static final int CUSTOM_DIMENSION_AB_TEST_1 = 1;
    public static final int CUSTOM_DIMENSION_AB_TEST_2 = 2;
    public static final int CUSTOM_DIMENSION_NETWORK_TYPE = 3;
    private Application app;
    private static GAUtil instance = null;
    /**
     * Maps dimension index to value. It stays empty until setCustomDimensions runs, and trackEvent
     * copies every entry onto each event.
     */
    private Map<Integer, String> customDimensions = new HashMap<>();
    /**
     * sendEcommerceData fills this with the order number and, when one is stored, the user email.
     * The map is kept across orders, so a later order with no stored email still carries the
     * earlier one.
     */
    private Map<String, Object> appFlyer_gaOrderData = new HashMap<>();

    private GAUtil() {

    }

    /**
     * Must run before the other instance methods, since they look up the tracker through the
     * stored app.
     */
    public void init(Application app) {
        this.app = app;
        Tracker t = getGATracker(app);
        t.enableAdvertisingIdCollection(true);
        t.enableExceptionReporting(false);
    }

    //App Tracker is used for app specific events.
    public Tracker getGATracker(Application application) {
        //using reflection
        Tracker t = null;
        // Only the two listed app IDs get a tracker. For any other app, or when the reflective
        // call fails, null is returned and handed to the caller as is.
        if (AppConfig.getInstance().getAppID() == AppConfig.APP_NAME.VOONIK || AppConfig.getInstance().getAppID() == AppConfig.APP_NAME.EVLANIX) {
            try {
                // The Application class must expose a public getTracker(TrackerName) method, which
                // is invoked with APP_TRACKER.
                Method m = application.getClass().getMethod("getTracker", Core.TrackerName.class);
                if (m != null) {
                    Object result = m.invoke(application, Core.TrackerName.APP_TRACKER);
                    if (result != null) {
                        t = (Tracker) result;
                    }
                }
            } catch (Exception e) {
                Logger.d("Can't get GA tracker" + e.getMessage());
            }
        }
        return t;
    }

    public static GAUtil getInstance() {
        if (instance == null) {
            instance = new GAUtil();
        }
        return instance;
    }

    public void sendEcommerceData(JSONObject data) {
        Tracker t = getGATracker(app);
        Tracker ecommTracker = getGATracker(app);
        try {
            // order_number is required: if it is missing, a JSONException skips the whole send.
            // The other totals default to 0 and the text fields to empty strings.
            Map<String, String> gaOrderData = new HitBuilders.TransactionBuilder()
                    .setTransactionId(data.getString("order_number"))
                    .setAffiliation(data.optString("sellers"))
                    .setRevenue(data.optDouble("grand_total_amount", 0))
                    .setTax(data.optDouble("total_tax", 0))
                    .setShipping(data.optDouble("shipping_charges", 0))
                    .setCurrencyCode(data.optString("grand_total_currency"))
                    .build();

            // Saving data for Appsflyer tracking
            appFlyer_gaOrderData.put("af_order_number", data.getString("order_number"));
            if (SharedPref.getInstance().getPref("USER_EMAIL") != null) {
                appFlyer_gaOrderData.put("af_email", SharedPref.getInstance().getPref("USER_EMAIL").toString());
            }

            // sending the transaction info to the server the both trackers.
            t.send(gaOrderData);
            // Both trackers come from the same lookup. The second send happens only if the two
            // calls returned different objects, so one tracker never gets the hit twice.
            if (ecommTracker != t) {
                ecommTracker.send(gaOrderData);
            }

            // All purchased product has the associated transactionId for the transaction info.
            List<String> gaPurchaseProducts = new ArrayList<>();

            // cart_items and each item's title are required. A JSONException part-way through ends
            // the loop, and the item hits already sent stay sent.
            JSONArray itemsData = data.getJSONArray("cart_items");
            for (int i = 0; i < itemsData.length(); i++) {
                JSONObject itemData = itemsData.getJSONObject(i);
                gaPurchaseProducts.add(String.valueOf(itemData.optInt("product_id")));
                // Each item hit repeats the order number so it is tied to the transaction.
                // Quantity defaults to 1 and price to 0.
                Map<String, String> gaItemData = new HitBuilders.ItemBuilder()
                        .setTransactionId(data.getString("order_number"))
                        .setName(itemData.getString("title"))
                        .setSku(itemData.optString("sku"))
                        .setCategory(itemData.optString("category"))
                        .setPrice(itemData.optDouble("price", 0))
                        .setQuantity(itemData.optInt("quantity", 1))
                        .setCurrencyCode(data.optString("grand_total_currency"))
                        .build();

                HashMap<String, Integer> gaItemDataMap = new HashMap<>();
                gaItemDataMap.put("product_id", itemData.optInt("product_id"));
                gaItemDataMap.put("quantity", itemData.optInt("quantity"));
                gaItemDataMap.put("price", itemData.optInt("price"));

                // Send the item info to the server the both trackers.
                t.send(gaItemData);
                if (ecommTracker != t) {
                    ecommTracker.send(gaItemData);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void logUncaughtException(Throwable t) {
        logException(t, true);
    }

    public void logCaughtException(Throwable t) {
        logException(t, false);
    }

    public void logException(Throwable t, boolean isFatal) {
        Tracker appTracker = getGATracker(app);
        StackTraceElement traceElement = t.getStackTrace()[0];
        appTracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(t.getMessage() + " (@" + traceElement.getClassName() + "#"
                                + traceElement.getMethodName() + ":"
                                + traceElement.getLineNumber() + ")")
                        .setFatal(isFatal).
                                build()
        );
    }

    public void trackEvent(String category, String action, String label) {
        trackEvent(category, action, label, false);
    }

    /**
     * nonInteraction is passed straight to the event hit; the three-argument form always passes
     * false.
     */
    public void trackEvent(String category, String action, String label, boolean nonInteraction) {
        if (isTrackingRequired(category, action) == true) {
            Tracker t = getGATracker(app);
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setNonInteraction(nonInteraction);

            for (int dimension : customDimensions.keySet()) {
                builder.setCustomDimension(dimension, customDimensions.get(dimension));
            }

            t.send(builder.build());
        }
    }

    /**
     * Events are keyed as category + "_" + action and matched by prefix, so a list entry "Details
     * Page Image" covers every action in that category. While AppConfig is not initialized, every
     * event is tracked.
     */
    private boolean isTrackingRequired(String category, String action) {
        boolean trackingRequired = true;
        if (AppConfig.getInstance().isInitialized() == true) {
            String currentEvent = category + "_" + action;
            //This is to Skip few events for tracking in GA.
            String[] events = AppConfig.getInstance().get("analytics_skip_list", "Details Page Image").split(",");
            for (int i = 0; i < events.length; i++) {
                if (currentEvent.startsWith(events[i])) {
                    trackingRequired = false;
                    break;
                }
            }

            if (trackingRequired == true) {
                //This is to do the sampling for few events for tracking in GA.
                String[] eventsSampled = AppConfig.getInstance().get("analytics_sampling_list", "Details Page Image,Image Download").split(",");
                for (int i = 0; i < eventsSampled.length; i++) {
                    if (currentEvent.startsWith(eventsSampled[i])) {
                        // The rate must be a positive integer, or parseInt or nextInt throws. With
                        // a rate of 10, nextInt gives 0–9, adding 1 gives 1–10, and only 10
                        // passes, so about one matching event in ten is sent.
                        int samplingRate = Integer.parseInt(AppConfig.getInstance().get("analytics_sampling_rate", "10"));
                        Random rand = new Random();
                        int randomNumber = rand.nextInt(samplingRate) + 1;
                        if (randomNumber != samplingRate) {
                            return false;
                        }
                    }
                }
            }
        }
        return trackingRequired;
    }

    /**
     * Stores the current A/B test values and network type. Call it again to refresh them after the
     * network or config changes.
     */
    public void setCustomDimensions() {
        customDimensions.put(CUSTOM_DIMENSION_AB_TEST_1, AppConfig.getInstance().get("test1"));
        customDimensions.put(CUSTOM_DIMENSION_AB_TEST_2, AppConfig.getInstance().get("test2"));
        customDimensions.put(CUSTOM_DIMENSION_NETWORK_TYPE, NetworksUtil.getNetworkType(app));
    }
}

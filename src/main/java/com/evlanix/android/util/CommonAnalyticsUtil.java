/*
 * Routes app events to several analytics SDKs through one shared instance, which holds the
 * block-list, the application and some per-session tracking state. getInstance() must come first,
 * then init(), which loads the block-list and starts Amplitude; most other methods reach the
 * application through app and fail before init. Every sending method checks the block-list
 * separately for each SDK, then builds that SDK's own payload, so one call can log the same action
 * under different event names and keys. Generic events flow from a Map to a JSONObject and then to
 * Amplitude. sendVtapEvent merges the stored referrer data into each event, and eventObjectData
 * builds product payloads stamped with the current feed source.
 */
package com.evlanix.android.util;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import com.amplitude.api.Amplitude;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evnolia.mobile.EvnoliaHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared analytics entry point that sends each app event to Amplitude, Facebook, AppsFlyer and
 * Evnolia, skipping any SDK named in the "blocked_analytics_sdks" config entry. Use it through
 * getInstance() and call init() before anything that reads app.
 */
public class CommonAnalyticsUtil extends Application {
    /**
     * Created lazily by getInstance(); Android never constructs it, so its app field is set only
     * by init().
     */
    private static CommonAnalyticsUtil instance = null;
    /**
     * Null until init() runs, so any method that calls app.getApplicationContext() throws
     * NullPointerException before then.
     */
    Application app;
    private Context applicationContext;
    /**
     * Starts empty, so calls made before init() treat every SDK as allowed. After init() it holds
     * the fixed-size list from Arrays.asList.
     */
    private List<String> blockedAnalyticsSdks = new ArrayList<>(); 
    private String sourceofPDP = "";

    public void init(Application app) {
        this.app = app;
        applicationContext = app.getApplicationContext();
        // The config value is split on commas with no trimming, so "amplitude,evnolia" blocks both,
        // but "amplitude, evnolia" blocks only amplitude because the second entry is " evnolia". An
        // empty value yields one empty entry, which blocks nothing.
        blockedAnalyticsSdks = Arrays.asList(AppConfig.getInstance().get("blocked_analytics_sdks" , "").split(","));
        // The API key falls back to a built-in default when the config has no "amplitude_api_key"
        // entry. Foreground tracking is tied to the application passed in, not to
        // applicationContext.
        if(!blockedAnalyticsSdks.contains("amplitude")){
          Amplitude.getInstance().initialize(app.getApplicationContext() , String.valueOf(AppConfig.getInstance().get("amplitude_api_key" , "AMPLITUDE_API_KEY_PLACEHOLDER"))).enableForegroundTracking(app);
        }

        if(!blockedAnalyticsSdks.contains("mixpanel")) {
        }

        if(!blockedAnalyticsSdks.contains("evnolia")) {
        
        } 
    }


    /**
     * An empty map becomes an empty properties object, so the event is logged with no properties.
     */
    public void trackEvent(String eventName) {
      Map<String, String> values = new ArrayMap<>();
      trackEvent(eventName, values);
    }

    public void trackEvent(String eventName , Map<String, String> values) {
        JSONObject eventProperties = null;
        try {
            // If conversion throws, eventProperties stays null and the event is still sent, with
            // no properties.
            eventProperties = (JSONObject) JSONUtil.toJSON(values);
        } catch (JSONException e) {
        }

        try {
            // Because eventProperties is declared as JSONObject, this calls the JSONObject
            // overload even when its value is null, so it does not recurse into this method.
            trackEvent(eventName , eventProperties);
        } catch(Exception e) {
            e.printStackTrace();
            // Any exception thrown while logging is swallowed here after being reported. Its
            // message may be null.
            GoogleAPIUtil.getInstance().trackEvent("Exception" , "Amplitude-Mixpanel" , e.getMessage());
        }
    }

    public void trackEvent(String eventName , JSONObject eventProperties) {
        if(!blockedAnalyticsSdks.contains("amplitude")) {
            Amplitude.getInstance().logEvent(eventName, eventProperties);
        }

        if(!blockedAnalyticsSdks.contains("mixpanel")) {
        }
    }

    public void trackScreen(String screenName) {
    }

    public void setUserData(String userEmail) {
        if(!blockedAnalyticsSdks.contains("amplitude")) {
            Amplitude.getInstance().setUserId(userEmail);
        }
        if(!blockedAnalyticsSdks.contains("mixpanel")) {
        }
    }

    public void sendRevenueData(HashMap<String, Integer> map) {
        if(!blockedAnalyticsSdks.contains("amplitude")) {
            // All three keys must be present: a missing "product_id" throws on toString(), and a
            // missing "quantity" or "price" throws when unboxed.
            Amplitude.getInstance().logRevenue(map.get("product_id").toString(), map.get("quantity") ,  map.get("price"));
        }

        if(!blockedAnalyticsSdks.contains("mixpanel")) {
            Map<String, String> values = new HashMap<String, String>();
            values.put("Product_Id", map.get("product_id").toString());
            values.put("Quantity", map.get("quantity").toString());

            JSONObject eventProperties = null;
            try {
                eventProperties = (JSONObject) JSONUtil.toJSON(values);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Returns the same instance on every later call. Nothing here runs init(), so the caller must
     * call it once.
     */
    public static CommonAnalyticsUtil getInstance() {
        if (instance == null) {
            instance = new CommonAnalyticsUtil();
        }
        return instance;
    }

    public void sendCategoryPageEvent(String categoryId){
        if(!blockedAnalyticsSdks.contains("evnolia")) {
            // The same categoryId is the content id for all three SDKs, under each SDK's own
            // attribute names.
            EvnoliaHelper.getInstance(app.getApplicationContext()).logEvent("Category Viewed" , new com.evnolia.mobile.AttributeBuilder.Builder().addAttribute("category" , categoryId).build());
        }
        if(!blockedAnalyticsSdks.contains("facebook")) {
            AppEventsLogger logger = AppEventsLogger.newLogger(app.getApplicationContext());

            Bundle params = new Bundle();
            params.putString("fb_content_type", "category");
            params.putString("fb_content_id", categoryId);

            logger.logEvent("fb_mobile_content_view", params);
        }
        if(!blockedAnalyticsSdks.contains("appsflyer")) {
            Map<String, Object> valuesAF = new HashMap<String, Object>();
            valuesAF.put("af_content_type", "category");
            valuesAF.put("af_content_id", categoryId);
            AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), "af_content_view", valuesAF);
        }
    }

    public void initiateCheckout(String numberOfItems){
        if(!blockedAnalyticsSdks.contains("evnolia")) {
            // The order amount is read from shared preferences rather than passed in, so it must
            // be stored before this is called. numberOfItems goes out as "pids" here and as the
            // item count or quantity for the other two SDKs.
            EvnoliaHelper.getInstance(app.getApplicationContext()).logEvent("Purchase Initiated" , new com.evnolia.mobile.AttributeBuilder.Builder().addAttribute("order amount" , SharedPref.getInstance().getPrefString("order_amount")).addAttribute("pids" , "" + numberOfItems).build());
        }
        if(!blockedAnalyticsSdks.contains("facebook")) {
            AppEventsLogger logger = AppEventsLogger.newLogger(app.getApplicationContext());

            Bundle params = new Bundle();
            params.putString("fb_content_type", "order");
            params.putString("fb_num_items", numberOfItems);
            params.putString("fb_payment_info_available", "1");
            params.putString("fb_currency", "INR");

            logger.logEvent("fb_mobile_initiated_checkout", params);
        }
        if(!blockedAnalyticsSdks.contains("appsflyer")) {
            Map<String, Object> values = new HashMap<String, Object>();
            values.put("af_content_type", "order");
            values.put("af_payment_info_available", "1");
            values.put("af_currency", "INR");
            values.put("af_quantity", numberOfItems);
            AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), "af_initiated_checkout", values);
        }
    }

    /**
     * The Facebook event uses the passed context, while the others use the application context. It
     * fires only once the Facebook SDK is initialized and productName is non-null. Facebook and
     * Evnolia use productName as the content id, but AppsFlyer uses productId.
     */
    public void addToCart(Context c, String productId, String productPrice, String productName, String originalPrice) {
        // Facebook needs both checks: being allowed by the block-list and having its SDK
        // initialized.
        if (!blockedAnalyticsSdks.contains("facebook")) {
        if (FacebookSdk.isInitialized() && productName != null) {
                AppEventsLogger logger = AppEventsLogger.newLogger(c);
                Bundle parameters = new Bundle();
                parameters.putString("fb_currency", "INR");
                parameters.putString("fb_content_id", String.valueOf(productName));
                parameters.putString("fb_content_type", "product");
                logger.logEvent("fb_mobile_add_to_cart",parameters);
            }
        }
        if(!blockedAnalyticsSdks.contains("appsflyer")) {
            Map<String, Object> valuesAF = new HashMap<String, Object>();
            valuesAF.put("af_content_type", "product");
            valuesAF.put("af_content_id", productId);
            valuesAF.put("af_currency", "INR");
            AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), "af_add_to_cart", valuesAF);
        }
        if(!blockedAnalyticsSdks.contains("evnolia")) {
            EvnoliaHelper.getInstance(app.getApplicationContext()).logEvent("Added to Cart" , new com.evnolia.mobile.AttributeBuilder.Builder().addAttribute("content_type" , "product").addAttribute("content_id", productName).addAttribute("currency" , "INR").addAttribute("price" , productPrice).build());
        }
    }

    /**
     * productName is the content id for all three SDKs; Evnolia gets it under "pid".
     */
    public void addToWishlist(String productName){
        if(!blockedAnalyticsSdks.contains("facebook")) {
            AppEventsLogger logger = AppEventsLogger.newLogger(app.getApplicationContext());

            Bundle params = new Bundle();
            params.putString("fb_content_type", "product");
            params.putString("fb_content_id", productName);
            params.putString("fb_currency", "INR");

            logger.logEvent("fb_mobile_add_to_wishlist", params);
        }
        if(!blockedAnalyticsSdks.contains("evnolia")) {
            EvnoliaHelper.getInstance(app.getApplicationContext()).logEvent("Add to Wishlist" , new com.evnolia.mobile.AttributeBuilder.Builder().addAttribute("content_type" , "product").addAttribute("pid" , productName).build());
        }
        if(!blockedAnalyticsSdks.contains("appsflyer")) {
            Map<String, Object> values = new HashMap<String, Object>();
            values.put("af_content_type", "product");
            values.put("af_content_id", productName);
            values.put("af_currency", "INR");
            AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), "af_add_to_wishlist", values);
        }
    }

    /**
     * Only AppsFlyer receives this event; evnoliaContentViewed covers Evnolia separately.
     */
    public void contentViewed(String name) {
        if(!blockedAnalyticsSdks.contains("appsflyer")) {
            Map<String, Object> valuesAF = new HashMap<String, Object>();
            valuesAF.put("af_content_type", "product");
            valuesAF.put("af_content_id", name);
            valuesAF.put("af_currency", "INR");
            AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), "af_content_view", valuesAF);
        }
    }

    /**
     * The caller chooses the event name through eventLabel, and name is sent as the "pid"
     * attribute.
     */
    public void evnoliaContentViewed(String name, String price, String category, String eventLabel) {
        if(!blockedAnalyticsSdks.contains("evnolia")) {
            EvnoliaHelper.getInstance(app.getApplicationContext()).logEvent(eventLabel ,new com.evnolia.mobile.AttributeBuilder.Builder().addAttribute("pid", name).addAttribute("price" ,price).addAttribute("Category ID" , category).build());
        }
    }

    public void appLaunch() {
        if(!blockedAnalyticsSdks.contains("appsflyer")) {
            // These events carry no parameters, so null is passed where the other methods pass a
            // map or builder.
            AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), "af_app_opened", null);
        }
        if(!blockedAnalyticsSdks.contains("facebook")) {
            AppEventsLogger.newLogger(app.getApplicationContext()).logEvent("fb_mobile_activate_app");
        }
        if(!blockedAnalyticsSdks.contains("evnolia")) {
            EvnoliaHelper.getInstance(app.getApplicationContext()).logEvent("App Launched",null);
        }
    }

    public void newRegistration() {
        if(!blockedAnalyticsSdks.contains("appsflyer")) {
            Map<String, Object> appFlyer_registrationData = new HashMap<String, Object>();
            // The registration method is fixed, so every registration is reported the same way
            // whatever the actual sign-up path was.
            appFlyer_registrationData.put("af_registration_method", "Login_Registration");
            AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), "af_complete_registration", appFlyer_registrationData);
        }

        if(!blockedAnalyticsSdks.contains("facebook")) {
            AppEventsLogger logger = AppEventsLogger.newLogger(app.getApplicationContext());

            Bundle params = new Bundle();
            params.putString("fb_registration_method", "Login_Registration");

            logger.logEvent("fb_mobile_complete_registration", params);
        }

        if(!blockedAnalyticsSdks.contains("evnolia")) {
            EvnoliaHelper.getInstance(app.getApplicationContext()).logEvent("Registration Complete" , new com.evnolia.mobile.AttributeBuilder.Builder().addAttribute("Registration method" , "Login_Registration").build());
        }
    }

    /**
     * Plain holder; nothing in this class reads sourceofPDP.
     */
    public String getSourceofPDP() {
        return sourceofPDP;
    }

    public void setSourceofPDP(String sourceofPDP) {
        this.sourceofPDP = sourceofPDP;
    }

    /**
     * Copied into every object built by the private eventObjectData at the moment it is built, so
     * set it before building.
     */
    private String feedSource = "";
    /**
     * Starts empty, so sendVtapEvent adds nothing and getNotification returns null until
     * setReferrerData is called.
     */
    private Map<String, String> referrerData = new HashMap<>();

    public String getFeedSource() {
        return feedSource;
    }

    public void setFeedSource(String feedSource) {
        this.feedSource = feedSource;
    }

    /**
     * Returns the "referrer_application" entry, or null when that key is absent.
     */
    public String getNotification() {
        return referrerData.get("referrer_application");
    }

    public void setReferrerData(Map<String, String> referrerData) {
        // Keeps the caller's map itself, not a copy, so later changes to that map show up in later
        // sendVtapEvent calls.
        this.referrerData = referrerData;
    }

    public Map<String, String> getReferrerMap(android.net.Uri uri) {
        Map<String, String> map = new HashMap<>();
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                map.put(name, uri.getQueryParameter(name));
            }
        }
        return map;
    }

    /**
     * Falls back to an empty object when conversion throws, so the caller never has to handle
     * JSONException.
     */
    public JSONObject mapToJSON(Map<String, String> map) {
        try {
            return (JSONObject) JSONUtil.toJSON(map);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Later objects overwrite earlier ones on a shared key. If put throws partway through, the
     * keys copied so far are still returned.
     */
    public JSONObject merge(JSONObject[] objects) {
        JSONObject merged = new JSONObject();
        try {
            for (JSONObject object : objects) {
                for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    merged.put(key, object.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return merged;
    }

    public void sendVtapEvent(String eventName, JSONObject data) {
        // The event data comes after the referrer data, so the event's own keys win. With referrer
        // {src=push} and data {src=feed, id=7}, the event gets {src=feed, id=7}.
        trackEvent(eventName, merge(new JSONObject[]{mapToJSON(referrerData), data}));
    }

    public void sendVtapEvent(String eventName, Map<String, String> data) {
        sendVtapEvent(eventName, mapToJSON(data));
    }

    /**
     * org.json's put with a null value drops the key, so null arguments produce no entry rather
     * than a JSON null.
     */
    private JSONObject eventObjectData(String id, String slug, String title, String brand, String price, String category) {
        JSONObject object = new JSONObject();
        try {
            object.put("feed_source", feedSource);
            object.put("product_id", id);
            object.put("slug", slug);
            object.put("title", title);
            object.put("brand", brand);
            object.put("price", price);
            object.put("category", category);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public JSONObject eventObjectData(com.evlanix.android.model.Product product) {
        // The id is turned into a string by concatenation, so it matches the String id of the
        // other Product overload.
        return eventObjectData("" + product.getProductId(), product.getSlug(), product.getTitle(), product.getBrand(), product.getPrice(), product.getCategory());
    }

    public JSONObject eventObjectData(especial.core.model.ProductList.Product product) {
        return eventObjectData(product.getProduct_id(), product.getSlug(), product.getTitle(), product.getBrand(), product.getPrice(), product.getCategory());
    }

    public JSONObject eventObjectData(especial.core.model.ProductList.Promotion promotion) {
        // With the other fields null, the object holds feed_source, title, url and promotion_type,
        // apart from any of these that are null.
        JSONObject object = eventObjectData(null, null, promotion.getTitle(), null, null, null);
        try {
            object.put("url", promotion.getUrl());
            object.put("promotion_type", promotion.getPromotion_type());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public JSONObject eventObjectData(com.evlanix.android.orders.Order order) {
        // The order is not read; with all six fields null, the result holds only feed_source, and
        // only when feedSource is non-null.
        return eventObjectData(null, null, null, null, null, null);
    }
}

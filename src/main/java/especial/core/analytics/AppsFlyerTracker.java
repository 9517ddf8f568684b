/*
 * Sends e-commerce events to AppsFlyer through one shared instance: product views, cart views and
 * purchases. Each track method does nothing until init has stored the application context, so
 * calls made before then are dropped instead of failing. Cart and purchase events send a "product"
 * array holding one JSON object of ID, price and quantity per cart item, plus the cart's currency.
 */
package especial.core.analytics;

import android.app.Application;
import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.appsflyer.AppsFlyerLib;

import especial.core.model.ProductList;
import especial.core.model.ShoppingCart;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppsFlyerTracker {

    private static AppsFlyerTracker instance = null;
    /**
     * Application context, null until init; the null check in every track method depends on it.
     */
    private Context context;

    public void init(Application app) {
        this.context = app.getApplicationContext();
    }

    private AppsFlyerTracker(){

    }

    /**
     * Created on the first call and kept for the life of the process.
     */
    public static AppsFlyerTracker getInstance(){
        if(instance == null){
            instance = new AppsFlyerTracker();
        }
        return instance;
    }

    public void trackPdpViewed(ProductList.Product productInfo) {
        //Tracking PDP Viewed in AppsFlyer
        if (context != null) {
            Map<String, Object> eventValues = new ArrayMap<>();
            eventValues.put("af_content_id", productInfo.getProduct_id());
            // Product views always use INR as the currency, while cart events use the cart's own
            // currency.
            eventValues.put("af_currency", "INR");
            eventValues.put("Product Category", productInfo.getCategory());
            AppsFlyerLib.getInstance().trackEvent(context, "af_content_view", eventValues);
            eventValues.clear();
        }
    }

    public void trackCartViewed(ShoppingCart cart) {
        //Tracking Cart Viewed in AppsFlyer
        if (context != null) {
            try {
                // An empty cart sends no event. A null cart or item list throws inside the try and
                // is ignored without a log.
                if (cart.getCart_items().size() > 0) {
                    JSONArray itemsList = new JSONArray();
                    for (int i = 0; i < cart.getCart_items().size(); i++) {
                        ShoppingCart.CartItem cartItem = cart.getCart_items().get(i);
                        JSONObject cartItemJSON = new JSONObject();
                        cartItemJSON.put("af_content_id", cartItem.getProduct_id());
                        cartItemJSON.put("af_price", cartItem.getPrice());
                        cartItemJSON.put("af_quantity", cartItem.getQuantity());
                        itemsList.put(cartItemJSON);
                    }
                    // For a two-item cart the values are a two-element product array and the cart
                    // currency, sent as af_add_to_cart.
                    Map<String, Object> eventValues = new ArrayMap<>();
                    eventValues.put("product", itemsList);
                    eventValues.put("af_currency", cart.getTotal_currency());
                    AppsFlyerLib.getInstance().trackEvent(context, "af_add_to_cart", eventValues);
                }
            } catch (Exception e) {
            }
        }
    }

    public void trackPurchase(ShoppingCart cart) {
        //Tracking Payment Event in AppsFlyer
        if (context != null) {
            // Unlike trackCartViewed, an empty cart still sends af_purchase, with an empty product
            // array and the order number as the receipt ID.
            try {
                Map<String, Object> eventValues = new HashMap<>();
                JSONArray orderItemsList = new JSONArray();
                for (int i = 0; i < cart.getCart_items().size(); i++) {
                    ShoppingCart.CartItem cartItem = cart.getCart_items().get(i);
                    JSONObject orderItemJSON = new JSONObject();
                    orderItemJSON.put("af_content_id", cartItem.getProduct_id());
                    orderItemJSON.put("af_price", cartItem.getPrice());
                    orderItemJSON.put("af_quantity", cartItem.getQuantity());
                    orderItemsList.put(orderItemJSON);
                }
                eventValues.put("product", orderItemsList);
                eventValues.put("af_currency", cart.getTotal_currency());
                eventValues.put("af_receipt_id", cart.getOrder_number());
                AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", eventValues);
            } catch (Exception e) {
            }
        }
    }

}

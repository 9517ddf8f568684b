/*
 * Sends app analytics to Amplitude, Firebase Analytics and the Facebook app-events logger through
 * static helpers that each take the calling Activity. Every helper does nothing when that Activity
 * is null. Otherwise it builds a property set for each service and logs it at once, so no state is
 * kept between calls. Screen views, plain events, product views and checkout transactions each map
 * to their own event names. The transaction helper logs per-item and per-adjustment revenue and
 * purchase totals only when the payment succeeded.
 */
package especial.core.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Revenue;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.firebase.analytics.FirebaseAnalytics;

import especial.core.model.ProductList;
import especial.core.model.ShoppingCart;
import especial.core.model.ShoppingCart.Adjustment;
import especial.core.model.ShoppingCart.CartItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackEvent {
    /**
     * Logs a Firebase event named "Screen" that carries the screen name in the item-name
     * parameter, rather than using a dedicated screen-view call.
     */
    public static void screen(Activity act,String screen_name){
        if(act!=null){
            //Firebase Analytics Screen Log
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(act);
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, screen_name);
            mFirebaseAnalytics.logEvent("Screen", params);
        }

    }

    /**
     * The Activity is only checked for null; Amplitude is reached through its shared instance, not
     * through the Activity.
     */
    public static void event(Activity act,String event_name){
        if(act!=null){
            Amplitude.getInstance().logEvent(event_name);

        }

    }
    public static void eventProperties(Activity act,String screen_name,String action,String label){
        if(act!=null){
            JSONObject properties = new JSONObject();
            // A JSONException is swallowed, so the event is still sent with whichever properties
            // were put before the failure.
            try {
                properties.put("Action", action);
                properties.put("Label",label);
            } catch (JSONException e) {
            }
            Amplitude.getInstance().logEvent(screen_name,properties);

        }

    }
    /**
     * The screen name goes to Facebook as the event name, while category and sub-category go to
     * Firebase as "Logs" parameters, so the two services receive different data from the same
     * call.
     */
    public static void log(Activity act,String screen_name,String category,String sub_category,int value){
        // int value not being used right now

        if(act!=null) {
            //Facebook App Event Logs
            FacebookSdk.sdkInitialize(act);
            // The Facebook SDK is initialized on every call, just before a logger is created from
            // the same Activity.
            AppEventsLogger logger = AppEventsLogger.newLogger(act);
            logger.logEvent(screen_name);

            //Firebase Analytics Logs
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(act);
            Bundle params = new Bundle();
            params.putString("Action",category);
            params.putString("Label", sub_category);
            mFirebaseAnalytics.logEvent("Logs", params);
        }
    }
    public static void productViewed(Activity act, especial.core.model.ProductList.Product productdata){
        if(act!=null){
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(act);
            Bundle item = new Bundle();
            // Concatenating with "" turns a null field into the text "null" instead of leaving the
            // key out; Firebase gets getId() here while Amplitude gets getProduct_id() further
            // down.
            item.putString("product_id", "" + productdata.getId());
            item.putString("product_name", "" + productdata.getName());
            item.putString("product_category", "" + productdata.getCategory());
            // The price is passed as the string the product holds, not as a number.
            item.putString(FirebaseAnalytics.Param.PRICE, productdata.getPrice());

            /**
             * currency
             */
            item.putString(FirebaseAnalytics.Param.CURRENCY, "INR");

            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, item);

            //Amplitude Events
            JSONObject properties = new JSONObject();
            try {
                properties.put("Product Name", productdata.getName());
                properties.put("Product ID", "" + productdata.getProduct_id());
                properties.put("Category", productdata.getCategory());
                properties.put("Price", productdata.getPrice());
            } catch (JSONException e) {
            }
            Amplitude.getInstance().logEvent("Product Viewed", properties);

        }
    }
    /**
     * isSucess gates every revenue and purchase log; when it is false the cart is still walked,
     * but nothing is sent to any of the three services.
     */
    public static void transaction(Activity act, ShoppingCart sc,String coupon,String payment_mode,boolean isSucess){
        if(act!=null){
            HashMap properties = new HashMap();
            properties.put("Amount",sc.getGrand_total_amount());
            properties.put("Currency","INR");
            properties.put("Payment Mode",payment_mode);
            // coupon must not be null because length() is called on it; an empty string leaves the
            // "Coupon" key out.
            if(coupon.length()>0) properties.put("Coupon",coupon);
            properties.put("Order ID",sc.getOrder_number());
            ArrayList prodProp=new ArrayList();
            Iterator<CartItem> iter = sc.getCart_items().iterator();
            while(iter.hasNext()){
                CartItem citem=iter.next();
                HashMap prodPro = new HashMap();

                prodPro.put("Product ID",""+citem.getProduct_id());
                prodPro.put("Product name",citem.getTitle());
                prodPro.put("Product price",citem.getPrice());
                prodPro.put("Quantity",citem.getQuantity());
                prodProp.add(prodPro);
                // Each cart line gets its own Amplitude revenue record typed "Item"; a line with
                // price 250 and quantity 2 is logged as price 250 with quantity 2 rather than as a
                // single amount of 500.
                if(isSucess) {
                    Revenue revenue = new Revenue().setRevenueType("Item").setProductId("" + citem.getProduct_id()).setPrice(citem.getPrice()).setQuantity(citem.getQuantity());
                    Amplitude.getInstance().logRevenueV2(revenue);
                }
            }
            // The purchase action marks checkout step 4 and carries the order number, coupon and
            // payment mode; revenue is added to it only on success.
            ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                    .setTransactionId(sc.getOrder_number())
                    .setTransactionCouponCode(coupon).setCheckoutOptions(payment_mode).setCheckoutStep(4);

            if(isSucess) {
                //Facebook Event log Purchase Charged
                FacebookSdk.sdkInitialize(act);
                AppEventsLogger logger = AppEventsLogger.newLogger(act);
                // The Facebook purchase uses the cart's grand total in INR, converted with
                // BigDecimal.valueOf.
                logger.logPurchase(BigDecimal.valueOf(sc.getGrand_total_amount()), Currency.getInstance("INR"));
                productAction.setTransactionRevenue(sc.getGrand_total_amount());

                //Firebase
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(act);
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, sc.getOrder_number());
                // Firebase receives the grand total as a string under the price parameter,
                // together with the order number and INR.
                params.putString(FirebaseAnalytics.Param.PRICE, "" + sc.getGrand_total_amount());
                params.putString(FirebaseAnalytics.Param.CURRENCY, "INR");

                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, params);

                // Each adjustment becomes its own Amplitude revenue entry typed "Adjustments",
                // keyed by its label and carrying its value amount with no quantity set.
                Iterator<Adjustment> adj = sc.getAdjustments().iterator();
                while (adj.hasNext()) {
                    Adjustment temp = adj.next();
                    Revenue revenue = new Revenue().setRevenueType("Adjustments").setProductId(temp.getLabel()).setPrice(temp.getValue_amount());
                    Amplitude.getInstance().logRevenueV2(revenue);
                }
                JSONObject reveneProperties = new JSONObject();
                try {
                    reveneProperties.put("Payment Type", payment_mode);
                } catch (JSONException e) {
                }
                // After the revenue entries, a single "Charged" event records the payment type.
                Amplitude.getInstance().logEvent("Charged", reveneProperties);

            }
            // This loop runs whether or not the payment succeeded; each adjustment sets the
            // affiliation to label:value in turn, so a label "Discount" with value "50" gives
            // "Discount:50".
            Iterator<Adjustment> ad = sc.getAdjustments().iterator();
            while(ad.hasNext()){
                Adjustment temp = ad.next();
                productAction.setTransactionAffiliation(temp.getLabel()+":"+temp.getValue());
            }
        }

    }

}

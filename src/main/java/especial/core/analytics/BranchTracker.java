package especial.core.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import especial.core.model.ShoppingCart;
import especial.core.util.AppConfig;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.BRANCH_STANDARD_EVENT;
import io.branch.referral.util.BranchEvent;
import io.branch.referral.util.CurrencyType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Used as a util to track events in branch sdk
 */
public class BranchTracker extends  BranchTrackerUtil {
    /**
     * Created lazily by getInstance; every tracker method reads state set on this one instance.
     */
    private static BranchTracker _instance = null;
    public Context context;
    public Activity activity;
    public BranchUniversalObject buo;
    public List<String> blockedAnalyticsSdks;

    /**
     * Overwritten by each three-argument event call, so it holds only the latest simple event.
     */
    HashMap data = new HashMap();

    /**
     * One BranchUniversalObject is built here and attached to many events. Anything set on it,
     * such as the purchase metadata, stays on it for later events.
     */
    private BranchTracker() {
        buo = new BranchUniversalObject()
                .setCanonicalIdentifier("Voonik")
                .setTitle("Branch Events")
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC);
    }

    //Returns Instance for singleton class.
    public static BranchTracker getInstance()
    {
        if(_instance == null)
            _instance = new BranchTracker();
        return _instance;
    }

    /**
     * Must run before tracking: until then context is null and every method does nothing.
     */
    public void init(Application application){
        context = application.getApplicationContext();
        // Comma-separated config. An empty value yields [""], so nothing is blocked. Entries are
        // matched exactly, so spaces around commas stay part of a name.
        blockedAnalyticsSdks = Arrays.asList(AppConfig.getInstance().get("blocked_analytics_sdks", "").split(","));
    }

    /* *
     * Helper function to fire Product Viewed event (At branch 'VIEW_ITEM' event).
     *
     * @param productId This is the sku of product
     * @param category This is the sub category of product
     * @param imageURL this is the image url of product
     * @return A {@link void} to none.
     */
    public void pdpViewed(int productId, String category, String imageURL) {

        // Every tracker method checks context first, so blockedAnalyticsSdks is never read before
        // init. Exceptions are logged and dropped, so tracking never throws to the caller.
        if(context != null && !blockedAnalyticsSdks.contains("branch")) {
            try {
                new BranchEvent(BRANCH_STANDARD_EVENT.VIEW_ITEM)
                        .setDescription("Product Viewed")
                        .setSearchQuery(Integer.toString(productId))
                        .addCustomDataProperty("Category", category)
                        .addCustomDataProperty("Image",imageURL)
                        .logEvent(context);
            }
            catch (Exception e) {
                Log.e("Branch Tracker", "trackPdpViewed");
            }
        }
    }

    /* *
     * Helper function to fire Category Viewed event (At branch 'VIEW_ITEM' event).
     *
     * @param category This is the sub category of product
     * @return A {@link void} to none.
     */
    public void categoryViewed(String category) {
        if(context != null && !blockedAnalyticsSdks.contains("branch")) {
            try {
                new BranchEvent(BRANCH_STANDARD_EVENT.VIEW_ITEM)
                        .setDescription("Category Viewed")
                        .setSearchQuery(category)
                        .logEvent(context);
            }
            catch (Exception e) {
                Log.e("Branch Tracker", "categoryViewed");
            }
        }
    }

    /* *
     * Helper function to fire Add to Cart event (At branch 'ADD_TO_CART' event).
     *
     * @param productPrice This is price of product
     * @param productId This is the sku of product
     * @param productCategory This is the sub category of product
     * @return A {@link void} to none.
     */
    public void addToCart(String productPrice, String productId, String productCategory) {
        if(context != null && !blockedAnalyticsSdks.contains("branch")) {
            try {
                new BranchEvent(BRANCH_STANDARD_EVENT.ADD_TO_CART)
                        .setAffiliation("")
                        .setCurrency(CurrencyType.INR)
                        .setDescription("Add to Cart")
                        .setRevenue(Double.parseDouble(productPrice))
                        .addCustomDataProperty("Product Id", productId)
                        .addContentItems(new BranchUniversalObject[]{buo})
                        .logEvent(context);
            }
            catch (Exception e) {
                Log.e("Branch Tracker", "addToCart");
            }
        }
    }


    /* *
     * Helper function to fire Cart Viewed event
     *
     * @param shoppingCart This is the cart of current user.
     * @return A {@link void} to none.
     */
    public void trackCartViewed(ShoppingCart shoppingCart)
    {
        if(context != null && !blockedAnalyticsSdks.contains("branch")) {
            try {
                // An empty cart sends nothing. A null cart or item list throws inside the try and
                // is only logged.
                if (shoppingCart.getCart_items().size() > 0)
                {
                    for (int i=0;i<shoppingCart.getCart_items().size();i++) {
                        ShoppingCart.CartItem cart = shoppingCart.getCart_items().get(i);

                        // One VIEW_CART event is sent per cart item, not one per cart; each
                        // repeats the cart total.
                        new BranchEvent(BRANCH_STANDARD_EVENT.VIEW_CART)
                                .setAffiliation("affiliation")
                                .setCoupon(shoppingCart.getCoupon_message())
                                .setCurrency(CurrencyType.INR)
                                .setDescription("Shopping Cart Viewed")
                                .setRevenue((double) cart.getPrice())
                                .setSearchQuery("Nil")
                                .addCustomDataProperty("Product Id", cart.getProduct_id())
                                .addCustomDataProperty("Product Price",  Integer.toString(cart.getPrice()))
                                .addCustomDataProperty("Product Quantity",Integer.toString(cart.getQuantity()))
                                .addCustomDataProperty("Total Price",Integer.toString(shoppingCart.getTotal_amount()))
                                .addContentItems(new BranchUniversalObject[]{buo})
                                .logEvent(context);
                    }

                }

            }
            catch (Exception e) {
                Log.e("Branch Tracker", "trackCartViewed");
            }
        }

    }


    /* *
     * Helper function to fire Order Success event (At branch 'PURCHASE' event)
     *
     * @param shoppingCart This is the cart of current user.
     * @return A {@link void} to none.
     */
    public void purchase(ShoppingCart shoppingCart) {
        if(context != null && !blockedAnalyticsSdks.contains("branch")) {
            try {
                if (shoppingCart.getCart_items().size() > 0)
                {

                    // A single PURCHASE event for the whole cart, carrying the cart total and the
                    // order number.
                    BranchEvent event = new BranchEvent(BRANCH_STANDARD_EVENT.PURCHASE)
                            .setAffiliation("")
                            .setCurrency(CurrencyType.INR)
                            .setDescription("Purchase")
                            .setRevenue(shoppingCart.getTotal_amount())
                            .setTransactionID(shoppingCart.getOrder_number());

                    for (int i=0;i<shoppingCart.getCart_items().size();i++) {
                        ShoppingCart.CartItem cart = shoppingCart.getCart_items().get(i);

                        buo.setContentMetadata(
                                new ContentMetadata()
                                        .addCustomMetadata("Product No",Integer.toString(i+1))
                                        .addCustomMetadata("Product Id",cart.getProduct_id())
                                        .addCustomMetadata("Product Price",Integer.toString(cart.getPrice()))
                                        .addCustomMetadata("Product Quantity",Integer.toString(cart.getQuantity()))
                        );

                        // The same shared buo is handed to the event once per item.
                        event.addContentItems(new BranchUniversalObject[]{buo});
                    }

                    // Sent once, after all items have been added.
                    event.logEvent(context);
                }

            }
            catch (Exception e) {
                Log.e("Branch Tracker", "trackPurchase");
            }
        }
    }

    /* *
     * Helper function to fire Initiated Checkout event (At branch 'ADD_TO_CART' event)
     *
     * @param productId This is the sku of product
     * @param productSize This is the size of product
     * @return A {@link void} to none.
     */
    public void initiateCheckout(String productId, String productSize) {
        if(context != null && !blockedAnalyticsSdks.contains("branch")) {
            try {
                new BranchEvent(BRANCH_STANDARD_EVENT.ADD_TO_CART)
                        .setAffiliation("test_affiliation")
                        .setCoupon("nil")
                        .setCurrency(CurrencyType.INR)
                        .setDescription("Add_to_Cart")
                        .setShipping(0.0)
                        .setTax(0.0)
                        .setRevenue(1.5)
                        .setSearchQuery("Nil")
                        .addCustomDataProperty(productId,productSize)
                        .addContentItems(new BranchUniversalObject[]{buo})
                        .logEvent(context);
            }
            catch (Exception e) {
                Log.e("Branch Tracker", "initiateCheckout");
            }
        }
    }

    /* *
     * Helper function to fire Add to Wishlist event (At branch 'ADD_TO_WISHLIST' event).
     *
     * @param productId This is the sku of product
     * @param productCategory This is the sub category of product
     * @return A {@link void} to none.
     */
    public void addtoWishlist(String productId, String productCategory) {
        if(context != null && !blockedAnalyticsSdks.contains("branch")) {
            try {
                new BranchEvent(BRANCH_STANDARD_EVENT.ADD_TO_WISHLIST)
                        .setAffiliation("")
                        .setCurrency(CurrencyType.INR)
                        .setDescription("Add to Wishlist")
                        .addCustomDataProperty(productId,productCategory)
                        .addContentItems(new BranchUniversalObject[]{buo})
                        .logEvent(context);
            } catch (Exception e) {
                Log.e("Branch Tracker", "addtoWishlist");
            }
        }
    }



    /* *
     * Helper function to fire Search event (At branch 'SEARCH' event)
     *
     * @param query This is the search query by the user
     * @return A {@link void} to none.
     */
    public void search(String query) {
        if(context != null && !blockedAnalyticsSdks.contains("branch")) {
            try {
                new BranchEvent(BRANCH_STANDARD_EVENT.SEARCH)
                        .setDescription("Search")
                        .setSearchQuery(query)
                        .logEvent(context);
            }
            catch (Exception e) {
                Log.e("Branch Tracker", "Search");
            }
        }
    }


    /* *
     * Method to send event as simple event's in branch
     *
     * @param eventAction The action user performed
     * @return A {@link void} to none.
     */
    public void event(String eventAction)
    {
        if(context != null && !blockedAnalyticsSdks.contains("branch")) {
            try
            {
                buo.userCompletedAction(eventAction);
            }
            catch (Exception e)
            {
                Log.e("Branch Tracker", "Simple event");
            }
        }

    }

    /* *
     * Method to send event with category as simple event's in branch
     *
     * @param eventAction The action user performed
     * @param key The value stored for the action
     * @param category The category in which the event is to be sent
     * @return A {@link void} to none.
     */
    public void event(String eventAction, String key, String category)
    {
        if(context != null && !blockedAnalyticsSdks.contains("branch")) {
            try {
                // Replaced with a fresh single-entry map on every call.
                data = simpleEvent(eventAction,key);
                buo.userCompletedAction(category,data);
            }
            catch (Exception e)
            {
                Log.e("Branch Tracker", "Category event");
            }
        }

    }

    /* *
     * Method to send event with category info value as simple event's in branch
     *
     * @param category The category in which the event is to be sent
     * @param eventInfo The information map of the event
     * @return A {@link void} to none.
     */
    public void event(String category, HashMap eventInfo)
    {
        if(context != null && !blockedAnalyticsSdks.contains("branch")) {
            try {
                buo.userCompletedAction(category,eventInfo);
            }
            catch (Exception e)
            {
                Log.e("Branch Tracker", "Ecommerce event");
            }
        }

    }

}

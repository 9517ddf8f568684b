/*
 * Turns product-page and cart actions into string maps and passes them to CommonAnalyticsUtil
 * under a group name, PDP_EVENTS or CART_EVENTS. The product-page methods read the current page
 * source from CommonAnalyticsUtil, ignore a null product, and print and swallow any exception, so
 * a tracking failure does not reach the caller. The cart methods carry only an Action value, plus
 * the mode for payment selection, and have no try/catch. addDeliveryChecked builds a map but does
 * not pass it on.
 */
package com.evlanix.android.util;

import android.support.v4.util.ArrayMap;

import especial.core.model.DeliveryStatus;
import especial.core.model.ProductList;

/**
 * Builds analytics events with their custom params.
 * Events are sent under a group name such as CART_EVENTS or PDP_EVENTS.
 */
public class StaticEvents {


    //Group Events
    public static final String CART_EVENTS =  "CART_EVENTS";
    public static final String CART_PAYMENT_EVENTS =  "CART_PAYMENT_EVENTS";
    public static final String CART_ADDRESS_EVENTS=  "CART_ADDRESS_EVENTS";
    public static final String PDP_EVENTS =  "PDP_EVENTS";
    public static final String PAYMENT_STATUS =  "PAYMENT_STATUS";

    public static final String CHARGED = "CHARGED";

    /**
     * Tracks a "Buy Clicked" action on the PDP (Product detail page).
     * Contains: source, selected size, product id, brand, category, coupon availability, seller, seller rating, isLiked
     *
     * @param product
     */

    public static void addBuyclickedEvents(ProductList.Product product, String size) {

        if (product != null) {
            try {
                ArrayMap<String, String> buyClicked = new ArrayMap<String, String>();
                // Source is read when the event is built, so it reflects whatever PDP source
                // CommonAnalyticsUtil holds at that moment.
                buyClicked.put("Source", CommonAnalyticsUtil.getInstance().getSourceofPDP());
                buyClicked.put("Size", size);
                buyClicked.put("Action", "Buy Clicked");
                buyClicked.put("Id", product.getProduct_id());
                buyClicked.put("Brand Name", product.getBrand());
                buyClicked.put("Category", product.getCategory());
                // isCouponAvailable is present only when the product has a coupon offer. Booleans
                // are sent as the strings "true" or "false".
                if (product.getCoupon_offer() != null)
                    buyClicked.put("isCouponAvailable", product.getCoupon_offer().isAvailable() + "");
                buyClicked.put("Seller", product.getSeller());
                buyClicked.put("Seller Rating", product.getSeller_rating());
                buyClicked.put("IsLiked", product.isLiked() + "");
                CommonAnalyticsUtil.getInstance().trackEvent(PDP_EVENTS, buyClicked);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Tracks an "Info Clicked" action for a product.
     * @param product
     */
    public static void addInfoClickedEvents(ProductList.Product product) {

        if (product != null) {

            try {
                // Uses the same keys as the Buy Clicked event except Size.
                ArrayMap<String, String> infoClicked = new ArrayMap<String, String>();
                infoClicked.put("Action", "Info Clicked");
                infoClicked.put("Source", CommonAnalyticsUtil.getInstance().getSourceofPDP());
                infoClicked.put("Brand Name", product.getBrand());
                infoClicked.put("Id", product.getProduct_id());
                infoClicked.put("Category", product.getCategory());
                if (product.getCoupon_offer() != null)
                    infoClicked.put("isCouponAvailable", product.getCoupon_offer().isAvailable() + "");
                infoClicked.put("Seller", product.getSeller());
                infoClicked.put("Seller Rating", product.getSeller_rating());
                infoClicked.put("IsLiked", product.isLiked() + "");
                CommonAnalyticsUtil.getInstance().trackEvent(PDP_EVENTS, infoClicked);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tracks a product share from the PDP (Product detail page).
     * Contains: product id, source, brand, category, coupon availability, seller, seller rating, isLiked
     *
     * @param product
     */
    public static void addSharedEvents(ProductList.Product product) {

        if (product != null) {
            try {
                // Uses the same keys as the Info Clicked event, with Action set to "Shared".
                ArrayMap<String, String> sharedEvents = new ArrayMap<String, String>();
                sharedEvents.put("Action", "Shared");
                sharedEvents.put("Id", product.getProduct_id());

                sharedEvents.put("Source", CommonAnalyticsUtil.getInstance().getSourceofPDP());
                sharedEvents.put("Brand Name", product.getBrand());
                sharedEvents.put("Category", product.getCategory());
                if (product.getCoupon_offer() != null)
                    sharedEvents.put("isCouponAvailable", product.getCoupon_offer().isAvailable() + "");
                sharedEvents.put("Seller", product.getSeller());
                sharedEvents.put("Seller Rating", product.getSeller_rating());
                sharedEvents.put("IsLiked", product.isLiked() + "");
                CommonAnalyticsUtil.getInstance().trackEvent(PDP_EVENTS, sharedEvents);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a "Wishlisted" action with source, brand, category, coupon availability, seller and
     * seller rating. Unlike the other product events, it carries neither Id nor IsLiked.
     */
    public static void addLikedEvents(ProductList.Product product) {

        if (product != null) {
            try {
                ArrayMap<String, String> likeClicked = new ArrayMap<String, String>();
                likeClicked.put("Action", "Wishlisted");

                likeClicked.put("Source", CommonAnalyticsUtil.getInstance().getSourceofPDP());

                likeClicked.put("Brand Name", product.getBrand());
                likeClicked.put("Category", product.getCategory());
                if (product.getCoupon_offer() != null)
                    likeClicked.put("isCouponAvailable", product.getCoupon_offer().isAvailable() + "");
                likeClicked.put("Seller", product.getSeller());
                likeClicked.put("Seller Rating", product.getSeller_rating());
                CommonAnalyticsUtil.getInstance().trackEvent(PDP_EVENTS, likeClicked);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tracks a photo click on the PDP with the number of images.
     * @param imagelength
     */
    public static void addPhotoClicked(int imagelength) {
        try {
            ArrayMap<String, String> photoclicked = new ArrayMap<String, String>();
            photoclicked.put("Action", "Photo Clicked");

            photoclicked.put("Source", CommonAnalyticsUtil.getInstance().getSourceofPDP());

            // Carries the image count passed in, as a decimal string.
            photoclicked.put("images", imagelength + "");

            CommonAnalyticsUtil.getInstance().trackEvent(PDP_EVENTS, photoclicked);

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Builds the params of a delivery check (cod, deliverability, min and max delivery time).
     * The event is not sent.
     */
    public static void addDeliveryChecked(DeliveryStatus deliveryStatus) {
        if (deliveryStatus != null) {
            try {
                ArrayMap<String, String> photoclicked = new ArrayMap<String, String>();
                photoclicked.put("Action", "Delivery checked ");
                // Without delivery status data, only the Action is put. min and max are added only
                // when the item is deliverable. The Action value "Delivery checked " and the key
                // "Cod " both end with a space.
                if (deliveryStatus.getDelivery_status_data() != null) {
                    photoclicked.put("Cod ", deliveryStatus.getDelivery_status_data().isCod() + "");

                    photoclicked.put("isDeliverable", deliveryStatus.getDelivery_status_data().isDelivery() + "");
                    if (deliveryStatus.getDelivery_status_data().isDelivery()) {

                        photoclicked.put("min", deliveryStatus.getDelivery_status_data().getMin_delivery_time() + "");
                        photoclicked.put("max", deliveryStatus.getDelivery_status_data().getMax_delivery_time() + "");
                    }
                }

            } catch (Exception e) {

            }

        }

    }


    /**
     *
     * Events generated in CART
     * Event name: CART_EVENTS("CART_EVENTS")
     *
     *These events gets fired for Cart Actions - Credits Applied, coupon apply, Item removed, deliveryChecked, payment mode selected
     *
     */

    public static void itemRemoved() {
        // The cart events run outside any try block, so an exception from the tracker propagates
        // to the caller.
        ArrayMap<String,String> itemremoved=new ArrayMap<String,String>();
        itemremoved.put("Action", "Item Removed");
        CommonAnalyticsUtil.getInstance().trackEvent(StaticEvents.CART_EVENTS,itemremoved);
    }

    public static void CouponApplied() {
        ArrayMap<String,String> itemremoved=new ArrayMap<String,String>();
        itemremoved.put("Action", "Coupon Applied");
        CommonAnalyticsUtil.getInstance().trackEvent(StaticEvents.CART_EVENTS,itemremoved);
    }

    public static void creditsApplied() {
        ArrayMap<String,String> itemremoved=new ArrayMap<String,String>();
        itemremoved.put("Action", "Credits Applied");
        CommonAnalyticsUtil.getInstance().trackEvent(StaticEvents.CART_EVENTS,itemremoved);
    }

    /**
     * This is separate from addDeliveryChecked: it is sent under CART_EVENTS and holds only the
     * Action value.
     */
    public static void deliveryChecked() {
        ArrayMap<String,String> itemremoved=new ArrayMap<String,String>();
        itemremoved.put("Action", "Delivery Checked");
        CommonAnalyticsUtil.getInstance().trackEvent(StaticEvents.CART_EVENTS,itemremoved);
    }


    /**
     * pType is stored as given under "mode"; ArrayMap accepts a null value.
     */
    public static void paymentTypeSelected(String pType) {
        ArrayMap<String,String> itemremoved=new ArrayMap<String,String>();
        itemremoved.put("Action", "Payment Type Selected");
        itemremoved.put("mode",pType);
        CommonAnalyticsUtil.getInstance().trackEvent(StaticEvents.CART_EVENTS,itemremoved);
    }
}

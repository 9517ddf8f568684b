/*
 * Reports product add-to-cart and content-view events to the Facebook app events logger. Each
 * event carries a fixed content type and currency, the product's Facebook id, and a value that
 * parsePrice reads from the product's price string. Each logging method does nothing unless the
 * SDK is initialized and the product is non-null. Every exception is caught inside the method, so
 * a failed report never reaches the caller.
 */
package com.evlanix.android.util;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.androidquery.util.AQUtility;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.FacebookSdk;
import com.evlanix.android.model.Product;

import especial.core.model.ProductList;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FacebookEvents {

  /**
   * The view is only checked for a context; the logger is built from AQUtility's context instead.
   * A null view throws inside the try and is dropped with no event.
   */
  public static void addFBAddtoCartEvent(View v, Product product) {
    try {
      if (FacebookSdk.isInitialized() && product != null && v.getContext() != null) {
        AppEventsLogger logger = AppEventsLogger.newLogger(AQUtility.getContext());
        Bundle parameters = new Bundle();
        parameters.putString("fb_content_type", "product");//fixed non changing value
        parameters.putString("fb_content_id", String.valueOf(product.getFacebookProductId()));
        parameters.putString("fb_currency", "INR");//fixed non changing value
        // The first number in the price is sent, so "Rs. 1,299.50" gives 1299.5.
        logger.logEvent("fb_mobile_add_to_cart", parsePrice(product.getOriginalPrice()), parameters);
      }
    } catch (Exception e) {
    }
  }

  /**
   * Same payload as the add-to-cart event, but for the ProductList model, whose Facebook id is
   * already a string.
   */
  public static void addFBforViewedContent(View v, ProductList.Product mProduct) {
    try {
      if (FacebookSdk.isInitialized() && mProduct != null && v.getContext() != null) {
        AppEventsLogger logger = AppEventsLogger.newLogger(AQUtility.getContext());
        Bundle parameters = new Bundle();
        parameters.putString("fb_content_type", "product");//fixed non changing value
        parameters.putString("fb_content_id", mProduct.getFacebookProductId());
        parameters.putString("fb_currency", "INR");//fixed non changing value
        // A price with no digits makes parsePrice return null, and unboxing that for the double
        // value throws; the empty catch then drops the event.
        logger.logEvent("fb_mobile_content_view", parsePrice(mProduct.getOriginal_price()), parameters);
      }
    } catch (Exception e) {
    }
  }

    /**
     * Sends the same content-view event as addFBforViewedContent, but for the other Product model.
     * It has no view-context check, so v may be null here.
     */
    public  static void addFacebookEvents(View v,Product product) {
        try{
            if (FacebookSdk.isInitialized() && product!=null) {
                Log.e("facebook", "called");
                AppEventsLogger logger = AppEventsLogger.newLogger(AQUtility.getContext());
                Bundle parameters = new Bundle();
                parameters.putString("fb_content_type", "product");//fixed non changing value
                parameters.putString("fb_content_id", String.valueOf(product.getFacebookProductId()));
                parameters.putString("fb_currency", "INR");//fixed non changing value
                logger.logEvent("fb_mobile_content_view", parsePrice(product.getOriginalPrice()), parameters);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

  }

  /**
   * The first number in a price, commas dropped: "Rs. 1,299.50" gives 1299.5. Null when the price
   * holds no digits.
   */
  public static Double parsePrice(String price) {
    // Matches a digit, then digits or commas, then an optional dot and digits: in "1,299.50 off
    // 10%" the first match is "1,299.50". A null price throws NullPointerException from matcher(),
    // which each caller's catch absorbs.
    Matcher matcher = Pattern.compile("\\d[\\d,]*(?:\\.\\d+)?").matcher(price);
    return matcher.find() ? Double.valueOf(matcher.group().replace(",", "")) : null;
  }
}

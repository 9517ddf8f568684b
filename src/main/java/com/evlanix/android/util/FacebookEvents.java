package com.evlanix.android.util;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.androidquery.util.AQUtility;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.FacebookSdk;
import com.evlanix.android.model.Product;

import especial.core.model.ProductList;

public class FacebookEvents {

  public static void addFBAddtoCartEvent(View v, Product product) {
    // Any exception, such as a null view or a price with no digits, is swallowed and nothing is
    // logged.
    try {
      if (FacebookSdk.isInitialized() && product != null && v.getContext() != null) {
        AppEventsLogger logger = AppEventsLogger.newLogger(AQUtility.getContext());
        Bundle parameters = new Bundle();
        parameters.putString("fb_content_type", "product");//fixed non changing value
        parameters.putString("fb_content_id", String.valueOf(product.getFacebookProductId()));
        parameters.putString("fb_currency", "INR");//fixed non changing value
        // Non-digits are stripped before parsing, so "1,299" is sent as 1299.0.
        logger.logEvent("fb_mobile_add_to_cart", Double.valueOf(product.getOriginalPrice().replaceAll("\\D+","")), parameters);
      }
    } catch (Exception e) {
    }
  }

  /**
   * Same payload as addFBAddtoCartEvent, built from a ProductList.Product.
   */
  public static void addFBforViewedContent(View v, ProductList.Product mProduct) {
    try {
      if (FacebookSdk.isInitialized() && mProduct != null && v.getContext() != null) {
        AppEventsLogger logger = AppEventsLogger.newLogger(AQUtility.getContext());
        Bundle parameters = new Bundle();
        parameters.putString("fb_content_type", "product");//fixed non changing value
        parameters.putString("fb_content_id", mProduct.getFacebookProductId());
        parameters.putString("fb_currency", "INR");//fixed non changing value
        logger.logEvent("fb_mobile_content_view", Double.valueOf(mProduct.getOriginal_price().replaceAll("\\D+","")), parameters);
      }
    } catch (Exception e) {
    }
  }

    public  static void addFacebookEvents(View v,Product product) {
        try{
            // Unlike the two methods above, this one does not check the view or its context, and
            // it prints failures instead of dropping them silently.
            if (FacebookSdk.isInitialized() && product!=null) {
                Log.e("facebook", "called");
                AppEventsLogger logger = AppEventsLogger.newLogger(AQUtility.getContext());
                Bundle parameters = new Bundle();
                parameters.putString("fb_content_type", "product");//fixed non changing value
                parameters.putString("fb_content_id", String.valueOf(product.getFacebookProductId()));
                parameters.putString("fb_currency", "INR");//fixed non changing value
                logger.logEvent("fb_mobile_content_view", Double.valueOf(product.getOriginalPrice().replaceAll("\\D+","")), parameters);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

  }
}

/*
 * Opens the feed item the user tapped and records analytics for it. A Product marked as a look
 * opens as a dialog fragment that wraps its details fragment. Any other Product is added over the
 * frame container with a back-stack entry and stored on the FeedView. It is then reported to
 * GoogleAPIUtil, to CommonAnalyticsUtil and, when the Facebook SDK is initialized, to its event
 * logger. A Promotion logs its campaign name and hands its URL to the hosting HomeActivity. Any
 * exception on these paths is caught and shown as a generic "Error" Toast.
 */
package com.evlanix.android.listener;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.fragment.CompleteTheLookFragment;
import com.evlanix.android.fragment.FeedView;
import com.evlanix.android.fragment.ProductDetailsFragment;
import com.evlanix.android.model.FeedItem;
import com.evlanix.android.model.Product;
import com.evlanix.android.model.Promotion;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.FacebookEvents;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.UrlUtil;

import java.util.HashMap;
import java.util.Map;

public class FeedViewItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Supplies the list the item is read from, the fragment managers and the page state
     * (isHomePage, feedUrl) used to label events.
     */
    FeedView feedView;

    public FeedViewItemClickListener(FeedView feedView) {
        this.feedView = feedView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (position >= 0) {
            try {
                // The item is read from the FeedView's own list view rather than from adapterView,
                // so both must index the same data.
                FeedItem product = (FeedItem) feedView.getListView().getItemAtPosition(position);
                // An item that is neither a Product nor a Promotion is ignored.
                if (product instanceof Product) {
                    Product currentProduct = (Product) product;
                    String url = ImageUtil.getBigImageUrl(currentProduct);
                    Fragment productDetailsFragment = ProductDetailsFragment.getInstaceforAB(currentProduct, feedView);
                    // A look shows the details fragment inside CompleteTheLookFragment, through
                    // the activity's fragment manager, at 80 percent height. None of the analytics
                    // below run for a look.
                    if (currentProduct.isLook()) {
                        CompleteTheLookFragment completeTheLookFragment = new CompleteTheLookFragment((ProductDetailsFragment) productDetailsFragment, url);
                        completeTheLookFragment.setHeightPercentage(80);
                        FragmentTransaction ft = feedView.getActivity().getSupportFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                        ft.addToBackStack(null);
                        completeTheLookFragment.setHeightPercentage(80);
                        completeTheLookFragment.show(ft, "complete_the_look_dialog");
                    } else {
                        // Other products use the FeedView's fragment manager. The slug is the
                        // back-stack name, so the entry can be popped by that name.
                        FragmentTransaction ft = feedView.getFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right);
                        ft.add(R.id.frame_container, productDetailsFragment);
                        ft.addToBackStack(currentProduct.getSlug());
                        ft.commit();
                        // Kept on the FeedView so it holds a reference to the details page it just
                        // opened.
                        feedView.productDetailsFragment = productDetailsFragment;
                        GoogleAPIUtil.getInstance().trackEvent("Category Page", "Photo Click", currentProduct.getSlug());
                        Map<String, String> datamap = new HashMap<>();
                        datamap.put("PDP_click_slug", currentProduct.getSlug());
                        CommonAnalyticsUtil.getInstance().trackEvent("Clicks to PDP", datamap);
                        // The event label depends on where the feed is shown. On the home page it
                        // is fixed; on other pages it is taken from feedUrl below.
                        if (feedView.isHomePage)
                            GoogleAPIUtil.getInstance().trackEvent("Home Page", "PDP opened from Home Page", currentProduct.getSlug());
                        else {
                            String feedUrl = feedView.feedUrl;
                            // Substring replacements; "men-" is removed only at a word start. For
                            // example, "/latest/men-t-shirts.json" becomes "men-t-shirts.json",
                            // then "t-shirts", then "t shirts".
                            feedUrl = feedUrl.replace("/latest/", "");
                            feedUrl = feedUrl.replace(".json", "").replaceAll("\\bmen-", "").replace("-", " ");
                            GoogleAPIUtil.getInstance().trackEvent("Category Page", "PDP opened from " + feedUrl, currentProduct.getSlug());
                        }
                        //tracking
                        CommonAnalyticsUtil.getInstance().contentViewed(currentProduct.getProductId()+"");
                        //Facebook SDK Events
                        if(FacebookSdk.isInitialized()){
                            // The logger is built from the FeedView's context on each tap.
                            AppEventsLogger logger = AppEventsLogger.newLogger(feedView.getContext());
                            Bundle parameters = new Bundle();
                            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
                            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, String.valueOf(currentProduct.getProductId()));
                            parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "INR");
                            // The first number in the price is used, so "Rs. 1,299.50" gives
                            // 1299.5. A price with no digits is logged without a value.
                            Double priceValue = FacebookEvents.parsePrice(currentProduct.getOriginalPrice());
                            if (priceValue != null)
                                logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, priceValue, parameters);
                            else
                                logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, parameters);
                        }
                        //Evnolia tracking
                        CommonAnalyticsUtil.getInstance().evnoliaContentViewed(currentProduct.getProductId()+"",currentProduct.getPrice()+"",currentProduct.getCategory()+"","Product Page");
                    }
                } else if (product instanceof Promotion) {
                    Promotion promotion = (Promotion) product;
                    String redirectionUrl = promotion.getURL();
                    Map<String, String> datamap = new HashMap<>();
                    datamap.put("Campaign-Click", DisplayUtils.getCampaignName(redirectionUrl));
                    CommonAnalyticsUtil.getInstance().trackEvent("Coupons&Offers", datamap);
                    // The FeedView must be hosted by HomeActivity; any other activity throws
                    // ClassCastException here, which ends in the Error Toast.
                    HomeActivity homeActivity = (HomeActivity) feedView.getActivity();
                    UrlUtil.openUrl(redirectionUrl, homeActivity);

                }
            } catch (Exception ex) {
                // The same Toast covers every failure. If a tracking call throws after commit(),
                // the details page still opens and the Toast also appears.
                Toast.makeText(feedView.getActivity(), "Error", Toast.LENGTH_LONG).show();
                ex.printStackTrace();
            }
        }
    }
}

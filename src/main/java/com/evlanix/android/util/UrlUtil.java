/*
 * Routes an in-app link to the screen it names, and turns HTML links into in-app navigation.
 * openUrl strips a known site prefix with formatUrl and then an app-scheme prefix. For links that
 * HttpClientHelper.isVoonikUrl accepts, it takes the first matching rule in a fixed order:
 * product, cart, lovelist, feed, rating popup, orders, credits, coupons, social share. Any other
 * input opens the feed view with a null URL. isFeedUrl and isTinderUrl match against
 * comma-separated pattern lists read from AppConfig. setHtmlWithLinks parses HTML and swaps each
 * URL span for one that opens the link through HomeActivity.
 */
package com.evlanix.android.util;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evlanix.android.HomeActivity;
import com.evlanix.android.fragment.MyCreditsFragment;
import com.evlanix.android.fragment.MyOrdersFragment;
import com.evlanix.android.fragment.NPSRatingFragment;
import com.evlanix.android.fragment.SocialShareCreditsFragment;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.model.User;

import java.util.Map;

public class UrlUtil {
    public static final String SCREEN_NAME = "Side_Drawer";

    /**
     * Passes null options, so the rating popup branch never shows a rating dialog and feed views
     * receive null options.
     */
    public static void openUrl(String url, HomeActivity activity) {
    	openUrl(url,activity,null);
    }

    public static void openUrl(String url, final HomeActivity activity, final Map options) {
    	// A null activity makes the call a no-op, since every branch below navigates through it.
    	if(activity==null){
    		return;
		}
        // Null or blank input skips routing and opens the feed view with a null URL, the same
        // result as an unmatched link.
        if (url != null && url.trim().length() > 0) {

            String finalUrl = UrlUtil.formatUrl(url);
            // Built from the raw url rather than finalUrl, so prefix stripping does not affect it;
            // it is only used in the root-link check further down.
            String relativeUrl = UrlUtil.getRelativeUrl(url);
            if(finalUrl.contains("evlanix://")){
				finalUrl = finalUrl.replace("evlanix://", "");
				if(finalUrl.contains("target_url")){
					String[] finalUrlarray = finalUrl.split("target_url");
					int charAtLast = finalUrlarray[0].length() - 1;
					// The index check covers target_url at the very start, where the first piece
					// is empty and charAtLast is -1; the URL is then left unchanged.
					if(charAtLast >= 0 && (finalUrlarray[0].charAt(charAtLast) == '&' || finalUrlarray[0].charAt(charAtLast) == '?')) {
						finalUrl = finalUrlarray[0].substring(0,charAtLast);
					}
				}

			}
            // Only links this check accepts are routed to specific screens; the rest open the
            // default feed view.
            boolean isVoonikUrl = HttpClientHelper.isVoonikUrl(finalUrl);
            
            if (isVoonikUrl) {
                // The first matching branch wins, so a recommendations link that also contains
                // 'shopping_cart' still opens the product page.
                if (finalUrl.contains("recommendations/")){
                    // The slug is the text after 'recommendations/' up to the first '?', e.g.
                    // 'recommendations/red-kurta?ref=1' gives 'red-kurta'.
                    String slug = finalUrl.split("recommendations/", -1)[1].split("\\?")[0];
                    activity.showProductDetailsPage(slug, false);
                } else if (finalUrl.contains("shopping_cart")) {
                    activity.showCart("");
                } else if (UrlUtil.isLovelistUrl(finalUrl)) {
                    String slug = UrlUtil.getSlug(finalUrl);
                    // The same slug fills both User constructor arguments.
                    activity.showLovelist(new User(slug, slug));
                } else if (UrlUtil.isFeedUrl(finalUrl)) {
                	// Feed links are converted by addJsonToUrl before being opened.
                	finalUrl = HttpClientHelper.addJsonToUrl(finalUrl);
                	activity.openFeedView(finalUrl,true,options, false);
				}
                else if(finalUrl.contains("-popup-nps")){
					final String finalUrl1 = finalUrl;

					// A popup link for orders first opens the orders screen, so the dialog posted
					// below appears over it.
					if(finalUrl1.contains("/myorders")){
						MyOrdersFragment myOrdersFragment = new MyOrdersFragment();
						DisplayUtils.showFragment(activity, myOrdersFragment, "myorders");
					}

					// Show the rating dialog shortly after the page has opened
					Handler handler=new Handler();
					// The Handler is bound to the calling thread's looper. The options checks run
					// when the 500 ms delay fires, not when the link is opened.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if( options!=null ) {

								String nps = (String) options.get("nps");
								// A dialog is considered only when options carry nps 'true' and an
								// isOldUser value. The outer test passes for a new buyer ('0' or
								// 'New Buyer') or a repeat buyer ('1' or 'Repeat Buyer') whose
								// AppConfig flag is on. It also passes for a first return_refund
								// order when the return flag is on. All of these flags default to
								// 'true'.
								if ((nps != null && nps.equals("true")) && options.get("isOldUser") != null) {
									if ((((options.get("isOldUser").equals("0") || options.get("isOldUser").equals("New Buyer")) &&
											AppConfig.getInstance().get("enable_order_feedback_rating_for_new_user", "true").equals("true"))
											|| (((options.get("isOldUser").equals("1") || options.get("isOldUser").equals("Repeat Buyer")) &&
											AppConfig.getInstance().get("enable_order_feedback_rating_for_old_user", "true").equals("true"))))
											|| options.get("com.voonik.android.util.OrderType").equals("return_refund")
											&& AppConfig.getInstance().get("enable_order_feedback_rating_return", "true").equals("true")
											&& String.valueOf(options.get("firstReturn")).equalsIgnoreCase("true")) {
										// Holds the fields shared by both dialog kinds; the fields
										// specific to an order type are added in the blocks below.
										Bundle bundle = new Bundle();
										bundle.putString("isOldUser", (String) options.get("isOldUser"));
										bundle.putString("customerPhoneNo", (String) options.get("customerPhoneNo"));
										bundle.putString("customerName", (String) options.get("customerName"));
										bundle.putString("sellerName", (String) options.get("sellerName"));
										bundle.putString("buyerCity", (String) options.get("buyerCity"));
										bundle.putString("productName", (String) options.get("productName"));
										bundle.putString("productCategory", (String) options.get("productCategory"));
										bundle.putString("com.voonik.android.util.Orderno", (String) options.get("com.voonik.android.util.Orderno"));
										bundle.putString("com.voonik.android.util.OrderType", (String) options.get("com.voonik.android.util.OrderType"));


										// Delivered orders also need their own delivered flag,
										// which the outer test does not check.
										if (options.get("com.voonik.android.util.OrderType").equals("delivered")
												&& AppConfig.getInstance().get("enable_order_feedback_rating_delivered", "true").equals("true")) {
											NPSRatingFragment ratingFragment = new NPSRatingFragment();
											Log.e("optionssss", String.valueOf(options.size()));
											bundle.putString("orderDeliveryDate", (String) options.get("orderDeliveryDate"));
											bundle.putString("shipmentProviderName", (String) options.get("shipmentProviderName"));

											Log.e("optionssss22", String.valueOf(options.size()));
											ratingFragment.setArguments(bundle);
											FragmentManager fm = activity.getSupportFragmentManager();
											// The fragment is added without a container under the
											// tag 'rating'. commitAllowingStateLoss lets the
											// commit proceed even if the activity state was saved
											// before the delay fired.
											fm.beginTransaction().add(ratingFragment, "rating").commitAllowingStateLoss();

										}
										// Repeats the return conditions of the outer test. Because
										// the order type cannot be both delivered and
										// return_refund, at most one rating dialog is added.
										if (options.get("com.voonik.android.util.OrderType").equals("return_refund")
												&& AppConfig.getInstance().get("enable_order_feedback_rating_return", "true").equals("true")
												&& String.valueOf(options.get("firstReturn")).equalsIgnoreCase("true")) {
											NPSRatingFragment ratingFragment = new NPSRatingFragment();
											bundle.putString("returnReason", (String) options.get("returnReason"));
											bundle.putString("refundMode", (String) options.get("refundMode"));
											bundle.putString("returnDate", (String) options.get("returnDate"));
											bundle.putString("refundDate", (String) options.get("refundDate"));
											bundle.putString("refundProcessPeriod", (String) options.get("refundProcessPeriod"));
											bundle.putString("shipmentProviderName", (String) options.get("shipmentProviderName"));
											bundle.putString("firstReturn", (String) options.get("firstReturn"));

											Log.e("optionssss22_return", String.valueOf(options.size()));
											ratingFragment.setArguments(bundle);
											FragmentManager fm = activity.getSupportFragmentManager();
											fm.beginTransaction().add(ratingFragment, "rating").commitAllowingStateLoss();
										}

									}
								}
							}
						}

					},500);




				}

				else if (finalUrl.contains("/myorders")) {
					// Reached only for orders links without the popup marker, since those are
					// handled by the popup branch above.
					MyOrdersFragment myOrdersFragment = new MyOrdersFragment();
					DisplayUtils.showFragment(activity, myOrdersFragment, "myorders");
				}
				else if (finalUrl.contains("/mycredits")) {
					MyCreditsFragment myCreditsFragment = new MyCreditsFragment(activity);
					DisplayUtils.showFragment(activity, myCreditsFragment, "my_credits");
				}
				else if (finalUrl.contains("/mycoupons")) {
					// Uses the same fragment class as the credits branch, built with an extra true
					// argument and tagged my_coupons.
					MyCreditsFragment myCreditsFragment = new MyCreditsFragment(activity, true);
					DisplayUtils.showFragment(activity, myCreditsFragment, "my_coupons");
				}
				else if (finalUrl.contains("/socialshareCoupons")) {
					SocialShareCreditsFragment socialsharecreditsFragment = new SocialShareCreditsFragment(activity,false, null);
					DisplayUtils.showDialogFragment(socialsharecreditsFragment, activity, "Social_share_credit_dialog");
				}
                else if (finalUrl.trim().equals("") || relativeUrl == null || relativeUrl.equals("/")){
                	activity.openFeedView(null, false,options,false);
                } else {
                	activity.openFeedView(null, false,options,false);
                }
            }else{
            	// Links that isVoonikUrl rejects open the feed view with a null URL.
            	activity.openFeedView(null, false,options, false);
            }
        } else {
        	activity.openFeedView(null, false,options, false);
            
        }
    }

    /**
     * Returns true when url contains any comma-separated entry of tinder_view_url. The default
     * here is 'home' alone, unlike the default in isFeedUrl. Matching is by substring, so 'home'
     * also matches 'homepage'.
     */
    public static Boolean isTinderUrl(String url) {
        String tinderUrls = AppConfig.getInstance().get("tinder_view_url" , "home");
        String[] tinderUrlsArr = tinderUrls.split(",");
        for (int i = 0; i < tinderUrlsArr.length; i++) {
            if (url.contains(tinderUrlsArr[i])) {
                return true;
            }
        }
        return false;
    }


    public static boolean isLovelistUrl(String finalUrl) {
        return finalUrl.contains("users/") || finalUrl.contains("wishlist/");
    }
    
    public static String getSlug(String finalUrl){
    	// Takes the text after the first 'users/' (checked first) or else after 'wishlist/',
    	// keeping any query string. For example, 'users/abc?x=1' gives 'abc?x=1'.
    	return finalUrl.contains("users/") ? finalUrl.split("users/")[1] : finalUrl.split("wishlist/")[1];
    }

    public static boolean isFeedUrl(String finalUrl) {
        // A URL counts as a feed if it contains any entry from either of two AppConfig lists,
        // feed_url_patterns or tinder_view_url.
        String feedUrl = AppConfig.getInstance().get("feed_url_patterns","latest,shopping,online-store,women-discounts-and-offers,new-arrivals,brands,sellers,recently-viewed");
        String tinderUrl = AppConfig.getInstance().get("tinder_view_url" , "home,coupons-offers");
        String[] feedUrlArr = feedUrl.split(",");
        String[] tinderUrlArr = tinderUrl.split(",");
        for (int i = 0; i < feedUrlArr.length; i++) {
            if (finalUrl.contains(feedUrlArr[i])) {
                return true;
            }
        }

        for (int i = 0; i < tinderUrlArr.length; i++) {
            if (finalUrl.contains(tinderUrlArr[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks a fixed list of host prefixes in order and removes only the first one found (all of
     * its occurrences). A mobile-site product link thus becomes just its path, and a URL with no
     * listed prefix comes back unchanged.
     */
    public static String formatUrl(String url) {
        if (url.contains("http://m.shopsite.example/")) {
            return url.replace("http://m.shopsite.example/", "");
        } else if (url.contains("http://www.shopsite.example/")) {
            return url.replace("http://www.shopsite.example/", "");
        } else if (url.contains("http://admin.shopsite-internal.example/")) {
            return url.replace("http://admin.shopsite-internal.example/", "");
        } else if (url.contains("http://api.shopsite-internal.example/")) {
            return url.replace("http://api.shopsite-internal.example/", "");
        } else if (url.contains("http://api.shopsite.example/")) {
            return url.replace("http://api.shopsite.example/", "");
        } else if (url.contains("https://m.shopsite.example/")) {
            return url.replace("https://m.shopsite.example/", "");
        } else if (url.contains("https://api.shopsite.example/")) {
            return url.replace("https://api.shopsite.example/", "");
        } else if (url.contains("https://be.shopsite.example/")) {
            return url.replace("https://be.shopsite.example/", "");
        } else {
            return url;
        }
    }
    
    public static String getRelativeUrl(String url) {
        String result = null;
        if (url != null){
        	// split treats the root URL as a regex, so characters such as '.' match any character.
        	// A result is set only when the split yields exactly two parts; for example, root plus
        	// '/' gives '' and '/', so the result is '/'.
        	String[] splits = url.split(HttpClientHelper.getServerRootUrl());
            if (splits.length == 2){
            	result = splits[1];
            }
        }
        return result;
    }

	public static void setHtmlWithLinks(TextView text, String htmlText, HomeActivity activity) {
	  // Html.fromHtml turns anchors into URLSpans, and each one is replaced below so that taps go
	  // through the activity.
	  CharSequence sequence = Html.fromHtml(htmlText);
	  SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
	  URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
	  Log.d("Link Count", "" + urls.length);
	  for (URLSpan span : urls) {
		  makeLinkClickable(strBuilder, span, activity);
	  }
	  text.setLinksClickable(true);
      // LinkMovementMethod delivers taps to ClickableSpans; without it onClick would never fire.
      text.setMovementMethod(LinkMovementMethod.getInstance());
	  text.setText(strBuilder);
	}

	// Replaces the URL span with one that opens the link inside the app
	private static void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span, final HomeActivity activity) {
	  Log.d("Making Link Clickable", span.getURL());
	  // The replacement span reuses the original's range and flags. The original is then removed
	  // so that only the in-app handler responds.
	  int start = strBuilder.getSpanStart(span);
	  int end = strBuilder.getSpanEnd(span);
	  int flags = strBuilder.getSpanFlags(span);
	  ClickableSpan clickable = new ClickableSpan() {
		  @Override
		  public void onClick(View view) {
			  // The URL is read when the link is tapped and converted by addJsonToUrl before the
			  // feed view opens it.
			  String url = HttpClientHelper.addJsonToUrl(span.getURL());
			  activity.openFeedView(url, true);
		  }
	  };
	  strBuilder.setSpan(clickable, start, end, flags);
	  strBuilder.removeSpan(span);
	}
	
}

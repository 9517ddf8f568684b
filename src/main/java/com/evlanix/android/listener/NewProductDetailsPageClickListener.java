/*
 * Routes taps on the product details screen to actions on the NewProductDetailsFragment it wraps.
 * These actions are closing overlays, choosing a size, liking, sharing, checking delivery, opening
 * the size guide, and adding to the cart or buying. onClick switches on the view id and calls one
 * helper per action, and most helpers read product data from the fragment and then log an
 * analytics event. Without a selected size, buy taps open a SizeSelectionFragment, whose size taps
 * come back through sizeSelected and whose confirm tap runs addToCart. A flag shared across calls
 * and the add-to-cart button's tag "2" keep a repeat tap from posting the same variant add again.
 */
package com.evlanix.android.listener;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.fragment.CheckDeliveryFragment;
import com.evlanix.android.fragment.CompleteTheLookFragment;
import com.evlanix.android.fragment.NewProductDetailsFragment;
import com.evlanix.android.fragment.SizeGuideFragment;
import com.evlanix.android.fragment.SizeSelectionFragment;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.model.SizeOption;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DeviceInfoUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.util.SocialShareUtil;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;

public class NewProductDetailsPageClickListener implements View.OnClickListener {

	/**
	 * Every handler reads the product, views or activity through this fragment, and most call
	 * getActivity() on it, so it must stay attached while clicks arrive.
	 */
	NewProductDetailsFragment productDetails;

	/**
	 * Used by the details page itself; sizeSelectionFragment stays null, so this instance ignores
	 * size_each_element taps.
	 */
	public NewProductDetailsPageClickListener(
			NewProductDetailsFragment productDetails) {
		this.productDetails = productDetails;
	}

	/**
	 * Used when the listener serves a size picker; the size_each_element case reads this
	 * fragment's selectedSize and root view.
	 */
	public NewProductDetailsPageClickListener(
			NewProductDetailsFragment productDetails,
			SizeSelectionFragment sizeSelectionFragment) {
		this.productDetails = productDetails;
		this.sizeSelectionFragment = sizeSelectionFragment;
	}

	SizeSelectionFragment sizeSelectionFragment;
	/**
	 * Read by the look1 to look3 cases, which pass it the clicked view's tag as a look index.
	 */
	CompleteTheLookFragment completeTheLookFragment;
	/**
	 * While false, the non-cart branch of addToCart sends its add request; while true, that branch
	 * sends nothing.
	 */
	private boolean variantArray;
	/**
	 * Both the success and the error callback of the add request reset this, so a failed request
	 * does not block later variant adds.
	 */
	private boolean variantAddedOnce;

	@Override
	public void onClick(View v) {
		// Filled only by the add_to_cart_new and buy_new cases; confirm_buy sends it empty.
		Map<String, String> values = new HashMap<>();

		switch (v.getId()) {

		case R.id.product_info_close:
		case R.id.size_guide_close:
			((HomeActivity) productDetails.getActivity()).showClickIndication(v);
			closeProductInfo(v);
			break;
		case R.id.size_each_element:
			// The picker's selectedSize may be null, in which case sizeSelected finds the size by
			// the tapped view's tag.
			if(sizeSelectionFragment!=null){
				sizeSelected(v, sizeSelectionFragment.selectedSize, sizeSelectionFragment.getView());
			}
			break;
		case R.id.blurb_text_view_more:
			((HomeActivity) productDetails.getActivity()).showClickIndication(v);
			viewMoreBlurb(v);
			break;
		case R.id.look_item1:
		case R.id.look_item2:
		case R.id.look_item3:
		case R.id.look_item4:
		case R.id.look_item5:
			// tracking look item click
			GoogleAPIUtil.getInstance().trackEvent("Details Page",
					"Look Item " + (v.getId() == R.id.look_item1 ? 1 : v.getId() == R.id.look_item2 ? 2 : v.getId() == R.id.look_item3 ? 3 : v.getId() == R.id.look_item4 ? 4 : 5), "");

			if (productDetails.getActivity() != null) {
				// The current page is popped first, and then the tapped view is handed to the
				// activity.
				productDetails.getActivity().onBackPressed();
				((HomeActivity) productDetails.getActivity())
						.productDetailsClicked(v);
			}
			break;
		case R.id.look1:
		case R.id.look2:
		case R.id.look3:
			// The tag must be decimal text: a null tag throws NullPointerException and non-numeric
			// text throws NumberFormatException.
			String tag1 = v.getTag().toString();
			completeTheLookFragment.displayLook(Integer.parseInt(tag1));
			completeTheLookFragment.setFullWidth(true);
			break;
		case R.id.like_details_container:
			AQuery aqNew = new AQuery(v);
			String likeCount = null;
			// The like runs before the count is read, so the label shows the product's count as it
			// stands after likeDislike.
			likeButtonClicked(v);

			// When the product has no count, likeCount stays null and that null is what the label
			// receives.
			if (productDetails.getProduct().getLikeCount() != null) {
				likeCount = DisplayUtils.getFormattedCount(Integer
						.parseInt(productDetails.getProduct().getLikeCount()));
			}
			aqNew.id(R.id.like_count_text).text(likeCount);
			break;
		case R.id.btnOKTutorial:
			if (productDetails != null && productDetails.getView() != null) {
				// Fades the tutorial overlay from opaque to transparent at a constant rate over
				// 500 ms; the end listener then sets it GONE so it stops taking touches.
				ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
						productDetails.getView().findViewById(
								R.id.RLPDPTutorial), View.ALPHA, 1f, 0f);
				objectAnimator.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						productDetails.getView()
								.findViewById(R.id.RLPDPTutorial)
								.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}
				});

				objectAnimator.setInterpolator(new LinearInterpolator());
				objectAnimator.setDuration(500);
				objectAnimator.start();
			}
			break;
		case R.id.ButtonInfo:
		case R.id.check_delivery_container:
		case R.id.ButtonCheckDelivery:
			// The highlight flash starts before the dialog opens, so it shows over the tap.
			clickRect(v);
			checkDeliveryClicked(v);
			break;
		case R.id.size_guide_label:
		case R.id.size_selection_guide_text:
			clickRect(v);
			openSizeGuide(v);
			break;
		case R.id.whatsapp_share_button_new:
		case R.id.ButtonShare:
			clickRect(v);
			shareButtonClicked(v);
			break;
		case R.id.ButtonAsk:
			askButtonClicked(v);
			break;
		case R.id.ButtonAddToCart:
			buyButtonClicked(v);
			break;
		case R.id.add_to_cart_new:
			String temp = String.valueOf(v.getTag());
			// With tag "2" and a selected size, addToCart(false, false, "2") forces showCart on
			// with an empty variant, so the cart opens instead of a second add; without a size or
			// flag, the size picker opens.
			if(  productDetails != null
					&& productDetails.getProduct() != null
					&& productDetails.getProduct().getSelectedSize() != null
					&& (productDetails.isSizeSelected||temp.equals("2"))
					){
				addToCart(false,false,temp);//tag "2" marks that the item is already in the cart
			}else{
				buyButtonClicked(v);
			}
			// Logged on every tap, whether the item was added, the cart opened or the picker
			// shown.
			values.put("product", String.valueOf(productDetails.getProduct().getProductId()));
			CommonAnalyticsUtil.getInstance().trackEvent("ADD TO CART - NEW PDP",values );
			break;

		case R.id.buy_new:
			// Unlike add_to_cart_new, tag "2" does not bypass the size check here, and showCart is
			// true, so addToCart records the add and opens the cart view instead of posting to the
			// cart endpoint.
			if(  productDetails != null
					&& productDetails.getProduct() != null
					&& productDetails.getProduct().getSelectedSize() != null
					&& productDetails.isSizeSelected
					){

				addToCart(true,false,String.valueOf(v.getTag()));
			}else{
				buyButtonClicked(v);
			}
			values.put("product", String.valueOf(productDetails.getProduct().getProductId()));
			CommonAnalyticsUtil.getInstance().trackEvent("BUY NOW - NEW PDP",values );
			break;
		case R.id.confirm_buy:
			// The tag is read twice: once cast to boolean for showCart and once as text. As a
			// Boolean, its text is "true" or "false", never "2", so the selected size is used.
			// pressBack pops the picker first. A non-Boolean tag throws ClassCastException.
			addToCart((boolean)v.getTag(),true,String.valueOf(v.getTag()));
			CommonAnalyticsUtil.getInstance().trackEvent("BUY After Size Select",values );
			break;

		default:
			break;
		}
	}

	/**
	 * The blurb view's tag holds the full HTML; it replaces the shown text with the rendered form,
	 * and the view-more control is hidden so it cannot be tapped again.
	 */
	public void viewMoreBlurb(View view) {
		AQuery aq = new AQuery(view.getRootView());
		aq.id(R.id.blurb_text).text(
				Html.fromHtml(aq.id(R.id.blurb_text).getTag().toString()));
		view.setVisibility(View.GONE);
		GoogleAPIUtil.getInstance().trackEvent("Details Page",
				"Blurb View More", "");
	}

	/**
	 * Customer support opens whether or not a product is loaded.
	 */
	public void askButtonClicked(View v) {
		if (productDetails != null && productDetails.getProduct() != null) {
		}
		((HomeActivity) productDetails.getActivity()).launchCustomerSupport(true);

	}

	public void shareButtonClicked(View v) {

		// The message is a product link built from the slug, then a newline, then a configurable
		// promo text with a built-in fallback.
		final String extraMessage = "http://www.shop.example/recommendations/"
				+ productDetails.getProduct().getSlug()
				+ "\n"
				+ AppConfig
				.getInstance()
				.get("whataspp_share_messege",
						"Download ShopApp , India's fastest growing shopping app \n https://play.google.com/store/apps/details?id=com.evlanix.android&hl=en ");
		final Map<String, String> values = new HashMap<>();
		Handler handler = new Handler();
		// Sharing runs 300 ms later on the thread that created the Handler, and the product is
		// read then, not at tap time. With an SD card available, the image is shared with the
		// text; otherwise only the text is shared.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (DeviceInfoUtil.isSDCardAvailable()) {
					SocialShareUtil.shareImageAndText(null, extraMessage,
							productDetails.getProduct().getImage(),
							productDetails.getActivity());
					GoogleAPIUtil.getInstance().trackEvent("Details Page",
							"WhatsApp Share - product", null);
				} else {
					SocialShareUtil.shareTextOnly(extraMessage,
							productDetails.getActivity());
					GoogleAPIUtil.getInstance().trackEvent("Details Page",
							"WhatsApp Share - product", null);
				}
				values.put("Whatsapp Product Share", productDetails.getProduct().getSlug());
				CommonAnalyticsUtil.getInstance().trackEvent("Product Share",values );

			}
		}, 300);

		// Logged at tap time, before the delayed share runs.
		GoogleAPIUtil.getInstance().trackEvent("Details Page", "WhatsApp Share",
				productDetails.getSlugOrId());

	}

	/**
	 * When sz is null, it scans the product's sizes for an id whose text equals the tag, and the
	 * last match wins: tag "42" picks the size with id 42. reDrawSize runs only if a size was
	 * found.
	 */
	public void sizeSelected(View v, SizeOption sz, View parentView) {
		if (sz == null) {
			SizeOption szs[] = productDetails.getProduct().getSizes();
			for (int i = 0; i < szs.length; i++) {
				if (String.valueOf(v.getTag()).equals((String.valueOf(szs[i].getId())))) {
					sz = szs[i];
				}
			}
		}
		if (sz != null) {
			productDetails.reDrawSize(sz, v, parentView);
		}

		// A TextView gets the selected background itself; any other layout gets it on its
		// size_value child, whose text also turns white.
		if (v instanceof TextView) {
			TextView selectedSizeView = (TextView) v;
			selectedSizeView
					.setBackgroundResource(R.drawable.rounded_corner_rect_size_selected);
		} else {
			if(v.findViewById(R.id.size_value)!=null){
				v.findViewById(R.id.size_value).setBackgroundResource(R.drawable.rounded_corner_rect_size_selected);
			}
			((TextView) v.findViewById(R.id.size_value)).setTextColor(Color.WHITE);
		}
		// The selection is stored by tag text even when no size matched.
		productDetails.selectSize(v.getTag().toString());

		GoogleAPIUtil.getInstance().trackEvent("Details Page", "Size Selected",
				"");

		Map<String, String> values = new HashMap<>();
		values.put("Product_slug", productDetails.getProduct().getSlug());
		CommonAnalyticsUtil.getInstance().trackEvent("Size selection", values);

	}

	/**
	 * Tag "2" forces the cart view with an empty variant, so no size is needed. Otherwise the
	 * variant is the product's selected size; if that is null, only the "select a size" toast
	 * appears.
	 */
	public void addToCart (boolean showCart,boolean pressBack,String tag){

		String variant = null;
		if(!tag.equals("2")){
			variant = productDetails.getProduct().getSelectedSize();
		}else{
			showCart=true;
			variant="";
		}
		if (variant != null) {
			// pressBack pops the size picker before the cart opens or the request is sent.
			if (pressBack) {
				productDetails.getActivity().onBackPressed();
			}
			if (showCart) {
				CommonAnalyticsUtil.getInstance().addToCart(productDetails.getContext(),
						variant, "" + productDetails.getProduct().getPrice(), ""
								+ productDetails.getProduct().getProductId(), ""
								+ productDetails.getProduct().getOriginalPrice());
				//For PDP CART
				((HomeActivity) productDetails.getContext()).showCart(variant,
						new CheckDeliveryFragment.DeliveryCallback() {

							@Override
							public void updateDelivery(String formattedDeliveryHtml,
													   String pincode) {
								String url = "products/"
										+ productDetails.getProduct().getProductId()
										+ "/delivery_status.json";
								url = url + "?zipcode=" + pincode;
								Properties properties = new Properties();
								properties.setProperty("Content-Type",
										"application/json");
								HttpClientHelper.getInstance().request(
										0, url, properties, null,
										productDetails.deliveryMsgCallback);
							}
						});

				// Cleared so the next add-to-cart tap without tag "2" opens the size picker again.
				productDetails.isSizeSelected = false;
				GoogleAPIUtil.getInstance().trackEvent("Details Page",
						"Size Selected", "");

				Map<String, String> values = new HashMap<>();
				values.put("Product_slug", productDetails.getProduct().getSlug());
				CommonAnalyticsUtil.getInstance().trackEvent("Size selection", values);
			} else {

				// The URL starts as shopping_cart.json and becomes the variant path only for a
				// non-empty variant while no add is in flight.
				Object pincode;
				String urlAddToCart = "shopping_cart.json";

				if (!variantArray) {
					String variantApi = null;
					// variantAddedOnce is true while an add is on its way, so a second tap meanwhile
					// posts to the bare shopping_cart.json without the variant path.
					if (variant != null && variant.length() > 0
							&& !variantAddedOnce & !variantArray) {
						variantApi = variant;
						urlAddToCart = "shopping_cart/" + variantApi
								+ "/add_to_cart.json";
						variantAddedOnce = true;
					}
					if ((pincode = SharedPref.getInstance().getPref("pincode")) != null) {
						urlAddToCart = urlAddToCart + "?zip=" + pincode.toString();
					}
					String p_M;
					// The payment method defaults to "cod" and is saved, so later requests reuse
					// it.
					if ((p_M = SharedPref.getInstance().getPrefString(
							"p_m")) == null) {
						SharedPref.getInstance().setPref("p_m", "cod");
						p_M = "cod";
					}

					// An ampersand is used when a zip already began the query. Variant 88, pincode
					// 560001 and cod give
					// shopping_cart/88/add_to_cart.json?zip=560001&payment_method=cod; with no
					// pincode, the URL ends in ?payment_method=cod.
					urlAddToCart = urlAddToCart
							+ (urlAddToCart.contains("?") ? "&" : "?")
							+ "payment_method=" + p_M.toString();
					HttpClientHelper.getInstance().request(0, urlAddToCart, null,
							null, new CallbackWrapperStack.CallbackWrapper() {
								@Override
								public void callback(String url, String response,
													 AjaxStatus status, Properties properties) {
									// Reset before the view checks, so the guard clears even if
									// the page is already gone.
									variantAddedOnce = false;
									if (productDetails.getView() != null
											&& !productDetails.getActivity().isFinishing()) {
										// The button is relabelled and tagged "2", so the next tap
										// opens the cart instead of adding again.
										if(productDetails.getView().findViewById(R.id.add_to_cart_new)!=null){
											((TextView)productDetails.getView().findViewById(R.id.add_to_cart_new)).setText("GO TO CART");
											productDetails.getView().findViewById(R.id.add_to_cart_new).setTag("2");
											productDetails.isSizeSelected=false;
										}

										Toast.makeText(productDetails.getActivity().getApplicationContext(), "Successfully Added to Cart", Toast.LENGTH_LONG).show();
										try {
											// The badge shows the length of the reply's cart_items
											// array. A reply without that array throws
											// JSONException, which is logged, and the badge is
											// left unchanged.
											int cart_size = JSONObjectInstrumentation.init( response ).getJSONArray("cart_items").length();
											((HomeActivity)productDetails.getActivity()).updateCartItemCountIndicator(cart_size);
										} catch (JSONException e) {
											Log.e("JSONException", "" + e);
											e.printStackTrace();
										}
									}
								}

								@Override
								public void onError(String url, String response,
													AjaxStatus status) {
									// A failure toast appears only under the same view and
									// activity conditions as success.
									variantAddedOnce = false;
									if (productDetails.getView() != null
											&& !productDetails.getActivity()
											.isFinishing()) {
										Toast.makeText(productDetails.getActivity().getApplicationContext(), "Failed to Add to Cart.Please try again", Toast.LENGTH_LONG).show();

									}
								}
							});
				}
			}
		} else {
			Toast.makeText(productDetails.getActivity(), "Please select a Size", Toast.LENGTH_SHORT).show();
		}



	}

	/**
	 * A product with at least one size opens the picker, unless it has extra variant options, and
	 * logs a buy event. A product with zero sizes is treated as sold out: a toast plus a failure
	 * event.
	 */
	public void buyButtonClicked(View v) {
		Map<String, String> values = new HashMap<>();
		if (productDetails != null && productDetails.getProduct() != null) {
			if (productDetails.getProduct().getSizes().length > 0) {
				if(productDetails.getProduct().getExtraVariantOptions()==null){
					sizeButtonClicked(v);
				}
				GoogleAPIUtil.getInstance().trackEvent("Details Page",
						"Buy Button", productDetails.getSlugOrId());
				values.put("Buy Success Product_slug", productDetails.getSlugOrId());
				values.put("Buy Success Product Quality Rating",""+productDetails.getProduct().getQualityRating());
			}else{
				GoogleAPIUtil.getInstance().trackEvent("Details Page","Sold Out Clicked",productDetails.getSlugOrId());
				Toast.makeText(productDetails.getActivity().getApplicationContext(), "Sold Out", Toast.LENGTH_SHORT).show();
				values.put("Buy Fail Product_slug",productDetails.getProduct().getSlug());
				values.put("Buy Fail Product Quality Rating",""+productDetails.getProduct().getQualityRating());
				CommonAnalyticsUtil.getInstance().trackEvent("Buy Button Click", values);
			}
		}

	}

	/**
	 * The tag "1" becomes the picker's boolean flag. The picker is registered with the fragment
	 * and shown on the back stack, so a back press closes it.
	 */
	public void sizeButtonClicked(View v) {
		SizeSelectionFragment sizeSelectionFragment = new SizeSelectionFragment(
				productDetails,v.getTag().equals("1"));
		productDetails.setSizeSelectionFragment(sizeSelectionFragment);
		sizeSelectionFragment.setFullWidth(true);
		int location[] = new int[2];
		sizeSelectionFragment.setLocation(location);
		FragmentTransaction ft = productDetails.getActivity()
				.getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
		ft.setTransition(R.anim.abc_slide_in_bottom);
		ft.addToBackStack(null);
		sizeSelectionFragment.show(ft, "product_info_dialog");
	}

	/**
	 * The delivery callback forwards the formatted message and pincode to the details fragment.
	 * The window position is read but then overwritten, so the dialog always gets location 0,0.
	 */
	public void checkDeliveryClicked(View v) {
		CheckDeliveryFragment checkDeliveryFragment = new CheckDeliveryFragment(
				productDetails);
		checkDeliveryFragment.setFullWidth(true);
		checkDeliveryFragment
				.setCallback(new CheckDeliveryFragment.DeliveryCallback() {

					@Override
					public void updateDelivery(String formattedDeliveryHtml,
											   String pincode) {
						if (productDetails != null) {
							productDetails.updateDeliveryMessage(
									formattedDeliveryHtml, pincode);
						}
					}
				});
		int[] location = new int[2];
		v.getLocationInWindow(location);
		location[0] = 0;
		location[1] = 0;
		checkDeliveryFragment.setLocation(location);
		FragmentTransaction ft = productDetails.getActivity()
				.getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
		ft.addToBackStack(null);
		checkDeliveryFragment.show(ft, "check_delivery_dialog");
		GoogleAPIUtil.getInstance().trackEvent("Details Page", "Check Delivery",
				productDetails.getSlugOrId());
		CommonAnalyticsUtil.getInstance().trackEvent("Check Delivery - PDP");
	}

	public void likeButtonClicked(View v) {
		productDetails.likeDislike();
		GoogleAPIUtil.getInstance().trackEvent("Details Page", "LikeOrDislike", "");

	}

	/**
	 * Added to the back stack, so a back press closes the guide; it slides in from the right.
	 */
	public void openSizeGuide(View v) {
		SizeGuideFragment sizeGuideFragment = new SizeGuideFragment(
				productDetails);
		FragmentTransaction ft = productDetails.getActivity()
				.getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.fade_out);
		ft.addToBackStack(null);
		sizeGuideFragment.show(ft, "size_guide");
		GoogleAPIUtil.getInstance().trackEvent("Details Page", "Size Guide", "");
		CommonAnalyticsUtil.getInstance().trackEvent("Size Guide Clicked");
	}

	/**
	 * Closing is a back press, which removes whatever is on top, such as the dialogs this listener
	 * adds to the back stack.
	 */
	public void closeProductInfo(View v) {
		productDetails.getActivity().onBackPressed();
		GoogleAPIUtil.getInstance().trackEvent("Details Page",
				"Info Close Button", "");
	}

	/**
	 * Runs only on API 21 and above; older versions get no highlight. After 500 ms, the saved
	 * background is restored, replacing any background set in between.
	 */
	public void clickRect(View v){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Briefly highlight the clicked view, then restore its background
			final View view = v;
			final Drawable oldDrawable = view.getBackground();
			view.setBackgroundResource(R.drawable.click_rect);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					view.setBackground(oldDrawable);
				}
			},500);
		}
	}
}

/*
 * Adapts a list of products for a RecyclerView feed of photo cards, mixing in ad cards, style-tip
 * cards and a trailing loading row. getItemViewType sorts each position into one of four types,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. Product cards
 * tell a single tap (open the product page) from a double tap (toggle the like) with timed Handler
 * posts and send an analytics event for each action. The product list and the load-more flag are
 * set from outside and together decide the item count and the view types.
 */
package com.evlanix.android.instagram;

import android.graphics.Paint;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.inmobi.ads.InMobiNative;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.fragment.NewProductDetailsFragment;
import com.evlanix.android.model.Product;
import com.evlanix.android.model.ProductAds;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.ColorGenerator;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DeviceInfoUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.JsonParserUtil;
import com.evlanix.android.util.SocialShareUtil;
import com.evlanix.android.util.VtapUtil;
import com.evlanix.android.view.BookMark;
import com.evlanix.android.view.Heart;
import com.evlanix.android.view.ImageViewFresco;
import com.evlanix.android.view.TextDrawable;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.com.google.gson.Gson;

import especial.core.model.ProductList;
import especial.core.util.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class InstagramAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Mixed list: plain products, ProductAds entries and style-tip entries that carry a filters
	 * link.
	 */
	List<ProductList.Product> products;
	/**
	 * When true, getItemCount reserves one extra position past the list for the loading row.
	 */
	boolean show_loadmore = true;
	/**
	 * Shared by every double-tap heart animation; tension 1 gives a slight overshoot when the
	 * heart grows.
	 */
	OvershootInterpolator interpolator = new OvershootInterpolator(1);

	/**
	 * Only swaps the reference; the RecyclerView does not redraw until one of the adapter's notify
	 * methods is called.
	 */
	public void setProducts(List<ProductList.Product> products) {
		this.products = products;
	}

	public void setShow_loadmore(boolean show_loadmore) {
		this.show_loadmore = show_loadmore;
	}

	/**
	 * Types 0 and 2 share the product card layout and type 1 uses the ad layout. Anything else,
	 * the loading row, also gets a ViewHolder, whose lookups return null for ids that the loading
	 * layout lacks.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		if (viewType == 0 || viewType == 2) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_instagram_1, parent, false);
			viewHolder = new ViewHolder(v);
		} else if (viewType == 1) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.especial_ads, parent, false);

			viewHolder = new AdsViewHolder(v);
		} else {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.infinite_loading, parent, false);

			viewHolder = new ViewHolder(v);
		}

		return viewHolder;

	}

	/**
	 * Builds the two-letter badge text for the brand avatar from the cleaned brand name. With two
	 * or more words it takes the first letter of the first two, so "Blue Tokai" gives "BT"; with
	 * one word it takes its first two letters, so "nike" gives "NI". A one-letter word makes
	 * substring throw, the catch swallows it and "VK" is returned. A null brand returns null.
	 */
	public String getBrandTitle(String brand) {
		String product_title = null;
		if (brand != null) {
			try {
				product_title = "VK";
				String product_title_cached = StringUtils.removeCharAndNumbers(brand);
				String[] product_title_arr = product_title_cached.split(" ");
				if (product_title_arr.length == 1)
					product_title = product_title_arr[0].substring(0, 2).toUpperCase();
				else if (product_title_arr.length > 1 && product_title_arr[0].length() > 0)
					product_title = (product_title_arr[0].substring(0, 1) + product_title_arr[1].substring(0, 1)).toUpperCase();
			}catch (Exception e){

			}

		}
	return product_title;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int p) {

		// Type 0 is a regular product card.
		if (getItemViewType(p) == 0) {
			final ViewHolder holder = (ViewHolder) viewHolder;

			final ProductList.Product product = products.get(p);
			holder.text_brand.setText(product.getBrand());

			// A random colour on each bind, so a recycled card may show a different badge colour
			// for the same brand.
			int color = ColorGenerator.MATERIAL.getRandomColor();
			TextDrawable drawable = TextDrawable.builder().buildRound(getBrandTitle(product.getBrand()), color);
			holder.image_brand.setImageDrawable(drawable);
			ImageUtil.loadImage(holder.image, product.getImage(), 1);

			String original_price = null;
			final String previous_price = product.getPrice();
			original_price = previous_price;

			// Shows the coupon's final price instead of the list price only when a coupon exists
			// and is available.
			if(product.getCoupon_offer() != null){
				if(product.getCoupon_offer().isAvailable()){
					original_price = product.getCoupon_offer().getFinal_price();
				}
			}

			holder.text_price.setText(original_price);
			// The struck-through original price and the "Save N%" label are both empty unless the
			// discount is positive, so cards without a discount show neither.
			String final_text = "";
			if (product.getDiscount() > 0)
				final_text = product.getOriginal_price() + "";
			String discount_text = "";
			if (product.getDiscount() > 0)
				discount_text = "(" + "<strong>Save " + product.getDiscount() + "%</strong>)";
			holder.save.setText(Html.fromHtml(discount_text));
			holder.text_original_price.setText(Html.fromHtml(final_text));
			holder.text_original_price.setPaintFlags(holder.text_original_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			// Hidden first on every bind so that a recycled holder does not keep the coupon
			// message of the product it showed before.
			holder.coupon_expiry_msg.setVisibility(View.GONE);
			if(product.getCoupon_offer() != null){
				if(product.getCoupon_offer().isAvailable()){
					holder.coupon_expiry_msg.setVisibility(View.VISIBLE);

					String expire_text="";
					if(!product.getCoupon_offer().getExpire_text().trim().isEmpty()){
						expire_text= product.getCoupon_offer().getExpire_text().trim();
					}
					((TextView)holder.coupon_expiry_msg).setText(expire_text + " " + product.getCoupon_offer().getFinal_expires_at());
				}
			}

			holder.text_desc.setText(Html.fromHtml(product.getTitle() + "."));

			holder.like.setProduct(product, holder.text_like);

			holder.text_like.setText(product.getLike_count());

			// Fired when the heart itself is tapped; the product's liked state is updated before
			// the event is chosen, so the event matches the new state.
			holder.like.setCallback(new Heart.Callback() {
				@Override
				public void onClick(boolean done) {
					product.setHearted(done);
					if (product.isHearted()) {
						JSONObject transparentPixel = CommonAnalyticsUtil.getInstance().eventObjectData(product);
						try {
							transparentPixel.put("item_type", "Product");
							transparentPixel.put("event_action", "LikeImageClick");
							transparentPixel.put("mode", "DoubleTap");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						CommonAnalyticsUtil.getInstance().sendVtapEvent("InstagramPage", transparentPixel);
					} else {
						JSONObject transparentPixel = CommonAnalyticsUtil.getInstance().eventObjectData(product);
						try {
							transparentPixel.put("item_type", "Product");
							transparentPixel.put("event_action", "DislikeImageClick");
							transparentPixel.put("mode", "DoubleTap");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						CommonAnalyticsUtil.getInstance().sendVtapEvent("InstagramPage", transparentPixel);
					}
				}
			});

			// The product rides on the view's tag, and the listener reads it back from the clicked
			// view.
			holder.image_share.setTag(product);
			holder.image_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ProductList.Product taggedProduct = (ProductList.Product) v.getTag();
					String share_message = "http://www.shop.example/recommendations/" + taggedProduct.getSlug() + "\n" + AppConfig.getInstance().get("whataspp_share_messege", "Download  India's fastest growing shopping app \n https://play.google.com/store/apps/details?id=com.evlanix.android&hl=en ");
					// Shares the image together with the text only when external storage is
					// available; otherwise only the text is shared.
					if (DeviceInfoUtil.isSDCardAvailable())
						SocialShareUtil.shareImageAndText(null, share_message, taggedProduct.getImage(), v.getContext());
					else
						SocialShareUtil.shareTextOnly(share_message, v.getContext());
					JSONObject transparentPixel = CommonAnalyticsUtil.getInstance().eventObjectData(product);
					try {
						transparentPixel.put("item_type", "Product");
						transparentPixel.put("event_action", "WhatsappShare");

					} catch (JSONException e) {
						e.printStackTrace();
					}
					CommonAnalyticsUtil.getInstance().sendVtapEvent("InstagramPage", transparentPixel);
				}
			});


			View.OnClickListener listener = null;

			// A new listener with its own flag array is made on every bind, so tap state is never
			// shared between cards. The first tap sets both flags and posts a 300 ms check. If a
			// second tap arrives first, it clears flag [1] and runs the heart animation; otherwise
			// the check opens the product page. Example: taps at 0 and 200 ms toggle the like and
			// open nothing; taps at 0 and 400 ms open the page at 300 ms, and the tap at 400 ms
			// starts a new sequence.
			listener = new View.OnClickListener() {
				// [0]: a first tap is pending; [1]: open the product page unless a second tap follows
				boolean[] first_tap = {false, false};

				public void onClick(final View v) {
					if (first_tap[0]) {
						// The heart grows to twice its size over 250 ms, starts shrinking back to
						// zero at 350 ms over 150 ms, and is hidden at 500 ms.
						holder.double_tap.setVisibility(View.VISIBLE);
						ViewCompat.animate(holder.double_tap).scaleX(2.0F).setDuration(250L).setInterpolator(interpolator).start();
						ViewCompat.animate(holder.double_tap).scaleY(2.0F).setDuration(250L).setInterpolator(interpolator).start();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								ViewCompat.animate(holder.double_tap).scaleX(0.0F).setDuration(150L).start();
								ViewCompat.animate(holder.double_tap).scaleY(0.0F).setDuration(150L).start();
							}
						}, 350);

						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								holder.double_tap.setVisibility(View.INVISIBLE);
								// The like is toggled only after the animation ends, and the event
								// is picked from the state that results.
								holder.like.clicked();
								if (product.isHearted()) {
									JSONObject transparentPixel = CommonAnalyticsUtil.getInstance().eventObjectData(product);
									try {
										transparentPixel.put("item_type", "Product");
										transparentPixel.put("event_action", "LikeImageClick");
										transparentPixel.put("mode", "HeartIcon");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									CommonAnalyticsUtil.getInstance().sendVtapEvent("InstagramPage", transparentPixel);
								} else {
									JSONObject transparentPixel = CommonAnalyticsUtil.getInstance().eventObjectData(product);
									try {
										transparentPixel.put("item_type", "Product");
										transparentPixel.put("event_action", "DislikeImageClick");
										transparentPixel.put("mode", "HeartIcon");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									CommonAnalyticsUtil.getInstance().sendVtapEvent("InstagramPage", transparentPixel);
								}
							}
						}, 500);
						// Stops the pending single-tap check from opening the product page.
						first_tap[1] = false;
					} else {
						first_tap[0] = true;
						first_tap[1] = true;
					}
					// Posted on every tap; whichever check runs clears the pending-tap flag, so a
					// later tap starts over as a first tap.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							first_tap[0] = false;
							if (first_tap[1]) {
								JSONObject transparentPixel = CommonAnalyticsUtil.getInstance().eventObjectData(product);
								try {
									transparentPixel.put("landing_action", "PdpPage");
									transparentPixel.put("item_type", "Product");
									transparentPixel.put("event_action", "ImageClick");
									transparentPixel.put("target_url", product.getSlug());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								CommonAnalyticsUtil.getInstance().sendVtapEvent("InstagramPage", transparentPixel);
								// The host Context must be a HomeActivity or this cast throws.
								openPDP((HomeActivity) v.getContext(), product);
							}
							first_tap[1] = false;
						}
					}, 300);
				}
			};
			viewHolder.itemView.setOnClickListener(listener);
			// Resets the heart to zero scale so that a recycled card shows no heart left over from
			// an earlier animation.
			ViewCompat.animate(holder.double_tap).scaleX(0.0F).start();
			ViewCompat.animate(holder.double_tap).scaleY(0.0F).start();
		} else if (getItemViewType(p) == 2) {
			final ViewHolder holder = (ViewHolder) viewHolder;
			final ProductList.Product product = products.get(p);
			holder.text_brand.setText("Style Tip");
			ImageUtil.loadImage(holder.image, product.getImage_link(), 1);
			holder.image_share.setVisibility(View.GONE);
			holder.like_details_container.setVisibility(View.GONE);
			holder.text_desc.setText(Html.fromHtml("<strong>#StyleTipForYou</strong> " + product.getText()));
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openFeed((HomeActivity) v.getContext(), product.getFilters_link());
				}
			});
		} else if (getItemViewType(p) == 1) {

			
			final AdsViewHolder holder3 = (AdsViewHolder) viewHolder;
		    // Uses the native ad when its config flag is exactly "true". Otherwise, or when
		    // showing the native ad throws, a banner is loaded if the banner flag, which defaults
		    // to "true", allows it.
		    try {
			
			if (AppConfig.getInstance().get("enable_inmobi_ads_tinder_new", "false").equals("true")) {
				// Margins are 4 dp on the left, right and bottom and four times that on top; for
				// example, with 8 px per 4 dp the top margin is 32 px.
				int pizels_4 = DisplayUtils.dpToPixel(4, viewHolder.itemView.getContext());
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(pizels_4, pizels_4*4, pizels_4, pizels_4);
				viewHolder.itemView.setLayoutParams(layoutParams);
			    showInmobiAds(holder3, p);
			    
			   }
			 else if (AppConfig.getInstance().get("enable_admob_tinder", "true").equals("true")) {
					 showAdmobAd(holder3);
				}
		  }catch(Exception e){
			   if (AppConfig.getInstance().get("enable_admob_tinder", "true").equals("true")) {
				  showAdmobAd(holder3);
				}
		    }
		}

	}
	
	
	/**
	 * The item at p must be a ProductAds, which view type 1 guarantees. The ad's primary view is
	 * sized to the container's current width, and old children are removed so that a recycled
	 * holder never stacks two ad views. A tap anywhere on the card reports the click, opens the
	 * landing page and logs a success event.
	 */
	private void showInmobiAds(final AdsViewHolder holder3, int p) {
		 
		 final InMobiNative adData = ((ProductAds)products.get(p)).getInMobiNative();
		 if(holder3.container != null) {
			 View primaryViewOfWidth = adData.getPrimaryViewOfWidth(holder3.container, holder3.container,holder3.container.getWidth());
			 if (holder3.container.getChildCount() >= 1) {
				 holder3.container.removeAllViews();
          }

          holder3.container.addView(primaryViewOfWidth);

        }

		 holder3.parentView.setVisibility(View.VISIBLE);
		 holder3.text_title.setText(adData.getAdTitle());
		 holder3.text_desc.setText(adData.getAdDescription());
		 holder3.text_cta.setText(adData.getAdCtaText());
		 ImageUtil.loadImage(holder3.image, adData.getAdIconUrl());
		 View.OnClickListener listener = new View.OnClickListener() {
			 
		 public void onClick(final View v) {
	                        adData.reportAdClickAndOpenLandingPage();
				            VtapUtil.simpleEvent(adData.getAdTitle(), adData.getAdIconUrl(), "MobileAdsSuccess", "FeedPage");
			    		 
				 }
			  };
	             holder3.itemView.setOnClickListener(listener);    
	}
	
	/**
	 * Builds and loads a fresh ad request on every bind of an ad position.
	 */
	private void showAdmobAd(AdsViewHolder holder) {
		AdView adview = holder.adView;
		adview.setPadding(0, 0, 0, 0);
		adview.setVisibility(View.VISIBLE);
		AdRequest adRequest = new AdRequest.Builder().build();
		adview.loadAd(adRequest);
	}

	/**
	 * Turns the feed product into the detail model by serializing it to JSON with Gson and parsing
	 * it back. If parsing fails, gProduct stays null and that null is what the fragment receives.
	 */
	private void openPDP(HomeActivity context, ProductList.Product product) {
		String productObject = new Gson().toJson(product);
		Product gProduct = null;
		try {
			gProduct = JsonParserUtil.parseProduct(productObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NewProductDetailsFragment productDetailsFragment = new NewProductDetailsFragment(gProduct,null);

		FragmentTransaction transaction = context.getSupportFragmentManager().beginTransaction();
		// The same slide animations serve both the enter/exit and the pop transitions.
		transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right);

		// Added over the current content rather than replacing it, and put on the back stack under
		// the product's slug so that Back removes it.
		transaction.add(R.id.frame_container, productDetailsFragment);
		transaction.addToBackStack(product.getSlug());
		transaction.commit();
	}

	private void openFeed(HomeActivity context, String filters) {
		context.openFeedView(filters);
	}

	/**
	 * Example: 10 products with load-more on gives 11 positions, and position 10 becomes the
	 * loading row.
	 */
	@Override
	public int getItemCount() {
		int count = 0;
		if (products != null)
			count += products.size();
		if (show_loadmore)
			count += 1;
		return count;
	}

	/**
	 * An empty or null list, or a position past the end of the list, gives 3, the loading row.
	 * Otherwise a ProductAds gives 1, a product with no filters link gives 0, and one with a
	 * filters link gives 2.
	 */
	@Override
	public int getItemViewType(int position) {
		if (products == null || products.size() == 0) {
			return 3;
		} else if (position < products.size() && products.get(position) instanceof ProductAds) {
			return 1;
		} else if (position < products.size() && products.get(position).getFilters_link() == null) {
			return 0;
		} else if (position < products.size() && products.get(position).getFilters_link() != null) {
			return 2;
		} else
			return 3;

	}

	/**
	 * Serves the product card, the style-tip card and the loading row, so for some layouts several
	 * of these fields are null.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		ImageViewFresco image;
		ImageView image_brand;
		TextView text_brand;
		Heart like;
		TextView save;
		ImageView image_share;
		TextView text_like;
		TextView text_price;
		ImageView double_tap;
		TextView text_desc;
		TextView text_original_price;
		BookMark bookmark;
		ImageView image_rectangle;
		View buttons;
		View like_details_container;
		View info;
		View coupon_expiry_msg;

		public ViewHolder(View itemView) {
			super(itemView);
			image = (ImageViewFresco) itemView.findViewById(R.id.image);
			image_brand = (ImageView) itemView.findViewById(R.id.image_brand);
			like = (Heart) itemView.findViewById(R.id.like);
			image_share = (ImageView) itemView.findViewById(R.id.image_share);
			double_tap = (ImageView) itemView.findViewById(R.id.image_double_tap);
			save = (TextView) itemView.findViewById(R.id.save);
			text_brand = (TextView) itemView.findViewById(R.id.text_brand);
			text_like = (TextView) itemView.findViewById(R.id.text_likes);
			text_price = (TextView) itemView.findViewById(R.id.text_price);
			text_desc = (TextView) itemView.findViewById(R.id.text_desc);
			text_original_price = (TextView) itemView.findViewById(R.id.text_original_price);
			like_details_container = itemView.findViewById(R.id.like_details_container);
			info = itemView.findViewById(R.id.info);
			coupon_expiry_msg=itemView.findViewById(R.id.coupon_expiry_msg);

		}
	}
	
	/**
	 * Holds the views for both ad kinds: the native ad's container and text views, and the banner
	 * view. Which of them is shown is chosen at bind time.
	 */
	public static class AdsViewHolder extends RecyclerView.ViewHolder {
		ViewGroup parent;
		RelativeLayout container;
		TextView text_title;
		TextView text_desc;
		ImageViewFresco image;
	    TextView text_cta;
	    AdView adView;
	    View parentView;
		public AdsViewHolder(View view) {
			super(view);
			parent = parent;
			container = (RelativeLayout) view.findViewById(R.id.ads_container_parent);
			text_title = (TextView) view.findViewById(R.id.ads_title);
			text_desc = (TextView) view.findViewById(R.id.ads_desc);
			text_cta = (TextView) view.findViewById(R.id.ads_cta);
			image = (ImageViewFresco) view.findViewById(R.id.ads_icon);
			adView = (AdView) view.findViewById(R.id.adView);
			parentView = view.findViewById(R.id.ads_container_parent_inmobi);
		}
		
	}
	
}

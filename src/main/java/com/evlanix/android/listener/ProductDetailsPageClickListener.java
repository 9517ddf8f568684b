/*
 * Routes clicks from the product details screen and its popup dialogs to actions on a
 * ProductDetailsFragment. onClick switches on the view id and hands off to a helper. Several
 * helpers build a dialog fragment, show it through a back-stacked FragmentTransaction on the host
 * activity, and log an analytics event. Purchase runs in this order: buyButtonClicked, then the
 * size dialog from sizeButtonClicked, then a size pick in sizeSelected, then addToCart;
 * sizeSelectedNew does the pick and the cart step in one tap. completeTheLookFragment is set only
 * by completeLookButtonClicked, so that method must run on the same listener before any
 * look1–look3 click.
 */
package com.evlanix.android.listener;

import android.graphics.Color;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.fragment.BlueStoneSupportFragment;
import com.evlanix.android.fragment.BlurbFragment;
import com.evlanix.android.fragment.CheckDeliveryFragment;
import com.evlanix.android.fragment.CompleteTheLookFragment;
import com.evlanix.android.fragment.ProductDetailsFragment;
import com.evlanix.android.fragment.ProductInfoFragment;
import com.evlanix.android.fragment.SizeGuideFragment;
import com.evlanix.android.fragment.SizeSelectionFragment;
import com.evlanix.android.fragment.WhatsappShareFragment;
import com.evlanix.android.model.SizeOption;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;

import java.util.HashMap;
import java.util.Map;

public class ProductDetailsPageClickListener implements View.OnClickListener {
	
	/**
	 * The details screen every action reads its product from; its activity hosts the dialogs and
	 * is cast to HomeActivity in several places.
	 */
	ProductDetailsFragment productDetails;
	/**
	 * Set only by the two-argument constructor and null otherwise, in which case size_each_element
	 * clicks do nothing.
	 */
	SizeSelectionFragment sizeSelectionFragment;
	/**
	 * Replaced each time completeLookButtonClicked opens the dialog, so the look buttons act on
	 * the most recent one.
	 */
	CompleteTheLookFragment completeTheLookFragment;

	/**
	 * Used when the listener serves a size selection dialog, so size_each_element clicks can read
	 * that fragment's selectedSize and root view.
	 */
	public ProductDetailsPageClickListener(ProductDetailsFragment productDetails, SizeSelectionFragment fragment) {
		this.productDetails = productDetails;
		this.sizeSelectionFragment = fragment;
	}
	
	public ProductDetailsPageClickListener(ProductDetailsFragment productDetails){
		this.productDetails = productDetails;
	}
	
	@Override
	public void onClick(View v) {
		// Ids not listed here match no case, and the click does nothing.
		switch(v.getId()) {
		case R.id.ButtonInfo:
			infoButtonClicked(v);
			break;
		case R.id.ButtonAddToCart:
			buyButtonClicked(v);
			break;
		case R.id.ButtonHomeTryForBlueStone:
			// BlueStoneSupportFragment receives 1 here, 0 from the call button and 2 from
			// buyButtonClicked.
			callBlueStoneFragment(v, 1);
			break;
		case R.id.ButtonCallForBlueStone:
			callBlueStoneFragment(v, 0);
			break;		
		case R.id.ButtonShare:
			shareButtonClicked(v);
			break;
		case R.id.ButtonAsk:
			askButtonClicked(v);
			break;
		case R.id.ButtonCompleteLook:
			completeLookButtonClicked(v);
			break;	
		// showClickIndication runs before the action so the pressed view shows feedback.
		case R.id.size_guide_label:
		case R.id.size_selection_guide_text:
			((HomeActivity) productDetails.getActivity()).showClickIndication(v);
			openSizeGuide(v);
			break;
			
		// Both close buttons press Back, which pops whichever dialog was last added with
		// addToBackStack.
		case R.id.size_guide_close:
		case R.id.product_info_close:
			((HomeActivity) productDetails.getActivity()).showClickIndication(v);
			closeProductInfo(v);
			break;
			
		case R.id.blurb_text_view_more:
			((HomeActivity) productDetails.getActivity()).showClickIndication(v);
			viewMoreBlurb(v);
			break;
		case R.id.size_each_element:
			// selectedSize may still be null; sizeSelected then finds the size from the view's
			// tag.
			if(sizeSelectionFragment!=null){
				sizeSelected(v, sizeSelectionFragment.selectedSize, 
						sizeSelectionFragment.getView());
			}
			break;
		case R.id.look1:
		case R.id.look2:
		case R.id.look3:
			 // The tag must parse as an int, so tag "2" calls displayLook(2), and a non-numeric
			 // tag throws NumberFormatException.
			 String tag = v.getTag().toString();
			completeTheLookFragment.displayLook(Integer.parseInt(tag));
			completeTheLookFragment.setFullWidth(true);
			break;
		case R.id.look_item1:
		case R.id.look_item2:
		case R.id.look_item3:
		case R.id.look_item4:
		case R.id.look_item5:
			// The nested ternary turns the id into a label from 1 to 5, so look_item3 logs "Look
			// Item 3".
			GoogleAPIUtil.getInstance().trackEvent("Details Page", "Look Item " + (v.getId() == R.id.look_item1 ? 1 : v.getId() == R.id.look_item2 ? 2 : v.getId() == R.id.look_item3 ? 3 : v.getId() == R.id.look_item4 ? 4 : 5), "");
			// Back is pressed first to close the dialog, then the activity opens the clicked item;
			// both steps are skipped if the fragment has no activity.
			if(productDetails.getActivity()!=null) {
				productDetails.getActivity().onBackPressed();
				((HomeActivity)productDetails.getActivity()).productDetailsClicked(v);
			}
			break;
		case R.id.like_details_container:	
			// AQuery is bound to the clicked container, so like_count_text is looked up inside it.
			AQuery aqNew = new AQuery(v);
			likeButtonClicked(v);
			// The like toggle runs before the count is read. The count is stored as a string,
			// parsed to int and then formatted; a null count leaves null text on the label.
			String likeCount = null;
			if(productDetails.getProduct().getLikeCount()!=null) {
				likeCount = DisplayUtils.getFormattedCount(Integer.parseInt(productDetails.getProduct().getLikeCount()));
			}
			aqNew.id(R.id.like_count_text).text(likeCount);
			break;
			
		// confirm_buy completes only if a size is already stored; see addToCart.
		case R.id.confirm_buy:
			addToCart();
			break;	
			
		case R.id.ButtonCheckDelivery:
			checkDeliveryClicked(v);
			break;
	
		
		}
	}

	/**
	 * Shows the fragment through DisplayUtils.showFragment rather than a local transaction,
	 * passing i through unchanged.
	 */
	private void callBlueStoneFragment(View v, int i) {
		productDetails.getProduct().getImage();
		BlueStoneSupportFragment blueStoneSupportFragment = new BlueStoneSupportFragment(productDetails, i);
    	DisplayUtils.showFragment(productDetails.getActivity(), blueStoneSupportFragment, "blueStoneSupportFragment");
		
	}
	
	/**
	 * The full blurb HTML is kept in blurb_text's tag. It is looked up from the root view,
	 * rendered into the text view, and the clicked "view more" view is hidden.
	 */
	public void viewMoreBlurb(View view) {
		AQuery aq = new AQuery(view.getRootView());
		aq.id(R.id.blurb_text).text(Html.fromHtml(aq.id(R.id.blurb_text).getTag().toString()));
		view.setVisibility(View.GONE);
		GoogleAPIUtil.getInstance().trackEvent("Details Page", "Blurb View More", "");
	}
	
	/**
	 * Opens customer support through the host HomeActivity with true.
	 */
	public void askButtonClicked(View v){
		if(productDetails!=null && productDetails.getProduct()!=null){
			
		}
		((HomeActivity)productDetails.getActivity()).launchCustomerSupport(true);
	}
	
	public void shareButtonClicked(View v) {
		WhatsappShareFragment whatsappShareFragment = new WhatsappShareFragment(productDetails);
		whatsappShareFragment.setFullWidth(true);
		int[] location = new int[2];
		v.getLocationInWindow(location);
		
		// The window position read above is overwritten, so the dialog always gets location (0,0).
		location[0] = 0;
		location[1] = 0;
		whatsappShareFragment.setLocation(location);
		
		FragmentTransaction ft = productDetails.getActivity().getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
		ft.setTransition(R.anim.abc_slide_in_bottom);
		ft.addToBackStack(null);
		whatsappShareFragment.show(ft, "Whatsapp_share_dialog");
		GoogleAPIUtil.getInstance().trackEvent("Details Page", "WhatsApp Share", productDetails.getSlugOrId());
	}
	/**
	 * Highlights the tapped size and stores its tag on productDetails. reDrawSize runs only when a
	 * SizeOption was passed in or found.
	 */
	public void sizeSelected(View v, SizeOption sz, View parentView) {
		if(sz==null){
			SizeOption[] szs =productDetails.getProduct().getSizes();
			for (int i = 0; i < szs.length; i++) {
				// Both sides go through String.valueOf, so tag "7" matches an option with id 7;
				// the loop never breaks, so the last match wins.
				if(String.valueOf(v.getTag()).equals(String.valueOf(szs[i].getId()))){
					sz = szs[i];
				}
				
			}
			
		}
		if(sz!=null){
			productDetails.reDrawSize(sz,v , parentView);
		}
		// A bare TextView gets the selected background itself; in a container, the background and
		// white text go to its size_value child.
		if(v instanceof TextView) {
			TextView selectedSizeView = (TextView)v;
			selectedSizeView.setBackgroundResource(R.drawable.rounded_corner_rect_size_selected);
			
		} else {
			if(v.findViewById(R.id.size_value)!=null)
				v.findViewById(R.id.size_value).setBackgroundResource(R.drawable.rounded_corner_rect_size_selected);
				 ((TextView)v.findViewById(R.id.size_value)).setTextColor(Color.WHITE);
		}
		
		// The tag string is stored as the selection whether or not a SizeOption matched.
		productDetails.selectSize(v.getTag().toString());
	
		}
	/**
	 * One-tap variant: marks the size, closes the size dialog with Back, then reads the product's
	 * selected size and runs the same cart and analytics steps as addToCart.
	 */
	public void sizeSelectedNew(View v) {
		
		if(v instanceof TextView) {
			TextView selectedSizeView = (TextView)v;
			selectedSizeView.setBackgroundResource(R.drawable.selected_button);
			selectedSizeView.setTextColor(Color.parseColor("#ffffff"));
			
		} 
		
		productDetails.selectSize(v.getTag().toString());
		 productDetails.getActivity().onBackPressed();
		 
		 String variant = productDetails.getProduct().getSelectedSize();
		 
		 // Price, id and original price become strings by concatenation with "" before they are
		 // reported.
		 CommonAnalyticsUtil.getInstance().addToCart(productDetails.getContext(), variant,""+ productDetails.getProduct().getPrice(), ""+productDetails.getProduct().getProductId(),""+ productDetails.getProduct().getOriginalPrice());
		 ((HomeActivity) productDetails.getContext()).showCart(variant);
		 GoogleAPIUtil.getInstance().trackEvent("Details Page", "Size Selected", "");
		 Map<String, String> values = new HashMap<String, String>();
		 values.put("Product_slug", productDetails.getProduct().getSlug());
		 CommonAnalyticsUtil.getInstance().trackEvent("Size selection", values);
	}
	
	/**
	 * Picks the next step from the product's sizes. With at least one size it opens the support
	 * fragment with 2 when extra variant options exist, or the size dialog otherwise. With none it
	 * shows a Sold Out toast. Both paths log "Buy Button Click" under success or fail keys.
	 */
	public  void buyButtonClicked(View v2){
		Log.d(null, "Buy Button clicked");
		Map<String, String> values = new HashMap<String, String>();

		if(productDetails != null && productDetails.getProduct()!=null){
			if(productDetails.getProduct().getSizes().length>0){
				if(productDetails.getProduct().getExtraVariantOptions() != null)
					callBlueStoneFragment(v2, 2);
				else
					sizeButtonClicked(v2);
				GoogleAPIUtil.getInstance().trackEvent("Details Page", "Buy Button", productDetails.getSlugOrId());
				values.put("Buy Success Product_slug", productDetails.getSlugOrId());
				values.put("Buy Success Product Quality Rating", ""+productDetails.getProduct().getQualityRating());
				CommonAnalyticsUtil.getInstance().trackEvent("Buy Button Click", values);
			} else {
				GoogleAPIUtil.getInstance().trackEvent("Details Page", "Sold Out Clicked", productDetails.getSlugOrId());
				Toast.makeText(productDetails.getActivity().getApplicationContext(), "Sold Out", Toast.LENGTH_SHORT).show();
				// The fail path keys on getSlug while the success path uses getSlugOrId.
				values.put("Buy Fail Product_slug", productDetails.getProduct().getSlug());
				values.put("Buy Fail Product Quality Rating", ""+productDetails.getProduct().getQualityRating());
				CommonAnalyticsUtil.getInstance().trackEvent("Buy Button Click", values);
				
			}
		}
	}
	
	/**
	 * Registers the new dialog on productDetails so the details screen can reach it. Its location
	 * is the new array's default of (0,0).
	 */
	public void sizeButtonClicked(View v) {
		
		SizeSelectionFragment sizeSelectionFragment = new SizeSelectionFragment(productDetails, true);
		productDetails.setSizeSelectionFragment(sizeSelectionFragment);
		sizeSelectionFragment.setFullWidth(true);
		int[] location = new int[2];
		
		sizeSelectionFragment.setLocation(location);
		
		FragmentTransaction ft = productDetails.getActivity().getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
		ft.setTransition(R.anim.abc_slide_in_bottom);
		ft.addToBackStack(null);
		sizeSelectionFragment.show(ft, "product_info_dialog");
	}
	
	public void checkDeliveryClicked(View v2) {
		Log.d(null, "Check Delivery clicked");
	
		// Same dialog pattern as the others, but without setTransition.
		CheckDeliveryFragment checkDeliveryFragment = new CheckDeliveryFragment(productDetails);
		FragmentTransaction ft = productDetails.getActivity().getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
		ft.addToBackStack(null);
		checkDeliveryFragment.show(ft, "check_delivery_dialog");
		GoogleAPIUtil.getInstance().trackEvent("Details Page", "Check Delivery", productDetails.getSlugOrId());
		}
	
	public void likeButtonClicked(View v) { 
		productDetails.likeDislike();
		GoogleAPIUtil.getInstance().trackEvent("Details Page", "LikeOrDislike", "");
	}	
	
	public void infoButtonClicked(View v2){
		Map<String, String> values = new HashMap<String, String>();
		// Does nothing when the fragment or its product is null.
		if(productDetails != null && productDetails.getProduct()!=null){
			FragmentTransaction ft = productDetails.getActivity().getSupportFragmentManager().beginTransaction();
			ProductInfoFragment productInfoFragment =  new ProductInfoFragment(productDetails, productDetails.getActivity());
			ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
			ft.addToBackStack(null);
			productInfoFragment.show(ft, "product_info_dialog");//transaction, String tag
			values.put("Product_slug", productDetails.getProduct().getSlug());
			CommonAnalyticsUtil.getInstance().trackEvent("Info Button Click", values);
			GoogleAPIUtil.getInstance().trackEvent("Details Page", "Info", "");
		}}
	
	public void blurbButtonClicked(View v2,String showTitle){
		Log.d(null, "Info Button clicked "+productDetails);	
		
			// showTitle is handed to BlurbFragment unchanged.
			BlurbFragment blurbFragment = new BlurbFragment(productDetails,showTitle);
			FragmentTransaction ft = productDetails.getActivity().getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
			ft.addToBackStack(null);
			blurbFragment.show(ft, "blurb_dialog");//transaction, String tag
			GoogleAPIUtil.getInstance().trackEvent("Details Page", "Blurb", "");
	}
	
	public void completeLookButtonClicked(View v2) {
		
		
		Log.d(null, "Complete the look Button clicked");
		
		// A new fragment replaces the field on each call; the look1–look3 clicks then use it.
		completeTheLookFragment = new CompleteTheLookFragment(productDetails);
		int[] location = new int[2];
		v2.getLocationInWindow(location);
		// Only the button's x is kept; y is forced to 0 before setLocation.
		location[1] = 0;
		Log.d(null, "Position: x "+location[0]+" y "+location[1]);
		completeTheLookFragment.setLocation(location);
		completeTheLookFragment.setNoDimBackground(false);
		
		FragmentTransaction ft = productDetails.getActivity().getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
		ft.addToBackStack(null);
		
		// Height depends on the first look: 80 percent when its main image URL is non-empty, 60
		// when empty. The product must have at least one look.
		if(!productDetails.getProduct().getLooks()[0].getMainImageUrl().isEmpty()) {
			completeTheLookFragment.setHeightPercentage(80);
		} else {
			completeTheLookFragment.setHeightPercentage(60);
		}
		completeTheLookFragment.show(ft, "complete_the_look_dialog");
		GoogleAPIUtil.getInstance().trackEvent("Details Page", "Complete Look", "");
	}
	
	public void openSizeGuide(View v) {
		SizeGuideFragment sizeGuideFragment = new SizeGuideFragment(productDetails);
		FragmentTransaction ft = productDetails.getActivity().getSupportFragmentManager().beginTransaction();
		// Slides in from the right, unlike the fade used by the other dialogs.
		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.fade_out);
		ft.addToBackStack(null);
		sizeGuideFragment.show(ft, "size_guide");
		GoogleAPIUtil.getInstance().trackEvent("Details Page", "Size Guide", "");
	}
	
	public void closeProductInfo(View v){
		productDetails.getActivity().onBackPressed();
		GoogleAPIUtil.getInstance().trackEvent("Details Page", "Info Close Button", "");
	}

	/**
	 * Completes the purchase only when a size is stored. It pops the size dialog, reports
	 * add-to-cart, opens the cart with the variant and logs the selection. With no size it only
	 * shows a toast.
	 */
	public void addToCart() {
		String variant = productDetails.getProduct().getSelectedSize();
		if(variant!=null){
			productDetails.getActivity().onBackPressed();
			CommonAnalyticsUtil.getInstance().addToCart(productDetails.getContext(), variant,""+ productDetails.getProduct().getPrice(), ""+productDetails.getProduct().getProductId(),""+ productDetails.getProduct().getOriginalPrice());
			((HomeActivity) productDetails.getContext()).showCart(variant);
			GoogleAPIUtil.getInstance().trackEvent("Details Page", "Size Selected", "");
			Map<String, String> values = new HashMap<String, String>();
			values.put("Product_slug", productDetails.getProduct().getSlug());
			CommonAnalyticsUtil.getInstance().trackEvent("Size selection", values);
		}
		else
			Toast.makeText(productDetails.getActivity(), "Please select a Size", Toast.LENGTH_SHORT).show();
	}
}

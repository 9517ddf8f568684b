/*
 * Fills a full-screen product dialog from the selected Product: title, prices, discount, then
 * optional policy, brand, code, seller, category and description rows, and finally one chip per
 * size. Optional rows are shown only when their value is non-null. A coupon offer marked available
 * overwrites the price and discount text set earlier in the same pass. Tapping the brand row
 * closes the dialog and has HomeActivity open that brand's feed.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.model.Product;
import com.evlanix.android.model.SizeOption;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.view.CustomFontTextView;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ProductInfoFragment extends VoonikDialogFragment {

	ProductDetailsFragment productDetailsFragment;
	FragmentActivity activity=null;
	
	public ProductInfoFragment() {
		
	}
	
	public ProductInfoFragment(ProductDetailsFragment productDetailsFragment,FragmentActivity activity) {
		// Passes the product info layout and the parent fragment's click listener to the base
		// dialog; both width and height are then set to MATCH_PARENT, so the dialog fills the
		// screen.
		super(productDetailsFragment,R.layout.dialog_product_info, productDetailsFragment.getClickListener(),true);
		this.activity = activity;
		this.productDetailsFragment = productDetailsFragment;
		setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void renderData() {
		final Product product = getSelectedProduct();
		final AQuery aq = new AQuery(getView());
		DisplayUtils.setRating(product, getView().findViewById(R.id.rating_container));
		JSONObject couponOffer = product.getCouponOffer();
		// The rating views stay in their layout-defined state unless the quality rating is
		// positive.
		if(product.getQualityRating() > 0) {
			aq.id(R.id.rating_container).visible();
			aq.id(R.id.product_quality_rating1).visible();
			aq.id(R.id.product_quality_rating).visible();
		}
		aq.id(R.id.product_info_title).text(product.getTitle());
		aq.id(R.id.product_info_price).text(product.getPrice());
		aq.id(R.id.product_info_original_price).text(product.getOriginalPrice());
		// A discount of 30 is shown as "-30%".
		aq.id(R.id.product_info_discount).text("-"+product.getDiscount()+"%");
		if(product.getReturnExchangePolicy() != null) {
			aq.id(R.id.product_info_vendor_policy).text("Return Policy      :\t"+product.getReturnExchangePolicy());
			aq.id(R.id.product_info_vendor_policy).visible();
		}
		if(product.getBrand()!=null){
			aq.id(R.id.product_info_brand).text(TextUtils.concat("Brand                   :\t", Html.fromHtml("<strong><u><font color='#001000'>"+product.getBrand())));
			aq.id(R.id.product_info_brand).visible();
		}
		if("" + product.getCode() != null) {
			aq.id(R.id.product_code).text("Code                    :\t"+ Html.fromHtml("" +product.getCode()));
			aq.id(R.id.product_code).visible();
		}
		
		String soldby=product.getSellerDisplayStr();
		if(soldby!=null)
		{
			// Strip the leading nine-character label from the seller text
			soldby= soldby.substring(0,9);
			aq.id(R.id.product_sold_by).text("Sold By            :\t"+Html.fromHtml(product.getSellerDisplayStr().replace(soldby, "")));
		}
	
		if(product.getCategory()!=null){
		aq.id(R.id.product_info_category).text("Category              :\t"+product.getCategory());
		aq.id(R.id.product_info_category).visible();
		}
		if(product.getDescription() != null)
		aq.id(R.id.product_info_description).text(product.getDescription());
		
		aq.id(R.id.product_info_brand).getView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no configured format the segment becomes "/online-store/<brandSlug>.json",
				// which is passed to the feed view.
				String brandSlugFormatString = AppConfig.getInstance().get("brand_slug_format_for_app", "online-store");
				String brandSegment = "/" + brandSlugFormatString + "/" + product.getBrandSlug() + ".json";
				// The host activity is read before dismiss(), so the cast and call below use a
				// reference taken while the dialog is still attached.
				FragmentActivity host = getActivity();
				ProductInfoFragment.this.dismiss();
				((HomeActivity)host).openFeedView(brandSegment);
			}
		});
		
		// Runs after the base price and discount are written, so an available coupon's final price
		// and discount text replace them.
		if(couponOffer!=null&& couponOffer.optBoolean("available")){
			aq.id(R.id.product_info_price).text(couponOffer.optString("final_price"));
			aq.id(R.id.product_info_discount).text(couponOffer.optString("final_discount_offer"));
							
		}
		
		((ViewGroup)getView().findViewById(R.id.size_list)).removeAllViews();
		SizeOption[] sizeOptions = product.getSizes();
		for(int i=0;i<sizeOptions.length;i++) {
			View view = View.inflate(getContext(),R.layout.size_each_element,null);
			((CustomFontTextView)view.findViewById(R.id.size_value)).setText(sizeOptions[i].getName().equalsIgnoreCase("Free size")==true ? "FS":sizeOptions[i].getName());
			((ViewGroup)getView().findViewById(R.id.size_list)).addView(view);
		}
	}

	
	
	

}

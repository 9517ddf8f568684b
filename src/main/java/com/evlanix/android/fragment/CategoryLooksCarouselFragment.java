/*
 * Renders one page of a category looks carousel with two side-by-side images and opens a link when
 * either is tapped. Images and links come in flat arrays where page i uses entries 2i and 2i+1.
 * onStart binds the pair, and onClick opens the tapped image's URL and sends deal-click analytics.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.UrlUtil;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class CategoryLooksCarouselFragment extends ImageSlidePageFragment implements View.OnClickListener {

 /**
  * Flat list of image URLs, two per carousel page.
  */
 String images[];
 /**
  * Page number; it selects entries index*2 and index*2+1.
  */
 int index;
 String urls[];
 String page;
 /**
  * Kept as a field, so it holds the last derived campaign name between clicks.
  */
 String dealCampaignName;
 
 /**
  * Leaves images null, so onStart binds nothing.
  */
 public CategoryLooksCarouselFragment() {}
 
 public CategoryLooksCarouselFragment(String[] images, int i, String[] urls) {
  this.images = images;
  index = i;
  this.urls = urls;
 }
 
 @Override
 public View onCreateView(LayoutInflater inflater, ViewGroup container,
   Bundle savedInstanceState) {
  final ViewGroup view = (ViewGroup)inflater.inflate(R.layout.layout_category_looks_carousel, container, false);
  return view;
 }
 
 @Override
 public void onStart() {
  super.onStart();
  final AQuery aq = new AQuery(getView());
  // Both images of the pair must be non-null for the page to render, e.g. index 1 uses images[2]
  // and images[3].
  if (images != null && index < images.length && images[index * 2] != null && images[index * 2 + 1] != null) {
   final ImageView view1 = aq.id(R.id.image_category_looks_carosel1).getImageView();
   final ImageView view2 = aq.id(R.id.image_category_looks_carosel2).getImageView();
   // Without urls the images get no tag, and a click passes the string "null" onward.
   if (urls != null) {
	view1.setTag(urls[index * 2]);
    view2.setTag(urls[index * 2 + 1]);
   }
   view1.setScaleType(ImageView.ScaleType.CENTER_CROP);
   view2.setScaleType(ImageView.ScaleType.CENTER_CROP);
   ImageUtil.loadImage(view1, images[index * 2]);
   ImageUtil.loadImage(view2, images[index * 2 + 1]);
   view1.setOnClickListener(this);
   view2.setOnClickListener(this);
  }
 }
 
 @Override
	public void onResume() {
	super.onResume();
	// Records a screen view each time the page resumes.
	CommonAnalyticsUtil.getInstance().trackScreen("CategoryLooksCarousel");
 }
 
 /* (non-Javadoc)
  * @see android.view.View.OnClickListener#onClick(android.view.View)
  */
 @Override
 public void onClick(View v) {
 Map<String,String> values = new HashMap<String,String>();  
  // Only the two carousel images react; their tag is the link to open.
  if (v.getId()==R.id.image_category_looks_carosel1 || v.getId()==R.id.image_category_looks_carosel2) {
	   UrlUtil.openUrl(v.getTag() + "", (HomeActivity) getActivity());
	   if(v.getTag() != null){
		   String dealCampaign = v.getTag().toString();
		   dealCampaignName = DisplayUtils.getCampaignName(dealCampaign);
	   }
	   // Sends the deal-click event only when a non-empty campaign name was derived.
	   if(dealCampaignName != null && !dealCampaignName.isEmpty()){
	 	   values.clear();
		   values.put("Deal Title", "" + dealCampaignName);
		   CommonAnalyticsUtil.getInstance().trackEvent("Deal clicks", values); 
			 }
		// Sent for every image click, even when no campaign name was found.
		GoogleAPIUtil.getInstance().trackEvent("Category Page", "DEAL CLICK",  v.getTag() + "");
  }
 }
 
}

/*
 * Pages through banner images in a ViewPager. Each page inflates especial_pager_image, loads
 * images[position] and tags the image with urls[position]. Tapping a page opens that URL through
 * the host, which must be a HomeActivity, and logs a CATEGORY_BANNER event. The tap also sets the
 * PDP and feed sources to "Category Store : " plus the URL. The page count follows images, so urls
 * needs at least as many entries.
 */
package com.evlanix.android.feed;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.UrlUtil;
import com.evlanix.android.view.ImageViewFresco;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

@Instrumented
public class EspecialImagePagerAdapter extends PagerAdapter {
	Context context;
	String[] images;
	String[] urls;

	public EspecialImagePagerAdapter(Context context, String[] images, String[] urls) {
		this.context = context;
		this.images = images;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity comparison is
		// enough.
		return view == ((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.especial_pager_image, container, false);
		ImageViewFresco imageView = (ImageViewFresco) itemView.findViewById(R.id.iv_banner);
		imageView.setVisibility(View.VISIBLE);
		imageView.setTag(urls[position]);
		ImageUtil.loadImage(imageView, images[position]);
		ViewInstrumentation.setOnClickListener(imageView,
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				// position is captured as final when the page is built, so each listener keeps the
				// URL of its own page.
				UrlUtil.openUrl(urls[position], (HomeActivity)context);
				ArrayMap<String, String> params = new ArrayMap<String, String>();
				params.put("url", urls[position]);
				CommonAnalyticsUtil.getInstance().trackEvent("CATEGORY_BANNER", params);
				CommonAnalyticsUtil.getInstance().setSourceofPDP("Category Store : " + urls[position]);
				CommonAnalyticsUtil.getInstance().setFeedSource("Category Store : " + urls[position]);

			}
		});
		imageView.invalidate();
		// The adapter adds the page to the container itself. destroyItem removes that same view,
		// which is the object returned here.
		container.addView(itemView);
		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
}

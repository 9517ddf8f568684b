/*
 * Fills a grid of loved products from JSONObject entries, inflating partial_love_list_item rows
 * whose image and remove controls send their clicks to the owning ProfileFragment. When the row
 * three from the end is drawn and more pages remain, the adapter requests the next page of the
 * list URL through HttpClientHelper, with the fragment as receiver; setNoMoreItems stops these
 * requests. decrementLovelistCount keeps its own count, set through setItemsCount, and rewrites
 * the fragment's count label.
 */
package com.evlanix.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evlanix.android.R;
import com.evlanix.android.fragment.ProfileFragment;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.ImageUtil;

import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class LovelistAdapter extends ArrayAdapter<JSONObject> {
	int itemsCount;
	Context mContext;
	String url = "";
	/**
	 * Number of the next page to request; starts at 2 and rises by one with each request.
	 */
	int lastLoaded = 2;
	boolean noMoreItems = false;
	AQuery gridAQ;
	int photoHeight;
	int noOfImagesPerRequest = 27;
	ProfileFragment parentFragment;


	public LovelistAdapter(Context mContext, int layoutResourceId,
			List<JSONObject> data, GridView grid, int photoHeight,
			ProfileFragment parentFragment, String url) {
		super(mContext, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.mContext = mContext;
		gridAQ = new AQuery(grid);
		this.photoHeight = photoHeight;
		this.parentFragment = parentFragment;
		this.url = url;
	}

	int layoutResourceId;

	public View getView(int position, View convertView, ViewGroup parent) {
		try {

			final JSONObject item = this.getItem(position);

			AQuery aq;
			if (convertView == null) {
				LayoutInflater layoutInflator = LayoutInflater.from(parent
						.getContext());
				convertView = layoutInflator.inflate(R.layout.partial_love_list_item,
						parent, false);
				aq = gridAQ.recycle(convertView);
				
				aq.id(R.id.love_list_item_image)
						.clicked(this.parentFragment);
				
				aq.id(R.id.lovelist_remove_button).visible();
				
				// Listeners are wired only when a row is first inflated: with no user from the
				// fragment, long-click and remove are enabled; otherwise the remove control is
				// hidden.
				if( parentFragment.getUser() == null ){
					aq.id(R.id.love_list_item_image).longClicked(this.parentFragment);
					aq.id(R.id.love_list_remove_item).clicked(this.parentFragment);
					
				}else{
					aq.id(R.id.love_list_remove_item).gone();
				}

			} else {
				aq = gridAQ.recycle(convertView);
			}

			// Request the next page when the list nears its end
			if( (this.getCount() - position) == 3 ){
				if (this.noMoreItems == false) {
					// Drops any old page parameter and everything after it, then adds "?" only if
					// the URL has none: "list?sort=new&page=2" becomes "list?sort=new&page=3" when
					// lastLoaded is 3, and "list" becomes "list?page=2".
					url = url.split("page=")[0];
					url += url.contains("?")?"":"?";
					url += "page="+lastLoaded;
					lastLoaded+=1;
					
					Properties headers = new Properties();
					headers.setProperty("Content-Type", "application/json");
					HttpClientHelper.getInstance().request(
									0, url, headers, null,
									parentFragment);
				}

			}
			
			String image = item.optString("image");
			// Rows shorter than 400 pixels load the "_small" image by swapping that marker into
			// the URL.
			if (this.photoHeight < 400 && image != null) {
				image = image.replaceAll("_product", "_small");
			}
			
			Bitmap cached = aq.getCachedImage(R.drawable.transparent);
			
			// While AQuery's shouldDelay holds loading back, the row shows the cached transparent
			// placeholder at the same height.
			if (aq.shouldDelay(position, convertView, parent, image)) {
				aq.id(R.id.love_list_item_image).image(cached)
				.height(photoHeight, false);
			} else {
				ImageUtil.loadImage(aq.id(R.id.love_list_item_image), image);
				aq.id(R.id.love_list_item_image).height(photoHeight, false);
			}
			// The image view carries the slug and the position under two different keys, and the
			// remove control carries the position as its plain tag.
			aq.id(R.id.love_list_item_image).tag(R.id.love_list_item_image,
					item.optString("slug"));
			aq.id(R.id.love_list_item_image).tag(R.id.love_list_remove_item,
					position);
			
			aq.id(R.id.love_list_remove_item).tag(position);
			
			// getString throws if slug is missing; the catch logs the error and the row is
			// returned bound only as far as it got.
			convertView.setTag(item.getString("slug"));
		} catch (JSONException e) {
			GoogleAPIUtil.getInstance().logCaughtException(e);
			e.printStackTrace();
		}

		return convertView;
	}

	public void setUrl(String url) {
		this.url = url;

	}

	public void setItemsCount(int count) {
		itemsCount = count;
	}

	public void setNoMoreItems() {
		noMoreItems = true;
	}

	public void decrementLovelistCount() {

		// A count of 201 shows "(200+ products)" and 200 shows "(200 products)"; the label changes
		// only if the fragment's view contains it.
		itemsCount--;
		if (parentFragment != null) {
			View v = parentFragment.getView().findViewById(R.id.love_list_count1);
			if (v != null) {
				((TextView) v).setText("(" + (((itemsCount) > 200) ? "200+" : ("" + itemsCount)) + " products)");
			}
		}
	}
}

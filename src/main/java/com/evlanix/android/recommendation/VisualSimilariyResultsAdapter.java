/*
 * Shows recommendation thumbnails as 100 dp square, center-cropped image cells. Each image is
 * loaded through the AQuery instance the caller assigns, and the number of cells is capped.
 */
package com.evlanix.android.recommendation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.evlanix.android.model.RecommendationBean;
import com.evlanix.android.util.DisplayUtils;

import java.util.ArrayList;

public class VisualSimilariyResultsAdapter extends BaseAdapter {
    public int MAX_LENGTH;
    public AQuery aq;
    public ArrayList<RecommendationBean> recoList = new ArrayList<>();

    @Override
    public int getCount() {
        // Caps the count: with 12 items and MAX_LENGTH 8 the view sees 8. MAX_LENGTH starts at 0,
        // so nothing shows until the caller sets it.
        return Math.min(recoList.size(), MAX_LENGTH);
    }

    @Override
    public RecommendationBean getItem(int position) {
        return recoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused as they are; only a new cell gets its size and scale type set
        // here.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            int size = DisplayUtils.dpToPixel(100, parent.getContext());
            imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        aq.id(imageView).image(getItem(position).miniThumbUrl);
        return imageView;
    }
}

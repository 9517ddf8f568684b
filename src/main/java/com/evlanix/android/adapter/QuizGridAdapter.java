/*
 * Builds one grid cell for each map of profile property values, showing the map's image and a
 * marker that is visible only when the map's selected entry reads true. Each call inflates a new
 * partial_quiz_grid_row view and tags it with its map.
 */
package com.evlanix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.evlanix.android.R;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class QuizGridAdapter extends BaseAdapter{
	
	ArrayList profilePropValues = null;
	HashMap profilePropVal;
	HashMap<Integer, String> isClicked = new HashMap<Integer, String>();
	
	Context context;
	
	public QuizGridAdapter(Context context,	ArrayList profilePropertyValues,  HashMap<Integer, String> isClicked) {
		this.profilePropValues = profilePropertyValues;
		this.context = context;
		this.isClicked = isClicked;
	}

	@Override
	public int getCount() {
		return profilePropValues.size();
	}

	@Override
	public Object getItem(int position) {
		return profilePropValues.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HashMap profPropVal = (HashMap) profilePropValues.get(position);
		// The image URL gets a version query from AppConfig, so "a.png" with version 5 becomes
		// "a.png?version=5".
		String img = profPropVal.get("image")+ "?version=" +AppConfig.getInstance().get("version") ;

		View view = null;
		if (0 == 0) {
			view = ((Activity) context).getLayoutInflater().inflate( R.layout.partial_quiz_grid_row, null, true);			
			ImageUtil.loadImage((ImageView) view.findViewById(R.id.quiz_selected),R.drawable.quiz_selected_tick);
		}
		
		AQuery aq = new AQuery(view);
		
		
		aq.id(R.id.item_image).image(img);
		
		// Values of property 10 mark selection with a cross and all others with a tick; the entry
		// must be an Integer for this cast.
		if(((Integer)profPropVal.get("profile_property_id")) == 10){
			aq.id(R.id.quiz_selected).image(R.drawable.cross_quiz);		
		}else{
			aq.id(R.id.quiz_selected).image(R.drawable.quiz_selected_tick);			
		}
		
		// selected is read through toString, so a Boolean true or the string "true" in any case
		// shows the marker; a missing entry throws NullPointerException.
		boolean selected = Boolean.valueOf(profPropVal.get("selected").toString());		
		aq.id(R.id.quiz_selected).visibility(selected ? View.VISIBLE : View.INVISIBLE);
		

		view.setTag(profPropVal);
		return view;
	}

	private class Holder {
		ImageView image;
	}
	
}

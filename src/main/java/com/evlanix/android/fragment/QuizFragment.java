/*
 * Shows one quiz question, taken from a profile property map, as a grid of options and keeps each
 * option's "selected" flag inside that map. onViewCreated marks options preselected by
 * selectedOption, fills the GridView and draws the cells. A tap goes onItemClick or onClick, then
 * optionSelected, then selectOption to update the maps, then redrawOptions(true) to refresh the
 * grid, then redrawOptions(View) to animate the check mark. Single-select clears every other
 * option, and multi-select toggles only the tapped one. A fragment restored from saved state, or
 * built without a map, relaunches the splash screen.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evlanix.android.R;
import com.evlanix.android.SplashScreen;
import com.evlanix.android.adapter.QuizGridAdapter;
import com.evlanix.android.util.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class QuizFragment extends VoonikFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	HashMap profileProp;
	int quiz_position;
	int quiz_size;
	/**
	 * Matched against each option's circle value by decimal substring: 13 marks circle values 1, 3
	 * and 13. A negative value preselects nothing.
	 */
	int selectedOption;
	LayoutInflater inflater;
	public static final String SCREEN_NAME = "Quiz Question";
	private JSONObject styleProfile;
	/**
	 * Grid position to "true" or "false", shared with QuizGridAdapter so the cells can read the
	 * current selection.
	 */
	HashMap<Integer, String> isClicked = new HashMap<Integer, String>();
	/**
	 * Overshoot with tension 1, used by every check-mark scale animation.
	 */
	private final OvershootInterpolator interpolator = new OvershootInterpolator(
			1);
	boolean multiSelect = false;

	/**
	 * Used when the framework recreates the fragment; profileProp stays null, and onViewCreated
	 * then sends the user to the splash screen.
	 */
	public QuizFragment() {

	}

	public QuizFragment(HashMap profileProp, int quiz_position, int quiz_size,
			int selectedOption) {
		this.profileProp = profileProp;
		this.quiz_position = quiz_position;
		this.quiz_size = quiz_size;
		this.selectedOption = selectedOption;
		// Unboxing throws NullPointerException if "is_multiselect" is missing; only the value 1
		// enables multi-select.
		if ((Integer) profileProp.get("is_multiselect") == 1) {
			multiSelect = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("QuizFragment", "onCreateView");
		this.inflater = inflater;
		View fragment = inflater.inflate(R.layout.fragment_quiz, container,
				false);

		// Constructor arguments are not saved, so a recreated fragment has no question data; it
		// restarts from the splash screen and closes this activity.
		if (savedInstanceState != null) {
			Intent i = new Intent(getActivity(), SplashScreen.class);
			// FLAG_ACTIVITY_CLEAR_TASK exists only from Honeycomb on, so older devices start the
			// splash screen without flags.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			startActivity(i);
			getActivity().finish();
		}
		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (profileProp == null) {
			Intent i = new Intent(getActivity(), SplashScreen.class);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			startActivity(i);
			getActivity().finish();
			// Returning here keeps the code below from dereferencing the null map.
			return;
		} else {
			Log.w("profile_prop", profileProp + "");
			if (!multiSelect) {
				findViewById(R.id.all_select_text).setVisibility(
						View.INVISIBLE);
			}
			TextView titleView = (TextView) findViewById(R.id.titleLabel);
			// An explicit question wins; otherwise the prompt is built from "name", e.g. "Body
			// Shape" gives "Select your body shape".
			if (profileProp.get("question") != null) {
				titleView.setText(profileProp.get("question") + "");
			}else{
				titleView.setText("Select your " + profileProp.get("name").toString().toLowerCase());
			}
			Log.w("quiz_position", quiz_position + "");
			GridView quizRows = (GridView) findViewById(R.id.quiz_rows);
			ArrayList profilePropValues = (ArrayList) profileProp
					.get("profile_property_values");
			ArrayList quizRowList = new ArrayList();
			getView().findViewById(R.id.scroll_down_button).setVisibility(View.GONE);
			
			for (int j = 0; j < profilePropValues.size(); j=j+1) {
				HashMap profilePropVal = (HashMap) profilePropValues.get(j);
				// Options whose property id is 10 or 8 switch the grid to two columns.
				if ((Integer)profilePropVal.get("profile_property_id") == 10 || (Integer)profilePropVal.get("profile_property_id") == 8){
					quizRows.setNumColumns(2);
				}
				String version = "" + AppConfig.getInstance().get("version");
				String title = profilePropVal.get("value").toString()
						.toUpperCase();
				String description = (String) profilePropVal
						.get("description");
				Integer circleValue = (Integer) (profilePropVal
						.get("circle_value"));
				boolean selected = false;
				if (selectedOption >= 0) {
					// Substring test, e.g. selectedOption 24 with circle value 4 gives
					// "24".contains("4"), so it is selected.
					if (("" + selectedOption).contains(circleValue + "")) {
						selected = true;
					}
				}
				// Written into the shared option map, which each cell later reads back through its
				// tag.
				profilePropVal.put("selected", selected);
				isClicked.put(j, "" + selected);
				if (description == null || description.equals("null")) {
					description = "";
				}
				QuizGridAdapter adapter = new QuizGridAdapter(getContext(),
						profilePropValues, isClicked);
				quizRows.setAdapter(adapter);
				// Blocking descendant focus lets taps reach the grid's item click listener instead
				// of the child views.
				quizRows.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				quizRows.setOnItemClickListener(this);
			}
			// A non-click redraw shows the check marks of preselected options at once, without
			// animation.
			redrawOptions(false);
		}

	}

	public void scrollDown() {
			redrawOptions(false);
	}

	/**
	 * Walks only the grid children that currently exist and reads each cell's option map from its
	 * tag. It reloads the image and syncs isClicked by child index. Outside a click it sets
	 * check-mark visibility directly; on a click it leaves that to the animated redraw.
	 */
	public void redrawOptions(boolean isOnItemClick) {
		ViewGroup quizRows = (ViewGroup) getView().findViewById(
				R.id.quiz_rows);
		final int numChilds = quizRows.getChildCount();
		for (int i = 0; i < numChilds; i++) {
			View cell1 = quizRows.getChildAt(i).findViewById(
					R.id.quiz_cell1);
			AQuery cell1Aq = new AQuery(cell1);
			if (cell1.getVisibility() == View.VISIBLE) {
				HashMap profilePropVal = (HashMap) cell1.getTag();
				// The tag map must contain "selected", since toString on a missing value throws.
				boolean selected = Boolean.valueOf(profilePropVal.get(
						"selected").toString());
				// Adds the configured version as a query string, e.g. "a.png?version=3", so the
				// URL changes with the version.
				String optionImage = profilePropVal.get("image") + "?version="
						+ AppConfig.getInstance().get("version");
				String selImage = profilePropVal.get("sel_image")
						+ "?version=" + AppConfig.getInstance().get("version");
				cell1Aq.id(R.id.item_image).image(optionImage);
				isClicked.put(i, "" + selected);
				if (!isOnItemClick) {
					cell1Aq.id(R.id.quiz_selected).visibility(selected ? View.VISIBLE
							: View.INVISIBLE);
				}
			}
			// In single-select mode a tap hides all check marks here, and redrawOptions(View) then
			// shows only the tapped one.
			if (isOnItemClick && !isMultiSelect()) {
				for (int j = 0; j < numChilds; j++) {
					quizRows.getChildAt(j).findViewById(R.id.quiz_cell1)
							.findViewById(R.id.quiz_selected)
							.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Selected: the mark starts at 0.1 scale, grows to 1.2 after 100 ms and settles to 1.0 after
	 * 400 ms. Unselected: it grows to 1.2 after 100 ms, shrinks to 0.1 after 400 ms and is hidden
	 * after 600 ms. Each step lasts 300 ms.
	 */
	public void redrawOptions(final View v) {
		boolean isSelected = Boolean.parseBoolean(((HashMap) v.getTag())
				.get("selected").toString());
		if (isSelected) {
			ViewCompat.setScaleX(v.findViewById(R.id.quiz_selected), 0.1f);
			ViewCompat.setScaleY(v.findViewById(R.id.quiz_selected), 0.1f);
			v.findViewById(R.id.quiz_selected).setVisibility(View.VISIBLE);

			// new Handler() binds to the calling thread's looper; callers are click handlers on
			// the UI thread.
			Handler handler1 = new Handler();
			handler1.postDelayed(new Runnable() {
				@Override
				public void run() {
					ViewCompat.animate(v.findViewById(R.id.quiz_selected))
							.scaleX(1.2f).withLayer().setDuration(300)
							.setInterpolator(interpolator).start();
					ViewCompat.animate(v.findViewById(R.id.quiz_selected))
							.scaleY(1.2f).withLayer().setDuration(300)
							.setInterpolator(interpolator).start();
				}
			}, 100);

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ViewCompat.animate(v.findViewById(R.id.quiz_selected))
							.scaleX(1.0f).withLayer().setDuration(300)
							.setInterpolator(interpolator).start();
					ViewCompat.animate(v.findViewById(R.id.quiz_selected))
							.scaleY(1.0f).withLayer().setDuration(300)
							.setInterpolator(interpolator).start();
				}
			}, 400);
		} else {

			Handler handler1 = new Handler();
			handler1.postDelayed(new Runnable() {
				@Override
				public void run() {
					ViewCompat.animate(v.findViewById(R.id.quiz_selected))
							.scaleX(1.2f).withLayer().setDuration(300)
							.setInterpolator(interpolator).start();
					ViewCompat.animate(v.findViewById(R.id.quiz_selected))
							.scaleY(1.2f).withLayer().setDuration(300)
							.setInterpolator(interpolator).start();
				}
			}, 100);

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ViewCompat.animate(v.findViewById(R.id.quiz_selected))
							.scaleX(0.1f).withLayer().setDuration(300)
							.setInterpolator(interpolator).start();
					ViewCompat.animate(v.findViewById(R.id.quiz_selected))
							.scaleY(0.1f).withLayer().setDuration(300)
							.setInterpolator(interpolator).start();
				}
			}, 400);

			// Hiding at 600 ms keeps the mark from staying visible at 0.1 scale.
			Handler handler2 = new Handler();
			handler2.postDelayed(new Runnable() {
				@Override
				public void run() {
					v.findViewById(R.id.quiz_selected).setVisibility(
							View.INVISIBLE);
				}
			}, 600);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("QuizFragment", "onStart");
	}

	/**
	 * Looks up views in the fragment's root, so it throws if called before onCreateView has
	 * returned a view.
	 */
	private View findViewById(int id) {
		return getView().findViewById(id);
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	public HashMap getProfileProp() {
		return profileProp;
	}

	/**
	 * Multi-select flips the tapped option's flag. Single-select sets the flag on every option to
	 * whether its "id" equals the tapped one. It also flips the image view's tag between "0" and
	 * "1" and leaves other tag values unchanged.
	 */
	public void selectOption(View view){
		HashMap clickedProfilePropVal = (HashMap) view
				.getTag();
		Integer clickedCircleValueId = (Integer) clickedProfilePropVal.get("id");
		boolean selectedOldValue = false;
		if (clickedProfilePropVal.get("selected") != null){
			selectedOldValue = Boolean.valueOf(clickedProfilePropVal.get("selected").toString());
		}
		if (multiSelect) {
			clickedProfilePropVal.put("selected",!selectedOldValue);
		} else {
			ArrayList profilePropValues = (ArrayList) profileProp.get("profile_property_values");
			for (int j = 0; j < profilePropValues.size(); j++){
				HashMap profilePropVal = (HashMap) profilePropValues.get(j);
				// Integer.equals compares the ids by value, not by boxed reference.
				profilePropVal.put("selected", ((Integer)profilePropVal.get("id")).equals(clickedCircleValueId));
			}
		}
		ImageView im = (ImageView) view.findViewById(R.id.item_image);
		if( im.getTag().equals("0") ){
		    im.setTag("1");
		}else if(im.getTag().equals("1")){
		    im.setTag("0");
		}
	}

	/**
	 * The maps are updated before both redraws, so the animation reads the new flag.
	 */
	public void optionSelected(View view){
		selectOption(view);
		redrawOptions(true);
		redrawOptions(view);
		if (!isMultiSelect()){
		}
	}
	@Override
	public void onClick(View v) {
		// Only quiz_cell1 clicks select an option; other ids are ignored.
		switch (v.getId()) {
		case R.id.quiz_cell1:
			optionSelected(v);
			Log.w("quiz is selected", "yes");
			break;
		}
	}

	@Override
	public String getScreenName() {
		return SCREEN_NAME;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		optionSelected(view);
	}
}

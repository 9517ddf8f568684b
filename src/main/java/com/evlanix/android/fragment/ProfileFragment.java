/*
 * Shows a wish-list grid whose header is a separate inflated profile layout. onViewCreated fills
 * the header from local data and sends the wishlist request, callback fills the grid and header
 * from the response, and the scroll methods hide or show the header. Clicks open a product, share
 * the list's text or remove an item, and a long press on one's own list opens a removal dialog.
 * onActivityResult treats a picked image as the new avatar: it shows it, writes it to the cache
 * directory and uploads it.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.adapter.LovelistAdapter;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.http.SessionManager;
import com.evlanix.android.model.User;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.stats.StatsManager;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.util.SocialShareUtil;
import com.evlanix.android.util.StringUtils;
import com.evlanix.android.view.GridViewWithHeaderAndFooter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wish-list screen for the signed-in user when user is null, or for another user otherwise. The
 * first response builds the grid adapter, and later responses whose URL contains "page=" append to
 * it.
 */
@SuppressLint("ValidFragment")
public class ProfileFragment extends VoonikFragment implements CallbackWrapperStack.CallbackWrapper,AbsListView.OnScrollListener,View.OnClickListener, View.OnLongClickListener {
	/**
	 * Stays null until the first wishlist response arrives; after that it holds the loaded items,
	 * and later pages are appended to it.
	 */
	ArrayAdapter<JSONObject> adapter;
	AQuery aq;
	GridView loveListGrid;
	String userNameForWhatsApp;
	/**
	 * Tracks whether R.id.profile_header is currently shown, so the scroll handlers change
	 * visibility only on a real transition.
	 */
	boolean headerVisible = true;
	boolean longPress = false;
	View headerView;
	User user;
	public static final String SCREEN_NAME = "Love List";
	/**
	 * Kept from onCreateView because onViewCreated needs it to inflate the grid header.
	 */
	LayoutInflater inflater;

	public ProfileFragment() {
	}

	public ProfileFragment(User user) {
		this.user = user;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		
		View view = inflater.inflate(R.layout.partial_profile_lovelist, container, false);
		// Stored here because onViewCreated does not receive an inflater.
		this.inflater = inflater;
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		loveListGrid = (GridView)getView().findViewById(R.id.love_list_grid);
		GridViewWithHeaderAndFooter gridView = (GridViewWithHeaderAndFooter)getView().findViewById(R.id.love_list_grid);
		gridView.setOnScrollListener(this);
		// The profile layout becomes the grid's header, so it scrolls with the items; its fields
		// are read later through headerView.
		headerView = inflater.inflate(R.layout.fragment_profile, null);
		gridView.addHeaderView(headerView);
		
		aq = new AQuery(getView());
		
		if(user == null) {
			aq.id(R.id.loading_text).text(R.string.loading_message_lovelist);
			aq.id(R.id.love_list_whatsapp_button).clicked(this);
		} else {
			String title = null;
			if (user.getSlug().equals(user.getName())) {
				// When the slug equals the name, the "#username#'s" placeholder is dropped rather
				// than repeating the slug. If the name is null and differs from the slug, title
				// stays null.
				title = getResources().getString(R.string.loading_message_lovelist_other).replaceAll("#username#'s", "");
				
			} else if (user.getName() != null) {
				title = getResources().getString(R.string.loading_message_lovelist_other).replaceAll("#username#", user.getName());
			}
			
			aq.id(R.id.loading_text).text(title);
			aq.id(R.id.love_list_whatsapp_button).gone();
		}
		aq.id(R.id.feed_view_initial_loading).backgroundColor(Color.TRANSPARENT);
		
		if(user == null) {
			// Only the user's own list shows the share button and item count; for another user the
			// button is removed from its parent below.
			headerView.findViewById(R.id.love_list_whatsapp_button).setVisibility(View.VISIBLE);
			headerView.findViewById(R.id.love_list_count1).setVisibility(View.VISIBLE);
			headerView.findViewById(R.id.love_list_whatsapp_button).setOnClickListener(this);
			headerView.findViewById(R.id.profile_image).setOnClickListener(this);
			String email = SharedPref.getInstance().getPrefString("email");
			// The header name is the part of the saved email before "@", capitalised.
			if (email != null) {
				((TextView)headerView.findViewById(R.id.profile_user_name)).setText(StringUtils.capitalize(email.split("@")[0]));
			}
			
			((TextView)headerView.findViewById(R.id.love_list_heading)).setText("My Wish List");
		} else {
			((ViewManager)headerView.findViewById(R.id.love_list_whatsapp_button).getParent()).removeView(headerView.findViewById(R.id.love_list_whatsapp_button));
			((TextView)headerView.findViewById(R.id.profile_user_name)).setText(StringUtils.capitalize(user.getName()));
			// The heading uses the display name when it differs from the slug, and otherwise falls
			// back to the slug.
			if(user.getName() != null && ! user.getName().equals(user.getSlug())) {
				((TextView)headerView.findViewById(R.id.love_list_heading)).setText(StringUtils.capitalize(user.getName() + "'s Wish List"));
			} else {
				((TextView)headerView.findViewById(R.id.love_list_heading)).setText(StringUtils.capitalize(user.getSlug() + "'s Wish List"));
			}
		}
		String url = "wishlist.json";
		if(user != null) {
			// Another user's list is requested as "wishlist.json?user=<slug>".
			url += "?user="+user.getSlug();
		}
		
		// The request is only sent when verifyLoggedIn() returns true; otherwise the loading view
		// stays.
		if(verifyLoggedIn()) {
			HttpClientHelper.getInstance().request(0, url, null, null, this);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
		
	}

	
	@Override
	public void callback(String url, String data, AjaxStatus status, Properties properties){
		// Responses can arrive after the fragment has left its activity or lost its view; they are
		// dropped because everything below touches both.
		if (getActivity() == null || getView() == null) {
			return;
		}
		try {
			
			// A 401 logs the session out, but parsing still continues on the same data.
			if(status.getCode() == 401){
				SessionManager.getInstance().logout((HomeActivity)getActivity());		
			}
			JSONObject profileObj = new JSONObject(data);
			JSONArray resultArr =  profileObj.getJSONArray("results");
			JSONObject[] newItems = new JSONObject[resultArr.length()];
			ArrayList<JSONObject> newItemsList = new ArrayList<JSONObject>();
			for(int i=0;i<resultArr.length();i++) {
				JSONObject offerObj = resultArr.getJSONObject(i);
				newItems[i] = offerObj;
				newItemsList.add(offerObj);
			}
			
			// Only a response whose URL contains "page=" and arrives after an adapter exists is
			// appended. Any other response, including the first, removes the loading view and
			// builds a new adapter.
			if(adapter != null && url.contains("page=")) {
				adapter.addAll(newItemsList);
				adapter.notifyDataSetChanged();
			} else {
				// The width is divided by 3 in integer math before scaling, so a 1080-pixel-wide
				// display gives 360 and then an item height of 396.
				int height = (int)(1.1*(getActivity().getWindowManager().getDefaultDisplay().getWidth()/3));
				AQuery aq = new AQuery(getView());
				aq.id(R.id.feed_view_initial_loading).gone();
				((ViewManager)getView()).removeView(aq.id(R.id.feed_view_initial_loading).getView());
				loveListGrid = ((GridView)getView().findViewById(R.id.love_list_grid));
				adapter = new LovelistAdapter(getView().getContext(), R.layout.partial_love_list_item, newItemsList,loveListGrid,height,this,url);
				loveListGrid.setAdapter(adapter);
				String count = profileObj.optString("lovelist_count");
				// The header caps the shown number, so 250 reads "(200+ products)", while the
				// adapter below still gets the full 250.
				if(Integer.parseInt(count) >= 200) {
					count = "200+";
				}
				count = "(" + count + " products)";
				((LovelistAdapter) adapter).setItemsCount(Integer.parseInt(profileObj.optString("lovelist_count")));
				((TextView)headerView.findViewById(R.id.love_list_count1)).setText(count);
				String userName = profileObj.optString("user_name");
				if(userName != null && userName.trim().length() > 0) {
					((TextView)headerView.findViewById(R.id.profile_user_name)).setText(userName);
					if(user != null) {
						((TextView)headerView.findViewById(R.id.love_list_heading)).setText(StringUtils.capitalize(userName + "'s Love List"));
					}
				}
				
				if(resultArr.length() == 0){
					aq.id(R.id.lovelist_empty_message).visibility(View.VISIBLE);
				}
				aq.id(R.id.profile_image).image(profileObj.optString("user_photo"));
				// A style statement is shown only when the first response has at least nine items.
				if (resultArr.length() >= 9) {
					String message = profileObj.optString("style_statement");
					if(message == null || message.trim().length() == 0) {
						// Without a server statement, taste_index picks one of the bundled
						// statements in bands of 50: 1 to 50 gives index 0, 51 to 100 gives 1, and
						// 120 gives (119)/50 = 2.
						int index = (profileObj.optInt("taste_index") - 1)/50;
						message = getResources().getStringArray(R.array.style_statements)[index];
					}
					((TextView)headerView.findViewById(R.id.style_quotient)).setText(message);
				} else if(user == null) {
					
				}
				// Stored for the share button; onClick sends this text as the share message.
				userNameForWhatsApp = profileObj.optString("extra_message");
				
			}
			
			// An empty result, from the first load or a later page, marks the adapter as having no
			// more items.
			if(resultArr.length() == 0) {
				((LovelistAdapter) adapter).setNoMoreItems();	
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onError(String url, String message, AjaxStatus status) {
		
	}
	
	public void scrolled() {
		// Hides the header with an animation once the first visible grid position is past 0, and
		// shows it again at once when position 0 returns.
		if (headerVisible && loveListGrid.getFirstVisiblePosition() > 0) {
			hideHeader();
		}
		if (!headerVisible && loveListGrid.getFirstVisiblePosition() == 0) {
			getView().findViewById(R.id.profile_header).setVisibility(View.VISIBLE);
			headerVisible = true;
		}
	}

	private void hideHeader() {

		// Slides the header up by 400 pixels over 300 ms. The delayed runnable uses the same 300
		// ms, so the view is marked GONE and headerVisible set false only when the slide ends.
		TranslateAnimation anim = new TranslateAnimation(0,0,0,-400);
		anim.setDuration(300);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getView().findViewById(R.id.profile_header).clearAnimation();
				getView().findViewById(R.id.profile_header).setVisibility(View.GONE);
				headerVisible = false;
			}
		}, 300);
		getView().findViewById(R.id.profile_header).startAnimation(anim);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
			
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Log.d("firstVisibleItem", ("" + firstVisibleItem + " " + visibleItemCount + " " + totalItemCount));
		// Hiding needs a first visible item above 2 and showing needs one below 2, so at exactly 2
		// the header keeps its current state and does not flicker.
		if(headerVisible && firstVisibleItem > 2) {
			getView().findViewById(R.id.profile_header).setVisibility(View.GONE);
			headerVisible = false;
		}

		if(! headerVisible && firstVisibleItem < 2) {
			getView().findViewById(R.id.profile_header).setVisibility(View.VISIBLE);
			headerVisible = true;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.profile_user_name_edit:
			((HomeActivity)getActivity()).showEditProfileFragment();
			break;
		
		case R.id.love_list_whatsapp_button:
			String shareMessage = userNameForWhatsApp;
			SocialShareUtil.shareTextOnly(shareMessage, getActivity());
			GoogleAPIUtil.getInstance().trackEvent("Details Page","WhatsApp Share - Lovelist",null);
			break;

		// The item's tag holds the product id used to open the details page; for another user's
		// list, the open is also recorded with that user's slug.
		case R.id.love_list_item_image:
			((HomeActivity)getActivity()).showProductDetailsPage(v.getTag(R.id.love_list_item_image).toString(), false);
			if(user!=null)
			StatsManager.trackActivity("2", user.getSlug(), v.getTag(R.id.love_list_item_image).toString(), "Recommendation");
			break;

		case R.id.love_list_remove_item:
			// The remove button's plain tag holds the item's adapter position as a string.
			int index = Integer.parseInt(v.getTag().toString());
			JSONObject love = adapter.getItem(index);
			String url2 = "user_activities/"+love.optString("activity_object_id")+"?verb=like&object_id="+love.optString("activity_object_id");
			Properties headers = new Properties();
			headers.setProperty("Content-Type", "application/json");
			// The callback is null, so the item is removed from the grid at once, whatever the
			// server's reply.
			HttpClientHelper.getInstance().request(2, url2, headers, null, null);
			adapter.remove(love);
			adapter.notifyDataSetChanged();
			break;
		}
	}

	public void setImage(Uri fileUri) {
		Bitmap thumbnail;
		try {
			thumbnail = ImageUtil.decodeUri(fileUri,getActivity());
			ImageView profile_image = (ImageView)getView().findViewById(R.id.profile_image);
			profile_image.setImageBitmap(thumbnail);
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
		Log.d("ProfileFragment", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, returnIntent);
        switch(requestCode) { 
	        case 100:
	        	// Picked image: show it, cache it as PNG and upload it as the avatar
	        	if(resultCode == getActivity().RESULT_OK){ 
					FileOutputStream fop = null;
	                try {
						Uri selectedImage = returnIntent.getData();
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
						Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null); 
						String picturePath = null;
						try {
							// The cursor is closed in finally, so it is released even when no row
							// or column is found.
							if (cursor.moveToFirst()) {
								int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
								if (columnIndex >= 0) {
									picturePath = cursor.getString(columnIndex);
								}
							}
						} finally {
							cursor.close();
						}
						Log.d("image picker", String.valueOf(picturePath));
						Bitmap thumbnail;
						thumbnail = ImageUtil.decodeUri(selectedImage,getActivity());
						ImageView profile_image = (ImageView)getView().findViewById(R.id.profile_image);
						profile_image.setImageBitmap(thumbnail);
						
						// The image is always written to "profile.png" in the cache directory;
						// opening the FileOutputStream truncates any earlier copy.
						File f = new File(getActivity().getCacheDir(), "profile.png");
						f.createNewFile();
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						// PNG is lossless, so the quality argument 0 does not lower image quality.
						thumbnail.compress(Bitmap.CompressFormat.PNG, 0, bos);
						byte[] bitmapdata = bos.toByteArray();
						fop = new FileOutputStream(f);
						fop.write(bitmapdata);
						
						String url = "avatars";
						Properties headers = new Properties();
						headers.setProperty("Content-Type", "application/json");
						Map<String,Object> params = new HashMap<String, Object>();
						Map<String,Object> avatar = new HashMap<String, Object>();
						// The same PNG bytes written to the cache file are sent as the avatar
						// "logo" field, nested under "avatar".
						avatar.put("logo", bitmapdata);
						params.put("avatar", avatar);
						HttpClientHelper.getInstance().request(1, url,headers,params, null);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
	        		finally{
	        			// The stream is closed whether or not the write or upload threw.
	        			if(fop!=null){
	        				try {
								fop.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
	        			}
					}
	            }
	        	break;
        }
	}
	
	@Override
	public String getScreenName() {
		return user == null?"My Love List": "Other's Love List";
	}
	
	@Override
	public boolean onLongClick(View v) {
		switch(v.getId()) {
		case R.id.love_list_item_image:
			// Long press only opens the removal dialog on one's own list; on another user's list
			// it still returns true, so the press is consumed without any action.
			if(user == null) {
				int index = Integer.parseInt(v.getTag(R.id.love_list_remove_item).toString());
				JSONObject love = adapter.getItem(index);
				
				LovelistRemoveDialog dialog = new LovelistRemoveDialog(love, v, userNameForWhatsApp,adapter);
				dialog.setFullWidth(true);
				int[] location = new int[2];
				v.getLocationInWindow(location);
				// The window position read just above is overwritten with 0,0, so the dialog is
				// always placed at the window origin.
				location[1] = 0;
				location[0] = 0;
				dialog.setLocation(location);
				
				DisplayUtils.showDialogFragment(dialog, getActivity(), "lovelist_delete");
				GoogleAPIUtil.getInstance().trackEvent("Details Page","Lovelist delete",dialog.toString());
			}
			break;
		}
		return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the header view reference when the fragment is destroyed.
		this.headerView = null;
	}
}

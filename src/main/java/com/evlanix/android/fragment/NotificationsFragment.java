/*
 * Shows the signed-in user's notifications in one list with two tabs, one for offers and one for
 * general notifications, loading each from the server on demand. The initial load and every tab
 * switch send a GET whose response arrives in callback, which builds a fresh NotificationsAdapter
 * and stores it in the shared adapter field. The adapter renders each row and tags clickable views
 * with the row position, so onClick and showNotificationContent can look the item up in that same
 * adapter. Clicks only resolve once a non-empty response has set the adapter, and they hand off to
 * HomeActivity to open a sender's list or the notification's content.
 */
package com.evlanix.android.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.http.SessionManager;
import com.evlanix.android.model.User;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.StringUtils;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationsFragment extends VoonikFragment implements
		CallbackWrapperStack.CallbackWrapper, View.OnClickListener {
	public static final String SCREEN_NAME = "Notifications Page";
	private LayoutInflater inflater;
	/**
	 * Replaced on every non-empty response; onClick and showNotificationContent read items from it
	 * by position.
	 */
	NotificationsAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View notificationsFragment = inflater.inflate(
				R.layout.fragment_notifications, container, false);
		this.inflater = inflater;
		return notificationsFragment;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final ListView notificationsListView = (ListView) getView()
				.findViewById(R.id.notifications_list);
		initNotificationLinks(view);
		// Nothing is fetched for a signed-out user; otherwise the offers tab is loaded first.
		if (verifyLoggedIn()) {
			showProgress("Loading notifications");
			// 0 is a GET request
			HttpClientHelper.getInstance().request(0,
					"user_notifications.json?type=offers", null, null, this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
        CommonAnalyticsUtil.getInstance().trackScreen("Notifications Page");
    }

	/**
	 * Both tab buttons share one listener, and the button tags hold the tab state: "1" marks a tab
	 * that can be selected, "0" the one already shown. Clicking a "1" tab gives it the tab
	 * background, paints the other button a flat color, swaps the two tags and reloads the list
	 * for that type. Clicking the tab already shown does nothing, so it sends no duplicate
	 * request.
	 */
	private void initNotificationLinks(View view) {
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				Button bThisWeek = (Button) getView().findViewById(
						R.id.offers);
				Button bLastWeek = (Button) getView().findViewById(
						R.id.notificationss);

				if (clickedView.getId() == R.id.notificationss) {
					if (clickedView.getTag().equals("1")) {
						clickedView.setBackgroundResource(R.drawable.tabs_button_bg);
						
						bThisWeek.setBackgroundColor(Color
								.parseColor("#51576f"));

						clickedView.setTag("0");
						bThisWeek.setTag("1");
						
						showProgress("Loading notifications");
						// The response goes to this fragment's callback, the same path the offers
						// request uses.
						HttpClientHelper.getInstance().request(
								0,
								"user_notifications.json?type=notifications", null,
								null, NotificationsFragment.this);

						
					}
				} else {
					if (clickedView.getTag().equals("1")) {
						clickedView.setBackgroundResource(R.drawable.tabs_button_bg);
						
						bLastWeek.setBackgroundColor(Color
								.parseColor("#51576f"));
						
						clickedView.setTag("0");
						bLastWeek.setTag("1");
						
						showProgress("Loading notifications");
						HttpClientHelper.getInstance().request(
								0,
								"user_notifications.json?type=offers", null,
								null, NotificationsFragment.this);
						
					}
				}
			}
		};

		view.findViewById(R.id.notificationss).setOnClickListener(onClickListener);
		view.findViewById(R.id.offers).setOnClickListener(onClickListener);

	}

	/**
	 * Handles the response for both tabs. A missing "notifications" key, a non-JSON body or a
	 * detached view throws, and the catch block turns that into a toast.
	 */
	@Override
	public void callback(String url, String jsonStr, AjaxStatus status,
			Properties extraProps) {

		try {

			// A 401 logs the session out, but parsing still continues afterwards.
			if (status.getCode() == 401) {
				SessionManager.getInstance().logout(
						(HomeActivity) getActivity());
			}

			final ListView notificationList = (ListView) getView()
					.findViewById(R.id.notifications_list);
			hideProgress();

			JSONObject notificationData = JSONObjectInstrumentation.init(jsonStr);
			JSONArray notifications = notificationData.getJSONArray("notifications");
			// ArrayAdapter takes an array, so the JSONArray is copied into a JSONObject array of
			// the same length.
			JSONObject[] notificationsArray = new JSONObject[notifications.length()];
			
			if (notifications.length() > 0) {
				for (int i = 0; i < notifications.length(); i++) {
					JSONObject notification = notifications.getJSONObject(i);
					notificationsArray[i] = notification;
	
				}
				View emptyPageMessageView = getView().findViewById(R.id.no_notifications_message);
				if(emptyPageMessageView != null){
					emptyPageMessageView.setVisibility(View.GONE);
				}
				Context ctx = getActivity().getApplicationContext();
				adapter = new NotificationsAdapter(ctx,
						R.id.notification_item_content, notificationsArray);
				notificationList.setAdapter(adapter);
				// Scrolls back to the first row after each reload or tab switch.
				notificationList.setSelection(0);

			}else{
				// With zero notifications only the empty message is shown; the list keeps whatever
				// adapter it had before.
				View emptyPageMessageView = getView().findViewById(R.id.no_notifications_message);
				if(emptyPageMessageView != null){
					emptyPageMessageView.setVisibility(View.VISIBLE);
				}
			}
			((HomeActivity) getActivity()).updateNotificationCountIndicator(0);

		} catch (Exception e) {
			// The response may arrive after the fragment has left its activity, so the toast is
			// only shown while one is attached.
			if (getActivity() != null)
				Toast.makeText(getActivity().getApplicationContext(),"Network error: Please try again later.", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onError(String url, String message, AjaxStatus status) {
		if (getActivity() != null)
			Toast.makeText(getActivity().getApplicationContext(),"Network error: Please try again later.", Toast.LENGTH_LONG).show();
	}

	/**
	 * Renders one JSON notification per row and picks the layout from each item's own fields.
	 */
	class NotificationsAdapter extends ArrayAdapter<JSONObject> {

		int layoutResourceId;
		Context mContext;
		JSONObject[] data = null;

		public NotificationsAdapter(Context mContext, int layoutResourceId,
				JSONObject[] data) {
			super(mContext, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.mContext = mContext;
			this.data = data;
		}

		/**
		 * convertView is not reused, so a new row view is inflated on every call.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject notification = getItem(position);
			LayoutInflater layoutInflator = LayoutInflater.from(parent
					.getContext());
			View v = null;
			String senderName, bigImage, bigText, profileImage, notificationType, extraDetails;

			// optString returns an empty string for a missing key, so each of these locals holds
			// text and is never null.
			senderName = notification.optString("sender_name");
			bigImage = notification.optString("big_image");
			bigText = notification.optString("big_text");
			profileImage = notification.optString("image");
			notificationType = notification.optString("notification_type");
			extraDetails = notification.optString("extra_details");

			// Rows with a non-empty "big_image" get the large-image layout; all other rows get the
			// plain one.
			if (!StringUtils.isEmpty(bigImage)) {
				v = layoutInflator.inflate(R.layout.notifications_item_big_image, parent,
						false);
			} else {
				v = layoutInflator.inflate(R.layout.notifications_item, parent,
						false);
			}

			AQuery aq = new AQuery(v);
			try{
				
				// The shop-now block appears only for rows with neither a sender name nor a
				// profile image whose type is "discount_offer" or "special_offer".
				if(StringUtils.isEmpty(senderName) && StringUtils.isEmpty(profileImage)){
					if(notificationType != null && (notificationType.equals("discount_offer") || notificationType.equals("special_offer"))){
						aq.id(R.id.notification_shop_now_container).visible();
					}
				}
				aq.id(R.id.notification_title).text(
						notification.optString("title"));
				aq.id(R.id.notification_time).text(
						notification.optString("time"));
				aq.id(R.id.notification_description).text(
						Html.fromHtml(notification.optString("description")).toString());
				if (!StringUtils.isEmpty(bigText)) {
					aq.id(R.id.notification_big_text).text(bigText);
				}
				if (!StringUtils.isEmpty(bigImage)) {
					ImageUtil.loadImage(aq.id(R.id.notification_big_image),
							bigImage);
				}
				
				// The position is stored as the tag so the shared onClick can find this item in
				// the adapter.
				aq.id(R.id.notification_big_image).clicked(NotificationsFragment.this);
				aq.id(R.id.notification_big_image).tag(position);
				
				
				aq.id(R.id.notification_content).tag(position);
				aq.id(R.id.notification_content).clicked(NotificationsFragment.this);
				
				if (!StringUtils.isEmpty(profileImage)) {
					// The image path is turned into a full URL before it is loaded.
					profileImage = HttpClientHelper.getFullUrl(profileImage);
					aq.id(R.id.notification_profile_image).image(profileImage);
				}
				
				// The local JSON object is not changed here, so the mark-as-read POST is sent each
				// time an unread row is rendered again.
				if (!notification.optBoolean("read")) {
					HttpClientHelper.getInstance().postRequest(
							"/user_notifications/" + notification.optString("id") + "/mark_as_read",
							new JSONObject(), null);
				}
				
			}catch(Exception e){
				// A binding error is logged, and the partly filled row is still returned.
				GoogleAPIUtil.getInstance().logCaughtException(e);
				
			}
			
			return v;
		}

	}

	/**
	 * Handles clicks from the row views that getView tagged with their position.
	 */
	@Override
	public void onClick(View view) {
		Object tag = view.getTag();
		switch (view.getId()) {
		case R.id.notification_content:
			
			int itemPosition = Integer.parseInt(tag.toString());
			JSONObject notification = adapter.getItem(itemPosition);
			String userId = notification.optString("sender_id");
			
			// A notification with a non-blank "sender_id" opens that sender's list; one without a
			// sender opens its content instead.
			if (userId != null && userId.trim().length() > 0) {
				((HomeActivity) getActivity()).showLovelist(new User(userId,
						notification.optString("sender_name")));
			} else {
				showNotificationContent(itemPosition);
			}
			
			// The event label is the sender id, which is an empty string for notifications without
			// a sender.
			GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Notification Content Click", userId);

			break;
		case R.id.notification_big_image:
			itemPosition = Integer.parseInt(tag.toString());
			showNotificationContent(itemPosition);
			GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Big Image Click", "");
			break;
		}
	}
	
	
	/**
	 * Collects the item's identifying fields and asks HomeActivity to open the matching content.
	 */
	private void showNotificationContent(int position) {
		JSONObject notification = adapter.getItem(position);
		Log.d("showNotificationContent", notification.optString("notifiable_type"));
		String notificationId = notification.optString("notification_id");
		String notifiableId = notification.optString("notifiable_id");
		String notifiableType = notification.optString("notifiable_type");
		String url = notification.optString("url");
		String extraDetails = notification.optString("extra_details");
		
		
		// For a "VendorCoupon" item with a blank "url", the "vendor_coupon_url" value is used
		// instead; for example, url "" with vendor_coupon_url "c/9" opens "c/9".
		if("VendorCoupon".equals(notifiableType)){
			if(url == null || url.trim().length() == 0){
				url = notification.optString("vendor_coupon_url");
			}
		}
		
		((HomeActivity) getActivity()).openNotificationContent(notifiableType, notifiableId, url, extraDetails, notificationId);
		
		GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Open Content", notifiableType);
	}

	/**
	 * Reports the same name that the click and open-content events use as their category.
	 */
	@Override
	public String getScreenName() {
		return SCREEN_NAME;
	}
}

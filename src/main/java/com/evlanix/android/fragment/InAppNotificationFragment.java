/*
 * Shows one in-app notification built from a JSON object passed in through setNotificationData
 * before the view is created. When the view is created it fills the title, description and big
 * image, hiding each one whose value is empty. It then reports the notification as shown, both to
 * analytics and to the server. If the notification has a URL, tapping the container closes this
 * screen, reports the click the same way and opens the URL.
 */
package com.evlanix.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.StringUtils;
import com.evlanix.android.util.UrlUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InAppNotificationFragment extends VoonikFragment {

    /**
     * Held only in a field, so after the system recreates the fragment it is null and nothing is
     * filled or tracked.
     */
    private JSONObject notificationData;
    public static final String SCREEN_NAME="InApp Notification";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_inapp_notification, container, false);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final int notificationId;
        final String launchUrl;
        if (notificationData != null) {
            AQuery aq = new AQuery(view);
            Map<String, String> values = new HashMap<String, String>();
            ImageUtil.loadImage(aq.id(R.id.close_white), R.drawable.close_white);
            // A missing key gives "" from optString and 0 from optInt, so a notification without
            // an id is reported with notification_id=0.
            String title = notificationData.optString("notification_title");
            String description = notificationData.optString("notification_description");
            String image = notificationData.optString("notification_image");
            notificationId = notificationData.optInt("id");
            launchUrl = notificationData.optString("notification_url");

            if(StringUtils.isEmpty(title)) {
                aq.id(R.id.notification_title).gone();
            } else {
                aq.id(R.id.notification_title).text(title).visible();
            }

            if(StringUtils.isEmpty(description)) {
                aq.id(R.id.notification_description).gone();
            } else {
                aq.id(R.id.notification_description).text(description).visible();
            }

            if(StringUtils.isEmpty(image)) {
                aq.id(R.id.notification_big_image).gone();
            } else {
                aq.id(R.id.notification_big_image).visible();
                ImageUtil.loadImage(aq.id(R.id.notification_big_image), image);
            }
            // Without a URL the container gets no click handler, so tapping it does nothing.
            if(!StringUtils.isEmpty(launchUrl)) {
                aq.id(R.id.in_app_notification_container).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This runs before the tracking and before the URL opens. The host must be
                        // a HomeActivity for the openUrl cast below.
                        getActivity().onBackPressed();
                        GoogleAPIUtil.getInstance().trackEvent("InApp Notification", "Clicked", launchUrl);
                        // Marks the notification as clicked. For example, id 42 gives
                        // "...notification_id=42&attribute=is_clicked&value=1".
                        HttpClientHelper.getInstance().postRequest(
                                "/admin/in_app_notifications/update_data?notification_id="+notificationId
                                        +"&attribute=is_clicked&value=1", null, null);
                        // values is the same map the shown event fills below. A click runs after
                        // that, so the click event carries both the shown entry and this clicked
                        // entry.
                        values.put("In - App Notification Clicked Url", ""+launchUrl);
                        CommonAnalyticsUtil.getInstance().trackEvent("In - App Notification", values);
                        UrlUtil.openUrl(launchUrl, (HomeActivity) getActivity());
                    }
                });
            }
            // The shown event and the is_viewed request are sent every time onViewCreated runs
            // with data set.
            values.clear();
            values.put("In - App Notification Shown Url", ""+launchUrl);
            CommonAnalyticsUtil.getInstance().trackEvent("In - App Notification" , values);
            GoogleAPIUtil.getInstance().trackEvent("InApp Notification", "Shown", launchUrl);
            HttpClientHelper.getInstance().postRequest(
                    "/admin/in_app_notifications/update_data?notification_id="+notificationId
                            +"&attribute=is_viewed&value=1", null, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
    }

    public JSONObject getNotificationData() {
        return notificationData;
    }

    /**
     * Must be called before the view is created. Setting it later does not refresh a view that
     * already exists.
     */
    public void setNotificationData(JSONObject notificationData) {
        this.notificationData = notificationData;
    }

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }
}

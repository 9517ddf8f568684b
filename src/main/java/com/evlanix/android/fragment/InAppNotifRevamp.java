/*
 * Shows an in-app notification as a bottom sheet, with the title, description, image and link
 * taken from a ProductList.InAppNotif passed through the fragment arguments. When the view is
 * created it fills or hides each view by field, colours the card from app config, and reports the
 * showing to analytics and to the server. When a link exists, the card becomes a tap target that
 * reports the click, opens the link and dismisses the sheet.
 */
package com.evlanix.android.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.StringUtils;
import com.evlanix.android.util.UrlUtil;
import com.evlanix.android.view.ImageViewFresco;
import com.newrelic.agent.android.instrumentation.Instrumented;

import especial.core.model.ProductList;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@Instrumented
public class InAppNotifRevamp extends BottomSheetFragment {

    public static final String SCREEN_NAME = "InApp Notification";

    /**
     * Read back from the arguments in onCreate, so it stays null before then and whenever no
     * notification was passed.
     */
    ProductList.InAppNotif inAppNotif;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reading from the arguments lets the notification survive fragment recreation, which a
        // plain setter field would not.
        if (getArguments() != null) {
            inAppNotif = (ProductList.InAppNotif) getArguments().getSerializable(SCREEN_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_in_app_notif_revamp, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no notification the layout keeps its inflated defaults, no listeners are set and
        // nothing is reported.
        if (inAppNotif == null) {
            return;
        }

        Map<String, String> properties = new HashMap<>();

        ImageViewFresco closeButton = (ImageViewFresco) view.findViewById(R.id.close_white);
        ImageUtil.loadImage(closeButton, R.drawable.close_white);

        String title = inAppNotif.getNotification_title();
        String description = inAppNotif.getNotification_description();
        String imageUrl = inAppNotif.getNotification_image();
        int id = inAppNotif.getId();
        String url = inAppNotif.getNotification_url();

        if (StringUtils.isEmpty(title)) {
            view.findViewById(R.id.notification_title).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.notification_title).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.notification_title)).setText(title);
        }

        if (StringUtils.isEmpty(description)) {
            view.findViewById(R.id.notification_description).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.notification_description).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.notification_description)).setText(description);
        }

        if (StringUtils.isEmpty(imageUrl)) {
            view.findViewById(R.id.notification_big_image).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.notification_big_image).setVisibility(View.VISIBLE);
            ImageViewFresco imageView = (ImageViewFresco) view.findViewById(R.id.notification_big_image);
            ImageUtil.loadImage(imageView, imageUrl, 2.0F);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Config falls back to a fixed hex colour when the key is absent; a configured empty value
        // selects the drawable background instead.
        String bgColor = AppConfig.getInstance().get("in_app_notif_bg", "#BBDEFB");

        if (!StringUtils.isEmpty(bgColor)) {
            view.findViewById(R.id.bottom_sheet_card).setBackgroundColor(Color.parseColor(bgColor));
        } else {
            view.findViewById(R.id.bottom_sheet_card).setBackgroundResource(R.drawable.background_in_app_notification);
        }

        // Whole seconds since the epoch, taken once when the view is built; for example, 12,345 ms
        // gives 12. The click report below reuses this value, so its action_time is the showing
        // time, not the tap time.
        int current_seconds = (int) (new Date().getTime() / 1000);
        // Only a non-empty link makes the card clickable; otherwise taps on the card do nothing.
        if (!StringUtils.isEmpty(url)) {
            view.findViewById(R.id.bottom_sheet_card).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Clicked", url);

                    String updateData = "/admin/in_app_notifications/update_data?notification_id=" + id +
                            "&attribute=is_clicked&value=1&action_time=" + current_seconds;

                    HttpClientHelper.getInstance().postRequest(updateData, null, null);

                    // This is the same map that receives the shown-url entry below, which runs
                    // first, so the click event also carries that entry.
                    properties.put("In - App Notification Clicked Url", "" + url);
                    properties.put("source", CommonAnalyticsUtil.getInstance().getFeedSource());
                    CommonAnalyticsUtil.getInstance().trackEvent("In - App Notification", properties);

                    // The link opens before the feed and product-page sources are overwritten, and
                    // the host activity must be a HomeActivity.
                    UrlUtil.openUrl(url, (HomeActivity) getActivity());
                    CommonAnalyticsUtil.getInstance().setFeedSource("InApp notif : " + url);
                    CommonAnalyticsUtil.getInstance().setSourceofPDP("InApp notif : " + url);
                    dismiss();
                }
            });
        }

        properties.clear();
        // Concatenating with an empty string turns a null link into the text "null" instead of a
        // null value.
        properties.put("In - App Notification Shown Url", "" + url);
        CommonAnalyticsUtil.getInstance().trackEvent("In - App Notification", properties);

        GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Shown", url);
        // Marks the notification as viewed on the server: id and timestamp go in the query string,
        // and the other two arguments are null.
        String updateData = "/admin/in_app_notifications/update_data?notification_id=" + id +
                "&attribute=is_viewed&value=1&action_time=" + current_seconds;
        HttpClientHelper.getInstance().postRequest(updateData, null, null);
    }

    /**
     * Must be called before the fragment is created, because onCreate reads the notification from
     * the arguments. It replaces any arguments bundle already set.
     */
    public void setInAppNotif(ProductList.InAppNotif inAppNotif) {
        Bundle args = new Bundle();
        args.putSerializable(SCREEN_NAME, inAppNotif);
        setArguments(args);
    }
}

/*
 * Child row under an expanded drawer parent. bind shows the subcategory label in the drawer font.
 * onClick installs a listener that opens the subcategory feed in HomeActivity, closes the drawer
 * and reports the click through CommonAnalyticsUtil and BranchTracker. The Activity passed in must
 * be a HomeActivity with a drawer_layout.
 */
package com.evlanix.android.slidingmenu;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.newrelic.agent.android.instrumentation.Instrumented;

import especial.core.analytics.BranchTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class SubCategoryViewHolder extends ChildViewHolder {
    TextView textView;
    View view;

    public SubCategoryViewHolder(View itemView) {
        super(itemView);
        view = itemView;
        textView = (TextView) itemView.findViewById(R.id.title);
    }

    public void bind(SubCategory subCategory) {
        textView.setText(subCategory.getLabel());
        textView.setTypeface(Typeface.createFromAsset(textView.getContext().getAssets(), "Titillium.otf"));
    }

    /**
     * Call this after bind for each item; the new listener replaces the previous one. The feed
     * address is the subcategory url plus ".json".
     */
    public void onClick(final SubCategory subCategory, final Activity context) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) context).openFeedView(subCategory.getUrl()+".json");
                // The drawer closes after the feed has been requested, in the same order as for
                // plain rows.
                DrawerLayout mDrawerLayout = (DrawerLayout) context.findViewById(R.id.drawer_layout);
                mDrawerLayout.closeDrawers();
                // For example, the label "Kurtas" gives "Category Menu: Kurtas", which is stored
                // as both the product-page source and the feed source.
                String newFeed = "Category Menu: " + subCategory.getLabel();
                CommonAnalyticsUtil.getInstance().setSourceofPDP(newFeed);
                CommonAnalyticsUtil.getInstance().setFeedSource(newFeed);

                HashMap<String, String> event_attributes = new HashMap<String, String>();
                // Uses the same event name as plain rows, with the subcategory label as Category.
                event_attributes.put("Category", subCategory.getLabel());
                event_attributes.put("Traffic_Source", HomeActivity.getAppSource());
                CommonAnalyticsUtil.getInstance().trackEvent("New Navigation Bar Click", event_attributes);

                JSONObject vtapEventAttr = new JSONObject();
                // Unlike plain rows, this sends the label as menu_item with no position; a
                // JSONException is printed and the event is still sent.
                try {
                    vtapEventAttr.put("landing_action", "FeedPage");
                    vtapEventAttr.put("menu_item", subCategory.getLabel());
                    vtapEventAttr.put("event_action", "SubCategoryMenuClick");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CommonAnalyticsUtil.getInstance().sendVtapEvent("Header", vtapEventAttr);
                event_attributes.clear();

                Map<String, String> attrs = new HashMap<String, String>();
                attrs.put("Category", subCategory.getLabel());
                // The event name "Sub Category Selection" separates child clicks from the "Sub
                // Category" event that plain rows send.
                BranchTracker.getInstance().event("Sub Category Selection",
                                                    subCategory.getLabel(),
                                                    "Category - Left Side Menu");
                attrs.clear();
            }
        });
    }
}

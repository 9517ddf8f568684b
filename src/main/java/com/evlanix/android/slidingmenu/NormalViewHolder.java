/*
 * Row for a drawer entry that has no children. bind sets the title in the drawer font. onClick
 * installs a listener that opens the entry's feed in HomeActivity, closes the drawer and reports
 * the click through CommonAnalyticsUtil and BranchTracker. The Activity passed in must be a
 * HomeActivity whose layout contains drawer_layout.
 */
package com.evlanix.android.slidingmenu;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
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
public class NormalViewHolder extends RecyclerView.ViewHolder {
    TextView textView;
    View view;
    public NormalViewHolder(View itemView) {
        super(itemView);
        view = itemView;
        textView = (TextView)itemView.findViewById(R.id.title);
    }

    public void bind(NavDrawerItem navDrawerItem) {
        textView.setText(navDrawerItem.getTitle());
        textView.setTypeface(Typeface.createFromAsset(textView.getContext().getAssets(), "Titillium.otf"));
    }


    /**
     * Call this after bind each time; setting a new listener replaces the one from the item
     * previously shown in this holder. The feed address is getImgUrl plus ".json", so "abc"
     * becomes "abc.json".
     */
    public void onClick(final NavDrawerItem navDrawerItem, final Activity context) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) context).openFeedView(navDrawerItem.getImgUrl()+".json");
                // The drawer is closed only after the feed view has been asked to open.
                DrawerLayout mDrawerLayout = (DrawerLayout) context.findViewById(R.id.drawer_layout);
                mDrawerLayout.closeDrawers();

                HashMap<String, String> event_attributes = new HashMap<String, String>();
                // Records the app's traffic source and the clicked title under the "New Navigation
                // Bar Click" event.
                event_attributes.put("Traffic_Source", HomeActivity.getAppSource());
                event_attributes.put("Category", navDrawerItem.getTitle());
                CommonAnalyticsUtil.getInstance().trackEvent("New Navigation Bar Click", event_attributes);

                // The same label is used as both the product-page source and the feed source; for
                // example, the title "Shoes" gives "Category Menu: Shoes".
                String newFeed = "Category Menu: " + navDrawerItem.getTitle();
                CommonAnalyticsUtil.getInstance().setSourceofPDP(newFeed);
                CommonAnalyticsUtil.getInstance().setFeedSource(newFeed);

                JSONObject vtapEventAttr = new JSONObject();
                // If a put throws JSONException, the trace is printed and the event is still sent
                // with whatever fields were added before the failure.
                try {
                    vtapEventAttr.put("landing_action", "FeedPage");
                    vtapEventAttr.put("term", navDrawerItem.getTitle());
                    // The item's position is sent along with its title as the term.
                    vtapEventAttr.put("position", navDrawerItem.getPosition());
                    vtapEventAttr.put("event_action", "CategoryMenuClick");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CommonAnalyticsUtil.getInstance().sendVtapEvent("Header", vtapEventAttr);
                event_attributes.clear();

                Map<String, String> attrs = new HashMap<String, String>();
                attrs.put("Category", navDrawerItem.getTitle());
                // Sends the event name, the clicked title and a fixed source label.
                BranchTracker.getInstance().event("Sub Category",
                        navDrawerItem.getTitle(),
                        "Category - Left Side Menu");
                attrs.clear();
            }
        });
    }

}

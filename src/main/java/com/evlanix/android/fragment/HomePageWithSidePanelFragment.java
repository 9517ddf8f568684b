/*
 * Builds a two-part home screen: a vertical stack of up to five category boxes on one side and a
 * feed fragment on the other. The box list comes from the "wap_side_banner" config entry, a JSON
 * array of objects with label, url, image_url and is_label. When that entry is empty, five
 * built-in men's categories are used instead. Each box stores its target path and label as view
 * tags, and onClick reads them back to send analytics and then opens the path through UrlUtil. Any
 * exception while building the view shows a network-error toast and leaves the fragment with no
 * view.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.slidingmenu.NavDrawerItem;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.StringUtils;
import com.evlanix.android.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The one-argument constructor keeps feedUrl only in a field. When the system recreates the
 * fragment it uses the no-argument constructor, so feedUrl is null after that.
 */
@SuppressLint("ValidFragment")
public class HomePageWithSidePanelFragment extends VoonikFragment implements View.OnClickListener {
    
    public ArrayList<NavDrawerItem> subMenuItems = null;
    String feedUrl;


    public HomePageWithSidePanelFragment(){

    }


    public HomePageWithSidePanelFragment(String feedUrl){
        this.feedUrl = feedUrl;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View parent = inflater.inflate(R.layout.fragment_home_page_with_side_panel, container, false);
        View newcontainer = parent.findViewById(R.id.list_container);
        
        // The default is an empty string, which selects the built-in list below.
        String dynamicLinks = AppConfig.getInstance().get("wap_side_banner", "");

        ArrayList<View> dynamicSections = new ArrayList<>();
        //check for dynamic categories feed from appconfig
        String[] categories, category_slugs, image_resources;
        boolean[] isLabel;
        try {
            // Fills four parallel arrays with one entry per JSON object. A missing key gives "" or
            // false through optString and optBoolean. A malformed string makes the JSONArray
            // constructor throw, which the catch below handles.
            if (dynamicLinks != null && !StringUtils.isEmpty(dynamicLinks)) {
                JSONArray dynArray = new JSONArray(dynamicLinks);
                categories = new String[dynArray.length()];
                category_slugs = new String[dynArray.length()];
                image_resources = new String[dynArray.length()];
                isLabel = new boolean[dynArray.length()];
                for (int i = 0; i < dynArray.length(); i++) {
                    JSONObject eachObj = dynArray.getJSONObject(i);
                    categories[i] = eachObj.optString("label");
                    category_slugs[i] = eachObj.optString("url");
                    image_resources[i] = eachObj.optString("image_url");
                    isLabel[i] = eachObj.optBoolean("is_label");
                }
            } else {
                // The built-in fallback has five entries, and all of them are image boxes because
                // every isLabel entry is false.
                categories = new String[] {"Top Wear", "Bottom Wear", "Footwear", "Watches", "Innerwear & Sleepwear"};
                category_slugs = new String[] {"/latest/men-top-wear", "/latest/men-bottom-wear", "/latest/men-foot-wear", "/men-accessory/men-watches", "/latest/men-inner-sleep-wear"};
                image_resources = new String[5];
                image_resources[0] = "http://images1.store.example/assets/TOPWEAR.png";
                image_resources[1] = "http://images1.store.example/assets/BOTTOMWEAR.png";
                image_resources[2] = "http://images1.store.example/assets/FOOTWEAR.png";
                image_resources[3] = "http://images1.store.example/assets/WATCHES.png";
                image_resources[4] = "http://images1.store.example/assets/INNERWEAR.png";
                isLabel = new boolean[5];
                isLabel[0] = false;
                isLabel[1] = false;
                isLabel[2] = false;
                isLabel[3] = false;
                isLabel[4] = false;
            }
            
            // Only the first five entries are shown. For example, seven configured entries give
            // five boxes and four separator lines.
            for (int i = 0; i < Math.min(categories.length,5); ++i) {
                View child = inflater.inflate(R.layout.box_drawer, null, false);
                // A height of 0 with weight 1 makes the boxes split the LinearLayout container's
                // height equally.
                child.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
                AQuery aq = new AQuery(child);
                // Label boxes centre the title text and still get their icon loaded below. Image
                // boxes hide the title and stretch the icon to fill the box.
                if(isLabel[i]){
                    //set text view
                    TextView txtTitle = (TextView) child.findViewById(R.id.cat_name);
                    txtTitle.setGravity(Gravity.CENTER_HORIZONTAL);
                    ImageView view = (ImageView) child.findViewById(R.id.cat_icon);
                    txtTitle.setText(categories[i]);
                }else{
                    aq.id(R.id.cat_name).gone();
                    ImageView im = (aq.id(R.id.cat_icon).getImageView());
                    im.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

                }
                
                aq.id(R.id.cat_icon).image(image_resources[i]);

                // The plain tag holds the label, the cat_icon key holds the target path and the
                // cat_name key holds the label again. onClick needs both keyed tags before it
                // opens anything.
                child.setTag(categories[i]);
                child.setClickable(true);
                child.setTag(R.id.cat_icon, category_slugs[i]);
                child.setTag(R.id.cat_name, categories[i]);
                child.setOnClickListener(this);
                ((ViewGroup)newcontainer).addView(child);
                Context context = getContext();
                // The separator has zero side margins and is 2dp tall.
                int margin = DisplayUtils.dpToPixel(0, getContext());
                int dpToPixel = DisplayUtils.dpToPixel(2, getContext());

                // white separator line between entries
                View line = new View(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPixel);
                params.setMargins(margin, 0, margin, 0);
                line.setLayoutParams(params);
                line.setBackgroundColor(Color.WHITE);
                // Separators go only between boxes, so none follows the last one.
                if(i < Math.min(categories.length, 5) - 1)
                    ((ViewGroup)newcontainer).addView(line);

            }

            // Posting to a main-thread Handler delays the transaction until after onCreateView has
            // returned, so the right_side_feed container from this layout is part of the
            // fragment's view when replace runs. replace swaps out any feed fragment already in
            // that container.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        Fragment rightsidefeedFragment  = new FeedView(true, "home.json?personalise=false");
                        ft.replace(R.id.right_side_feed, rightsidefeedFragment).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            // Returning null leaves the fragment with no view; the user sees only the toast.
            Log.e("JSONEXCEPTION", e+ "");
            Toast.makeText(getContext(), "Network error: Please try again later." ,Toast.LENGTH_LONG).show();
            return null;
        }
        return parent;
    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onClick(View v){
        // The tag is turned into text with "" +, so a missing tag is tracked as "null".
        GoogleAPIUtil.getInstance().trackEvent("Side Panel", "" + v.getTag(R.id.cat_icon), null);
        final Map<String, String> values = new HashMap<String, String>();
        // Reduces the path to a short name by stripping fixed pieces in order.
        // "/latest/men-top-wear" becomes "men-top-wear", then "top-wear", then "topwear".
        // "/men-accessory/men-watches" loses its slashes to become "men-accessorymen-watches",
        // then "men-watches", then "watches". Removing "men-" before "men-accessory" would leave
        // "accessorywatches".
        String cat = "" + v.getTag(R.id.cat_icon);
            cat = cat.replace("latest", "");
            cat= cat.replace("/","");
            cat= cat.replace("\\","");
            cat= cat.replace("men-accessory", "");
            cat= cat.replace("men-","");
            cat= cat.replace("-","");
        values.put("category-clicked", ""+cat);
        CommonAnalyticsUtil.getInstance().trackEvent("Side Panel", values);
        
        // Both analytics events above are sent before this check, so a box without tags is still
        // tracked but opens nothing.
        if(v.getTag(R.id.cat_icon) == null || v.getTag(R.id.cat_name) == null)
            return;
        // The URL opens 300 ms later on the main thread. By then getActivity() must be a
        // HomeActivity, or the cast throws.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
               UrlUtil.openUrl(""+v.getTag(R.id.cat_icon), (HomeActivity)getActivity()); 
            }

        }, 300);
    }
}

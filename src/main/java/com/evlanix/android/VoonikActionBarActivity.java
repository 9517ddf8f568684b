/*
 * Builds the shared action-bar shell of the app's home screen: the custom toolbar, optional
 * action-bar tabs described by remote config, and a left navigation drawer filled from a main-menu
 * JSON response. initActionBar wires the toolbar and creates navDrawerItems. mainMenuCallBack
 * later parses the server response into that list and into categoryMap, builds the drawer on the
 * UI thread, stores user-profile values in SharedPref, refreshes the cart count and may show
 * config-driven popups. Activity lifecycle, the menu key and back handling are forwarded to a
 * React instance manager when one is set. Several methods cast this to HomeActivity, so the
 * activity must be a HomeActivity at runtime.
 */
package com.evlanix.android;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.evlanix.android.adapter.DynamicFragmentPagerAdapter;
import com.evlanix.android.animation.CustomViewPager;
import com.evlanix.android.fragment.FragmentDialog;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.http.SessionManager;
import com.evlanix.android.loginV2.LoginActivityV2;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.slidingmenu.MyAdapter;
import com.evlanix.android.slidingmenu.NavDrawerItem;
import com.evlanix.android.slidingmenu.NavDrawerListAdapter;
import com.evlanix.android.slidingmenu.SubCategory;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.FontChanger;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.JSONUtil;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.util.StringUtils;
import com.evlanix.android.util.UrlUtil;
import com.evlanix.android.util.VtapUtil;
import com.evlanix.android.view.CrashLessLinearLayoutManager;
import com.evlanix.android.view.ImageViewFresco;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import especial.core.testing.AB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several methods cast this to HomeActivity, so they throw ClassCastException when the running
 * subclass is anything else.
 */
@Instrumented
public class VoonikActionBarActivity extends AppCompatActivity
        implements View.OnClickListener, DefaultHardwareBackBtnHandler {

    /**
     * Event category passed to GoogleAPIUtil when a tab is selected.
     */
    public static final String ACTION_BAR = "Action Bar";

    /**
     * Static, so the value is shared by every instance and returned by getAppSource; no code here
     * reassigns it.
     */
    protected static String appSource = "App_Launch";
    protected DrawerLayout mDrawerLayout;
    /**
     * Created empty by initActionBar, appended to by mainMenuCallBack and handed by reference to
     * MyAdapter, so initActionBar must run before the menu callback fires.
     */
    protected ArrayList<NavDrawerItem> navDrawerItems;
    /**
     * Read by onClick, which compares each entry against the clicked view's tag; it must be
     * non-null before any click reaches that method.
     */
    protected String[] categories;
    protected android.support.v4.app.ActionBarDrawerToggle mDrawerToggle;
    public RecyclerView mDrawerList;
    protected final int LOGGEDOUT_ITEMS[] = {};
    protected NavDrawerListAdapter adapter;
    protected ExampleAdapter exAdapter;
    protected Menu optionMenu;
    protected SearchView searchView;
    /**
     * Set by onClick to the list of drawer items stored in categoryMap under the clicked category.
     */
    public ArrayList<NavDrawerItem> subMenuItems = null;
    /**
     * Raw main_menu entries from the menu response, each a string map holding a label, a url and
     * optional flag keys; findMenuItemByLabel scans it in order.
     */
    protected ArrayList<HashMap<String,String>> menuItems = null;
    /**
     * Insertion-ordered map from the label of each "top" menu entry to the low-level items that
     * follow it in the response.
     */
    protected LinkedHashMap<String, ArrayList<NavDrawerItem>> categoryMap = null;
    private AnimatedExpandableListView listView;
    private ExpandableListView mExpandableListView;
    Fragment feedViewFragment;
    Toolbar toolbar;
    int cartItemCount;
    int notificationCount;
    TextView cartItemCountIndicator;
    TextView notificationCountIndicator;
    TabLayout tabLayout;
    CustomViewPager viewPager = null;
    DynamicFragmentPagerAdapter pagerAdapter;
    /**
     * Number of tab entries in the most recently parsed tab config.
     */
    private int numTabs = 0;
    Fragment tinderFragment;
    ArrayList<Fragment> fragments;
    ViewGroup viewGroup;
    /**
     * Kept as a field because the tab listener reads it whenever a tab is selected, long after
     * addTabs returns.
     */
    private JSONArray tabsArray;
    boolean lowMemory;
    /**
     * True only after addTabs has added at least one tab; reported by isTabsEnabled.
     */
    private boolean tabsEnabled;
    ArrayList<String> dynamicParams;
    /**
     * When null, lifecycle forwarding, the menu-key dev dialog and React event emission are all
     * skipped.
     */
    protected ReactInstanceManager mReactInstanceManager;

    private VoonikActionBarCallback voonikActionBarCallback = null;
    OvershootInterpolator interpolator = new OvershootInterpolator(1f);

    public int LOGGEDIN_ITEMS[] = {
            R.id.my_feed,
            R.id.my_orders,
            R.id.my_notifications,
            R.id.personalized_feed,
            R.id.my_love_list,
            R.id.my_style_pref,
            R.id.contact_us
    };
    /**
     * Static cache of the last successful line-items response, shared across instances and read
     * through getCartItemsJsonStr; null until the first fetch succeeds.
     */
    private static String cartItemsJsonStr = null;

    /**
     * Receives the whole parsed main-menu map, after its user profile has been stored and its
     * user_id key removed.
     */
    public interface VoonikActionBarCallback {
        void loggedInUserData(HashMap<String,Object> data);
    }

    /**
     * Must run after the content view containing the toolbar and drawer_layout is set, since the
     * chained findViewById calls would otherwise hit null. It also replaces navDrawerItems, so
     * calling it again drops items already added.
     */
    @SuppressWarnings("UnusedDeclaration")
    protected void initActionBar(Bundle savedInstanceState) {
         navDrawerItems = new ArrayList<NavDrawerItem>();
        // This local toolbar shadows the field of the same name; getToolbar fills the field lazily
        // instead.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mDrawerLayout=(DrawerLayout)findViewById(R.id.drawer_layout);
        View actionBarCustom = toolbar.findViewById(R.id.actionbar_custom_view);

        // The side-menu button routes to startCustomNavigationActivity, which is empty in this
        // class.
        View startNavigationActivityButton = actionBarCustom.findViewById(R.id.side_menu_button);
        View.OnClickListener startNavigationListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoonikActionBarActivity.this.startCustomNavigationActivity(v);
            }
        };
        if (!(startNavigationActivityButton instanceof View))
            startNavigationActivityButton.setOnClickListener(startNavigationListener);
        else
            ViewInstrumentation.setOnClickListener(startNavigationActivityButton, startNavigationListener);

        final HomeActivity homeActivity = (HomeActivity) this;
        View appIconContainer = actionBarCustom.findViewById(R.id.app_icon_container);
        View.OnClickListener appIconListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeActivity.showClickIndication(v);
                // A null argument makes openFeedView(String) call HomeActivity.openFeedView(null,
                // false).
                openFeedView(null);
            }
        };
        if (!(appIconContainer instanceof View))
            appIconContainer.setOnClickListener(appIconListener);
        else
            ViewInstrumentation.setOnClickListener(appIconContainer, appIconListener);

        cartItemCountIndicator = (TextView) actionBarCustom
                .findViewById(R.id.actionbar_cart_count);
        // Zero content insets let the custom view span the toolbar from edge to edge.
        toolbar.setContentInsetsAbsolute(0, 0);
        // Loads the stored count that updateNotificationCountIndicator compares new counts
        // against.
        notificationCount = SharedPref.getInstance().getPrefInt("notification_count");
    }

    /**
     * Empty hook; the side-menu button does nothing unless a subclass overrides it.
     */
    protected void startCustomNavigationActivity(View startNavigationActivityButton) {
    }

    /**
     * Delegates with isSubMenu set to false.
     */
    public void openFeedView(final String data) {
        final HomeActivity homeActivity = (HomeActivity) VoonikActionBarActivity.this;
        homeActivity.openFeedView(data, false);
    }

    public void openFeedView(String url, boolean isSubMenu, String category) {
        ((HomeActivity) this).openFeedView(url, isSubMenu, category);
    }

    /**
     * Uses the "dynamic_popup_tinder" config key by default.
     */
    public void showDynamicPopup(final String page) {
        showDynamicPopup(page, "dynamic_popup_tinder");
    }

    /**
     * Shows a config-driven image dialog at most once per configured period. The JSON under
     * popUpName must have show_popup "true", a page equal to the page argument, and enough time
     * passed since the "dovahkin" timestamp. Every popup key shares that one timestamp, so showing
     * any popup delays all the others.
     */
    public void showDynamicPopup(final String page, String popUpName) {
        String popUpString = AppConfig.getInstance().get(popUpName, "{'show_popup':'false'}");
        try {
            JSONObject popUpData = JSONObjectInstrumentation.init(popUpString);
            // Only the exact string "true" enables the popup; the default config leaves it off.
            boolean showPopUp = popUpData.optString("show_popup").equals("true");
            if (showPopUp == true) {
                // Hours are converted to milliseconds, for example "6" gives 6 * 60 * 60 * 1000 =
                // 21,600,000. A missing or non-numeric frequency_hours makes Float.valueOf throw,
                // and the catch below skips the popup.
                float popUpFrequencyMillies = Float.valueOf(popUpData.optString("frequency_hours")) * 60 * 60 * 1000;
                final String targetPage = popUpData.optString("page");
                // On the first call the timestamp is seeded with the current time, so no popup
                // appears until one full period after that first call.
                if (SharedPref.getInstance().getPref("dovahkin") == null) {
                    SharedPref.getInstance().setPref("dovahkin", Long.valueOf(System.currentTimeMillis()));
                }
                // Goes through toString so the stored value parses whether SharedPref returns it
                // as a Long or as a String.
                long lastPopupShownToUser = Long.valueOf(SharedPref.getInstance().getPref("dovahkin").toString());
                if ((System.currentTimeMillis() - lastPopupShownToUser) > popUpFrequencyMillies && page.equals(targetPage)) {
                    FragmentDialog dialog = FragmentDialog.initiate();
                    final String imageURL = popUpData.optString("image_url");
                    final String targetURL = popUpData.optString("target_url");
                    String title = popUpData.optString("title");
                    String content = popUpData.optString("content");
                    dialog.setImage(imageURL, new FragmentDialog.ImageOnClickCallback() {
                        @Override
                        public void clicked() {
                            // A click on the image opens target_url through UrlUtil and then logs
                            // a click event for this page.
                            UrlUtil.openUrl(targetURL, (HomeActivity) VoonikActionBarActivity.this);
                            VtapUtil.dynamicPopupEvent(page, "DynamicPopupClicked");
                        }

                        @Override
                        public void closeButtonClicked() {
                            VtapUtil.dynamicPopupEvent(page, "DynamicPopupClosed");
                        }
                    });
                    if (!StringUtils.isEmpty(title))
                        dialog.setTitle(title);
                    if (!StringUtils.isEmpty(content))
                        dialog.setContent(content);
                    // The timestamp is reset only after the dialog is actually shown, which starts
                    // the next waiting period.
                    dialog.show(getSupportFragmentManager(), "dynamic_popup");
                    SharedPref.getInstance().setPref("dovahkin", Long.valueOf(System.currentTimeMillis()));
                }
            }
        } catch (Exception e) {
            // Catches JSON errors and number-format errors alike; in either case no popup is
            // shown.
            Log.e("JSONEXCEPTION", "|==> " + e);
            e.printStackTrace();
        }

    }


    /**
     * Below KitKat it hides both the status bar and the navigation bar. From KitKat on it sets
     * immersive-sticky together with hidden navigation, so a swipe brings the bars back only
     * briefly. The fullscreen flag is not set in that branch.
     */
    public void fullScreencall() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Looks the toolbar up once and caches it in the field.
     */
    public Toolbar getToolbar() {
        if (toolbar == null)
            this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        return this.toolbar;
    }



    /**
     * Runs only when app_disable_tabs is exactly "false"; any other value leaves the navigation
     * mode and tabsEnabled untouched. The default config gives two tabs, "MY FEED" with an empty
     * url and "TRENDING" with "latest/women-clothing".
     */
    public void addTabs() {
        if (AppConfig.getInstance().get("app_disable_tabs", "false").equals("false")) {
            final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
            try {
                String tabsJsonStr = AppConfig.getInstance().get("app_tinder_tabs_json",
                        "[{\"label\":\"MY FEED\",\"url\":\"\"},{\"label\":\"TRENDING\",\"url\":\"latest/women-clothing\"}]");
                // An empty config string is turned into "[]", which takes the standard-navigation
                // branch.
                tabsJsonStr = (StringUtils.isEmpty(tabsJsonStr) ? "[]" : tabsJsonStr);
                tabsArray = JSONArrayInstrumentation.init(tabsJsonStr);
                numTabs = tabsArray.length();
                if (numTabs > 0) {
                    // tabs navigation mode
                    actionBar.setNavigationMode(android.support.v7.app.ActionBar.NAVIGATION_MODE_TABS);
                    // One listener is shared by all tabs, and currentTab records the last tab
                    // whose url was opened. Because currentTab starts at 0, selecting position 0
                    // is ignored until another tab has been chosen first.
                    android.support.v7.app.ActionBar.TabListener tabListener = new android.support.v7.app.ActionBar.TabListener() {

                        int currentTab = 0;

                        @Override
                        public void onTabUnselected(android.support.v7.app.ActionBar.Tab tab,
                                                    FragmentTransaction ft) {
                            Log.d("VoonikActionBarActivity", "onTabUnselected:"
                                    + tab.getPosition());
                        }

                        @Override
                        public void onTabSelected(android.support.v7.app.ActionBar.Tab tab,
                                                  FragmentTransaction ft) {
                            Object position = tab.getTag();
                            if (position != null) {
                                // The tag is the Integer index attached when the tab was added.
                                int currentPos = Integer.parseInt(position.toString());
                                if (tabsArray != null) {
                                    // The length check guards against a tabsArray replaced by a
                                    // later addTabs call with fewer entries.
                                    if (tabsArray.length() > currentPos && currentPos != currentTab) {
                                        JSONObject tabdata = tabsArray.optJSONObject(currentPos);
                                        Map<String, String> viewProperties = new HashMap<>();
                                        viewProperties.put("clickFromTab", "true");
                                        // Both flags are passed to UrlUtil along with the tab's
                                        // url.
                                        viewProperties.put("disableBackstack", "true");
                                        UrlUtil.openUrl(tabdata.optString("url"), (HomeActivity) VoonikActionBarActivity.this, viewProperties);
                                        currentTab = currentPos;
                                        GoogleAPIUtil.getInstance().trackEvent(ACTION_BAR, "Tab Select", tabdata.optString("label"));
                                    }
                                }
                            }
                        }

                        @Override
                        public void onTabReselected(android.support.v7.app.ActionBar.Tab tab, FragmentTransaction ft) {

                        }
                    };
                    // Clears the existing tabs so that repeated calls do not add duplicates.
                    actionBar.removeAllTabs();
                    for (int tabCount = 0; tabCount < numTabs; tabCount++) {
                        JSONObject tab = tabsArray.optJSONObject(tabCount);
                        // The tag stores the tab's index in tabsArray so onTabSelected can find
                        // its url and label.
                        actionBar.addTab(actionBar.newTab().setText(tab.optString("label")).setTag(Integer.valueOf(tabCount)).setTabListener(tabListener));
                    }
                    tabsEnabled = true;
                } else {
                    // standard navigation mode
                    actionBar.setNavigationMode(android.support.v7.app.ActionBar.NAVIGATION_MODE_STANDARD);
                    tabsEnabled = false;
                }
            } catch (Exception e) {
                // Any parse or null error falls back to standard navigation with tabs disabled.
                e.printStackTrace();
                actionBar.setNavigationMode(android.support.v7.app.ActionBar.NAVIGATION_MODE_STANDARD);
                tabsEnabled = false;
            }
        }
    }

    public void hideTabs() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mReactInstanceManager != null) {
            // Forwards pause to the React host so it can track the activity's state.
            mReactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        if (mReactInstanceManager != null) {
            // Passes this activity as the back-button handler, so React calls
            // invokeDefaultOnBackPressed when its JavaScript does not handle back.
            mReactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(this);
        }
    }

    /**
     * When a React manager exists, the menu key opens its developer options dialog and consumes
     * the event; otherwise the key goes to the default handler.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean didConsumeEvent;
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog();
            didConsumeEvent = true;
        } else {
            didConsumeEvent = super.onKeyUp(keyCode, event);
        }
        return didConsumeEvent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is displayed.
        return false;
    }

    protected void showHideOptionMenuItems() {
        // Calls alreadyLoggedin and discards its result.
        SessionManager.getInstance().alreadyLoggedin();
    }


    /**
     * Matches the clicked view's tag against the category names. On a match it sets subMenuItems
     * and, after 300 ms, opens the category's menu url with ".json" appended as a sub-menu feed.
     * The loop keeps scanning after a match, so duplicate names schedule one open per match.
     */
    @SuppressWarnings("UnusedDeclaration")
    @Override
    public void onClick(View v) {
        for (int i = 0; i < categories.length; i++) {
            if (v.getTag().toString().equals(categories[i])) {
                subMenuItems = categoryMap.get(categories[i]);
                final HashMap<String,String> menuUrl = findMenuItemByLabel(categories[i]);
                // Copies the loop index into a final local so the delayed runnable can read it.
                final int index = i;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openFeedView(menuUrl.get("url") + ".json", true, categories[index]);
                    }
                }, 300);
            }
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void displayView(int position) {
    }

    /**
     * Saves and shows the indicator only when the new count is positive and larger than the stored
     * one; otherwise the icon is hidden. For example, with 3 stored, a count of 5 saves 5 and
     * shows the icon, and a second call with 5 hides it because 5 is not greater than 5.
     */
    public void updateNotificationCountIndicator(int newNotificationCount) {
        int navigationCount = SharedPref.getInstance().getPrefInt("notification_count");

        if (newNotificationCount > 0 && newNotificationCount > navigationCount) {
            SharedPref.getInstance().setPrefInt("notification_count", newNotificationCount);
            ImageView notificationIcon = (ImageView) findViewById(R.id.actionbar_notifcation_count);
            makeNotificationVisible(notificationIcon, newNotificationCount);
        } else {
            ImageView notificationIcon = (ImageView) findViewById(R.id.actionbar_notifcation_count);
            makeNotificationVisible(notificationIcon, 0);
        }

    }

    /**
     * Keeps the count in a field and refreshes the toolbar badge.
     */
    public void updateCartItemCountIndicator(int itemCount) {
        cartItemCount = itemCount;
        updateCountIndicator(cartItemCountIndicator, cartItemCount);
    }

    protected void updateCountIndicator(TextView tv, int count) {
        if (tv != null) {
            // The count is always written, but the view is visible only for counts above zero;
            // zero or negative counts hide it.
            tv.setText("" + count);
            if (count > 0)
                tv.setVisibility(View.VISIBLE);
            else
                tv.setVisibility(View.GONE);
        }
    }

    protected void makeNotificationVisible(ImageView notificationIcon, int count) {
        if (notificationIcon != null) {
            if (count > 0)
                notificationIcon.setVisibility(View.VISIBLE);
            else
                notificationIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates a fresh drawer layout and appends it to navigation_view_left, so each call adds
     * another copy. When the footer is enabled, tapping it opens footerURL and closes the drawer
     * if it is open. The adapter gets the same navDrawerItems list that mainMenuCallBack filled.
     */
    void createNavigationDrawer_new(boolean enableBottomFooter, final String footerURL, final String footerLabel) {

        View mainVoonikHome = getLayoutInflater().inflate(R.layout.activity_expandable_list_view, null);
        mDrawerList = (RecyclerView) mainVoonikHome.findViewById(R.id.exp_list_view);
        if (enableBottomFooter) {
            View footerTouch = mainVoonikHome.findViewById(R.id.discount_and_offer_container);
            footerTouch.setVisibility(View.VISIBLE);
            TextView footerText = (TextView) footerTouch.findViewById(R.id.discount_and_offer_text);
            footerText.setText(footerLabel);
            View.OnClickListener footerListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFeedView(footerURL);
                    if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                        mDrawerLayout.closeDrawer(Gravity.START);
                    }
                };
            };
            if (footerTouch instanceof View)
                ViewInstrumentation.setOnClickListener(footerTouch, footerListener);
            else
                footerTouch.setOnClickListener(footerListener);
        }

        // The drawer list uses the project's CrashLessLinearLayoutManager.
        mDrawerList.setLayoutManager(new CrashLessLinearLayoutManager(this));

        MyAdapter adapter = new MyAdapter(this, navDrawerItems);


        mDrawerList.setAdapter(adapter);
        ViewGroup androidView = (ViewGroup)findViewById(R.id.navigation_view_left);
        androidView.addView(mainVoonikHome);
    }

    /**
     * Same drawer construction as createNavigationDrawer_new, but without the footer section.
     */
    void createNavigationDrawer() {

        View mainVoonikHome = getLayoutInflater().inflate(R.layout.activity_expandable_list_view, null);
        mDrawerList = (RecyclerView) mainVoonikHome.findViewById(R.id.exp_list_view);

        mDrawerList.setLayoutManager(new CrashLessLinearLayoutManager(this));

        MyAdapter adapter = new MyAdapter(this, navDrawerItems);

        mDrawerList.setAdapter(adapter);
        ViewGroup androidView = (ViewGroup)findViewById(R.id.navigation_view_left);
        androidView.addView(mainVoonikHome);
    }

    /**
     * Group row model: Drawable and Drawable1 are image resource ids where 0 means no image, and
     * items holds the child rows.
     */
    private static class GroupItem {
        String title;
        int Drawable = 0;
        int Drawable1 = 0;
        int Color = R.color.white;
        List<ChildItem> items = new ArrayList<ChildItem>();
    }

    private static class ChildItem {
        String title;
        String hint;
    }

    private static class ChildHolder {
        TextView title;
        TextView hint;
    }

    private static class GroupHolder {
        TextView title;
        ImageViewFresco plus;
        ImageViewFresco minus;
    }

    /**
     * Adapts a list of GroupItem to AnimatedExpandableListView, reusing row views through holder
     * objects kept in view tags. setData must be called before the list asks for counts, because
     * items starts out null.
     */
    private class ExampleAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        private LayoutInflater inflater;

        private List<GroupItem> items;

        public ExampleAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setData(List<GroupItem> items) {
            this.items = items;
        }

        @Override
        public ChildItem getChild(int groupPosition, int childPosition) {
            return items.get(groupPosition).items.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are positions, so they are unique only within one group.
            return childPosition;
        }

        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder;
            ChildItem item = getChild(groupPosition, childPosition);
            // Only the title view is bound; the hint field of ChildHolder is never filled here.
            if (convertView == null) {
                holder = new ChildHolder();
                convertView = inflater.inflate(R.layout.list_details, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.sub_text_view);

                // The returned count is not used.
                getRealChildrenCount(groupPosition);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            holder.title.setText(item.title);

            return convertView;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            return items.get(groupPosition).items.size();
        }

        @Override
        public GroupItem getGroup(int groupPosition) {
            return items.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return items.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            GroupItem item = new GroupItem();
            GroupHolder holder;
            item = getGroup(groupPosition);
            if (convertView == null) {
                holder = new GroupHolder();

                // Titles starting with "SHOP" get the top-section layout; all other titles get the
                // plain group layout.
                if (item.title.startsWith("SHOP")) {
                    convertView = inflater.inflate(R.layout.list_group_top, parent, false);
                } else {
                    convertView = inflater.inflate(R.layout.list_group, parent, false);
                }

                GroupItem getObjectfromitem = getGroup(groupPosition);
                holder.title = (TextView) convertView.findViewById(R.id.main_text_view);

                // Each image view is looked up and loaded only when its resource id is non-zero,
                // so holder.plus and holder.minus stay null for groups without images.
                if (getObjectfromitem.Drawable != 0) {
                    holder.plus = (ImageViewFresco) convertView.findViewById(R.id.main_icon);
                    ImageUtil.loadImage(holder.plus, getObjectfromitem.Drawable);
                }

                if (getObjectfromitem.Drawable1 != 0) {
                    holder.minus = (ImageViewFresco) convertView.findViewById(R.id.main_icon1);
                    ImageUtil.loadImage(holder.minus, getObjectfromitem.Drawable1);
                }
                if (getObjectfromitem.Drawable != 0) {
                    holder.plus.setVisibility(View.VISIBLE);
                }
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            holder.title.setText(item.title);
            // These three titles are drawn in grey (#666666) and every other title in black, both
            // at 16sp.
            if (item.title.equals("Shipping Policy") || item.title.equals("Privacy Policy") || item.title.equals("Contact Us")) {
                holder.title.setTextColor(Color.parseColor("#666666"));
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            } else {
                holder.title.setTextColor(Color.parseColor("#000000"));
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            }

            // Runs after the colour branch so that "SHOP" titles end up at 12sp in #4a4a4a with
            // the bold typeface.
            if (item.title.startsWith("SHOP")) {
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                holder.title.setTextColor(Color.parseColor("#4a4a4a"));
                holder.title.setTypeface(FontChanger.getTypeface("TitilliumWeb-Bold.ttf", getApplicationContext()));
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids come from positions, which the list treats as stable.
            return true;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }

    }

    /**
     * Derives a drawable name from a url by turning hyphens into underscores and dropping slashes,
     * so "latest/women-clothing" becomes "latestwomen_clothing". getIdentifier returns 0 when no
     * such drawable exists; -1 is returned only for a null url.
     */
    private int getMenuIcon(String menuUrl) {
        int mipmapId = -1;
        if (menuUrl != null) {
            String menuUrlReplaced = menuUrl.replaceAll("-", "_").replaceAll("/", "");
            String packageName = getPackageName();
            mipmapId = getResources().getIdentifier(menuUrlReplaced, "drawable", packageName);
        }
        return mipmapId;
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }


    /**
     * Returns 0 when the platform does not define the status_bar_height dimension.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns the first entry whose label matches exactly, or null when none matches; menuItems
     * must already be set by mainMenuCallBack.
     */
    public HashMap<String,String> findMenuItemByLabel(String label) {
        for (int i=0; i< menuItems.size(); i++) {
            if (label.equals(menuItems.get(i).get("label"))) {
                return menuItems.get(i);
            }
        }
        return null;
    }

    /**
     * Parses the main-menu response and drives the rest of the home setup: drawer items, category
     * map, stored config values, user-profile prefs, the cart refresh and the popup checks, in
     * that order.
     */
    protected CallbackWrapperStack.CallbackWrapper mainMenuCallBack = new CallbackWrapperStack.CallbackWrapper() {
        @Override
        public void callback(String source, String response, AjaxStatus status, Properties properties) {
            try {
                if (response != null) {

                    // Converts the JSON into plain maps and lists; the casts assume main_menu is a
                    // list of string-to-string maps.
                    HashMap<String,Object> data = (HashMap<String,Object>)JSONUtil.fromJson(JSONObjectInstrumentation.init(response));
                    String categoryKey = "";
                    menuItems = (ArrayList<HashMap<String,String>>) data.get("main_menu");
                    categoryMap = new LinkedHashMap<String, ArrayList<NavDrawerItem>>();
                    // Index in navDrawerItems of the most recent top-level item; each low-level
                    // entry is attached to it as a SubCategory.
                    int parentIndex = 0;
                    boolean enableBottomFooter = false;
                    String footerURL = "";
                    String footerLabel = "";

                    // Entries are processed in response order: footer entries are left out of the
                    // drawer, low-level entries attach to the preceding top-level item and "top"
                    // category, and every other entry becomes a new top-level item.
                    for (int i = 0; i < menuItems.size(); i++) {
                        if (menuItems.get(i).containsKey("is_footer_sale")) {
                            enableBottomFooter = true;
                            footerLabel= menuItems.get(i).get("label");
                            // Each footer entry overwrites the previous one, so the last footer
                            // entry in the response is the one shown.
                            footerURL = menuItems.get(i).get("url") + ".json";
                            continue;
                        }
                        // Low-level entries rely on an earlier "top" entry having created the list
                        // for categoryKey, and on parentIndex pointing at a top-level item.
                        if (menuItems.get(i).containsKey("is_low_level")) {
                            NavDrawerItem subMenu;
                            if (menuItems.get(i).containsKey("count")) {
                                // With a count, the item gets an icon derived from its url
                                // together with the count; its extra is set to an empty string.
                                subMenu = new NavDrawerItem(menuItems.get(i).get("label"), getMenuIcon(menuItems.get(i).get("url")),
                                        menuItems.get(i).containsKey("is_category"),
                                        !menuItems.get(i).containsKey("not_category"), menuItems.get(i).get("count"));

                                subMenu.setExtra("");
                                SubCategory subCategory = new SubCategory(menuItems.get(i).get("label"), menuItems.get(i).get("url"));
                                navDrawerItems.get(parentIndex).addLisitem(subCategory);
                                categoryMap.get(categoryKey).add(subMenu);

                            } else {
                                SubCategory subCategory = new SubCategory(menuItems.get(i).get("label"), menuItems.get(i).get("url"));
                                navDrawerItems.get(parentIndex).addLisitem(subCategory);
                                // Without a count, the url and the constant -999 are passed
                                // instead of an icon and count.
                                subMenu = new NavDrawerItem(menuItems.get(i).get("label"), menuItems.get(i).get("url"), -999, menuItems.get(i).containsKey("is_category"), !menuItems.get(i).containsKey("not_category"));
                                categoryMap.get(categoryKey).add(subMenu);

                            }

                        }
                        else {
                            NavDrawerItem menuItem;

                            if (menuItems.get(i).containsKey("top")) {
                                // A "top" entry starts a new category: its label becomes the key
                                // that the following low-level entries are filed under.
                                categoryKey = menuItems.get(i).get("label");
                                categoryMap.put(categoryKey, new ArrayList<NavDrawerItem>());
                                // "right_arrow_white" has no hyphens or slashes, so getMenuIcon
                                // looks up a drawable with exactly that name.
                                menuItem = new NavDrawerItem(menuItems.get(i).get("label"), menuItems.get(i).get("url"), getMenuIcon("right_arrow_white"), menuItems.get(i).containsKey("is_category"), !menuItems.get(i).containsKey("not_category"));

                            } else {
                                if (menuItems.get(i).containsKey("count")) {
                                    menuItem = new NavDrawerItem(menuItems.get(i).get("label"), getMenuIcon(menuItems.get(i).get("url")), menuItems.get(i).containsKey("is_category"), !menuItems.get(i).containsKey("not_category"), menuItems.get(i).get("count"));
                                    menuItem.setExtra("");

                                } else {
                                    menuItem = new NavDrawerItem(menuItems.get(i).get("label"), menuItems.get(i).get("url"), getMenuIcon(""), menuItems.get(i).containsKey("is_category"), !menuItems.get(i).containsKey("not_category"));

                                }
                            }
                            // A position value replaces the empty extra set on items that have a
                            // count.
                            if (menuItems.get(i).containsKey("position")) {
                                menuItem.setExtra(menuItems.get(i).get("position"));
                            }
                            navDrawerItems.add(menuItem);
                            parentIndex = navDrawerItems.size() - 1;

                        }
                    }
                    // credit_data and all_collections are copied into AppConfig only when present,
                    // so earlier values are kept otherwise.
                    if(data.get("credit_data")!=null) {
                        AppConfig.getInstance().set("credit_data", data.get("credit_data"));
                    }
                    if(data.get("all_collections")!=null) {
                        AppConfig.getInstance().set("all_collections", data.get("all_collections"));
                    }
                    final boolean finalHasBottomFooter = enableBottomFooter;
                    final String finalFooterURL = footerURL;
                    final String finalFooterLable = footerLabel;

                    // Drawer building touches views, so it is posted to the UI thread, and it
                    // happens only when enable_left_drawer is "true".
                    VoonikActionBarActivity.this.runOnUiThread(new Runnable() {
                        public void run() {

                        if(AppConfig.getInstance().get("enable_left_drawer", "true").equals("true")) {
                            createNavigationDrawer_new(finalHasBottomFooter, finalFooterURL, finalFooterLable);
                        }
                        }
                    });
                    HashMap<String, Object> userProfile = (HashMap<String, Object>) data.get("user_profile");
                    if(userProfile!=null && userProfile.containsKey("user_id")) {
                        // The numeric user_id is sent to the AB identity call and, as a string, to
                        // the analytics user data.
                        AB.getInstance().setIdentityWithAmplitude(Integer.parseInt(userProfile.get("user_id").toString()));
                        // analytics user data
                        CommonAnalyticsUtil.getInstance().setUserData(userProfile.get("user_id").toString());
                    }
                    // Without a user profile, prefs, the callback, the cart refresh and the popups
                    // are all skipped.
                    if (userProfile == null) {
                        return;
                    }

                    // remove takes user_id out of the profile map, so the data passed to
                    // voonikActionBarCallback no longer contains it; a missing id is stored as the
                    // string "null".
                    String user_id = userProfile.remove("user_id") + "";
                    SharedPref.getInstance().setPref("user_id", user_id);
                    // Defaults to 0 when the profile has no primo_subscription.
                    Integer primo_subscription = userProfile.containsKey("primo_subscription")? Integer.parseInt(userProfile.get("primo_subscription").toString()) : 0;
                    SharedPref.getInstance().setPrefInt("primo_subscription", primo_subscription);
                    String primo_eligible = userProfile.containsKey("primo_eligible")? userProfile.get("primo_eligible").toString(): "false";
                    SharedPref.getInstance().setPref("primo_eligible", primo_eligible);
                    if (VoonikActionBarActivity.this.voonikActionBarCallback != null) {
                        VoonikActionBarActivity.this.voonikActionBarCallback.loggedInUserData(data);
                    }
                    List<Integer> primo_subs_list = Arrays.asList(1, 2, 4, 10, 50);
                    // optPrimo is reset to "false" when it has never been set or when the
                    // subscription code is one of those listed.
                    boolean opt_in_primo = primo_subs_list.contains(primo_subscription);


                    if (SharedPref.getInstance().getPref("optPrimo") == null || opt_in_primo) {
                        SharedPref.getInstance().setPref("optPrimo", "false");
                    }

                    // Refreshes the cart count once the profile has been stored.
                    updateCartItemApi();
                    String primoLastShowed = SharedPref.getInstance().getPrefString("pplst");

                    // The configured frequency is an Integer count of hours; with 2 the limit is 2
                    // * 3,600,000 = 7,200,000 ms. A popup is attempted when "pplst" was never set
                    // or that much time has passed.
                    if(primoLastShowed==null || (System.currentTimeMillis() - Long.valueOf(primoLastShowed.toString()) > ((Integer) AppConfig.getInstance().getObject("primo_popup_frequency", "2")).intValue() * 3600000L)) {
                        int primoSubscription = SharedPref.getInstance().getPrefInt("primo_subscription");
                        // Code 0 uses the "voonik_primo_popup" config and code 2 uses
                        // "primo_user_pop_up". Each popup still has to pass showDynamicPopup's own
                        // checks, including a page equal to "PrimoPage".
                        if(primoSubscription==0) {
                            showDynamicPopup("PrimoPage", "voonik_primo_popup");
                        }
                        if(primoSubscription==2){
                            showDynamicPopup("PrimoPage", "primo_user_pop_up");
                        }
                        // "pplst" is updated even when no popup was actually shown.
                        SharedPref.getInstance().setPref("pplst", Long.valueOf(System.currentTimeMillis()));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(String source, String response, AjaxStatus status) {
            // Only 401 is handled. It shows a toast, opens the mobile or classic login screen
            // depending on config, and logs the session out; all other error statuses are ignored.
            if (status.getCode() == 401) {
                Toast.makeText(VoonikActionBarActivity.this,"Session Expired",Toast.LENGTH_LONG).show();
                Intent i;
                if(AppConfig.getInstance().get("enable_mobile_login_app", "false").equals("true")){
                    i = new Intent(VoonikActionBarActivity.this, LoginActivityV2.class);
                }
                else {
                    i = new Intent(VoonikActionBarActivity.this, LoginActivity.class);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // NEW_TASK with CLEAR_TASK removes the existing task's activities, so back
                    // cannot return to the expired session.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                startActivity(i);
                Log.d("DebugUser", "This is the source" + source + " " + response + " "
                        + status.getCode());
                SessionManager.getInstance().logout();

            }
        }
    };
    /**
     * When a search view exists, its search button and search plate both get the same drawable.
     * The plate is found by its platform id name, and a null lookup is skipped.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (searchView != null) {
            ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_button);
            if (closeButton != null) {
                closeButton.setImageResource(R.drawable.search_icon_new);
            }
            int search_plate_id = getResources().getIdentifier("android:id/search_plate", null, null);
            ViewGroup search_plate = (ViewGroup) searchView.findViewById(search_plate_id);
            if (search_plate != null) {
                search_plate.setBackgroundResource(R.drawable.search_icon_new);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * True only after addTabs has added at least one tab.
     */
    public boolean isTabsEnabled() {
        return tabsEnabled;
    }

    public static String getAppSource() {
        return appSource;
    }
    /**
     * The config switch picks the source of the count. "true" fetches the cart line items,
     * broadcasts their number as an int, caches the raw JSON and forwards it to React. Any other
     * value calls check_login and broadcasts no_of_items_in_cart as a String. Receivers of the
     * broadcast therefore see different extra types depending on config.
     */
    public void updateCartItemApi() {
        final Properties properties = new Properties();
        properties.setProperty("Content-Type", "application/json");
        if(AppConfig.getInstance().get("cart_item_count_complex_checker", "true").equals("true")) {

            HttpClientHelper.getInstance().request(0, "shopping_cart/get_line_items.json", properties, null, new CallbackWrapperStack.CallbackWrapper() {
                @Override
                public void callback(String source, String response, AjaxStatus status, Properties properties) {
                    try {
                        JSONObject respoJsonObject = JSONObjectInstrumentation.init(response);
                        JSONArray lineItemsArray = respoJsonObject.getJSONArray("line_items");
                        Intent intent = new Intent("com.homeactivity.internal_home_data_receiver");
                        intent.putExtra("case", "cart_item_count_indicator");
                        intent.putExtra("item_count", lineItemsArray.length());
                        Log.d("TAG", "#CART line_items.length() :");
                        // The count reaches the home screen through an internal broadcast rather
                        // than a direct call to updateCartItemCountIndicator.
                        sendBroadcast(intent);
                        cartItemsJsonStr = response;
                        // Emits the raw response string, unparsed, as the populateCartItems event.
                        sendEvent("populateCartItems",response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Failed requests are ignored, so the cart badge keeps its previous value.
                @Override
                public void onError(String source, String response, AjaxStatus status) {

                }

            });
        }
        else{
            HttpClientHelper.getInstance().request(0, "users/check_login.json", properties, null, new CallbackWrapperStack.CallbackWrapper() {
                @Override
                public void callback(String source, String response, AjaxStatus status, Properties properties) {
                    try {
                        JSONObject respoJsonObject = JSONObjectInstrumentation.init(response);
                        Intent intent = new Intent("com.homeactivity.internal_home_data_receiver");
                        intent.putExtra("case", "cart_item_count_indicator");
                        intent.putExtra("item_count", respoJsonObject.getString("no_of_items_in_cart"));
                        Log.d("TAG", "no_of_items_in_cart Count :" + respoJsonObject.getString("no_of_items_in_cart"));
                        sendBroadcast(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String source, String response, AjaxStatus status) {

                }
            });
        }
    }
    /**
     * Does nothing until a React manager and its current context both exist, so events fired
     * before React has started are dropped.
     */
    private void sendEvent(String eventName, Object params) {
        if(mReactInstanceManager == null || mReactInstanceManager.getCurrentReactContext() == null) {
            return;
        }
        mReactInstanceManager.getCurrentReactContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }
    /**
     * Returns null until a line-items fetch has succeeded.
     */
    public static String getCartItemsJsonStr() {
        return cartItemsJsonStr;
    }

    /**
     * Only one callback is held; each call replaces the previous one.
     */
    public void setVoonikActionBarCallback(VoonikActionBarCallback voonikActionBarCallback){
        this.voonikActionBarCallback = voonikActionBarCallback;
    }
}

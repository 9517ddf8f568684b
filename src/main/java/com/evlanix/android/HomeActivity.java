/*
 * Runs the app's home screen: a two-tab pager (index 0 a HomePageWithSidePanelFragment feed, index
 * 1 a TinderViewFragment card view), a right-hand account drawer and a left category drawer. Menu
 * taps, search results, drawer picks and stored notification intents all become fragments shown
 * over R.id.frame_container, mostly through DisplayUtils.showFragment and openFeedView. Checkout
 * runs placeOrder, then CheckoutCallbackListener, then an OTP dialog, an online payment activity
 * or the thank-you fragment, with results coming back through onActivityResult request codes.
 * progressDialog, messageBox, snackbar and singlePageCart are shared fields that one method sets
 * and a later callback reads or dismisses. Launch counts, throttling timestamps and one-shot flags
 * persist in SharedPref.
 */
package com.evlanix.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.appsflyer.AppsFlyerLib;
import com.tordemex.konotor.Konotor;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.evlanix.android.adapter.DynamicFragmentPagerAdapter;
import com.evlanix.android.animation.CustomViewPager;
import com.evlanix.android.cart.CartCallback;
import com.evlanix.android.cart.FragmentCart;
import com.evlanix.android.cart.FragmentTransactionResult;
import com.evlanix.android.fragment.CartViewFragment;
import com.evlanix.android.fragment.CheckDeliveryFragment;
import com.evlanix.android.fragment.CheckoutConfirmationFragment;
import com.evlanix.android.fragment.CheckoutFormFragment;
import com.evlanix.android.fragment.CheckoutResultFragment;
import com.evlanix.android.fragment.ContactUsFragment;
import com.evlanix.android.fragment.EditProfileFragment;
import com.evlanix.android.fragment.FeedView;
import com.evlanix.android.fragment.FeedViewBaseFragment;
import com.evlanix.android.fragment.HomePageWithSidePanelFragment;
import com.evlanix.android.fragment.InfoDialogFragment;
import com.evlanix.android.fragment.MessageBoxFragment;
import com.evlanix.android.fragment.MyAccountFragment;
import com.evlanix.android.fragment.MyCreditsFragment;
import com.evlanix.android.fragment.MyOrdersFragment;
import com.evlanix.android.fragment.NewProductDetailsFragment;
import com.evlanix.android.fragment.NotificationsFragment;
import com.evlanix.android.fragment.ProductDetailsFragment;
import com.evlanix.android.fragment.ProfileFragment;
import com.evlanix.android.fragment.SocialShareCreditsFragment;
import com.evlanix.android.fragment.TinderViewFragment;
import com.evlanix.android.fragment.VoonikDialogFragment;
import com.evlanix.android.fragment.VoonikFragment;
import com.evlanix.android.growth.SocialShareHandler;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.http.SessionManager;
import com.evlanix.android.listener.SnackBarButtonListener;
import com.evlanix.android.model.User;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.slidingmenu.NavDrawerItem;
import com.evlanix.android.stats.StatsManager;
import com.evlanix.android.sst.SelfServiceToolActivity;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.FontChanger;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.util.ShoppingCartUtil;
import com.evlanix.android.util.SnackBar;
import com.evlanix.android.util.StringUtils;
import com.evlanix.android.util.UrlUtil;

import especial.core.model.Checkout;
import especial.core.model.ShoppingCart;
import especial.core.ui.FragmentDialog;

import in.dortarix.godel.analytics.GodelTracker;
import in.dortarix.godel.ui.DortarixBrowserFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own CallbackWrapper: callback() refreshes option-menu visibility and sends a
 * logged-out user to LoginActivity, and onError ignores failures. The base class supplies fields
 * used here without being declared here, such as mDrawerLayout, viewPager, tabLayout, fragments,
 * feedViewFragment, tinderFragment, menuItems, categoryMap and the notification counters.
 */
public class HomeActivity extends VoonikActionBarActivity implements CallbackWrapperStack.CallbackWrapper {

    /**
     * REQUEST_INVITE and TV_SHARE are static so other classes can pass them to
     * startActivityForResult. Every request code in this group has to stay distinct, because
     * onActivityResult tells the flows apart only by this number.
     */
    public static final int REQUEST_INVITE = 10006;
    public static final int TV_SHARE = 10008;
    /**
     * These instance finals are set from literals, so Java treats them as constant variables and
     * allows them as case labels in onActivityResult. MENU_ITEMS has no case of its own and is
     * checked after the switch.
     */
    public final int PICK_CONTACT = 10001;
    public final int SHARE_SAMSUNG_OFFER_CLIENT_SIDE = 10002;
    public final int ONLINE_PAYMENT = 10003;
    /**
     * Unread chat count. It is added to notificationCount for the action-bar badge and is reset to
     * 0 when the contact_us item opens support.
     */
    int unreadChatCount;
    public final int CUSTOM_NAVIGATION_DRAWER = 10007;
    public final int SEARCH = 10004;
    public final int ASK_RATING = 10005;
    public final int MENU_ITEMS = 10010;
    public final static String SCREEN_NAME = "Side_Drawer";
    /**
     * Static, so the count survives new instances within one process. openFeedView stops trying
     * the instruction overlay after 10 calls.
     */
    public static int instructionshown = 0;
    /**
     * Shared by logout, order placement, OTP generation, contact picking, gifting, payment
     * confirmation and the rating redirect. Each flow replaces the field, and the matching
     * callback dismisses whichever dialog is stored at that moment.
     */
    public ProgressDialog progressDialog;
    Intent menuSend = null;
    /**
     * Tab index the tab listener last reported. It starts at 1, so before any tab event
     * onBackPressed acts as if the card tab is showing.
     */
    int pagerPosition = 1;
    /**
     * The list position of each label is the switch index in optionsMenuClick, so reordering this
     * array changes what each row does. initRightMenu also matches "My Account", "Support" and "My
     * Notifications" by text to style rows and to show the badge.
     */
    String[] user_items = new String[]{"Home", "My Orders",
            "My Notifications", "My Wish List", "Style Quiz", "My Account", "Shipping Policy", "Privacy Policy", "Support", "LOGOUT"};
    ArrayList<String> ar;
    private boolean isDrawerOpened = false;
    private static final String TAG = "HomeActivity";
    private GoogleApiClient client;
    private String samsungFriendNumber;
    private String samsungFriendName;
    /**
     * Set true while a message box or alert is up and false when they close.
     * showInstructionOverlay will not start over an open dialog.
     */
    private boolean dialogOpen;
    public MessageBoxFragment messageBox;
    public InfoDialogFragment infoDialog;
    /**
     * Kept from the last placeOrder call so handleOnlinePaymentResult can pass it to the thank-you
     * screen after the payment activity returns.
     */
    boolean singlePageCart = false;
    private boolean cartOpen;
    /**
     * The most recently created FragmentCart. When the cart is already the top fragment, showCart
     * asks this instance to refetch instead of stacking a new one.
     */
    private FragmentCart cartView_especial = null;
    /**
     * Reloaded from config on every openFeedView call. The string "false" makes the home view open
     * on the card tab when showTinderView is "true".
     */
    public String DEFAULT_TAB;
    private boolean exitPromotionShown;
    /**
     * Raw response body of the exit-promotion request made in onCreate. It stays null until that
     * request succeeds.
     */
    private String exitPromotionJSON;
    ListView list1;
    BroadcastReceiver mDeepLinkReceiver = null;
    DortarixBrowserFragment dortarixBrowserFragment = null;
    boolean isSubCategory;
    private FragmentActivity fragmentActivity;
    private Snackbar snackbar;
    protected String categoryLabel = null;
    boolean isDeeplink;
    /**
     * Set by the first back press at the root and cleared by a Runnable 3000 ms later. A second
     * press inside that window exits.
     */
    boolean doubleBackToExitPressedOnce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initHomeActivity(savedInstanceState);
        initActionBar(savedInstanceState);
        initRightMenu();
        SharedPref.CALLING_ACTIVITY = this;
        menuSend = new Intent(this, MenuListActivity.class);
        // A null bundle means a fresh start. On recreation the FragmentManager restores the back
        // stack itself, so the initial view, the rating prompt and the upgrade prompt are skipped.
        if (savedInstanceState == null) {

            displayView(-1);
            int numLaunches = updateLaunchCount();
            // Config value N for the rating cadence. The string must parse as an int (parseInt
            // throws otherwise), and it must not be zero, because it is used as a modulo divisor
            // on the next line.
            int numLaunchesForRating = Integer.parseInt(AppConfig.getInstance().get("rating_popup_num_launch", "1"));
            // With N = 5, launches 1, 3, 8, 13 and so on qualify: (3-3)%5 = 0 and (8-3)%5 = 0.
            // Launch 2 gives (-1)%5 = -1 in Java, so it does not qualify. With the default N = 1,
            // every launch from the third on qualifies. Deep-link launches never qualify.
            if (!isDeeplink && (numLaunches == 1 || ((numLaunches - 3) % numLaunchesForRating) == 0)) {
                // show the rating popup on first launch and then every configured number of launches
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        askForRatingIfSuitable(true);
                        GoogleAPIUtil.getInstance().trackEvent("Rating", "Popup Requested", "3rd Launch");
                    }
                }, 1000);
            }
        }
        SessionManager.getInstance().record_app_install(this);
        // Only on a fresh start, so recreating the activity does not stack a second upgrade
        // dialog.
        if (savedInstanceState == null) askForUpgradeIfNeeded();
        Date date = new Date();
        SimpleDateFormat newformat = new SimpleDateFormat("yyyy-MM-dd");
        // Today's local date as a yyyy-MM-dd string. The first creation on a calendar day that
        // differs from the stored "reference_date" string stores the new day and turns
        // "show_tv_quiz_1" back on, so the quiz flag resets at most once per day.
        String quizDate = newformat.format(date);
        String ref_date = (String) SharedPref.getInstance().getPref("reference_date");
        if (ref_date == null || !ref_date.equals(quizDate)) {
            SharedPref.getInstance().setPref("reference_date", quizDate);
            SharedPref.getInstance().setPref("show_tv_quiz_1", "true");
        }

        // Fetches the exit-promotion JSON ahead of time when enabled. The default path is used
        // when config has no URL, and errors are ignored, so exitPromotionJSON simply stays null.
        if (AppConfig.getInstance().get("exit_promotion_enabled", "true").equals("true")) {

            String exitPromotionUrl = AppConfig.getInstance().get("exit_promotion_url", "stylist-collections.json");

            Properties headers = new Properties();
            headers.setProperty("Content-Type", "application/json");

            HttpClientHelper.getInstance().request(0, exitPromotionUrl, headers, null, new CallbackWrapperStack.CallbackWrapper() {
                @Override
                public void callback(String url, String jsonStr, AjaxStatus status, Properties extraProps) {
                    exitPromotionJSON = jsonStr;
                }

                @Override
                public void onError(String url, String message, AjaxStatus status) {

                }
            });
        }

        // Built once per activity. onStart connects it and onStop disconnects it, around the
        // app-indexing view action.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Builds the right-hand drawer: a header row with the user's name and email, then one row per
     * label, each wired to optionsMenuClick with its own index. The finished menu is attached to
     * R.id.navigation_view_right.
     */
    private void initRightMenu() {
        // Copies the labels into a list so click listeners and analytics can read a row's label by
        // position later.
        ar = new ArrayList<String>();
        for (int i = 0; i < user_items.length; i++) {
            ar.add(user_items[i]);
        }
        View mainmenu = getLayoutInflater().inflate(R.layout.menu_list_items, null);
        final View menuList = mainmenu.findViewById(R.id.menu_list_items);
        final View headerEmail = getLayoutInflater().inflate(R.layout.email_holder_top, null);
        // The header is fixed at 98 dp, turned into pixels for this device by
        // DisplayUtils.dpToPixel.
        ViewGroup.LayoutParams headerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPixel(98, getApplicationContext()));
        headerEmail.setLayoutParams(headerParams);
        ((TextView) headerEmail.findViewById(R.id.email_text_view)).setTypeface(FontChanger.getTypeface("Titillium-Italic.ttf", getApplicationContext()));
        ((ViewGroup) menuList).addView(headerEmail);
        Properties headers = new Properties();
        headers.setProperty("Content-Type", "application/json");
        // Fetches the profile asynchronously and fills the header's name and email when it
        // arrives. A body missing "name" or "email", or one that is not JSON, ends in the
        // JSONException branch and a toast. Network errors go to onError and leave the header
        // empty.
        HttpClientHelper.getInstance().request(0, "actor_profiles/userslug/edit.json", headers, null, new CallbackWrapperStack.CallbackWrapper() {
            @Override
            public void callback(String url, String jsonStr, AjaxStatus status, Properties extraProps) {
                try {
                    JSONObject userData = new JSONObject(jsonStr);
                    ((TextView) headerEmail.findViewById(R.id.name_text_view)).setText(userData.getString("name"));
                    ((TextView) headerEmail.findViewById(R.id.email_text_view)).setText(userData.getString("email"));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    Log.e("JSON", "" + e1);
                    Toast.makeText(getApplicationContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onError(String url, String message, AjaxStatus status) {

            }
        });
        for (int i = 0; i < ar.size(); i++) {
            View child = getLayoutInflater().inflate(R.layout.each_item_of_list, null);
            ViewGroup.LayoutParams params;
            // "My Account" and "Support" rows get a visible divider, a 51 dp row height, 8 dp
            // bottom padding and a 46 dp title. Every other row is 39 dp tall with 5 dp padding.
            if (ar.get(i).equalsIgnoreCase("My Account") || ar.get(i).equalsIgnoreCase("Support")) {
                child.findViewById(R.id.divider_line_view).setVisibility(View.VISIBLE);
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPixel(51, getApplicationContext()));
                child.setPadding(DisplayUtils.dpToPixel(20, getApplicationContext()), 0, 0, DisplayUtils.dpToPixel(8, getApplicationContext()));
                child.findViewById(R.id.feed_title_of_menu).setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPixel(46, getApplicationContext())));
            } else {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPixel(39, getApplicationContext()));
                child.setPadding(DisplayUtils.dpToPixel(20, getApplicationContext()), 0, 0, DisplayUtils.dpToPixel(5, getApplicationContext()));
            }
            child.setLayoutParams(params);
            ((TextView) child.findViewById(R.id.feed_title_of_menu)).setText(ar.get(i) + "");
            // The badge appears only when the stored count is not "0" and the live
            // notificationCount is still 0. In that case the ternary keeps the stored string, for
            // example "4" stays "4", unless it parses to 0 or less.
            if (ar.get(i).equalsIgnoreCase("My Notifications") && !SharedPref.NOTIFY_COUNT.equalsIgnoreCase("0") && notificationCount == 0) {
                SharedPref.NOTIFY_COUNT = (Integer.parseInt(SharedPref.NOTIFY_COUNT) > notificationCount) ? SharedPref.NOTIFY_COUNT : notificationCount + "";
                child.findViewById(R.id.notification_count).setVisibility(View.VISIBLE);
                ((TextView) child.findViewById(R.id.notification_count)).setText(SharedPref.NOTIFY_COUNT);
            }
            // Copied into a final local because the anonymous listener can only capture
            // effectively final variables, and the loop index changes.
            final int position = i;
            child.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The action runs before the drawer toggle. Since the row lives in the open
                    // drawer, the toggle normally closes it over the newly shown screen.
                    optionsMenuClick(position);
                    if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
                        mDrawerLayout.closeDrawer(Gravity.END);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.END);
                    }
                    Map<String, String> values = new ArrayMap<>();
                    values.put("menuItem - Clicked ", ar.get(position));
                    CommonAnalyticsUtil.getInstance().trackEvent("NavBar - Clicked", values);
                }
            });
            ((ViewGroup) menuList).addView(child);
        }
        ((ViewGroup) findViewById(R.id.navigation_view_right)).addView(mainmenu);
    }

    /**
     * Brings up app singletons, calls super.onCreate, then either redirects to SplashScreen when
     * configuration is missing or builds the toolbar, the two-tab pager and the tab listener.
     */
    private void initHomeActivity(Bundle savedInstanceState) {
        // Init runs again on restore and whenever AppConfig reports it is not initialized, and
        // both checks happen before super.onCreate. A restored process that is also uninitialized
        // therefore constructs Init twice.
        if (savedInstanceState != null) {
            Log.d("onCreate", "Creating from old instance");
            new Init(this, null);
        }
        if (!AppConfig.getInstance().isInitialized()) {
            new Init(this, null);
        }
        super.onCreate(savedInstanceState);

        // If any singleton or the loaded config is still missing, the user is sent to SplashScreen
        // and this activity finishes before any layout is set.
        if (SharedPref.getInstance() == null ||
                AppConfig.getInstance() == null ||
                SharedPref.getInstance().settings == null ||
                AppConfig.app_config == null) {
            Intent splash = new Intent(this, SplashScreen.class);
            startActivity(splash);
            finish();
            return;
        }


        setContentView(R.layout.activity_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The order here is fixed: index 0 is the feed and index 1 is the card view. The tab
        // listener, the home branch of openFeedView and onBackPressed all rely on these indexes.
        fragments = new ArrayList<>();
        feedViewFragment = new HomePageWithSidePanelFragment(null);
        tinderFragment = new TinderViewFragment("home.json");
        fragments.add(feedViewFragment);
        fragments.add(tinderFragment);

        SharedPref.showTinderView = "true";
        pagerAdapter = new DynamicFragmentPagerAdapter(getSupportFragmentManager(), fragments, getApplicationContext(), true);
        final String tabheading = AppConfig.getInstance().get("dynamic_name_app", "What's Trending");
        // viewPager is only bound when it is still null, so the adapter and listeners are attached
        // once per instance.
        if (viewPager == null) {
            viewPager = (CustomViewPager) findViewById(R.id.home_pager);

            viewPager.setEnabled(false);
            viewPager.setAdapter(pagerAdapter);

            tabLayout = (TabLayout) findViewById(R.id.tabs_at_home);

            tabLayout.setupWithViewPager(viewPager);


            // The listener sets the pager's current item itself, so the tab and the page stay in
            // step. It records pagerPosition and logs tab label analytics.
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    // Index 0 reports the configured heading, "What's Trending" by default. Any
                    // other index reports the card tab.
                    pagerPosition = tab.getPosition();
                    viewPager.setCurrentItem(tab.getPosition());
                    Map<String, String> values = new ArrayMap<>();

                    if (tab.getPosition() == 0) {
                        GoogleAPIUtil.getInstance().trackEvent("Home Tabs", tabheading, null);
                        values.put("Tab Label", tabheading);


                    } else {
                        GoogleAPIUtil.getInstance().trackEvent("Home Tabs", "Tinder", null);
                        values.put("Tab label", "Tinder");
                    }
                    CommonAnalyticsUtil.getInstance().trackEvent("Home Tab", values);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    // TabLayout reports the old tab's unselect before the new tab's select, so
                    // pagerPosition ends up holding the newly selected index.
                    pagerPosition = tab.getPosition();

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    pagerPosition = tab.getPosition();
                    viewPager.setCurrentItem(tab.getPosition());
                    Map<String, String> values = new ArrayMap<>();

                    if (tab.getPosition() == 0) {
                        GoogleAPIUtil.getInstance().trackEvent("Home Tabs", tabheading, null);
                        values.put("Tab Label", tabheading);


                    } else {
                        GoogleAPIUtil.getInstance().trackEvent("Home Tabs", "Tinder", null);
                        values.put("Tab label", "Tinder");
                    }
                    CommonAnalyticsUtil.getInstance().trackEvent("Home Tab", values);
                }


            });

        }
        // Loads data for the logged-in user. The callback field mainMenuCallBack handles the
        // response.
        HttpClientHelper.getInstance().request(0, "app_preferences/loggedin_user_data.json", null, null, mainMenuCallBack);

        // Stores the screen size in static fields for other code to read. showSocialShareCoupons,
        // for example, places its dialog using windowHeight.
        DisplayUtils.windowWidth = getWindowManager().getDefaultDisplay().getWidth();
        DisplayUtils.windowHeight = getWindowManager().getDefaultDisplay().getHeight();

        Intent intent = getIntent();
        if (intent != null) {
            // Deep-link launches change later behaviour: there is no rating prompt, no gifting
            // popup, and back handling ends the activity once its single fragment is popped.
            isDeeplink = intent.getBooleanExtra("isDeeplink", false);
        }
    }

    @Override
    protected void onStart() {
        // Connects the indexing client and starts a view action for the home page. onStop ends the
        // same action and then disconnects.
        super.onStart();

        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Home Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.evlanix.android/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }


    /**
     * Toggles the right-hand (END) drawer from the action bar and logs that it opened.
     * showClickIndication gives older devices a brief visual press.
     */
    public void showHomeMenuItems(final View view) {
        showClickIndication(view);
        if (mDrawerLayout.isDrawerOpen(Gravity.END)) {

            mDrawerLayout.closeDrawer(Gravity.END);
        } else {

            mDrawerLayout.openDrawer(Gravity.END);
        }
        CommonAnalyticsUtil.getInstance().trackEvent("Right Menu Open - Action Bar");
    }

    public void showProfileMenuPopup(final View v) {
    }

    /**
     * Carries out the right-drawer row at this position. The indexes match the user_items labels,
     * so 0 is home and 9 is logout. Any other value, such as the default 10 from a MENU_ITEMS
     * result, does nothing.
     */
    public void optionsMenuClick(int position) {
        switch (position) {
            case 0:
                // Sets the card-view flag before openFeedView(null), so the home branch picks its
                // tab using DEFAULT_TAB.
                SharedPref.showTinderView = "true";
                GoogleAPIUtil.getInstance().trackEvent("Action Bar", "Tinder from home menu", null);
                openFeedView(null);
                break;
            case 1:
                MyOrdersFragment myFeedFragment = new MyOrdersFragment();
                GoogleAPIUtil.getInstance().trackEvent("Action Bar", "My Orders", null);
                DisplayUtils.showFragment(this, myFeedFragment, "myorders");
                break;
            case 2:
                NotificationsFragment notificationsFragment = new NotificationsFragment();
                GoogleAPIUtil.getInstance().trackEvent("Action Bar", "My Notifications", null);
                DisplayUtils.showFragment(this, notificationsFragment, "my_notifications");
                break;

            case 3:
                showLovelist();
                GoogleAPIUtil.getInstance().trackEvent("Action Bar", "My Wish List", null);
                break;

            case 4:
                Intent intent1 = new Intent(this, QuizActivity.class);
                GoogleAPIUtil.getInstance().trackEvent("Action Bar", "Style Preferences", null);
                startActivity(intent1);
                break;

            case 5:
                MyAccountFragment myaccountFragment = new MyAccountFragment();
                GoogleAPIUtil.getInstance().trackEvent("Action Bar", "My Account", null);
                DisplayUtils.showFragment(this, myaccountFragment, "myorders");
                break;
            case 6:
                // Relative paths go through convertUrl before an ACTION_VIEW intent opens them
                // outside the app.
                openLink("/policies");

                break;
            case 7:
                openLink("/privacy");

                break;
            case 8:

                ContactUsFragment contactFragment = new ContactUsFragment();
                GoogleAPIUtil.getInstance().trackEvent("Action Bar", "Support", null);
                DisplayUtils.showFragment(this, contactFragment, "contact");
                break;
            case 9:
                // The progress dialog stays up until something dismisses it. callback() does so
                // before starting login once the session reports logged out.
                progressDialog = ProgressDialog.show(this, "", "Logging out..", true);
                GoogleAPIUtil.getInstance().trackEvent("Action Bar", "Logout", null);
                SessionManager.getInstance().logout(HomeActivity.this);
                break;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.my_feed) {
            if (isTabsEnabled()) hideTabs();
        }

        boolean handled = true;
        Map<String, String> values = new HashMap<>();
        // A single timestamp, turned into a string, serves as the landing-time value for the
        // credits and love-list analytics events.
        Date date = new Date();
        switch (item.getItemId()) {
            case R.id.my_style_pref:
                GoogleAPIUtil.getInstance().trackEvent("Action Bar", "Style Preferences", null);
                break;
            case R.id.my_credits_tab:
                MyCreditsFragment mycreditsFragment = new MyCreditsFragment(this);
                DisplayUtils.showFragment(this, mycreditsFragment, "my_credits");
                GoogleAPIUtil.getInstance().trackEvent("Action Bar", "My Credits", null);
                values.clear();
                values.put("Credits Page Landing time", date.toString());
                CommonAnalyticsUtil.getInstance().trackEvent("My Credits Page", values);

                break;
            case R.id.my_love_list:
                showLovelist();
                values.clear();
                values.put("Lovelist Page Landing time", date.toString());
                CommonAnalyticsUtil.getInstance().trackEvent("My Lovelist Page", values);
                GoogleAPIUtil.getInstance().trackEvent("Action Bar", "Love list from home menu", null);
                break;
            case R.id.my_feed:
            case R.id.personalized_feed:
                SharedPref.showTinderView = "true";
                openFeedView(null);
                GoogleAPIUtil.getInstance().trackEvent("Action Bar", "My feed from home menu", null);
                break;
            case R.id.my_orders:
                MyOrdersFragment myFeedFragment = new MyOrdersFragment();
                DisplayUtils.showFragment(this, myFeedFragment, "myorders");
                GoogleAPIUtil.getInstance().trackEvent("Action Bar", "My Orders", null);
                break;
            case R.id.my_notifications:
                NotificationsFragment notificationsFragment = new NotificationsFragment();
                DisplayUtils.showFragment(this, notificationsFragment, "my_notifications");
                values.clear();
                values.put("Notification", "");
                CommonAnalyticsUtil.getInstance().trackEvent("Notification Page views", values);

                GoogleAPIUtil.getInstance().trackEvent("Action Bar", "My Notifications", null);
                break;
            case R.id.contact_us:
                // Support chat needs API 10 or higher. Older devices open the relative "/contact"
                // page in a browser instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    // The FAQ is hidden when config says so. Otherwise it is hidden only while
                    // there are unread chat messages: unreadChatCount 2 gives true, 0 gives false.
                    boolean hideFaq = AppConfig.getInstance().get("app_customer_support_hide_faq", "false").equals("true");
                    if (!hideFaq) {
                        if (unreadChatCount > 0) hideFaq = true;
                        else hideFaq = false;
                    }
                    launchCustomerSupport(hideFaq);
                    // After support opens, unread chats are treated as seen and the badge is
                    // redrawn with notificationCount alone.
                    unreadChatCount = 0;
                    updateCountIndicator(notificationCountIndicator, notificationCount + unreadChatCount);
                } else {
                    openLink("/contact");
                    GoogleAPIUtil.getInstance().trackEvent("Action Bar", "Contact Us", null);
                }
                break;
            case R.id.my_account:
                MyAccountFragment myaccountFragment = new MyAccountFragment();
                DisplayUtils.showFragment(this, myaccountFragment, "myorders");
                break;
            case R.id.logout:
                progressDialog = ProgressDialog.show(this, "", "Logging out..", true);
                GoogleAPIUtil.getInstance().trackEvent("Action Bar", "Logout", null);
                SessionManager.getInstance().logout(HomeActivity.this);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Diplaying fragment view for selected nav drawer list item
     */
    @Override
    protected void displayView(int position) {
        String pending_intent = (String) SharedPref.getInstance().getPref("pending_intent");
        switch (position) {
            case -1:
                Intent intent = getIntent();
                String feedUrl = null;
                // A search intent at launch is only logged, so feedUrl stays null and the home
                // view opens.
                if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction())) {
                    Log.d("search intent open", "suces");
                }
                // Without a login nothing is opened here. callback() later routes a logged-out
                // user to LoginActivity.
                if (SessionManager.getInstance().alreadyLoggedin()) {
                    openFeedView(feedUrl);
                }
                break;
            default:
                // Entries without an "action" key open a category feed: a url of "latest/dresses"
                // becomes "latest/dresses.json". Entries with an action go to completeMenuAction.
                // A position past the end only logs "Wrong Index".
                if (position < menuItems.size()) {
                    String action = menuItems.get(position).get("action");
                    Log.d("HomeActivity", "menuItems " + menuItems + ", action " + action);
                    if (action == null) {
                        String categoryUrl = menuItems.get(position).get("url") + ".json";

                        openFeedView(categoryUrl);
                    } else completeMenuAction(action, menuItems.get(position).get("url"));
                    GoogleAPIUtil.getInstance().trackEvent("Action Bar", "Drawer Item Click", menuItems.get(position).get("label"));
                } else {
                    GoogleAPIUtil.getInstance().trackEvent("Action Bar", "Drawer Item Click", "Wrong Index : " + position);
                }
                break;
        }
        if (pending_intent != null) {
            handleNotification();
        }
        if (feedViewFragment == null) {

            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    /**
     * Replays a notification tap saved in SharedPref: it opens the content, logs it, marks it read
     * on the server, then removes the pending_intent keys so the next displayView does not replay
     * it again.
     */
    private void handleNotification() {
        String pending_intent = (String) SharedPref.getInstance().getPref("pending_intent");
        String slug = (String) SharedPref.getInstance().getPref("pending_intent_slug");
        String notification_id = (String) SharedPref.getInstance().getPref("pending_intent_notification_id");
        String notifiable_id = (String) SharedPref.getInstance().getPref("pending_intent_notifiable_id");
        String notifiable_type = (String) SharedPref.getInstance().getPref("pending_intent_notifiable_type");
        String url = (String) SharedPref.getInstance().getPref("pending_intent_url");
        String extra_details = SharedPref.getInstance().getPrefString("p_i_e_d");

        openNotificationContent(notifiable_type, notifiable_id, url, extra_details, notification_id);

        GoogleAPIUtil.getInstance().trackEvent("Launch", pending_intent, "" + notifiable_id);
        GoogleAPIUtil.getInstance().trackEvent("Notification", "Launch", "" + pending_intent);
        GoogleAPIUtil.getInstance().trackEvent("Notification", "Launch - Id", "" + notification_id);
        Map<String, String> values = new HashMap<String, String>();
        values.clear();
        values.put("Notification Read", "" + notification_id);
        CommonAnalyticsUtil.getInstance().trackEvent("Notification", values);
        // Skips the server call when the id is null, blank or the literal text "null", which is
        // how a missing id reads once it has been turned into a string.
        if (notification_id != null && notification_id.trim().length() > 0 && !notification_id.equals("null")) {
            HttpClientHelper.getInstance().postRequest("/user_notifications/" + notification_id + "/mark_as_read", new JSONObject(), null);
        }
        SharedPref.getInstance().removePref("pending_intent");
        SharedPref.getInstance().removePref("pending_intent_slug");
        SharedPref.getInstance().removePref("pending_intent_notification_id");
        SharedPref.getInstance().removePref("pending_intent_notifiable_id");
        SharedPref.getInstance().removePref("pending_intent_notifiable_type");
        SharedPref.getInstance().removePref("pending_intent_url");

    }

    /**
     * Sends a notification to a screen based on its notifiable type, checked in order.
     * Recommendation, User, credit log, support ticket, category and coupon types each have their
     * own target. Any other type opens its url, and a notification with neither a known type nor a
     * url opens the notifications list.
     */
    public void openNotificationContent(String notificable_type, String notifiable_id, String url, String extra_details, String notification_id) {
        if ("Recommendation".equals(notificable_type)) {
            // A Recommendation with extra details opens the notification's own feed,
            // "/user_notifications/<id>.json". Without extra details it opens the product page for
            // notifiable_id.
            if (!StringUtils.isEmpty(extra_details)) {
                openFeedView("/user_notifications/" + notification_id + ".json");
            } else {
                showProductDetailsPage(notifiable_id, false);
            }
        } else if ("User".equals(notificable_type)) {
            showLovelist(new User(notifiable_id, null));
        } else if ("CreditSystem::VcashLog".equals(notificable_type)) {
            MyCreditsFragment myCreditsFragment = new MyCreditsFragment(this);
            DisplayUtils.showFragment(this, myCreditsFragment, "my_credits");
        } else if ("FdTicket".equals(notificable_type)) {
            launchCustomerSupport(true);
        } else if ("ProductCategory".equals(notificable_type) || "VendorCoupon".equals(notificable_type)) {
            UrlUtil.openUrl(url, this);
        } else if (url != null && url.trim().length() > 0) {
            // For url notifications with extra details, a JSON "nps" value of "true" adds order,
            // delivery and customer fields to a map that UrlUtil.openUrl receives with the url.
            // Any other value opens the url plainly.
            if (!StringUtils.isEmpty(extra_details)) {
                //We may have custom message
                final Map<String, String> map = new HashMap<>();


                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(extra_details);
                    String nps = jsonObject.optString("nps");
                    if (nps != null && nps.equals("true")) {


                        map.put("nps", "true");
                        String type = jsonObject.optString("type");
                        String orderid = jsonObject.optString("order_id");
                        String isOldUser = jsonObject.optString("is_old_user");
                        String shipmentProvider = jsonObject.optString("shipment_provider");
                        String deliveryDate = jsonObject.optString("delivery_date");
                        String customerPhoneNo = jsonObject.optString("customer_mobile");
                        String customerName = jsonObject.optString("customer_name");
                        String sellerName = jsonObject.optString("vendor_name");
                        String buyerCity = jsonObject.optString("customer_city");
                        String productName = jsonObject.optString("product_name");
                        String productCategory = jsonObject.optString("product_category");
                        // Only "return_refund" notifications add the return reason, refund mode,
                        // dates, processing period and first-return fields. optString yields an
                        // empty string for each missing field, so every key is still put.
                        if (type.equalsIgnoreCase("return_refund")) {
                            String returnReason = jsonObject.optString("return_reason");
                            String refundMode = jsonObject.optString("refund_mode");
                            String returnDate = jsonObject.optString("return_date");
                            String refundDate = jsonObject.optString("refund_date");
                            String refundProcessPeriod = jsonObject.optString("refund_process_period");
                            String firstReturn = jsonObject.optString("check_first_return");
                            map.put("returnReason", returnReason);
                            map.put("refundMode", refundMode);
                            map.put("returnDate", returnDate);
                            map.put("refundDate", refundDate);
                            map.put("refundProcessPeriod", refundProcessPeriod);
                            map.put("firstReturn", firstReturn);
                        }

                        map.put("com.voonik.android.util.Orderno", orderid);
                        map.put("com.voonik.android.util.OrderType", type);
                        map.put("orderDeliveryDate", deliveryDate);
                        map.put("shipmentProviderName", shipmentProvider);
                        map.put("isOldUser", isOldUser);
                        map.put("customerPhoneNo", customerPhoneNo);
                        map.put("customerName", customerName);
                        map.put("sellerName", sellerName);
                        map.put("productName", productName);
                        map.put("productCategory", productCategory);
                        map.put("buyerCity", buyerCity);
                        UrlUtil.openUrl(url, this, map);
                    } else
                        UrlUtil.openUrl(url, this);
                } catch (JSONException e) {
                   e.printStackTrace();
                    UrlUtil.openUrl(url, this);

                }
            } else UrlUtil.openUrl(url, this);
        } else {
            NotificationsFragment notificationsFragment = new NotificationsFragment();
            DisplayUtils.showFragment(this, notificationsFragment, "my_notifications");
        }

    }

    @Override
    protected void startCustomNavigationActivity(View v) {
        showClickIndication(v);
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {

            mDrawerLayout.closeDrawer(Gravity.START);
        } else {

            mDrawerLayout.openDrawer(Gravity.START);
        }
        GoogleAPIUtil.getInstance().trackEvent("Action Bar", "Categories - Open", null);
        Map<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("Action Bar Open", "");
        CommonAnalyticsUtil.getInstance().trackEvent("Action Bar", hashMap);
        CommonAnalyticsUtil.getInstance().trackEvent("Left Menu Click - Action Bar");
    }

    /**
     * Carries out a string action that came from a menu entry or from the custom navigation
     * result. Actions matching none of the branches, and "showGrowthHackScreen", do nothing.
     */
    public void completeMenuAction(String action, String url) {
        if (action.equals("showGrowthHackScreen")) {
        } else if (action.equals("webview")) {
            VoonikFragment voonikFragment = null;
            // A webview url containing "contact" shows ContactUsFragment. Any other url opens
            // outside the app through openLink.
            if (url.contains("contact")) {
                voonikFragment = new ContactUsFragment();
            } else {
                openLink(url);
            }
            DisplayUtils.showFragment(this, voonikFragment, url);
        } else if (action.equals("launchShareIntent")) {
            SocialShareHandler.launchShareIntent(this);
        } else if (action.equals("/socialshareCoupons")) {
            showSocialShareCoupons();
        }
    }

    /**
     * Shows the social-share credits dialog at full width, anchored halfway down the screen, with
     * fade animations and a back-stack entry so Back dismisses it.
     */
    public void showSocialShareCoupons() {

        SocialShareCreditsFragment socialShareCreditsFragment;
        socialShareCreditsFragment = new SocialShareCreditsFragment(this, false, null);
        socialShareCreditsFragment.setFullWidth(true);


        int height = DisplayUtils.windowHeight;
        // Horizontal offset 0 and vertical offset half the stored window height: on a screen 1920
        // px tall the location is {0, 960}.
        int[] location = new int[]{0, height / 2};
        socialShareCreditsFragment.setLocation(location);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);

        ft.addToBackStack(null);
        socialShareCreditsFragment.show(ft, "Social_share_credit_dialog");
        GoogleAPIUtil.getInstance().trackEvent("Side_Drawer", "Refer Click", SharedPref.getInstance().getPrefString("email"));

    }

    public void showLovelist() {
        ProfileFragment profileFragment = new ProfileFragment();
        DisplayUtils.showFragment(this, profileFragment, "my_profile");
    }

    /**
     * Anchors the snackbar to R.id.frame_container and keeps it in the snackbar field, so
     * hideSnackBar and showErrorMessage can reach the same instance.
     */
    public void showSnackBar(String message, String button_title, final SnackBarButtonListener listener, boolean showRetryButton) {
        snackbar = SnackBar.getCustomSnackBar(findViewById(R.id.frame_container), message, button_title, this, listener, showRetryButton);
        snackbar.show();
    }

    public void hideSnackBar() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    public void showProductDetailsPage(String slugOrId, boolean openBlurb) {
        showProductDetailsPage(slugOrId, openBlurb, false);
    }

    /**
     * ProductDetailsFragment.getInstaceforAB may return either of two detail fragment types, so
     * the permalink flag is set through whichever type came back. A null slug opens nothing. The
     * fragment tag is the slug or id itself.
     */
    public void showProductDetailsPage(String slugOrId, boolean openBlurb, boolean isPermalink) {
        if (slugOrId != null) {
            Fragment fragment = ProductDetailsFragment.getInstaceforAB(slugOrId);
            DisplayUtils.showFragment(this, fragment, slugOrId);
            if (fragment instanceof ProductDetailsFragment) {
                ProductDetailsFragment productDetailsFragment = (ProductDetailsFragment) fragment;
                productDetailsFragment.setPermalink(isPermalink);
            } else if (fragment instanceof NewProductDetailsFragment) {
                NewProductDetailsFragment productDetailsFragment = (NewProductDetailsFragment) fragment;
                productDetailsFragment.setPermalink(isPermalink);
            }
        }
    }

    public void showProductDetailsPage(String slugOrId, boolean openBlurb, boolean isPermalink, String source) {
        // The source is recorded before the page opens, so analytics fired while the detail page
        // starts up can see it.
        CommonAnalyticsUtil.getInstance().setSourceofPDP(source);
        showProductDetailsPage(slugOrId, openBlurb, isPermalink);
    }

    /**
     * Both React entry points use the url in the fragment tag, so different urls get different
     * tags.
     */
    public void showReactLandingFragment(String url) {
        DisplayUtils.showFragment(this, com.evlanix.android.feed.react.ReactFeed.newInstance(url), "react_landing" + url);
    }

    public void showReactTabsFragment(String url, com.facebook.react.bridge.ReadableMap tabs) {
        DisplayUtils.showFragment(this, com.evlanix.android.feed.react.ReactFeed.newInstance(url), "react_tabs" + url);
    }

    /**
     * Dialog fragments are shown as dialogs and all other fragments as screens. Either way the tag
     * is the simple class name, so two instances of one class share a tag.
     */
    public void showFragment(android.support.v4.app.Fragment fragment) {
        if (fragment instanceof android.support.v4.app.DialogFragment) {
            DisplayUtils.showDialogFragment((android.support.v4.app.DialogFragment) fragment, this, fragment.getClass().getSimpleName());
        } else {
            DisplayUtils.showFragment(this, fragment, fragment.getClass().getSimpleName());
        }
    }

    /**
     * Each profile gets the tag "profile_<slug>". The visit is also recorded with StatsManager
     * under activity type "1".
     */
    public void showLovelist(User user) {
        ProfileFragment profileFragment = new ProfileFragment(user);
        DisplayUtils.showFragment(this, profileFragment, "profile_" + user.getSlug());
        StatsManager.trackActivity("1", user.getSlug(), null, null);
    }

    /**
     * Bound from layouts: the clicked view's tag holds the product slug, and a view with no tag
     * does nothing.
     */
    public void productDetailsClicked(View view) {
        Object slug = view.getTag();
        if (slug != null) {
            showProductDetailsPage(slug.toString(), false);
        }
    }

    public void showEditProfileFragment() {
        EditProfileFragment fragment = new EditProfileFragment();
        showDialogFragment(fragment, "edit_profile");
    }

    /**
     * Shows the instruction screen for a type at most once. The pref key for type 0 is
     * "instruction_0", and it is set to "done" right after launch. It is skipped while a dialog is
     * open or when config lacks the message or the enabling flag.
     */
    public void showInstructionOverlay(int instructionType) {
        if (!isDialogOpen() && AppConfig.getInstance().get("instruction_msg", null) != null
                && AppConfig.getInstance().getBoolean("show_instruction_msg", false)) {
            String preferenceKey = "instruction_" + instructionType;
            Object likeInstrcution = SharedPref.getInstance().getPref(preferenceKey);
            if (likeInstrcution == null) {
                Intent instructionIntent = new Intent(this, InstructionActivity.class);
                instructionIntent.putExtra("page", instructionType);
                startActivity(instructionIntent);
                SharedPref.getInstance().setPref(preferenceKey, "done");
            }
        }
    }

    /**
     * Handles the result of SearchActivity, with the suggestion kind carried in the intent's data
     * URI. The result is a category feed, a product page or a term search, and the search string
     * is then reported to the Facebook and AppsFlyer event loggers. A null intent, as from a
     * cancelled search, only logs the click.
     */
    protected void openSearchResults(Intent intent) {
        GoogleAPIUtil.getInstance().trackEvent("Action Bar", "Search", null);
        String feedUrl = null;
        String searchTermForEvents = new String();
        if (intent != null) {

            if (Uri.parse("Category").equals(intent.getData())) {
                // A category suggestion keyed "dresses" opens the feed "latest/dresses.json".
                feedUrl = "latest/" + intent.getStringExtra(SearchManager.EXTRA_DATA_KEY) + ".json";
                openFeedView(feedUrl);
                searchTermForEvents = feedUrl;
            } else if (Uri.parse("Product").equals(intent.getData())) {
                String product_id = intent.getStringExtra(SearchManager.EXTRA_DATA_KEY);
                showProductDetailsPage(product_id, false);
                searchTermForEvents = product_id;
            } else {
                String query = intent.getStringExtra(SearchManager.QUERY);
                if (Uri.parse("Search").equals(intent.getData())) {
                    // Html.fromHtml turns markup and entities in a suggested term into plain text
                    // before it goes into the query.
                    query = Html.fromHtml(query).toString();
                }
                // The term is appended as is: "red top" becomes
                // "search_terms/search_for_user.json?term=red top".
                feedUrl = "search_terms/search_for_user.json?term=" + query;
                openFeedView(feedUrl);
                searchTermForEvents = query;
            }
            AppEventsLogger logger = AppEventsLogger.newLogger(getApplicationContext());
            Bundle parameters = new Bundle();
            parameters.putString("fb_content_type", "product");
            parameters.putString("fb_search_string", searchTermForEvents);
            parameters.putString("fb_success", "true");
            logger.logEvent("fb_mobile_search", parameters);

            Map<String, Object> values = new HashMap<String, Object>();
            values.put("af_search_string", searchTermForEvents);
            values.put("af_content_type", "product");
            values.put("af_success", "true");
            AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_search",values);

        }


    }

    /**
     * Pops the current screen first, then returns to the home view.
     */
    public void goToFeedPage(View view) {
        onBackPressed();
        openFeedView(null);
    }

    /**
     * The one-argument form: no animation options, not a sub-category. A null or "home.json" url
     * goes to the home branch.
     */
    @Override
    public void openFeedView(String feedUrl) {
        openFeedView(feedUrl, false, null, false);
    }
    
    public void openFeedView(String feedUrl, boolean isSubCategory, LinkedHashMap<String, ArrayList<NavDrawerItem>> childrensMap, ArrayList<HashMap<String, String>> parentsMap) {
         openFeedView(feedUrl, isSubCategory, null, false);
     }


    public void openFeedView(String feedUrl, boolean animate) {
        openFeedView(feedUrl, false, null, false);
    }

    public void openFeedView(String feedUrl, boolean animate, Map options) {
        openFeedView(feedUrl, false, null, false);
    }

    @Override
    public void openFeedView(String feedUrl, boolean isSubCategory, String categoryLabel) {
        this.categoryLabel = categoryLabel;
        openFeedView(feedUrl, false, null, isSubCategory);
    }


    /**
     * Central navigation. A non-empty url other than home.json adds a feed fragment over the
     * pager, wishlist urls open the love list, and anything else pops the back stack and selects a
     * home tab. options can carry "disableBackstack", "clickFromTab", "initialJson", "inAnimation"
     * and "outAnimation".
     */
    public void openFeedView(String feedUrl, boolean animate, Map options, boolean isSubCat) {
        DEFAULT_TAB = AppConfig.getInstance().get("default_tab_android", "true");
        // Tries the type-0 instruction overlay on each of the first 10 calls in the process while
        // the card view flag is on. showInstructionOverlay's own pref still limits it to one
        // display.
        if(instructionshown < 10 && SharedPref.showTinderView.equals("true")) {
            showInstructionOverlay(0);
            instructionshown++;
        }
        if (infoDialog != null && infoDialog.isVisible()) {
            infoDialog.dismiss();
        }
        boolean disableBackstack = false;
        boolean clickFromTab = false;
        Object initialJson = null;
        boolean homePage = false;
        int inAnimation = R.anim.slide_in_right, outAnimation = R.anim.slide_out_right;

        // Flags are compared as the string "true". Animation ids may be any object whose toString
        // parses as an int, such as an Integer resource id.
        if (options != null) {
            disableBackstack = "true".equals(options.get("disableBackstack"));
            clickFromTab = "true".equals(options.get("clickFromTab"));
            initialJson = options.get("initialJson");
            if (options.get("inAnimation") != null) inAnimation = Integer.parseInt(options.get("inAnimation").toString());
            if (options.get("outAnimation") != null)  outAnimation = Integer.parseInt(options.get("outAnimation").toString());
        }
        Fragment oldFragment = feedViewFragment;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        fragmentManager.beginTransaction();
        // A TinderViewFragment being navigated away from has its pending back step cleared, so a
        // later Back does not replay it.
        if (oldFragment != null) {
            if (oldFragment instanceof TinderViewFragment) {
                ((TinderViewFragment) oldFragment).clearBackAction();
            }
        }
        String fragmentTag = feedUrl;
        if (feedUrl != null && !feedUrl.trim().equals("") && !feedUrl.contains("home.json")) {
            // Coupon and stylist-collection urls get a plain FeedView. Other category urls get a
            // FeedView with the sub-category flag, the category map and menuItems.
            if (feedUrl.contains("coupons-offers") || feedUrl.contains("stylist-collections")) {
                Log.d("Bala", feedUrl);
                feedViewFragment = new FeedView(feedUrl, this);
            } else if (feedUrl.contains("wishlist.json")) {
                showLovelist();
                return;
            } else {
                // The label is built from the url: "/latest/men-t-shirts.json" becomes
                // "men-t-shirts.json", then "men-t-shirts", then "t-shirts", then "t shirts".
                categoryLabel = feedUrl.replace("/latest/", "").replace(".json", "").replace("men-", "").replace("-", " ");
                feedViewFragment = new FeedView(feedUrl, this, isSubCat, categoryMap, menuItems,categoryLabel);
            }
        }
        if (!clickFromTab && isTabsEnabled()) {
            hideTabs();
        }
        // The initial JSON is handed to the new feed as a string, so it can show content before
        // its own request returns.
        if (initialJson != null) ((FeedViewBaseFragment) feedViewFragment).setInitialJson(initialJson.toString());
        if (homePage && !isTabsEnabled()) {
            addTabs();
        }
        // The back-stack entry is named after the url, so Back removes the added feed and shows
        // the pager again.
        if (feedUrl != null&&!disableBackstack) {
            ft.addToBackStack(feedUrl);
        }
        if(true)
        {
            ft.setCustomAnimations(inAnimation, outAnimation);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {

                // On API 13 and above the four-argument form also sets the pop animations, so
                // going back plays the same in and out animations.
                ft.setCustomAnimations(inAnimation, outAnimation, inAnimation, outAnimation);
            }
        }
        if (feedUrl != null && !feedUrl.trim().equals("") && !feedUrl.contains("home.json")) {
            try {
                ft.add(R.id.frame_container, feedViewFragment, feedUrl).commit();
            } catch (Exception e) {

            }
        } else {
            FragmentManager fm = this.getSupportFragmentManager();
            FragmentTransaction ft1 = fragmentManager.beginTransaction();
            // Each popBackStack call queues one pop, and the entry count does not change until the
            // queue runs. The loop therefore queues exactly as many pops as there are entries,
            // which clears every screen above the pager.
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                fragmentManager.popBackStack();
            }
            if (viewPager != null) {
                String showTinder = SharedPref.showTinderView;
                // The card tab (index 1) is chosen only when showTinderView is "true" and
                // DEFAULT_TAB is "false". Every other combination shows the feed tab (index 0).
                if (showTinder.equals("true") && DEFAULT_TAB.equals("false"))
                    viewPager.setCurrentItem(1);
                else viewPager.setCurrentItem(0);
            }
        }
    }


    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void callback(String url, String jsonStr, AjaxStatus status, Properties extraProps) {
        showHideOptionMenuItems();
        if (!SessionManager.getInstance().alreadyLoggedin()) {
            Intent loginIntent = new Intent(HomeActivity.this, LoginActivity.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            if (progressDialog != null) progressDialog.dismiss();
            startActivity(loginIntent);
        }
    }

    @Override
    public void onError(String url, String message, AjaxStatus status) {
    }

    /**
     * Reads "l_c" as a string, adds one, stores the result and returns it. The first launch reads
     * null and returns 1, and a stored "4" gives 5. A stored value that is not numeric makes
     * parseInt throw.
     */
    private int updateLaunchCount() {
        int launchCount = 0;
        String launchCountStr = SharedPref.getInstance().getPrefString("l_c");
        if (launchCountStr != null) launchCount = Integer.parseInt(launchCountStr.toString());
        launchCount++;
        SharedPref.getInstance().setPref("l_c", launchCount);
        return launchCount;
    }

    public void showCart(MenuItem item) {

        showCart("");
        GoogleAPIUtil.getInstance().trackEvent("Action Bar", "Cart", null);
    }

    /**
     * Starts SearchActivity for a result. onActivityResult's SEARCH case passes the returned
     * intent to openSearchResults.
     */
    public void showSearchActivity() {
        GoogleAPIUtil.getInstance().trackEvent("Action Bar", "Search", null);
        CommonAnalyticsUtil.getInstance().trackEvent("Search Clicked");
        Intent intent = new Intent(this, SearchActivity.class);

        startActivityForResult(intent, SEARCH);

    }

    public void showSearchActivity(MenuItem item) {
        showSearchActivity();
    }

    public void showSearchActivity(View view) {
        showClickIndication(view);
        showSearchActivity();
    }

    public void showCart(View view) {
        showClickIndication(view);
        showCart("");
        GoogleAPIUtil.getInstance().trackEvent("Action Bar", "Cart", null);
    }

    public void showHome(MenuItem item) {
        openFeedView(null);
    }

    public boolean isCartOpen() {
        return cartOpen;
    }

    public void setCartOpen(boolean open) {
        this.cartOpen = open;
    }

    /**
     * Opens the older cart screen for a set of variants, hiding the tabs first.
     */
    public void showCart(JSONArray variants) {
        Log.d("Bala", "variantsss  " + variants);
        if (isTabsEnabled()) hideTabs();
        CartViewFragment cartViewFragment = new CartViewFragment(variants);
        DisplayUtils.showFragment(this, cartViewFragment, "cart_view");
    }

    public void showCart(String variant) {
        showCart(variant, null);
    }

    /**
     * Picks the cart screen by the "which_shopping_cart" config value, 2 by default. Any value
     * other than 1 or 2 opens no cart, but the dynamic popup check still runs.
     */
    public void showCart(String variant, CheckDeliveryFragment.DeliveryCallback callback) {
        CommonAnalyticsUtil.getInstance().trackEvent("Cart Open - Action Bar");
        if (isTabsEnabled()) hideTabs();
        int whichShoppingCart = Integer.parseInt(AppConfig.getInstance().get("which_shopping_cart", "2"));
        switch (whichShoppingCart) {
            case 1:
                CartViewFragment cartViewFragment = new CartViewFragment(variant);
                if (callback != null) {
                    cartViewFragment.setDeliveryCallBack(callback);
                }
                DisplayUtils.showFragment(this, cartViewFragment, "cart_view");
                break;

            case 2:
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                // If the top fragment is already a FragmentCart, it is refreshed rather than
                // stacked again. This assumes that the top fragment is the instance held in
                // cartView_especial.
                if (fragments != null && !fragments.isEmpty() &&
                        fragments.get(fragments.size() - 1) instanceof FragmentCart) {
                    if (cartView_especial != null) cartView_especial.fetchCart();
                } else {
                    cartView_especial = new FragmentCart();
                    cartView_especial.setVariant(variant);
                    DisplayUtils.showFragment(this, cartView_especial, "revamped_new_cart_view");
                    // The callback is set after showFragment. When an order succeeds,
                    // showOrderSuccess unwinds the cart screens and shows the result.
                    cartView_especial.setCartCallback(new CartCallback() {
                        @Override
                        public void orderSuccess(ShoppingCart cart, Checkout checkout, boolean paymentsPage) {
                            showOrderSuccess(checkout, cart, paymentsPage);
                        }
                    });
                }
                break;
        }
        showDynamicPopup("FragmentCart");
    }

    /**
     * Pops two screens, or three when coming from the payments page, then shows
     * FragmentTransactionResult. It relies on the cart flow having pushed exactly that many
     * screens.
     */
    public void showOrderSuccess(Checkout checkout, ShoppingCart cart, boolean paymentsPage) {
        this.onBackPressed();
        this.onBackPressed();


        if(paymentsPage)
            this.onBackPressed();

        FragmentTransactionResult fragmentTransactionResult = new FragmentTransactionResult();
        fragmentTransactionResult.setArgs(checkout, cart);
        DisplayUtils.showFragment(this, fragmentTransactionResult, "transaction_status");
    }

    public void openWebCart() {
    }

    public void showCheckoutForm(View view) {
        CheckoutFormFragment checkoutFragment = new CheckoutFormFragment();
        DisplayUtils.showFragment(this, checkoutFragment, "checkout");
        GoogleAPIUtil.getInstance().trackEvent("Cart Page", "Submit", null);
    }

    private void showDialogFragment(VoonikDialogFragment editProfileFragment, String tag) {
        DisplayUtils.showDialogFragment(editProfileFragment, this, tag);
    }

    public void placeOrder(final View view) {
        placeOrder (view, false);
    }

    /**
     * Places the order using the saved payment method and shows a cancelable "Placing Order.."
     * dialog only when ShoppingCartUtil accepted the request. CheckoutCallbackListener receives
     * the server reply.
     */
    public void placeOrder(final View view, boolean singlePageCart) {
        this.singlePageCart = singlePageCart;
        boolean onlinePayment = false;
        String paymentMethod = SharedPref.getInstance().getPrefString("p_m");
        // Only this one stored payment-method value counts as online payment. Any other value, or
        // none, is handled as an offline order.
        if (paymentMethod != null && paymentMethod.equals("payu_redirect")) {
            onlinePayment = true;
        }
        CheckoutCallbackListener checkOutListener = new CheckoutCallbackListener(onlinePayment);
        checkOutListener.setSinglePageCart(singlePageCart);
        view.getRootView().findViewById(R.id.cart_form);
        String order = SharedPref.getInstance().getPrefString("order");
        GoogleAPIUtil.getInstance().trackEvent("Delivery Address Page", "Submit Clicked", order);
        Map<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("buy_submit_order", order);
        CommonAnalyticsUtil.getInstance().trackEvent("Place My Order", hashMap);
        boolean success = ShoppingCartUtil.placeOrder(view, singlePageCart, checkOutListener, this);
        if (success) {
            progressDialog = ProgressDialog.show(this, "", "Placing Order..", true, true);
        }
    }

    /**
     * Handles the order-creation reply. Online orders go to the thank-you screen or the payment
     * activity. Offline orders go to OTP confirmation or the thank-you screen. Both branches reset
     * the cart badge to 0.
     */
    class CheckoutCallbackListener implements CallbackWrapperStack.CallbackWrapper {

        boolean onlinePayment = false;
        boolean singlePageCart = false;

        CheckoutCallbackListener(boolean onlinePayment) {
            this.onlinePayment = onlinePayment;
        }

        @Override
        public void callback(String url, String jsonStr, AjaxStatus status, Properties extraProps) {
            // Any progress dialog is dismissed first. The order number and amount saved in prefs
            // before submission serve as defaults until the reply overrides them.
            if (progressDialog != null) progressDialog.dismiss();
            String order = SharedPref.getInstance().getPrefString("order");
            String amount = SharedPref.getInstance().getPrefString("order_amount");
            GoogleAPIUtil.getInstance().trackEvent("Delivery Address Page", "Order Created", order);
            Map<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("buy_complete_order", order);
            CommonAnalyticsUtil.getInstance().trackEvent("Buy Complete", hashMap);
            if (onlinePayment) {
                boolean orderCompleted = false;
                if (jsonStr != null) {
                    JSONObject result;
                    try {
                        result = new JSONObject(jsonStr);
                        // optBoolean defaults to true, so a reply without "order_success" is
                        // treated as successful. Only an explicit false can trigger the snackbar
                        // and the early return.
                        if (showErrorMessage(result.optBoolean("order_success", true))) {
                            return;
                        } else {
                            // optString returns an empty string for a missing key, so any present
                            // "order_success" value marks the order completed and skips online
                            // payment.
                            if (result.optString("order_success") != null && result.optString("order_success").trim().length() > 0) {
                                orderCompleted = true;
                            }
                            // The reply's order number, total and raw body replace the stored
                            // values. A missing "order_number" or "total" throws into the empty
                            // catch, so orderCompleted keeps whatever value it already had.
                            order = result.getString("order_number");
                            amount = result.getString("total");
                            SharedPref.getInstance().setPref("order", order);
                            SharedPref.getInstance().setPref("order_amount", amount);
                            SharedPref.getInstance().setPref("order_json_str", jsonStr);
                        }
                    } catch (JSONException e) {
                    }
                }
                // Completed orders go straight to the thank-you screen. Otherwise, including when
                // the reply was null or unparseable, the payment activity starts.
                if (orderCompleted) {
                    showPurchaseThankYouScreen(order, jsonStr, singlePageCart, false);
                } else {
                    startOnlinePayment(order, jsonStr);
                }
            } else {
                Boolean otpConfirmationNeeded = false;
                try {
                    JSONObject result = new JSONObject(jsonStr);
                    
                    Boolean isSuccess = result.optBoolean("order_success", true);
                    if (showErrorMessage(isSuccess))
                        return;
                    // When showErrorMessage did not handle a failure, for example because its
                    // config flag is off, the server's message is shown as a toast and the flow
                    // continues.
                    if (isSuccess != null && !isSuccess) {
                        String message = result.optString("message");
                        if (message != null) {
                            Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
                        }
                    }
                    // A missing "otp_confirmation_needed" reads as false, which sends the user to
                    // the thank-you screen.
                    otpConfirmationNeeded = result.optBoolean("otp_confirmation_needed");
                    progressDialog.dismiss();
                    if (otpConfirmationNeeded) {
                        showCheckoutConfirmationScreen(order, jsonStr);
                    } else {
                        showPurchaseThankYouScreen(order, jsonStr, singlePageCart, false);
                    }
                } catch (JSONException e) {

                }
            }
            updateCartItemCountIndicator(0);
        }

        @Override
        public void onError(String url, String message, AjaxStatus status) {

        }

        public void setSinglePageCart(boolean singlePageCart) {
            this.singlePageCart = singlePageCart;
        }
    }

    /**
     * Launches OnlinePaymentActivity for ONLINE_PAYMENT. Its result arrives in
     * handleOnlinePaymentResult.
     */
    private void startOnlinePayment(String order, String jsonStr) {
        Intent intent = new Intent(this, OnlinePaymentActivity.class);
        startActivityForResult(intent, ONLINE_PAYMENT);
    }

    /**
     * Shows the OTP confirmation dialog as non-cancelable, so the user cannot back out of it. The
     * progress dialog only spans the fragment creation.
     */
    private void showCheckoutConfirmationScreen(String order, String jsonStr) {
        progressDialog = ProgressDialog.show(this, "", "Generating OTP..", true, false);
        CheckoutConfirmationFragment checkoutConfirmationFragment = new CheckoutConfirmationFragment(order, jsonStr, "checkout");
        DisplayUtils.showDialogFragment(checkoutConfirmationFragment, this, "confirm_checkout");
        checkoutConfirmationFragment.setCancelable(false);
        progressDialog.dismiss();
    }

    private int decryptOTP(int OTPFromServer) {
        int OTP = 0;
        int temp = OTPFromServer / 123;
        while (temp != 0) {
            OTP = OTP * 10;
            OTP = OTP + temp % 10;
            temp /= 10;
        }
        int len = (int) Math.log10((double) OTP);
        ++len;
        if (len < 5) {
            OTP = (int) ((double) OTP * Math.pow(10, 5 - len));
        }
        return OTP;
    }

    /**
     * Shows CheckoutResultFragment with the raw order reply and logs the thank-you view.
     * singlePageCart is only logged.
     */
    public void showPurchaseThankYouScreen(String order, String jsonStr, boolean singlePageCart, boolean otpConfirmationNeeded) {
        Log.d("singlePageCart", singlePageCart + "");
        CheckoutResultFragment checkoutResultFragment = new CheckoutResultFragment(jsonStr);
        checkoutResultFragment.setData(jsonStr, otpConfirmationNeeded);
        DisplayUtils.showFragment(this, checkoutResultFragment, "checkout_result");
        GoogleAPIUtil.getInstance().trackEvent("Delivery Address Page", "Showing Thank You Screen", order);
    }


    /**
     * With no back stack, not on a deep link, Back steps the card view back once if it can.
     * Otherwise it asks for a second press within 3 seconds to exit. With a back stack, or on a
     * deep link, Back pops normally.
     */
    @Override
    public void onBackPressed() {
        //To consider back press while in deeplink
        int backstackCount = getSupportFragmentManager().getBackStackEntryCount();
        if (!isDeeplink && backstackCount == 0) {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }

            // Applies only when the card tab is showing and it has enabled one back step. That
            // step is taken and then turned off.
            if (pagerPosition == 1 && ((TinderViewFragment) tinderFragment).enableBack) {
                ((TinderViewFragment) tinderFragment).moveBack();
                ((TinderViewFragment) tinderFragment).enableBack = false;
            } else {
                // Stats are flushed on the first press, since a second press may close the
                // activity.
                StatsManager.flush();
                doubleBackToExitPressedOnce = true;
                Toast.makeText(this, "Please press BACK again to exit", Toast.LENGTH_LONG).show();
                if (exitPromotionShown ||
                        AppConfig.getInstance().get("disable_exit_promotion", "false").equalsIgnoreCase("true")) {
                } else {
                    Map<String,Object> options = new HashMap<>();
                    options.put("initialJson",exitPromotionJSON);
                    options.put("inAnimation",R.anim.slide_in_bottom);
                    options.put("outAnimation",R.anim.slide_out_bottom);
                    options.put("disableBackstack","true");
                }
                // Clears the flag 3000 ms later, so a second press must come inside that window to
                // exit.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                        GoogleAPIUtil.getInstance().trackEvent("Tinder Page", "No Exit After Back", null);
                    }
                }, 3000);
            }
        } else {
            super.onBackPressed();
        }

        // On a deep link with one entry, the pop above leaves an empty stack. The extra call then
        // finishes the activity, so one press leaves the deep-linked screen.
        if (backstackCount == 1 && isDeeplink) {
            super.onBackPressed();
        }
    }

    /**
     * Prompts only while "rscg" (stored by sendAppFeedBack) or "gplus_given" is still unset, and
     * at most once every 12 hours (12*3600*1000 = 43,200,000 ms), counted from the "rplst"
     * timestamp written when the prompt starts.
     */
    public void askForRatingIfSuitable(boolean starsClickable) {
        String ratingGiven = SharedPref.getInstance().getPrefString("rscg");
        String gPlusGiven = SharedPref.getInstance().getPrefString("gplus_given");
        if (ratingGiven == null || gPlusGiven == null) {
            String lastShownTime = SharedPref.getInstance().getPrefString("rplst");
            if (lastShownTime != null) {
                long timeElapsed = System.currentTimeMillis() - Long.valueOf(lastShownTime.toString());
                if (timeElapsed <= 12 * 3600 * 1000) {
                    return;
                }
            }
            Intent intent = new Intent(this, RatingPopupActivity.class);
            intent.putExtra("starsClickable", starsClickable);
            startActivityForResult(intent, ASK_RATING);
            SharedPref.getInstance().setPref("rplst", System.currentTimeMillis());
        }
    }

    private void askForUpgradeIfNeeded() {
        // Boolean.valueOf returns false for null or any text other than "true", case ignored, so
        // missing config keys mean no prompt.
        boolean prompt_upgrade = Boolean.valueOf(AppConfig.getInstance().getString("prompt_upgrade"));
        boolean force_upgrade = Boolean.valueOf(AppConfig.getInstance().getString("force_upgrade"));
        String upgrade_message = AppConfig.getInstance().getString("upgrade_message");
        if (prompt_upgrade || force_upgrade) {
            if (upgrade_message == null) {
                upgrade_message = AppConfig.getInstance().get("app_ugrade_message", "There is a newer version of Mr Voonik available");
            }
            AlertDialog.Builder upgradeBuilder = new AlertDialog.Builder(this);
            upgradeBuilder.setTitle("Upgrade Mr Voonik")
                    .setMessage(upgrade_message)
                    .setCancelable(false)
                    .setPositiveButton("Upgrade Now", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
                        }
                    });
            // A forced upgrade has no "Later" button, and setCancelable(false) keeps Back from
            // closing it, so the dialog stays until the app leaves.
            if (!force_upgrade) {
                upgradeBuilder.setNegativeButton("Later", null);
            }
            final AlertDialog upgradeDialog = upgradeBuilder.create();
            upgradeDialog.show();
            // Replacing the positive button's click listener after show() stops AlertDialog from
            // dismissing itself, so the dialog is still there when the user returns from the
            // store.
            upgradeDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Boolean wantToCloseDialog = false;
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));

                    if (wantToCloseDialog)
                        upgradeDialog.dismiss();
                }
            });
        }
    }

    /**
     * Shows the configured support-hours toast and opens SelfServiceToolActivity.
     */
    public void launchCustomerSupport(boolean hideFAQ) {
        Toast.makeText(getApplicationContext(), AppConfig.getInstance().get("support_timing_message", "Our customer service agents are available from 9 AM to 7 PM IST."), Toast.LENGTH_LONG).show();
        startActivity(new Intent(this, SelfServiceToolActivity.class));
    }

    /**
     * Stores the star count under "rscg", thanks ratings of 3 or fewer, and for 4 or 5 stars shows
     * a message for 4 seconds before opening the store page for this package. The star count is
     * sent to the server in every case.
     */
    public void sendAppFeedBack(int starCount) {
        Properties headers = new Properties();
        headers.setProperty("Content-Type", "application/json");
        SharedPref.getInstance().setPref("rscg", starCount);
        if (starCount <= 3) {
            Toast.makeText(this, "Thank You!", Toast.LENGTH_SHORT).show();
        } else {
            String ratingRedirectionMessasge = AppConfig.getInstance().get("app_rating_redirection_message");
            if (ratingRedirectionMessasge == null)
                ratingRedirectionMessasge = AppConfig.getInstance().get("rating_redirection_message", "Now we will take you to Play Store where you can rate us. Thanks a lot for your time.");
            progressDialog = ProgressDialog.show(this, "", ratingRedirectionMessasge, true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The store opens only if progressDialog is still set when the delay ends.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
                    }
                }
            }, 4000);
        }
        HttpClientHelper.getInstance().request(1, "event_notifications/notify_app_feedback.json?star_count=" + starCount, headers, null, null);
    }

    /**
     * Before Lollipop, from Jelly Bean on, the view's background is swapped for a border drawable
     * for 500 ms and then restored. Lollipop and newer, and versions before Jelly Bean, get no
     * swap.
     */
    public void showClickIndication(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                }
            }, 300);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            final View view1 = view;
            final Drawable oldDrawable = view1.getBackground();
            view1.setBackgroundResource(R.drawable.border_click_indicator);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    view1.setBackground(oldDrawable);
                }
            }, 500);
        }
    }

    public void goBack(View v) {
        this.onBackPressed();
    }

    /**
     * Reads the detailed_message text inside the tapped coupon view and shows it in an info popup
     * when it is not blank.
     */
    public void showCouponMessage(View view) {
        AQuery aq = new AQuery(view);
        CharSequence cq = aq.id(R.id.detailed_message).getText();
        if (cq != null) {
            String couponInfo = aq.id(R.id.detailed_message).getText().toString();
            GoogleAPIUtil.getInstance().trackEvent("Coupon", "Clicked", null);
            if (couponInfo != null && couponInfo.trim().length() > 0) {
                showInfoPopup(couponInfo);
                GoogleAPIUtil.getInstance().trackEvent("Coupon", "Detailed Message Shown", null);
            }
        }
    }

    /**
     * Shows a progress dialog and opens the system contact picker. The PICK_CONTACT branch of
     * onActivityResult dismisses the dialog and uses the chosen contact.
     */
    private View.OnClickListener pickContactListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //Pick a contact to gift credits to
            HomeActivity.this.progressDialog = ProgressDialog.show(HomeActivity.this, "", "Loading", true);
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, PICK_CONTACT);
        }
    };

    /**
     * Opens the gifting message box whose button starts the contact picker, except on deep-link
     * launches.
     */
    public void showSamsungOfferGiftingPopup(String title, String message, String buttonLabel) {
        if (!isDeeplink) showMessageBox(title, message, buttonLabel, pickContactListener);
    }

    /**
     * Shows a message box with fade animations and a "message_box" back-stack entry, so Back
     * closes it, and marks a dialog as open. The box is kept in messageBox so later steps can
     * change its text and button.
     */
    public void showMessageBox(String title, String message, String buttonLabel, View.OnClickListener listener) {
        messageBox = new MessageBoxFragment(title, message, buttonLabel, listener);
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        ft.addToBackStack("message_box");
        messageBox.show(ft, "messageBox");
        setDialogOpen(true);
    }

    /**
     * Shows a non-cancelable alert. dialogOpen stays true until OK is pressed.
     */
    public void showAlertDialog(String message) {
        AlertDialog.Builder creditDialog = new AlertDialog.Builder(this);
        creditDialog.setTitle("")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        setDialogOpen(false);
                    }
                });
        AlertDialog alertDialog = creditDialog.create();
        alertDialog.show();
        setDialogOpen(true);
    }

    /**
     * The info dialog is kept in infoDialog so openFeedView can dismiss it when navigation moves
     * on.
     */
    public void showInfoPopup(String info) {
        infoDialog = new InfoDialogFragment(info);
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        ft.addToBackStack("info_dialog");
        infoDialog.show(ft, "info_dialog");
    }

    private View.OnClickListener closeMessageBox = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (messageBox != null) {
                messageBox.dismiss();
            }
            setDialogOpen(false);
        }
    };

    /**
     * Sends the picked friend's name and number to the gifting endpoint. The reply's "status_msg"
     * is shown in an alert after the progress dialog and message box close. A reply that is not
     * JSON leaves both open and shows a busy-site toast.
     */
    private View.OnClickListener giftVoonikCreditListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            progressDialog = ProgressDialog.show(HomeActivity.this, "", "Submitting..", true, true);
            Properties headers = new Properties();
            headers.setProperty("Content-Type", "application/json");
            // Properties is a Hashtable, so JSONObject's Map constructor turns it into a JSON
            // object with "name" and "phonenumber" keys.
            Properties data = new Properties();
            data.setProperty("name", samsungFriendName);
            data.setProperty("phonenumber", samsungFriendNumber);
            HttpClientHelper.getInstance().request(1, "referral/gift_samsung_offer.json", headers, new JSONObject(data).toString(), new CallbackWrapperStack.CallbackWrapper() {
                @Override
                public void callback(String url, String jsonStr, AjaxStatus status, Properties extraProps) {
                    try {
                        JSONObject respJson = new JSONObject(jsonStr);
                        if (progressDialog != null) progressDialog.dismiss();
                        if (messageBox != null) messageBox.dismiss();
                        setDialogOpen(false);
                        if (respJson != null) {
                            String status_msg = respJson.getString("status_msg") + "";
                            showAlertDialog(status_msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(HomeActivity.this, "There is a high traffic on site. Please come back in 10 minutes.", Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void onError(String url, String message, AjaxStatus status) {

                }
            });
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                case PICK_CONTACT:
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    if (resultCode == RESULT_OK) {
                        Uri contactData = data.getData();
                        // Reads the picked contact's id and, if HAS_PHONE_NUMBER is "1", its first
                        // phone row. The name and number then replace the message box text, and
                        // its button switches to the submit-gift listener.
                        Cursor cursor = managedQuery(contactData, null, null, null, null);
                        if (cursor.moveToFirst()) {
                            String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                            if (cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)).equalsIgnoreCase("1")) {
                                // Phone rows are filtered by contact id, and the first one is
                                // used. The "data1" column is where the platform stores
                                // Phone.NUMBER.
                                Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                                phones.moveToFirst();
                                samsungFriendNumber = phones.getString(phones.getColumnIndex("data1"));
                                samsungFriendName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                                messageBox.setData("Gift Voonik Credits to", samsungFriendName + "<br>" + samsungFriendNumber, "SUBMIT", giftVoonikCreditListener);

                            } else {
                                showAlertDialog( "Please select a contact with a phone number.");
                            }
                        }
                    }
                    break;
                case SHARE_SAMSUNG_OFFER_CLIENT_SIDE:
                    if (resultCode == RESULT_OK) {
                        if (messageBox != null)
                            messageBox.setData("Success", "Voonik Credits shared successfully.", "OK", closeMessageBox);
                        Toast.makeText(this, "Shared successfully !!", Toast.LENGTH_SHORT).show();
                    }
                    break;

                // A failed or cancelled payment returns without RESULT_OK, so nothing follows.
                // Success or failure inside the result is decided in handleOnlinePaymentResult.
                case ONLINE_PAYMENT:
                    if (resultCode == RESULT_OK) {
                        handleOnlinePaymentResult(data);
                    }
                    break;

                case SEARCH:
                    // A cancelled search returns null data, which openSearchResults accepts and
                    // reduces to the click event.
                    openSearchResults(data);
                    break;

                case ASK_RATING:
                    if (data != null) {
                        String starRating = data.getStringExtra("starRating");
                        Log.d("Star Rating Submit", starRating);
                        // Only a result whose "starRating" extra is "Submit" sends feedback, using
                        // the star count in "starRatingValue".
                        if (starRating.equals("Submit")) {
                            int starRatingValue = Integer.parseInt(data.getStringExtra("starRatingValue"));
                            sendAppFeedBack(starRatingValue);
                        }
                    }
                    break;
                case REQUEST_INVITE:
                    break;
                
                case CUSTOM_NAVIGATION_DRAWER:
                    // The custom navigation screen returns either an action for completeMenuAction
                    // or a feed url for openFeedView.
                    if (resultCode == RESULT_OK) {
                        if (data.getStringExtra("action") != null) {
                            completeMenuAction(data.getStringExtra("action"), data.getStringExtra("url"));
                        } else {
                            openFeedView(data.getStringExtra("url"));
                        }
                    }
                    break;

                default:
                    if (progressDialog != null) progressDialog.dismiss();
            }
        if(requestCode == MENU_ITEMS && resultCode == RESULT_OK) {
            // The drawer position defaults to 10 when missing, which matches no optionsMenuClick
            // case, so nothing happens.
            int pos = data.getIntExtra("position",10);
            optionsMenuClick(pos);

        }
    }

    /**
     * Compares the returned result with the payment tracker's SUCCESS and FAILURE names, ignoring
     * case. Success tells the server the payment went through, then shows the thank-you screen.
     * Failure shows an alert. Any other status does nothing.
     */
    private void handleOnlinePaymentResult(Intent data) {
        Log.d("HomeActivity", "handleOnlinePaymentResult");
        String result = data.getStringExtra("result");
        final String order = data.getStringExtra("order_number");
        if (result.equalsIgnoreCase(GodelTracker.PaymentStatus.SUCCESS.toString())) {
            Log.d("HomeActivity", "handleOnlinePaymentResult - Success");
            Properties headers = new Properties();
            headers.setProperty("Content-Type", "application/json");
            progressDialog = ProgressDialog.show(this, "", "Payment Successful. Please wait...", true, true);
            // The thank-you screen waits for this call and shows its reply. singlePageCart is the
            // value stored by the last placeOrder.
            HttpClientHelper.getInstance().request(1, "shopping_cart/" + order + "/dortarix_succeed.json", headers, "{}", new CallbackWrapperStack.CallbackWrapper() {
                @Override
                public void callback(String url, String jsonStr, AjaxStatus status, Properties extraProps) {
                    Log.d("HomeActivity", "dortarix_succeed - callback " + jsonStr);
                    if (progressDialog != null) progressDialog.dismiss();
                    showPurchaseThankYouScreen(order, jsonStr, singlePageCart, false);
                }

                @Override
                public void onError(String url, String message, AjaxStatus status) {

                }
            });
        } else if (result.equalsIgnoreCase(GodelTracker.PaymentStatus.FAILURE.toString())) {
            Log.d("HomeActivity", "handleOnlinePaymentResult - Failure");
            showAlertDialog("Payment failed. Please try again.");
        }
    }

    @Override
    protected void onResume() {
        // Initializes the in-app messaging SDK when config enables it, and marks the app active
        // for Facebook app-event logging. onPause marks it inactive again.
        super.onResume();
        if (AppConfig.getInstance().get("enable_konotor", "true").equals("true")) {
            Konotor.getInstance(getApplicationContext())
                    .withNoGcmRegistration(true)
                    .withLaunchMainActivityOnFinish(true)
                    .init("YOUR_KONOTOR_APP_ID", "YOUR_KONOTOR_APP_KEY");
        }
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d("onSaveInstanceState", "called");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Home Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.evlanix.android/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

    /**
     * Casts the current feed fragment, so it is only valid while that fragment is a FeedView.
     */
    private FeedView getFeedView() {
        return (FeedView) feedViewFragment;
    }

    public SearchView getSearchView() {
        return searchView;
    }

    public boolean isDialogOpen() {
        return dialogOpen;
    }

    public void setDialogOpen(boolean dialogOpen) {
        this.dialogOpen = dialogOpen;
    }

    /**
     * Shows a message box whose button opens a plain-text share chooser. A RESULT_OK for
     * SHARE_SAMSUNG_OFFER_CLIENT_SIDE turns the box into a success message with a close button.
     */
    public void showSamsungOfferClientSideShareMessage(String title, String message, String buttonLabel, final String friendShareSubject, final String friendShareMessage) {
        View.OnClickListener showSamsungOfferClientSideListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_SUBJECT, friendShareSubject);
                i.putExtra(Intent.EXTRA_TEXT, friendShareMessage);
                i.setType("text/plain");
                startActivityForResult(Intent.createChooser(i, "Gift Voonik credits to a friend"), SHARE_SAMSUNG_OFFER_CLIENT_SIDE);
            }
        };
        showMessageBox(title, message, buttonLabel, showSamsungOfferClientSideListener);
    }

    /**
     * When the order failed and the config flag is on (it is on by default), this dismisses the
     * progress dialog and shows a styled snackbar whose action goes back toward the cart, then
     * returns true so the caller stops. Otherwise it returns false and changes nothing.
     */
    public boolean showErrorMessage(boolean ordersucess) {
        boolean handled = false;
        if (!ordersucess && AppConfig.getInstance().get("uglyfix-102", "true").equals("true")) {
            if (progressDialog != null)
                progressDialog.dismiss();
            String message = "some items can't be delivered to your location. Remove the items  and try again.";
            showSnackBar(message, "GO TO CART", new SnackBarButtonListener() {
                @Override
                public void onActionButtonClick() {
                    ArrayMap<String, String> hashMap = new ArrayMap<String, String>();
                    hashMap.put("action", "click");
                    hashMap.put("mode", "cod");
                    CommonAnalyticsUtil.getInstance().trackEvent("GO_TO_CART", hashMap);
                    HomeActivity.this.onBackPressed();
                }
            }, false);
            // The styling calls act on the instance showSnackBar stored in snackbar, and show() is
            // called again so the styled version is displayed.
            SnackBar.setActionTextColor(snackbar, this);
            SnackBar.setMessageTextSize(snackbar, this, 12);
            SnackBar.setSnackbarBackgroundColor(snackbar, this);
            SnackBar.setMessageTextColor(snackbar, this);
            snackbar.show();
            handled = true;
        }
        return handled;
    }

    /**
     * Shows a configurable image popup for one page at most once per "frequency_hours". Its config
     * defaults to show_popup false. The last-shown time lives in the "dovahkin" pref.
     */
    public void showDynamicPopup(String page){
        String jsonStr = AppConfig.getInstance().get("dynamic_popup_tinder",  "{'show_popup':'false'}");
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject (jsonStr);
            String toShow = jsonObject.optString("show_popup");
            if(toShow.equals("true")) {
                // Hours become milliseconds: "2" gives 2*3,600,000 = 7,200,000 ms. A missing value
                // makes Float.valueOf throw, and the catch below logs it, so no popup appears.
                float frequency = (3600*1000)*(Float.valueOf(jsonObject.optString("frequency_hours")));
                String whichPage = jsonObject.optString("page");
                // The first check stores the current time, so the first popup appears only after
                // one full period has passed.
                if(SharedPref.getInstance().getPref("dovahkin") == null)
                    SharedPref.getInstance().setPref("dovahkin",System.currentTimeMillis());
                long lastShown = Long.valueOf(SharedPref.getInstance().getPref("dovahkin").toString());
                if ((System.currentTimeMillis() - lastShown) > frequency) {
                    if(page.equals(whichPage)) {
                        FragmentDialog dialog = FragmentDialog.initiate();
                        String imageUrl = jsonObject.optString("image_url");
                        final String targetUrl = jsonObject.optString("target_url");
                        final String title = jsonObject.optString("title");
                        final String content = jsonObject.optString("content");
                        dialog.setImage(imageUrl, new FragmentDialog.ImageOnClickCallback() {
                            @Override
                            public void clicked() {
                                UrlUtil.openUrl(targetUrl, HomeActivity.this);
                            }
                        });
                        if(!StringUtils.isEmpty(title)) dialog.setTitle(title);
                        if(!StringUtils.isEmpty(content)) dialog.setContent(content);
                        dialog.show(getSupportFragmentManager(), "dynamic_popup");
                        SharedPref.getInstance().setPref("dovahkin", System.currentTimeMillis());
                    }
                }
            }
        } catch (Exception e) {
            Log.e("JSONEXCEPTION","|==> "+e);
            e.printStackTrace();
        }
    }

    /**
     * Opens the url, made absolute by convertUrl, in whatever app handles ACTION_VIEW for it.
     */
    public void openLink(String url) {
        String convertedurl=convertUrl(url);
        Intent myIntent = new Intent();
        myIntent.setAction(Intent.ACTION_VIEW);
        myIntent.setData(Uri.parse(convertedurl));
        startActivity(myIntent);
    }

    /**
     * Any url containing "http" anywhere is returned unchanged. Otherwise the configured protocol
     * and root domain are put in front, joined as protocol + "://" + domain + "/" + url.
     */
    public static String convertUrl(String url) {
        if(!url.contains("http")){
            String domain = AppConfig.getInstance().get("root_domain");
            String http_protocol_string = AppConfig.getInstance().get("http_protocol_string");
            url = http_protocol_string+"://"+domain+"/"+url;
        }
        return url;
    }

}

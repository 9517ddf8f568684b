/*
 * Builds and paginates the list of rows behind a product feed: it requests one page at a time
 * through HttpCon, turns each ProductList response into a single mixed list of header, message,
 * product, promotion, blog, filter and ad rows, and sends analytics events about what was shown.
 * Requests start in loaddata and return through success or callback, which either follow a
 * redirect by reloading or hand the page to addFeedItems. State shared across pages (page number,
 * the accumulated list, ad slot positions, the first filters and sort) persists until reload(Uri)
 * resets part of it. Filter and sort choices are turned back into query parameters by
 * getURLWithFilterData and reloadWithFilterData.
 */
package com.evlanix.android.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.evlanix.android.LoginActivity;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.http.SessionManager;
import com.evlanix.android.loginV2.LoginActivityV2;
import com.evlanix.android.model.Ads;
import com.evlanix.android.progress.ProgressLayout;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.SharedPref;
import com.squareup.moshi.Moshi;

import okhttp3.Request;

import especial.core.model.ProductList;
import especial.core.okhttp.HttpCon;
import especial.core.util.StringUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two response paths end the same way: callback and onError serve the CallbackWrapper interface,
 * while success, error and failed serve HttpCon, which is the one loaddata calls. Both call
 * loadFinished after handling the page, pairing the loadStarted in loaddata.
 */
public class FeedItemPaginatedManager<T> extends BaseDataManager<T>
        implements InMobiNative.NativeAdListener,
        CallbackWrapperStack.CallbackWrapper,
        HttpCon.HttpConCallback<ProductList> {

    /**
     * Placement id handed to each InMobiNative that adsLoad creates.
     */
    private static final long PLACEMENT_ID = "".equals("voonik") ?
            1509834650915L : 1510964893892L;
    Context context;
    ProductList.InAppNotif inAppNotif;
    /**
     * One-based page number appended by loaddata; loadmoreData advances it and only reload(Uri)
     * sets it back to 1.
     */
    int page = 1;
    /**
     * Raw list because it holds rows of several types: NoItems, Header, products, Ads, promotions,
     * blog entries, category objects and a filter.
     */
    List feedItems = new ArrayList();
    List<ProductList.FilterNew> filterData = null;
    List<ProductList.Sort> sort = null;
    /**
     * Cleared after the first non-empty response and never set back, even by reload(Uri), so the
     * category link, store and deals rows are added at most once per manager.
     */
    boolean initialLoad = true;
    /**
     * Set false once a page comes back empty after others were loaded; loaddata then refuses to
     * request until reload(Uri) sets it true again.
     */
    boolean addMoreItems = true;
    private final String FILTER_PATH_1 = "filter_";
    private final String FILTER_PATH_2 = "[]";
    private final String SORT_PATH = "filter_sort[]";
    /**
     * Holds the request URL without the page parameter, so each loaddata call can append a fresh
     * page value.
     */
    Uri feedUri;
    /**
     * Shared with getURLWithFilterData and reloadWithFilterData, which clear its query; loaddata
     * rebuilds it from feedUri on each request.
     */
    private Uri.Builder builder;
    String feedUrl;
    ProgressLayout pgLayout;
    private InMobiNative inMobiNative;
    /**
     * Together with last_ads_added_position, carries ad slot placement across pages; reload(Uri)
     * resets both.
     */
    private boolean first_ads_added = false;
    private int last_ads_added_position = 0;
    /**
     * Gap between ad slots; addFeedItems overwrites it from config before each use.
     */
    private int offset = 5;

    public FeedItemPaginatedManager(Context context, String feedUrl, ProgressLayout pgLayout) {
        super(context);
        this.context = context;
        this.feedUrl = feedUrl;
        this.context = context;
        page = 1;
        feedUri = Uri.parse(feedUrl);
        builder = feedUri.buildUpon();
        this.pgLayout = pgLayout;
        // The first page is requested and the first native ad is loaded as soon as the manager
        // exists, so the caller gets results without calling reload.
        loaddata(feedUri);
        adsLoad();
    }

    protected void loaddata(Uri uri) {
        // After the end marker has been added, every request is skipped here, including those from
        // loadmoreData and redirect reloads.
        if (!addMoreItems) {
            return;
        }
        loadStarted();
        // Replacing feedUri here means a redirect or filter URL becomes the base for later pages.
        feedUri = uri;
        builder = feedUri.buildUpon();
        Log.d("FEEDURL", "" + uri);
        // The page goes only into the builder's copy; for example a feed URI with term=shoes at
        // page 2 is requested with term=shoes&page=2 while feedUri keeps term=shoes alone.
        builder.appendQueryParameter("page", "" + page);
        Log.d("URI ", builder.build().toString());
        Log.d("Dana", uri + "  "
                + builder.build().toString());
        Properties headers = new Properties();
        headers.put("Content-Type", "application/json");

        JSONObject obj = new JSONObject();

        // The reply arrives in success, error or failed, as this object is the HttpCon callback.
        HttpCon.getInstance().get(builder.build(), this, ProductList.class, page);
    }

    /**
     * Repeats the request for the current page without clearing feedItems or resetting the page.
     */
    public void reload() {
        loaddata(feedUri);
    }

    /**
     * Requests the given URL at the current page and appends to the existing list; redirects from
     * the response handlers come through here.
     */
    public void reload(String url) {
        loaddata(Uri.parse(url));
    }

    /**
     * Starts over from page 1: the list, ad slot tracking and end-of-feed flag are reset before
     * loading, and the progress layout, when given, is shown again.
     */
    public void reload(Uri uri) {
        page = 1;
        feedItems.clear();
        first_ads_added = false;
        last_ads_added_position = 0;
        if (pgLayout != null) {
            pgLayout.setVisibility(View.VISIBLE);
        }
        addMoreItems = true;
        loaddata(uri);
    }

    public void loadmoreData() {
        // Skipped while a request is in flight, so fast scrolling cannot skip pages. The page
        // advances and the event is sent even if loaddata then returns early because addMoreItems
        // is false.
        if (!isDataLoading()) {
            page++;
            loaddata(feedUri);

            JSONObject eventData = new JSONObject();
            try {
                eventData.put("event_action", "LoadMoreData");
                eventData.put("source", CommonAnalyticsUtil.getInstance().getFeedSource());
                eventData.put("landing_action", "FeedPage");
                eventData.put("page_number", page);
                eventData.put("filter_sort_url", feedUri.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            CommonAnalyticsUtil.getInstance().sendVtapEvent("FeedPage", eventData);
        }
    }

    /**
     * Appends one response to feedItems. Empty responses become a message row or an end marker;
     * otherwise rows are added in this order: first-load rows, title header, blog and style-check
     * data, products with ad slots, then promotions at their positions. The first filter and sort
     * lists are kept, and the in-app notification is replaced by each response.
     */
    public void addFeedItems(ProductList data) {

        if (feedItems == null) {
            feedItems = new ArrayList<>();
        }
        if (isDataEmpty(data)) {
            // Nothing has been shown yet, so the user sees a message, naming the title when there
            // is one, and the constructor's feed URL is requested so its items follow the message.
            if (feedItems.isEmpty()) {
                String errorTextFromConfig = AppConfig.getInstance().get("no_items_msg_app",
                        "Oops!\n " + "Sorry , We couldn't find anything to match your" +
                                " criteria" + "" + "" + ".\n" + "Do check out our Bestselling " +
                                "Products");
                if (data.getTitle() != null) {
                    errorTextFromConfig += " in " + data.getTitle();
                }
                NoItems noItems = new NoItems(errorTextFromConfig);
                feedItems.add(noItems);
                // Uses the URL given to the constructor at the current page number; this replaces
                // feedUri, so later pages come from that feed.
                loaddata(Uri.parse(feedUrl));
                if (CommonAnalyticsUtil.getInstance().getFeedSource() != null) {
                    String pageTypes = "";
                    if (CommonAnalyticsUtil.getInstance().getFeedSource().contains("Search " +
                            "Results")) {
                        pageTypes = "SearchPage"; // if data source is search

                    } else if (CommonAnalyticsUtil.getInstance().getFeedSource().contains("Filter/Sort")) {
                        pageTypes = "FilterPage";/// in case data source is filter
                    } else {
                        pageTypes = "FeedPage";/// in all other cases page types is feed page
                    }

                    JSONObject prepareData = new JSONObject();
                    try {
                        prepareData.put("event_action", "ProductShown");
                        prepareData.put("source", CommonAnalyticsUtil.getInstance().getFeedSource());
                        prepareData.put("page_number", page);
                        prepareData.put("message", "Oops!\n " + "Sorry , We couldn't find anything " +
                                "to match your " +
                                "criteria" + "" +
                                "" + "" + ".\n" + "Do check out our Bestselling " +
                                "Products");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CommonAnalyticsUtil.getInstance().sendVtapEvent(pageTypes, prepareData);
                }
            } else {
                // A later page came back empty: the blank NoItems marks the end of the list and
                // addMoreItems stops further requests.
                NoItems noItems = new NoItems("");
                feedItems.add(noItems);
                addMoreItems = false;
                Log.d("Feeditem", "added no more item" + "" + feedItems.size());

                String pageTypes = "";
                if (CommonAnalyticsUtil.getInstance().getFeedSource() != null) {
                    if (CommonAnalyticsUtil.getInstance().getFeedSource().contains("Search " +
                            "Results")) {
                        pageTypes = "SearchPage"; // if data source is search

                    } else if (CommonAnalyticsUtil.getInstance().getFeedSource().contains("Filter/Sort")) {
                        pageTypes = "FilterPage";/// in case data source is filter
                    } else {
                        pageTypes = "FeedPage";/// in all other cases page types is feed page
                    }
                    JSONObject prepareData = new JSONObject();
                    try {
                        prepareData.put("event_action", "ProductShown");
                        prepareData.put("source", CommonAnalyticsUtil.getInstance().getFeedSource());
                        prepareData.put("page_number", page);
                        prepareData.put("message", "added no more item" + "" + feedItems.size());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CommonAnalyticsUtil.getInstance().sendVtapEvent(pageTypes, prepareData);
                }
            }
        } else {
            // Rows shown only above the first results: a server-supplied message, or else a header
            // that links to the category URL, followed by store and deals objects when present.
            if (feedItems.isEmpty() && initialLoad) {
                if (data.getEmpty_response_handled() != null && !StringUtils.isEmpty(data
                        .getEmpty_response_handled())) {
                    NoItems noItems = new NoItems(data.getEmpty_response_handled());
                    feedItems.add(noItems);
                } else if (!StringUtils.isEmpty(data.getCategory_url_link())) {
                    Header controlling = new Header(data.getUrl_label(), null);
                    controlling.setEnableRedirect(true);
                    controlling.setUrl(data.getCategory_url_link());
                    feedItems.add(controlling);
                }
                if (data.getCategory_store() != null) {
                    feedItems.add(data.getCategory_store());
                }
                if (data.getCategory_deals() != null) {
                    feedItems.add(data.getCategory_deals());
                }
                initialLoad = false;
            }

            // The title header goes first only when nothing was added above, so it never appears
            // under first-load rows or a first-page message.
            if (data.getTitle() != null && feedItems != null && feedItems.size() == 0) {
                Header controlBar = new Header(data.getTitle(), data.getProducts_count());
                feedItems.add(controlBar);
            }

            if (data.getBlog_data() != null) {
                feedItems.addAll(data.getBlog_data());
            }
            if (data.getBollywood_style_check_data() != null) {
                feedItems.addAll(data.getBollywood_style_check_data());
            }

            // Products are appended before ads are spliced in, so ad positions index the combined
            // list including earlier pages.
            if (data.getResults() != null) {
                feedItems.addAll(data.getResults());
                boolean enable_inmobi_ads_feed = AppConfig.getInstance().get
                        ("enable_inmobi_ads_feed_new", "false").equals("true");
                boolean admob_ads_enabled = AppConfig.getInstance().get
                        ("enable_admob_feed", "true").equals("true");


                // Either flag turns on slots; the InMobi branch is tried first for each slot, and
                // the other branch adds an Ads row with no native object.
                if (enable_inmobi_ads_feed || admob_ads_enabled) {
                    offset = getAdsOffest();
                    if (offset > 0) {
                        // With the default offset of 21 the first slot is 0 + 21 = 21, odd, so it
                        // stays; with an even offset such as 20 the first slot moves to 19. The
                        // parity shift applies only before any ad has been placed.
                        int position = last_ads_added_position + offset;
                        if (!first_ads_added && (position % 2 == 0)) {
                            position -= 1;
                        }

                        // ads are only inserted past the first few items
                        int feed_show_ads_pos = 5;
                        // Slots at index 5 or lower are never filled, so any offset of 6 or less
                        // yields no ads, since the parity shift turns 6 into 5.
                        if (position > feed_show_ads_pos) {
                            // The bound reads the list size each pass, so it grows as ads are
                            // inserted; slots that do not fit yet are left for the next page
                            // through last_ads_added_position.
                            while (position < feedItems.size()) {

                                if (enable_inmobi_ads_feed && inMobiNative != null && inMobiNative
                                        .isReady()) {

                                    Ads ads = new Ads();
                                    ads.setInMobiNative(inMobiNative);
                                    int position_temp = position;
                                    // This local page shadows the field and only decides a
                                    // one-step shift: with offset 21, slot 21 gives 21 / 21 + 1 =
                                    // 2, even, so no shift, while any slot above the offset gives
                                    // 0 + 1 = 1, odd, and moves left by one.
                                    int page = getAdsOffest() / position_temp + 1;
                                    if (page % 2 == 1) {
                                        position_temp = position_temp - 1;
                                    }
                                    feedItems.add(position_temp, ads);
                                    first_ads_added = true;
                                    last_ads_added_position = position_temp;
                                    // The placed InMobi object is used up, so a new one is
                                    // requested; a later slot uses it only once it reports ready,
                                    // otherwise the other branch applies when enabled.
                                    adsLoad();
                                } else if (admob_ads_enabled) {
                                    Ads ads = new Ads();
                                    int position_temp = position;
                                    int page = getAdsOffest() / position_temp + 1;
                                    if (page % 2 == 1) {
                                        position_temp = position_temp - 1;
                                    }
                                    feedItems.add(position_temp, ads);
                                    first_ads_added = true;
                                    last_ads_added_position = position_temp;
                                }
                                // Advances from the unshifted slot, so within one call the ads
                                // land at 21, 41, 62, 83 with offset 21, while the next page
                                // continues from the last index actually used.
                                position += offset;
                            }
                        }
                    }
                }

                int positionCount = 0;
                // Sends one ProductShown event per product with a one-based position within this
                // page; page_number here is the field, since the ad loop's local page is out of
                // scope.
                for (ProductList.Product product : data.getResults()) {
                    positionCount++;
                    try {
                        // A null feed source throws inside this try, so that product's event and
                        // source preference are skipped and the stack trace printed.
                        if (CommonAnalyticsUtil.getInstance().getFeedSource().contains("Search " +
                                "Results")) {
                            SharedPref.getInstance().setPref("in_app_source_page", "Search Feed");
                        } else if (CommonAnalyticsUtil.getInstance().getFeedSource().contains("Filter/Sort")) {
                            SharedPref.getInstance().setPref("in_app_source_page", "Filter Feed");
                        } else {
                            SharedPref.getInstance().setPref("in_app_source_page", "Regular Feed");
                        }

                        JSONObject eventData;

                        eventData = CommonAnalyticsUtil.getInstance().eventObjectData(product);

                        String pageTypes = "";

                        if (CommonAnalyticsUtil.getInstance().getFeedSource().contains("Search " +
                                "Results")) {
                            pageTypes = "SearchPage";

                        } else if (CommonAnalyticsUtil.getInstance().getFeedSource().contains("Filter/Sort")) {
                            pageTypes = "FilterPage";
                        } else {
                            pageTypes = "FeedPage";
                        }
                        eventData.put("event_action", "ProductShown");
                        eventData.put("source", CommonAnalyticsUtil.getInstance().getFeedSource());
                        eventData.put("page_number", page);
                        eventData.put("position", positionCount);

                        CommonAnalyticsUtil.getInstance().sendVtapEvent(pageTypes, eventData);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // One page-view event per response, carrying the page type, the product count and
                // the title.
                String pageTypes = "";
                String pageEvent = "";
                if (CommonAnalyticsUtil.getInstance().getFeedSource() != null) {
                    if (CommonAnalyticsUtil.getInstance().getFeedSource().contains("Search " +
                            "Results")) {
                        pageTypes = "SearchPage";
                        pageEvent = "SearchPageView";
                    } else if (CommonAnalyticsUtil.getInstance().getFeedSource().contains("Filter/Sort")) {
                        pageTypes = "FilterPage";
                        pageEvent = "FilterPageView";
                    } else {
                        pageTypes = "FeedPage";
                        pageEvent = "FeedPageView";
                    }
                    try {
                        JSONObject eventData = new JSONObject();
                        eventData.put("event_action", pageEvent);
                        eventData.put("product_count", data.getProducts_count());
                        eventData.put("category_id", data.getTitle());

                        CommonAnalyticsUtil.getInstance().sendVtapEvent(pageTypes, eventData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (data.getPromotions() != null) {

                    // Sorting by numeric position first means each insert sees earlier promotions
                    // already in place: positions 3 and 7 put the first at index 3 and then the
                    // second at index 7 of the list that already holds it.
                    Collections.sort(data.getPromotions(), new CustomComparator());
                    for (ProductList.Promotion promotion : data.getPromotions()) {
                        String position = promotion.getPosition();

                        JSONObject eventData;

                        eventData = CommonAnalyticsUtil.getInstance().eventObjectData(promotion);

                        try {
                            eventData.put("event_action", "PromotionShown");
                            eventData.put("source", CommonAnalyticsUtil.getInstance().getFeedSource());
                            eventData.put("page_number", page);
                            eventData.put("position", position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        CommonAnalyticsUtil.getInstance().sendVtapEvent("FeedPage", eventData);

                        // The position indexes the whole accumulated list, not this page; a
                        // position past the end, or a missing one, appends instead.
                        if (position != null && !StringUtils.isEmpty(position)) {
                            int positionInt = Integer.parseInt(position);
                            if (positionInt <= feedItems.size()) {
                                feedItems.add(positionInt, promotion);
                            } else {
                                feedItems.add(promotion);
                            }
                        } else {
                            feedItems.add(promotion);
                        }
                    }
                }
            }
        }
        // Filters are captured from the first response that carries them and kept until a setter
        // replaces them; the filter row is inserted at index 5 only at that moment, and only when
        // more than five rows exist.
        if (filterData == null) {
            filterData = data.getFilters_new();
            if (AppConfig.getInstance().get("cleanup_filters_in_app", "true").equals("true")) {
                cleanUpEmptyFilters();
            }
            boolean enable_filters_in_feed = AppConfig.getInstance().get
                    ("enable_filters_in_feed", "false").equals("true");
            final int FILTER_POSITION = 5;
            if (enable_filters_in_feed && feedItems.size() > FILTER_POSITION
                    && filterData != null && !filterData.isEmpty()) {
                feedItems.add(FILTER_POSITION, filterData.get(0));
            }
        }
        this.inAppNotif = data.getIn_app_notification();
        if (sort == null) {
            sort = data.getSort();
        }
        Log.wtf("RecyclerFeedAdapter", "loading results" + feedItems.size());

        boolean enable_inmobi_ads_feed = AppConfig.getInstance().get
                ("enable_inmobi_ads_feed_new", "false").equals("true");
        // inMobiNative is null only while adsLoad has not yet run with the flag on, so this starts
        // the first ad load once the flag is enabled.
        if (enable_inmobi_ads_feed && (inMobiNative == null)) {
            adsLoad();
        }

    }

    /**
     * Replaces inMobiNative with a fresh object and starts its load; onAdLoadSucceeded later
     * stores the loaded object, and isReady decides whether addFeedItems may use it.
     */
    private void adsLoad() {
        boolean enable_inmobi_ads_feed = AppConfig.getInstance().get
                ("enable_inmobi_ads_feed_new", "false").equals("true");
        if (enable_inmobi_ads_feed) {
            inMobiNative = new InMobiNative(context,
                    PLACEMENT_ID,
                    this);
            inMobiNative.load();
        }
    }

    /**
     * Reads the ad gap from config, 21 by default; the cast expects the stored object to be an
     * Integer.
     */
    private int getAdsOffest() {
        return (Integer) AppConfig.getInstance().getObject("ads_feed_offset_postion", 21);
    }

    /**
     * True only when products and promotions are both null or empty and blog and style-check data
     * are both null; an empty blog list still counts as content.
     */
    public boolean isDataEmpty(ProductList data) {
        return (((data.getResults() == null || data.getResults().isEmpty()) && (data
                .getPromotions() == null || data.getPromotions().isEmpty()))) && data
                .getBlog_data() == null && data
                .getBollywood_style_check_data() == null;
    }

    /**
     * Returns the live list, and its rows are of mixed types, so callers must check each element's
     * type.
     */
    public List<ProductList.Product> getList() {
        return feedItems;
    }

    public List<ProductList.FilterNew> getFilterData() {
        return filterData;
    }

    /**
     * Needs a non-null, non-empty sort list, from the first response or setSortData.
     */
    public ProductList.Sort getSortData() {
        return sort.get(0);
    }

    public void setSortData(List<ProductList.Sort> sortData) {
        this.sort = sortData;
    }

    /**
     * Applies the config-controlled cleanup, which edits the passed list in place; setFilterNew
     * stores the list untouched.
     */
    public void setFilterData(List<ProductList.FilterNew> filterValues) {
        this.filterData = filterValues;
        if (AppConfig.getInstance().get("cleanup_filters_in_app", "true").equals("true")) {
            cleanUpEmptyFilters();
        }
    }

    public void setFilterNew(List<ProductList.FilterNew> filterValues) {
        this.filterData = filterValues;
    }

    /**
     * Edits the first sort entry's items, so the sort list must already be present.
     */
    public void setSort(List<ProductList.SortEachItem> sortItems) {
        sort.get(0).setSortItems(sortItems);
    }

    @Override
    public void callback(String url, String content, AjaxStatus status,
                         Properties headers) {
        try {
        // Malformed JSON surfaces from Moshi as IOException and goes to onError.
        ProductList productList = new Moshi.Builder()
                .build()
                .adapter(ProductList.class)
                .fromJson(content);

        // When the session is not logged in and the config flag is on, the login screen is opened
        // as a new task that clears the back stack; the page is still handled afterwards.
        if (!SessionManager.getInstance().alreadyLoggedin() && AppConfig
                .getInstance().get("ugly_af_logout", "true").equals("true")) {
            Intent i;
            boolean enable_mobile_login_app = AppConfig.getInstance().get
                    ("enable_mobile_login_app", "false").equals("true");
            if (enable_mobile_login_app) {
                i = new Intent(context, LoginActivityV2.class);
            } else {
                i = new Intent(context, LoginActivity.class);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            context.startActivity(i);
        }
        // A redirect response adds no rows itself; the redirect URL, after
        // HttpClientHelper.addJsonToUrl, is requested at the current page into the same list.
        if (productList.isredirect()) {
            String redirectUrl = productList.getUrl();
            redirectUrl = HttpClientHelper.addJsonToUrl(redirectUrl);
            reload(redirectUrl);
        } else {
            addFeedItems(productList);
        }
        loadFinished(true, status.getCode());
        } catch (IOException e) {
            onError(url, content, status);
        }
    }

    @Override
    public void onError(String url, String content, AjaxStatus status) {
        loadFinished(false, status.getCode());
    }

    @Override
    public void success(int code, ProductList data,
                        Request response) {
        // Same flow as callback, except this path always opens LoginActivity, ignoring the
        // mobile-login flag.
        if (!SessionManager.getInstance().alreadyLoggedin() && AppConfig
                .getInstance().get("ugly_af_logout", "true").equals("true")) {
            Intent intent = new Intent(context, LoginActivity.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            context.startActivity(intent);
        }
        if (data.isredirect()) {
            String redirect = data.getUrl();
            redirect = HttpClientHelper.addJsonToUrl(redirect);
            reload(redirect);
        } else {
            addFeedItems(data);
        }
        loadFinished(true, code);
    }

    @Override
    public void error(int code) {
        loadFinished(false, code);
    }

    /**
     * Reports failure with code 0, as no status is passed in here.
     */
    @Override
    public void failed() {
        loadFinished(false, 0);
    }

    /**
     * Keeps only filters with at least one value. The list is cleared and refilled rather than
     * replaced, so any other holder of the same list sees the result.
     */
    public void cleanUpEmptyFilters() {
        if (filterData != null) {
            List<ProductList.FilterNew> temp = new ArrayList<>();
            if (filterData != null) {
                for (ProductList.FilterNew filter : filterData) {
                    if (filter.getFilterValues() != null && filter.getFilterValues().size() > 0) {
                        temp.add(filter);
                    }
                }
            }
            filterData.clear();
            filterData.addAll(temp);
        }
    }

    public ProductList.InAppNotif getInAppNotificationData() {
        return this.inAppNotif;
    }

    public String getURLWithFilterData(ArrayMap<String, List<String>> filterValue,
                                       String sortSelected) {
        // Clearing the shared builder drops every parameter, including page and term, while the
        // path from the last request stays.
        builder.clearQuery();
        if (filterValue != null) {
            Set<String> keysSet = filterValue.keySet();
            if (!filterValue.isEmpty()) {
                for (final String key : keysSet) {
                    // Each key becomes filter_<key>[] repeated per value; with size mapped to M
                    // and L and sort new, the query is filter_size[]=M, filter_size[]=L and
                    // filter_sort[]=new, encoded by Uri.Builder.
                    String finalKey = FILTER_PATH_1 + key + FILTER_PATH_2;
                    for (final String values : filterValue.get(key)) {
                        builder.appendQueryParameter(finalKey,
                                values);
                    }
                }
            }
        }
        // Unlike reloadWithFilterData, this only returns the URL, keeps no search term and
        // requests nothing.
        builder.appendQueryParameter(SORT_PATH, sortSelected);
        Log.d("TAG", "reloadWithFilterData: " + builder.toString());
        return builder.build().toString();
    }

    public void reloadWithFilterData(ArrayMap<String, List<String>> filterValue,
                                     String sortSelected) {
        // The search term is read before clearQuery so it survives; every other parameter,
        // including old filters, is rebuilt from the arguments.
        String term = feedUri.getQueryParameter("term");
        builder.clearQuery();
        if (term != null) {
            builder.appendQueryParameter("term", term);
        }
        if (filterValue != null) {
            Set<String> keysSet = filterValue.keySet();
            if (!filterValue.isEmpty()) {
                for (final String key : keysSet) {
                    String finalKey = FILTER_PATH_1 + key + FILTER_PATH_2;
                    for (final String values : filterValue.get(key)) {
                        builder.appendQueryParameter(finalKey,
                                values);
                    }
                }
            }
        }
        builder.appendQueryParameter("filter_sort[]", sortSelected);

        // The feed source now names the filter URL, which also makes later pages report as
        // FilterPage through the Filter/Sort check in addFeedItems.
        CommonAnalyticsUtil.getInstance().setFeedSource("Filter/Sort url : " + builder.build()
                .toString());
        CommonAnalyticsUtil.getInstance().setSourceofPDP("Filter/Sort url : " + builder.build()
                .toString());
        JSONObject obj = new JSONObject();
        try {

            obj.put("event_action", "FilterSortButtonClicked");
            obj.put("sort_id", sortSelected);
            obj.put("source", CommonAnalyticsUtil.getInstance().getFeedSource());
            obj.put("landing_action", "FeedPage");
            obj.put("page_number", page);
            obj.put("term", term);
            obj.put("filter_sort_url", builder.build()
                    .toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        CommonAnalyticsUtil.getInstance().sendVtapEvent("FeedPage", obj);
        CommonAnalyticsUtil.getInstance().setFeedSource("Filter/Sort url : " + builder.build()
                .toString());
        CommonAnalyticsUtil.getInstance().setSourceofPDP("Filter/Sort url : " + builder.build()
                .toString());
        // reload(Uri) resets the page and list, so filtered results start from page 1 in place of
        // the old rows.
        reload(builder.build());
    }


    @Override
    public void onAdLoadSucceeded(final InMobiNative inMobiNative) {
        this.inMobiNative = inMobiNative;


    }

    @Override
    public void onAdLoadFailed(final InMobiNative inMobiNative, final InMobiAdRequestStatus
            inMobiAdRequestStatus) {

    }

    @Override
    public void onAdFullScreenDismissed(final InMobiNative inMobiNative) {

    }

    @Override
    public void onAdFullScreenWillDisplay(final InMobiNative inMobiNative) {

    }

    @Override
    public void onAdFullScreenDisplayed(final InMobiNative inMobiNative) {

    }

    @Override
    public void onUserWillLeaveApplication(final InMobiNative inMobiNative) {

    }

    @Override
    public void onAdImpressed(final InMobiNative inMobiNative) {

    }

    @Override
    public void onAdClicked(final InMobiNative inMobiNative) {

    }

    @Override
    public void onMediaPlaybackComplete(final InMobiNative inMobiNative) {

    }

    @Override
    public void onAdStatusChanged(final InMobiNative inMobiNative) {

    }

    /**
     * Message row; blank text marks the end of the feed, non-blank text explains an empty result.
     */
    public static class NoItems implements Serializable {
        String noItemsText = null;

        NoItems(String noItemsText) {
            this.noItemsText = noItemsText;
        }


        public String getNoItemsText() {
            return noItemsText;
        }

        public void setNoItemsText(String noItemsText) {
            this.noItemsText = noItemsText;
        }
    }

    /**
     * Title row with an optional count; when enableRedirect is set, url holds the category link.
     */
    public static class Header implements Serializable {
        String title = null;
        String count = null;
        boolean enableRedirect = false;
        String url = null;

        Header(String title, String count) {
            this.title = title;
            this.count = count;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public boolean isEnableRedirect() {
            return enableRedirect;
        }

        public void setEnableRedirect(boolean enableRedirect) {
            this.enableRedirect = enableRedirect;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Orders promotions by numeric position ascending; a null, empty or non-digit position counts
     * as Integer.MAX_VALUE and sorts last.
     */
    public static class CustomComparator implements Comparator<ProductList.Promotion> {
        @Override
        public int compare(ProductList.Promotion o1, ProductList.Promotion o2) {
            int num1 = Integer.MAX_VALUE;

            int num2 = Integer.MAX_VALUE;
            if (o1.getPosition() != null && o1.getPosition().length()
                    != 0 && o1.getPosition().matches("\\d+")) {
                num1 = Integer.parseInt(o1.getPosition());
            }
            if (o2.getPosition() != null && o2.getPosition().length()
                    != 0 && o2.getPosition().matches("\\d+")) {
                num2 = Integer.parseInt(o2.getPosition());
            }
            // Compares without subtraction; for example "12" against "3" gives 12 > 3 and returns
            // 1, so the position-3 promotion comes first.
            return (num1 > num2) ? 1 : ((num1 < num2) ? -1 : 0);
        }
    }
}

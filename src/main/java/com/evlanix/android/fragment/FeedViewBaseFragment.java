/*
 * An abstract fragment that loads a feed page by page over HTTP, turns each JSON response into
 * feed items and hands them to a GridViewAdapter and to a render hook that subclasses supply.
 * reload resets the paging state and calls loadNextPage. loadNextPage moves current_page forward,
 * and loadCurrentPage sends the request with this fragment as the callback. callback then passes
 * the body to renderData, which picks a parser from the feedUrl text and the response keys, runs
 * the subclass hooks, fills the adapter and updates counters on the HomeActivity host. applyFilter
 * rebuilds feedUrl from the selected filters and reloads, and helper methods drive image pagers,
 * banners, in-app notifications and a stylist chat screen.
 */
package com.evlanix.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.StylistChatActivity;
import com.evlanix.android.adapter.GridViewAdapter;
import com.evlanix.android.adapter.ImageSlidePagerAdapter;
import com.evlanix.android.animation.CustomViewPager;
import com.evlanix.android.animation.ZoomOutPageTransformer;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.http.SessionManager;
import com.evlanix.android.model.BlogFeed;
import com.evlanix.android.model.BollywoodStyleCheck;
import com.evlanix.android.model.FeedItem;
import com.evlanix.android.model.HomePageBanner;
import com.evlanix.android.model.Product;
import com.evlanix.android.model.Promotion;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.JsonParserUtil;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.util.StringUtils;
import com.evlanix.android.util.UrlUtil;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FeedViewBaseFragment extends VoonikFragment implements CallbackWrapperStack.CallbackWrapper, View.OnClickListener {

    /**
     * renderData chooses its parsing branch from this URL's text, and applyFilter rewrites it,
     * replacing any earlier filter parameters.
     */
    public String feedUrl = "home.json";
    public String loadingMessage;
    protected String initialJson = null;
    final int PAGE_SIZE = 10;
    /**
     * Zero means nothing has been requested yet; loadNextPage increments it before each request,
     * so the first request is for page 1.
     */
    protected int current_page = 0;
    protected GridViewAdapter adapter;
    protected FragmentActivity activity;
    protected LayoutInflater inflater;
    protected int dealsArrayLength;
    protected int storesArrayLength;
    protected CustomViewPager mPager;
    protected CustomViewPager mPager1;
    /**
     * Set when a page yields no items, when the response is null or when JSON parsing fails; only
     * reload clears it.
     */
    protected boolean noMoreItems;
    public boolean isHomePage;
    /**
     * Stays true once the config banners have been prepended; reload does not clear it, so banners
     * are added at most once per fragment instance.
     */
    boolean isBannersAdded = false;
    /**
     * This flag and the next two are only ever set to true here and are passed to renderNextPage
     * on every page.
     */
    boolean containsRecentlyViewedItems = false;
    boolean containsHomeFeed = false;
    boolean isInstanceOfProduct = false;
    protected ArrayList<String> filters = new ArrayList<String>();
    protected boolean isSortEnabled = true;
    protected Map<String, JSONArray> filterOptions;
    protected boolean isFilterApplied = false;
    /**
     * Keys take the form "Name_value", as applyFilter expects, and map to whether that option is
     * selected; getFiltersState returns this map itself.
     */
    protected Map<String, Boolean> filtersState = new HashMap<String, Boolean>();
    protected Map<String, String> sortOptions;
    /**
     * Keys are filter option values and values are filter names; getRedirectUrl turns each entry
     * into filter_<name>[]=<key>.
     */
    protected Map<String, String> predefinedFilters;
    protected JSONArray viewedAOIDS = new JSONArray();


    /**
     * Empties the adapter and marks it as loading before resetting the paging state, then requests
     * page 1 with the current feedUrl.
     */
    public void reload() {
        adapter.clear();
        adapter.flushAndNotify();
        adapter.notifyDataSetChanged();
        adapter.setIsLoadingData(true);
        current_page = 0;
        noMoreItems = false;
        loadNextPage();
    }

    /**
     * The increment must come first, because setPageCountInURL builds the URL from current_page.
     */
    protected void loadNextPage() {
        current_page++;
        loadCurrentPage();
    }

    /**
     * The loading flag raised here is lowered in callback on every path, including a detached view
     * and a null body.
     */
    protected void loadCurrentPage() {
        adapter.setIsLoadingData(true);
        String url = this.setPageCountInURL();
        Log.d("TINDERLOG", "current page url : " + url);
        Properties extraProperty = new Properties();
        extraProperty.setProperty("Content-Type", "application/json");
        // Passing this as the callback routes the response to callback(), which feeds renderData.
        HttpClientHelper.getInstance().request(0, url, extraProperty, null, this);
    }

    /**
     * Positions past the adapter's count give null instead of calling the adapter.
     */
    public FeedItem getItem(int position) {
        return position < adapter.getItemCount() ? adapter.getItem(position) : null;
    }

    /**
     * Abstract method for returning the URL of the current page
     */
    public abstract String setPageCountInURL();

    /**
     * Abstract method for rendering the parsed items of a page
     */
    public abstract void renderNextPage(List<FeedItem> parsedItems, JSONObject feedJSON, boolean containsRecentlyViewedItems, boolean isInstanceOfProduct, boolean containsHomeFeed);

    /**
     * Method for sub class to provide additional items
     */
    protected void addExtraItems(List<FeedItem> parsedItems, JSONObject feedJSON) {
    }

    /**
     * Method for sub class to remove viewed products
     */
    protected void removedViewedProducts(List<FeedItem> parsedItems) {
    }


    /**
     * Adds "&" if the text already has a "?" and "?" otherwise, then one parameter per predefined
     * filter, each ending with "&"; for example "x" with {"red":"color"} becomes
     * "x?filter_color[]=red&". The same builder is changed and returned, and it is left alone when
     * predefinedFilters is null.
     */
    public StringBuilder getRedirectUrl(StringBuilder builder) {
        if (predefinedFilters != null) {
            if (builder.toString().contains("?"))
                builder.append("&");
            else
                builder.append("?");
            Iterator<String> predefinedFilterIterator = predefinedFilters.keySet().iterator();
            while (predefinedFilterIterator.hasNext()) {
                String key = predefinedFilterIterator.next();
                builder.append("filter_" + predefinedFilters.get(key) + "[]=" + key + "&");
            }
        }
        return builder;
    }

    @Override
    public void callback(String url, String json, AjaxStatus status, Properties extra) {
        Log.d("TINDERLOG", "callback getting called");
        if (status.getCode() == 401) {
            SessionManager.getInstance().logout((HomeActivity) getActivity());
        }

        // If the fragment has lost its view or activity, the response is dropped, and only the
        // loading flag is reset.
        if (getView() == null || getActivity() == null) {
            adapter.setIsLoadingData(false);
            return;
        }
        // A null body is taken as a network failure, and paging stops until reload.
        if (json != null) {
            if (getView().findViewById(R.id.progressBarInitial) != null) {
                getView().findViewById(R.id.progressBarInitial).setVisibility(View.GONE);
            }
            renderData(json);

        } else {
            Toast.makeText(getActivity().getApplicationContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
            noMoreItems = true;
        }
        // The cast assumes the host activity is a HomeActivity.
        adapter.setIsLoadingData(false);
        ((HomeActivity) getActivity()).hideSnackBar();

    }

    @Override
    public void onError(String url, String errorMessage, AjaxStatus status) {

    }

    /**
     * Parses one page. Home banners come first, then exactly one item branch, with the first match
     * winning: blog data, Bollywood style data, a non-empty "results" array, then promotions. The
     * subclass hooks, the adapter update, the header counters and the render hook follow.
     */
    protected void renderData(String json) {
        try {
            if (getView().findViewById(R.id.progressBarLoadMore) != null) {
                getView().findViewById(R.id.progressBarLoadMore).setVisibility(View.GONE);
            }

            JSONObject feedJSON = JSONObjectInstrumentation.init(json);
            List<FeedItem> parsedItems = new ArrayList<FeedItem>();
            // Banners are added only on the home page and only once, so they sit ahead of the
            // first page's items.
            if (isHomePage && !isBannersAdded) {
                String urls = AppConfig.getInstance().get("home_feed_promotions");
                // The config value is a JSON object; each key and its string value go to
                // parseHomePageBanner, and an empty config gives no banners.
                JSONObject banners = StringUtils.isEmpty(urls) ? new JSONObject() : JSONObjectInstrumentation.init(urls);
                Iterator<String> i = banners.keys();
                for (; i.hasNext(); ) {
                    String key = i.next();
                    HomePageBanner banner = JsonParserUtil.parseHomePageBanner(banners.getString(key), key);
                    parsedItems.add(banner);
                }
                isBannersAdded = true;
            }

            JSONArray result;


            // This branch needs both a "/blog-feed" URL and a non-empty blog_data array; otherwise
            // the checks fall through to the next branch.
            if (this.feedUrl.contains("/blog-feed") && feedJSON.optJSONArray("blog_data").length() > 0) {
                result = feedJSON.getJSONArray("blog_data");

                for (int i = 0; i < result.length(); i++) {
                    BlogFeed blogfeed = JsonParserUtil.parseBlogFeed(result.getJSONObject(i));
                    parsedItems.add(blogfeed);

                }

            } else if ((this.feedUrl.contains("/get_bollywood_style") && feedJSON.optJSONArray("bollywood_style_check_data").length() > 0)) {
                result = feedJSON.getJSONArray("bollywood_style_check_data");

                for (int i = 0; i < result.length(); i++) {
                    BollywoodStyleCheck bollywoodStyleCheckfeed = JsonParserUtil.parseBollywoodStyleCheck(result.getJSONObject(i));
                    parsedItems.add(bollywoodStyleCheckfeed);
                }

            } else if (feedJSON.optJSONArray("results") != null && feedJSON.optJSONArray("results").length() > 0) {

                result = feedJSON.getJSONArray("results");
                if (feedUrl.contains("recently-viewed")) {
                    containsRecentlyViewedItems = true;
                }
                if (this.feedUrl == null || this.feedUrl.contains("home.json") || this.feedUrl.trim().equals(""))
                    containsHomeFeed = true;
                isInstanceOfProduct = true;

                for (int i = 0; i < result.length(); i++) {
                    String productJSON = result.getString(i);
                    Product feed = JsonParserUtil.parseProduct(productJSON);
                    parsedItems.add(feed);
                }

            } else if (feedUrl.contains("coupons-offers")) {
                Log.d("PROMOTIONLOG", "url for promotions : " + feedUrl);
                result = feedJSON.optJSONArray("promotions");
                if (result != null)
                    for (int i = 0; i < result.length(); i++) {
                        String promotionJSON = result.getString(i);
                        Promotion promo = JsonParserUtil.parsePromotion(promotionJSON);
                        parsedItems.add(promo);
                    }
            }
            // Checking if anything extra is to added
            addExtraItems(parsedItems, feedJSON);

            // Removing viewed products
            removedViewedProducts(parsedItems);

            // The items are added after both hooks, so subclass additions and removals are what
            // reach the adapter.
            adapter.addAll(parsedItems, feedUrl);

            // The count includes banners and hook changes. A first home page with banners but no
            // products does not end paging, while a page whose items were all removed as viewed
            // does.
            if (parsedItems.size() == 0) {
                noMoreItems = true;
                GoogleAPIUtil.getInstance().trackEvent("Category Page",
                        "No More Items",
                        "Page: " + current_page);
            }
            ((HomeActivity) getActivity()).updateNotificationCountIndicator(feedJSON.optInt("new_notification_count"));
            // A missing new_notification_count reads as 0, so the stored string becomes "0".
            SharedPref.NOTIFY_COUNT = "" + feedJSON.optInt("new_notification_count");
            ((HomeActivity) getActivity()).updateCartItemCountIndicator(feedJSON.optInt("cart_item_count"));
            // The render hook runs after the adapter already holds the new items.
            this.renderNextPage(parsedItems, feedJSON, containsRecentlyViewedItems, isInstanceOfProduct, containsHomeFeed);
            // Optional response sections trigger their side effects only after the page is
            // rendered.
            if (feedJSON.has("in_app_notification")) {
                processInAppNotification(feedJSON);

            }
            // A stylist_chat section opens the chat screen at once.
            if (feedJSON.has("stylist_chat")) {
                showStylistChatInvite(feedJSON);
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
            Toast.makeText(getActivity().getApplicationContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
            noMoreItems = true;
        }

    }


    /**
     * Builds a query from the selected entries, for example {"Color_red":true} gives
     * "filter_color[]=red&", and from the price ranges. It returns false, with feedUrl untouched,
     * when any one filter has more than 10 selected options. Otherwise it sets feedUrl, reloads
     * and returns true.
     */
    public boolean applyFilter(Map<String, Boolean> filtersState, Map<String, Integer[]> priceFilterState) {
        Log.d("TINDERLOG", "applyFilter called");

        Map<String, ArrayList<String>> filters = new HashMap<>();
        StringBuilder builder = new StringBuilder();
        Iterator<String> iterator = filtersState.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (filtersState.get(key)) {
                // The part before the first underscore is the filter name and the next part is the
                // option value.
                String[] split = key.split("_");
                if (filters.containsKey(split[0])) {
                    filters.get(split[0]).add(split[1]);
                } else {
                    ArrayList<String> newArrayList = new ArrayList<>();
                    newArrayList.add(split[1]);
                    filters.put(split[0], newArrayList);
                }

                // Options are grouped under the name as given, but the name is lowercased in the
                // query.
                builder.append("filter_" + split[0].toLowerCase() + "[]=" + split[1] + "&");
            }
        }

        Iterator<String> iterators = filters.keySet().iterator();
        while (iterators.hasNext()) {
            String filterName = iterators.next();
            ArrayList<String> newArrayList = filters.get(filterName);
            if (newArrayList.size() > 10) {
                //at most 10 items can be selected from one filter
                return false;
            }
        }

        // Each price key adds a min and a max parameter with no trailing "&"; for example price
        // [100,500] gives "price[]=100&price[]=500".
        Iterator<String> iterator1 = priceFilterState.keySet().iterator();
        while (iterator1.hasNext()) {
            String key = iterator1.next();
            Integer[] ranges = priceFilterState.get(key);
            builder.append(key + "[]=" + ranges[0] + "&" + key + "[]=" + ranges[1]);
        }
        // The temporary "?" makes getRedirectUrl join with "&", and the next line removes it. For
        // example "filter_color[]=red&" becomes "?filter_color[]=red&", then gains
        // "&filter_x[]=y&", then loses its first character.
        builder.insert(0, "?");
        builder = getRedirectUrl(builder);
        builder.deleteCharAt(0);
        // Everything from the first "filter_" on is dropped. For example
        // "cat?sort=new&filter_color[]=red&" becomes "cat?sort=new&", and any trailing "&" is
        // trimmed before the new query is joined.
        String urlWithOutFilter = this.feedUrl.split("filter_")[0];
        if (urlWithOutFilter.contains("?"))
            this.feedUrl = urlWithOutFilter.replaceAll("&+$", "") + "&" + builder.toString();
        else
            this.feedUrl = urlWithOutFilter + "?" + builder.toString();

        // The store and deal strips are hidden before the filtered feed reloads from page 1.
        clearViewsStoreAndDeal();
        isFilterApplied = true;
        reload();
        GoogleAPIUtil.getInstance().trackEvent("Category Page", "Filter Applied", builder.toString());

        Map<String, String> values = new HashMap<>();
        values.put("Filter Applied", builder.toString());
        CommonAnalyticsUtil.getInstance().trackEvent("Filter", values);

        return true;
    }

    /**
     * Builds matching image and link arrays from each deal object, logs an analytics event per
     * deal, and shows them in the offers pager; a JSONException leaves the pager unset.
     */
    private void addDealItems(JSONArray dealsArray) {
        getView().findViewById(R.id.right_arrow_looks_offers).setOnClickListener(this);
        getView().findViewById(R.id.left_arrow_looks_offers).setOnClickListener(this);
        mPager1 = (CustomViewPager) getView().findViewById(R.id.looks_offers_layout);
        String[] imageUrls = new String[dealsArray.length()];
        String[] redirectUrls = new String[dealsArray.length()];
        // The count is kept so the arrow buttons can wrap slideImage around this many pages.
        dealsArrayLength = dealsArray.length();
        try {
            for (int i = 0; i < dealsArray.length(); i++) {
                JSONObject storeObject = (JSONObject) dealsArray.get(i);
                imageUrls[i] = storeObject.optString("image");
                redirectUrls[i] = storeObject.optString("url");
                GoogleAPIUtil.getInstance().trackEvent("Category Page",
                        "CATEGORY DEAL",
                        redirectUrls[i]);
            }

            PagerAdapter mPagerAdapter = new ImageSlidePagerAdapter(imageUrls, redirectUrls, getChildFragmentManager());
            mPager1.setAdapter(mPagerAdapter);
            mPager1.setPageTransformer(true, new ZoomOutPageTransformer());
            mPager1.setVisibility(View.VISIBLE);

            // The listener methods are empty, so page changes have no extra effect.
            mPager1.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Map<String, String> getSortOptions() {
        return sortOptions;
    }


    /**
     * Builds the store pager the same way as the deal pager, using a different
     * ImageSlidePagerAdapter constructor; any exception is caught and printed.
     */
    private void addStoreItems(JSONArray storesArray) {
        getView().findViewById(R.id.right_arrow_looks).setOnClickListener(this);
        getView().findViewById(R.id.left_arrow_looks).setOnClickListener(this);
        mPager = (CustomViewPager) getView().findViewById(R.id.looks_layout);
        String[] imageUrls = new String[storesArray.length()];
        String[] redirectUrls = new String[storesArray.length()];
        // This is the wrap size slideImage uses for the store pager.
        storesArrayLength = storesArray.length();
        try {
            for (int i = 0; i < storesArray.length(); i++) {
                JSONObject storeObject = (JSONObject) storesArray.get(i);
                imageUrls[i] = storeObject.optString("image");
                redirectUrls[i] = storeObject.optString("url");
                GoogleAPIUtil.getInstance().trackEvent("Category Page",
                        "CATEGORY STORE",
                        redirectUrls[i]);
            }

            PagerAdapter mPagerAdapter = new ImageSlidePagerAdapter(getChildFragmentManager(), imageUrls, true, redirectUrls);
            mPager.setAdapter(mPagerAdapter);
            mPager.setPageTransformer(true, new ZoomOutPageTransformer());
            mPager.setVisibility(View.VISIBLE);

            mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the pager by shift and wraps at both ends. With size 5, page 4 and shift +1 goes to 0;
     * page 0 and shift -1 goes to 4. A wrap uses a 1500 ms animation, and the duration is then set
     * back to 500.
     */
    protected void slideImage(int shift, CustomViewPager customViewPager, int size) {
        if (customViewPager != null) {
            int currentPage = customViewPager.getCurrentItem();

            int newItem = currentPage + shift;
            boolean rollOver = false;
            if ((newItem >= size) || (newItem < 0)) {
                rollOver = true;
                customViewPager.setAnimationDuration(1500);
            }

            // One addition of size covers negative targets down to -size, which fits shifts of -1
            // or +1.
            if (newItem < 0) {
                newItem = newItem + size;
            }

            if (newItem >= size) {
                newItem = newItem % size;
            }

            customViewPager.setCurrentItem(newItem);

            if (rollOver) {
                customViewPager.setAnimationDuration(500);
            }
        }
    }


    /**
     * The stylist_chat value is read as a string and parsed again. Every listed key is required;
     * if any is missing, the JSONException is printed and no activity starts.
     */
    private void showStylistChatInvite(JSONObject feedJSON) {
        Context applicationContext = getActivity().getApplicationContext();
        Intent intent = new Intent(applicationContext, StylistChatActivity.class);
        try {
            JSONObject chatInfo = JSONObjectInstrumentation.init(feedJSON.getString("stylist_chat"));
            Log.w("STYLIST_CHAT_JSON", feedJSON.getString("stylist_chat"));
            intent.putExtra("stylistId", chatInfo.getString("stylist_id"));
            intent.putExtra("imageUrl", chatInfo.getString("image_url"));
            intent.putExtra("welcomeMessage", chatInfo.getString("welcome_message"));
            intent.putExtra("stylistName", chatInfo.getString("stylist_name"));
            intent.putExtra("DELAY", chatInfo.getInt("delay_time"));
            intent.putExtra("userName", chatInfo.getString("user_name"));
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * start_after is in seconds, and a missing value means no delay. Visibility is checked when
     * the delayed task runs, not when the response arrives.
     */
    private void processInAppNotification(JSONObject feedJSON) {
        final JSONObject inAppNotification = feedJSON.optJSONObject("in_app_notification");
        int startAfter = inAppNotification.optInt("start_after");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isMenuVisible()) {
                    DisplayUtils.showInAppNotification(inAppNotification, FeedViewBaseFragment.this, getActivity());
                } else {
                    Log.d("InAppNotification", "Not shown as fragment is not visible");
                }
            }
        }, startAfter * 1000);
    }

    /**
     * Needs a live view; each strip is hidden only if its layout contains it.
     */
    public void clearViewsStoreAndDeal() {
        View viewToBeHidden = getView().findViewById(R.id.partial_layout_store);
        if (viewToBeHidden != null)
            viewToBeHidden.setVisibility(View.GONE);

        viewToBeHidden = getView().findViewById(R.id.partial_layout_deal);
        if (viewToBeHidden != null)
            viewToBeHidden.setVisibility(View.GONE);
    }

    public String getInitialJson() {
        return initialJson;
    }

    public void setInitialJson(String initialJson) {
        this.initialJson = initialJson;
    }

    /**
     * Method to include promotional banners
     */
    protected View addBannersToHomePage(View view, int pos) {
        // Config keys are banner image URLs and their values are click URLs. Only keys before
        // index pos get a banner added, and view must be a ViewGroup. Any exception stops the loop
        // silently, keeping the banners already added.
        String urls = AppConfig.getInstance().get("home_feed_promotions");
        if (!StringUtils.isEmpty(urls)) {
            try {
                final JSONObject bannerJson = JSONObjectInstrumentation.init(urls);
                Iterator<String> i = bannerJson.keys();
                int k = 0;
                while (i.hasNext()) {
                    final String key = i.next();
                    View banner = inflater.inflate(R.layout.banner_image_layout, null);
                    AQuery aq = new AQuery(banner);
                    // A banner is inflated for every key, but with pos 2 and three keys only the
                    // first two are attached.
                    if (k < pos) {
                        aq.id(R.id.banner_image).image(key);
                        aq.id(R.id.banner_image).clicked(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The click URL is looked up when the banner is tapped and opened
                                // through the HomeActivity host.
                                UrlUtil.openUrl(bannerJson.optString(key), (HomeActivity) getActivity());
                            }
                        });

                        ((ViewGroup) view).addView(banner);
                    }
                    k++;
                }
            } catch (Exception e) {
            }
        }
        return view;
    }

    public ArrayList<String> getFilters() {
        return filters;
    }

    public Map<String, JSONArray> getFilterOptions() {
        return filterOptions;
    }

    /**
     * Callers get this field's own map, not a copy.
     */
    public Map<String, Boolean> getFiltersState() {
        return filtersState;
    }

}

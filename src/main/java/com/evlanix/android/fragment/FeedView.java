/*
 * Shows a paged grid of feed items (products, promotions and other entries) for one feed URL, with
 * filter, sort and search-term chips on category and search pages. The constructors read
 * predefined filters and a screen name out of feedUrl. onViewCreated builds the header, adapter
 * and listeners, then renders initialJson or starts paging. Each loaded page arrives in
 * renderNextPage, which refreshes filter and sort options and, on page 1 only, fills the header,
 * chips and empty-state message. onScroll records how long positions stay visible and asks for
 * further pages. onClick and onError mostly answer by building a new URL and handing it to
 * HomeActivity or by reissuing the failed request.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.adapter.GridViewAdapter;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.listener.FeedViewItemClickListener;
import com.evlanix.android.listener.SnackBarButtonListener;
import com.evlanix.android.listener.VoonikClickListener;
import com.evlanix.android.model.FeedItem;
import com.evlanix.android.model.Product;
import com.evlanix.android.model.Promotion;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.slidingmenu.NavDrawerItem;
import com.evlanix.android.stats.StatsManager;
import com.evlanix.android.stats.ViewName;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.JsonParserUtil;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.util.StringUtils;
import com.evlanix.android.view.CustomGridView;
import com.evlanix.android.view.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment lint check is suppressed because this class takes arguments through constructors.
 * Android recreates fragments through the no-argument constructor, so a recreated instance has no
 * callingActivity and no category data; only its feedUrl is saved and comes back.
 */
@SuppressLint("ValidFragment")
public class FeedView extends FeedViewBaseFragment implements AbsListView.OnScrollListener, View.OnClickListener {
    private static final int SUB_CAT = 10009;
    private VoonikClickListener clickListener;
    private FiltersFragment filtersFragment;
    /**
     * Partial detail view inflated in onViewCreated for non-home pages, inserted hidden at index 1
     * of the root layout; stays null on the home page.
     */
    View topview;
    public static final String SCREEN_NAME = "Category Page";
    /**
     * Per-instance screen name; the feed constructors extend it with " - " plus the category path,
     * and getScreenName returns it, while onResume tracks only the constant SCREEN_NAME.
     */
    public String SCREEN_NAME_WITH_CATEGORY = "Category Page";
    /**
     * Header row of the grid, created only on non-home pages, so every use checks it for null; it
     * stays hidden until the first page is rendered.
     */
    View listHeader;
    private String categoryLabel = null;
    private int selectedPosition = -1;
    private ArrayList<NavDrawerItem> subMenuItems = null;
    boolean isSubCategoryPage = false;
    /**
     * View ids of the three sub-category slots in a row; both the fixed first row and the extra
     * rows built by expandSubCategory fill them in this order.
     */
    int res[] = new int[]  {R.id.sub_cat_item1,R.id.sub_cat_item2,R.id.sub_cat_item3};
    /**
     * First and last visible positions from the previous onScroll call; calculateViewTime compares
     * against them to find positions that newly came into view.
     */
    private int oldFirstVisibleItem = 0;
    private int oldLastVisibleItem = 0;
    // Ring buffer of the times at which feed positions became visible
    private long time_viewed[] = new long[12];
    /**
     * Menu entries searched by findMenuItemByLabel through their "label" key.
     */
    protected ArrayList<HashMap<String, String>> menuItems = null;
    /**
     * Sub-category lists keyed by category label; categoryLabel picks the list used for the
     * sub-category header.
     */
    protected LinkedHashMap<String, ArrayList<NavDrawerItem>> categoryMap = null;
    /**
     * Size of subMenuItems, handed to expandSubCategory to know how many extra rows to build.
     */
    public int subMenuItemCount = 0;
    /**
     * Page title returned by getSeoTitle; set on page 1 from "title", then replaced by
     * "seo_title", "blog_title" and "bollywood_check_title" when present, in that order, so the
     * last key present wins.
     */
    private String title;
    /**
     * Product details screen that likeDislike forwards to; cleared in onDestroy.
     */
    public Fragment productDetailsFragment;
    /**
     * Set only by the constructors that take it; onViewCreated casts it to FragmentActivity for
     * the adapter, so with the other constructors the adapter gets null.
     */
    private Activity callingActivity;



    /**
     * Used when Android recreates the fragment; only feedUrl is restored afterwards, in onCreate.
     */
    public FeedView() {
        super();
    }

    /**
     * Reads predefined filters from the URL. For "c.json?filter_brand[]=nike&filter_color[]=red"
     * the split on "filter_" gives "brand[]=nike&" and "color[]=red", so the map becomes
     * nike→brand and red→color.
     */
    public FeedView(String feedUrl, Activity callingActivity) {
        this.feedUrl = feedUrl;
        this.callingActivity = callingActivity;
        if (feedUrl != null) {
            // Path without ".json", used only to build the screen name below.
            String categoryURL = feedUrl.replace(".json","");
            try {
                String[] filters = feedUrl.split("filter_");
                if (filters.length > 1) {
                    predefinedFilters = new HashMap<String, String>();
                    for (int i=1;i<filters.length;i++) {
                        String[] filtersData = filters[i].replace("filter_", "").replace("[]", "").split("=");
                        // The map is keyed by the filter value and holds the filter name, the
                        // reverse of the URL order; a trailing "&" is stripped from the value.
                        predefinedFilters.put(filtersData[1].replace("&",""), filtersData[0]);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                GoogleAPIUtil.getInstance().logCaughtException(e);
            }

            // Search feeds get the fixed screen suffix "Search" instead of their path.
            if (categoryURL.contains("search_for_user")) {
                categoryURL = "Search";
                Log.w("FeedLog5", "searchPage");
                loadingMessage = "Hang on! \n We’re searching the right products for you.";
            }
            // This constructor never assigns isHomePage, so this reads whatever value the field
            // holds at construction time.
            if(!isHomePage)
                loadingMessage = "Hang on! \n We’re searching the right products for you.";
            // For "c/shoes.json" the screen name becomes "Category Page - c/shoes".
            SCREEN_NAME_WITH_CATEGORY = SCREEN_NAME_WITH_CATEGORY + " - ";
            SCREEN_NAME_WITH_CATEGORY = SCREEN_NAME_WITH_CATEGORY + categoryURL;
        }
    }

    /**
     * Home feed constructor: no activity, no filter parsing, and the screen name stays the plain
     * constant.
     */
    public FeedView(boolean isHomePage, String homeFeedUrl){
        this.isHomePage = isHomePage;
        this.feedUrl = homeFeedUrl;

    }

    /**
     * Delegates first so filters and the screen name are parsed from feedUrl, then stores the
     * category data used for the sub-category header.
     */
    public FeedView(String feedUrl, Activity callingActivity, boolean isSubCategoryPage, LinkedHashMap<String, ArrayList<NavDrawerItem>> categoryMap, ArrayList<HashMap<String, String>> menuItems, String label) {
        this(feedUrl, callingActivity);
        this.categoryMap = categoryMap;
        this.menuItems = menuItems;
        this.isSubCategoryPage = isSubCategoryPage;
        this.categoryLabel = label;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the URL saved by onSaveInstanceState; the current feedUrl is the fallback when
        // the key is absent.
        if (savedInstanceState != null) {
            feedUrl = savedInstanceState.getString("feedUrl", feedUrl);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the URL survives recreation; categoryMap, menuItems and callingActivity are not
        // saved.
        outState.putString("feedUrl", feedUrl);
    }

    /**
     * Shows the initial spinner with loadingMessage and hides the empty-list message before the
     * inherited reload runs; selectedPosition is reset only after it.
     */
    public void reload() {
        ((ProgressBar)getView().findViewById(R.id.progressBarInitial).findViewById(R.id.progressSpinner)).setIndeterminate(true);
        getView().findViewById(R.id.progressBarInitial).setVisibility(View.VISIBLE);
        if (loadingMessage != null)
            ((TextView)getView().findViewById(R.id.progressBarInitial).findViewById(R.id.loading_text)).setText(loadingMessage);
        getView().findViewById(R.id.feed_view_no_items_message).setVisibility(View.INVISIBLE);
         super.reload();
        selectedPosition = -1;
    }
    /**
     * Reads the remote flag "enable_filter_sort" to choose between the four-button footer and the
     * filter-plus-sort footer, and keeps the inflater for the header, chips and sub-category rows
     * inflated later.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_feed_view, container, false);
        if(AppConfig.getInstance().get("enable_filter_sort","false").equalsIgnoreCase("true"))
            isSortEnabled = true;
        this.inflater = inflater;
        // The load-more bar stays hidden until onScroll requests another page.
        view.findViewById(R.id.progressBarLoadMore).setVisibility(View.GONE);
        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        final AQuery aq = new AQuery(view);

        // The inherited setup runs after the AQuery is made but before any getView() use below.
        super.onViewCreated(view, savedInstanceState);

        ((ProgressBar)getView().findViewById(R.id.progressBarInitial).findViewById(R.id.progressSpinner)).setIndeterminate(true);
        getView().findViewById(R.id.progressBarInitial).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.progressBarInitial).setVisibility(View.INVISIBLE);
        if (loadingMessage != null)
            ((TextView)getView().findViewById(R.id.progressBarInitial).findViewById(R.id.loading_text)).setText(loadingMessage);
        // The grid with id feedView must be a CustomGridView here, and getListView also casts it
        // to GridViewWithHeaderAndFooter.
        CustomGridView gv = ((CustomGridView) getListView());

        if(isHomePage){
            // Home page: no header row, only one dp of top and right padding.
            gv.setPadding(0, DisplayUtils.dpToPixel(1, getContext()), DisplayUtils.dpToPixel(1, getContext()), 0);
        }else{
            // Inflated with no parent and hidden; renderNextPage shows it once page 1 is in.
            listHeader = inflater.inflate(R.layout.feed_list_header, null);
            listHeader.setPadding(0, 0, 0, 0);
            listHeader.setVisibility(View.GONE);
            gv.addHeaderView(listHeader);
            gv.updateHeaderView(listHeader,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // Footers are tagged with fixed strings so they can be told apart by tag.
            getView().findViewById(R.id.feed_list_footer).setTag("foot_filter");
            getView().findViewById(R.id.feed_list_footer_with_sort).setTag("foot_filter_sort");
            getView().findViewById(R.id.feed_list_search_header).setVisibility(View.GONE);
            topview=inflater.inflate(R.layout.partial_top_detail, null);
            topview.setVisibility(View.GONE);
            DisplayUtils.dpToPixel(5, getContext());

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getListView().getLayoutParams();
            ((ViewGroup)getView()).addView(topview, 1);
            // One category page event per view creation, sent with the label given to the
            // constructor.
            CommonAnalyticsUtil.getInstance().sendCategoryPageEvent(categoryLabel);
        }

        isSubCategoryPage = false;
        if (isSubCategoryPage) {

            subMenuItems = categoryMap.get(categoryLabel);
            subMenuItemCount = subMenuItems.size();

            View subcategories = listHeader.findViewById(R.id.sub_categories_view_container);

            View shopBySubCategory=subcategories.findViewById(R.id.shop_by_subcategory);

            // Fills the three fixed slots from the first three sub-categories, so subMenuItems
            // needs at least res.length entries; each slot's click tag is the item's raw image
            // path, which onClick turns into a feed by adding ".json".
            for(int i=0;i<res.length;i++) {
                ((TextView)shopBySubCategory.findViewById(res[i]).findViewById(R.id.subcat_title)).setText(subMenuItems.get(i).getTitle());
                AQuery eachView = new AQuery(shopBySubCategory.findViewById(res[i]));

                String imgUrl = subMenuItems.get(i).getImgUrl().replace("/latest/", "");
                imgUrl ="http://images1.shop.example/sub-categories/"+imgUrl+".jpg";
                eachView.id(R.id.subcat_image ).image(imgUrl);
                shopBySubCategory.findViewById(res[i]).findViewById(R.id.item_subcat_view).setTag(subMenuItems.get(i).getImgUrl());
                shopBySubCategory.findViewById(res[i]).findViewById(R.id.item_subcat_view).setOnClickListener(this);
            }

            ImageView viewMoreIcon = (ImageView) subcategories.findViewById(R.id.view_more_or_less);
            viewMoreIcon.setOnClickListener(this);
            subcategories.findViewById(R.id.view_more_or_less).setVisibility(View.GONE);

            View shop_by_deals = subcategories.findViewById(R.id.shop_by_deals);

            ((TextView)shop_by_deals.findViewById(R.id.shop_by_deals_title1)).setText("Under 499");
            ((TextView)shop_by_deals.findViewById(R.id.shop_by_deals_title2)).setText("Under 699");
            ((TextView)shop_by_deals.findViewById(R.id.shop_by_deals_title3)).setText("Under 999");

            // Deal tiles; onClick appends each tile's tag to feedUrl as a query parameter.
            shop_by_deals.findViewById(R.id.shop_by_item1).setOnClickListener(this);
            shop_by_deals.findViewById(R.id.shop_by_item2).setOnClickListener(this);
            shop_by_deals.findViewById(R.id.shop_by_item3).setOnClickListener(this);


            subcategories.setVisibility(View.VISIBLE);
        }

        getView().findViewById(R.id.progressBarInitial).setVisibility(View.VISIBLE);

        // The adapter is built with callingActivity rather than getActivity(), so it depends on
        // the constructor used.
        activity = (FragmentActivity) callingActivity;
        adapter = new GridViewAdapter(inflater, getListView(),activity);
        getListView().setAdapter(adapter);
        // This fragment drives both paging and view-time stats from scroll events.
        getListView().setOnScrollListener(this);

        // Brings the grid and its wrapper above the loading and detail views added to the same
        // root.
        getView().findViewById(R.id.rlListviewWrapper).bringToFront();
        getListView().bringToFront();

        TextView categoryText = ((TextView)getView().findViewById(R.id.feed_title));
        if (categoryText != null)
            categoryText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        // These feed kinds show the grid with no padding.
        if (feedUrl.contains("exit_promotion_url") || feedUrl.contains("coupons-offers") || feedUrl.contains("recently-viewed") || feedUrl.contains("new-arrivals"))
            getListView().setPadding(0, 0, 0, 0);

        // Footers are raised last so they stay above the grid.
        getView().findViewById(R.id.feed_list_footer).bringToFront();
        getView().findViewById(R.id.feed_list_footer_with_sort).bringToFront();


        // A pre-supplied first page is rendered without a request; current_page is set to 1 first
        // so renderNextPage takes its page-1 branch. Otherwise the inherited loadNextPage fetches
        // it.
        if (initialJson != null && current_page == 0) {
            current_page = 1;
            adapter.setIsLoadingData(false);
            Log.d("JSON", "initial JSON  "+initialJson);
            renderData(initialJson);
            getListView().setSelection(0);
        }
        else
            loadNextPage();

        // Item taps go to a separate listener holding this fragment; clickListener is kept only
        // until onDestroy.
        getListView().setOnItemClickListener(new FeedViewItemClickListener(this));
        clickListener = new VoonikClickListener(this);
        getView().findViewById(R.id.filtered_items).setOnClickListener(this);
        getView().findViewById(R.id.filter).setOnClickListener(this);
        // Off the home page, sort disabled means four filter buttons and enabled means one filter
        // and one sort button; onClick parses the filter buttons' tags as integers.
        if (!isHomePage) {
            if (!isSortEnabled) {
                getView().findViewById(R.id.filter1).setOnClickListener(this);
                getView().findViewById(R.id.filter2).setOnClickListener(this);
                getView().findViewById(R.id.filter3).setOnClickListener(this);
                getView().findViewById(R.id.filter4).setOnClickListener(this);

            } else {
                getView().findViewById(R.id.filter_with_sort).setOnClickListener(this);
                getView().findViewById(R.id.sort_app).setOnClickListener(this);
                ImageUtil.loadImage(aq.id(R.id.filter_with_sort_icon),R.drawable.filter_icon);
                ImageUtil.loadImage(aq.id(R.id.sort_app_icon),R.drawable.sort_icon);

            }
        }
        // Wishlist feeds show their own loading text.
        if(feedUrl.contains("wishlist"))
            ((TextView) getView().findViewById(R.id.loading_text)).setText(R.string.loading_message_lovelist);

        // The empty-list message shows while the grid has no rows; renderNextPage hides it again
        // once a page arrives.
        if(getListView().getCount()<1)
            getView().findViewById(R.id.feed_view_no_items_message).setVisibility(View.VISIBLE);

        // Category browse analytics are sent only for non-home feeds whose URL contains "latest".
        if (!isHomePage && feedUrl.contains("latest")) {
            CommonAnalyticsUtil.getInstance().evnoliaContentViewed(null, null, categoryLabel, "Browse Category");
        }
        ((HomeActivity)getActivity()).showDynamicPopup("ProductListing");

    }
    public void onResume() {
        super.onResume();
        // Tracks the fixed screen name, not SCREEN_NAME_WITH_CATEGORY.
        CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
    }
    /**
     * Looked up on each call through the fragment's view, so it works only while that view exists.
     */
    public GridViewWithHeaderAndFooter getListView() {
        return (GridViewWithHeaderAndFooter) findViewById(R.id.feedView);
    }

    /**
     * Delegates to the fragment's root view, which must already be created.
     */
    public View findViewById(int id) {
        return getView().findViewById(id);
    }


    /**
     * Called per loaded page: adjusts columns, refreshes filter and sort options from the JSON,
     * then on page 1 fills header, chips and empty state; every page is tracked with its number.
     */
    @Override
    public void renderNextPage(List<FeedItem> items,JSONObject feedData,boolean isRecentlyViewed, boolean isInstanceOfProduct,boolean containsHomefeed){

        // Product feeds switch to two columns, except recently viewed and home feeds.
        if(isInstanceOfProduct && !isRecentlyViewed && !containsHomefeed ){//make exception for Recently viewed Products & Home feed
            GridView gridView = getListView();
            gridView.setNumColumns(2);
        }
        // Clears the flag on every rendered page, so it marks only the page loaded right after a
        // filter change.
        if(isFilterApplied) {
            isFilterApplied = false;
        }

        AQuery aq = new AQuery(getView());
        aq.id(R.id.feed_view_no_items_message).visibility(View.GONE);
        // Each entry is an object whose first key names the filter. For
        // [{"brand":[a,b]},{"size":[x]}] filters becomes ["Brand"]; size is dropped because it has
        // only one option.
        if(feedData.has("filters_new")){
            try{
                // Filters and their options are replaced, not merged, on each page that carries
                // "filters_new".
                filters.clear();
                filterOptions = new HashMap<String, JSONArray>();
                JSONArray jsonFilter = feedData.getJSONArray("filters_new");
                for (int i=0;i<jsonFilter.length();++i) {
                    JSONObject jo = jsonFilter.getJSONObject(i);
                    String filterKey = jo.keys().next().toString();
                    JSONArray filterOption = jo.getJSONArray(filterKey);
                    filterKey = StringUtils.capitalize(filterKey);
                    if(filterOption.length()>1) {
                        filters.add(filterKey);
                        filterOptions.put(filterKey,filterOption);
                    }


                }


                // filter2 shows the first filter name, or "Subcategory" when that name is
                // "category"; filter3 shows the second or is hidden. filter1 and filter4 keep
                // their layout text.
                if(!filters.isEmpty())
                    aq.id(R.id.filter2).text(filters.get(0));
                if(!filters.isEmpty() && filters.get(0).equalsIgnoreCase("category"))
                    aq.id(R.id.filter2).text("Subcategory");
                if(filters.size()>=2)
                    aq.id(R.id.filter3).text(filters.get(1));
                else
                    aq.id(R.id.filter3).gone();
                // The chosen footer becomes visible only off the home page, and only once filters
                // arrive.
                if(!isHomePage) {
                    if (!isSortEnabled)
                        aq.id(R.id.feed_list_footer).visible();
                    else
                        aq.id(R.id.feed_list_footer_with_sort).visible();

                }
            }
            catch(JSONException e){
                e.printStackTrace();
            }
        }
        // Only the first element of "sort" is read. Its inner "sort" array of single-key objects,
        // e.g. [{"price_asc":"Price low"}], fills sortOptions in server order.
        if(feedData.has("sort")){
            try {
                JSONObject jsort = feedData.getJSONArray("sort").getJSONObject(0);
                JSONArray sort = jsort.getJSONArray("sort");
                sortOptions = new LinkedHashMap<String, String>();
                for(int j=0;j<sort.length();++j){
                    JSONObject sortdata = sort.getJSONObject(j);
                    String sortInd = sortdata.keys().next();
                    sortOptions.put(sortInd,sortdata.getString(sortInd));
                }
            } catch(Exception e){
                e.printStackTrace();
            }
        }
     try{
         // Header, chips, empty state and onDataLoaded run only for the first page.
         if (current_page == 1) {
             Log.d(null, "First page loaded");

             // A header image replaces the text title in the header.
             if (feedData.has("header_image")) {
                 String header_image_url = feedData.optString("header_image");
                 aq.id(R.id.feed_list_header).visible();
                 aq.id(R.id.header_image).visible();
                 aq.id(R.id.feed_title).gone();
                 ImageUtil.loadImage(aq.id(R.id.header_image), header_image_url);
             }

             // The header shows "title" while this.title may then be replaced by "seo_title".
             if (feedData.has("title")) {
                 this.title = feedData.optString("title");
                 if(listHeader!=null)
                     ((TextView)listHeader.findViewById(R.id.feed_title)).setText(this.title);
                 String seoTitle = feedData.optString("seo_title");
                 if (!StringUtils.isEmpty(seoTitle))
                     this.title = seoTitle;
             }

             if (feedData.has("promotions") && !feedData.has("results")) {

             }
             if (feedData.has("blog_title")) {
                 this.title = feedData.optString("blog_title");
                 aq.id(R.id.feed_title).text(feedData.optString("blog_title"));
                 aq.id(R.id.feed_list_header).visible();
             }

             if (feedData.has("bollywood_check_title")) {
                 this.title = feedData.optString("bollywood_check_title");
                 aq.id(R.id.feed_title).text(feedData.optString("bollywood_check_title"));
                 aq.id(R.id.feed_list_header).visible();
             }
                // E.g. a count of 120 shows "  (120 Products)" next to the title.
                if (feedData.has("products_count")){
                     if(listHeader!=null) {
                         ((TextView) listHeader.findViewById(R.id.products_count)).setText("  (" + feedData.optInt("products_count") + " Products)");
                         ((TextView) listHeader.findViewById(R.id.products_count)).setVisibility(View.VISIBLE);
                     }
                 }

                // Search-header mode: hides the normal header and footer, pads the grid by 40 dp
                // to sit under the search header, and rebuilds the chip row.
                if(feedData.has("filter_search_top") && feedData.optBoolean("filter_search_top"))
             {
                 View feed_list_head=getView().findViewById(R.id.feed_list_header);
                 if(feed_list_head!=null)
                     getView().findViewById(R.id.feed_list_header).setVisibility(View.INVISIBLE);
                 if(isSortEnabled)
                     getView().findViewById(R.id.feed_list_footer_with_sort).setVisibility(View.INVISIBLE);
                 else
                     getView().findViewById(R.id.feed_list_footer).setVisibility(View.INVISIBLE);
                 getListView().setPadding(0,DisplayUtils.dpToPixel(40,getContext()), 0, 0);
                 getView().findViewById(R.id.feed_list_search_header).setVisibility(View.VISIBLE);
                 ImageUtil.loadImage(aq.id(R.id.feed_list_search_header_filter_icon),R.drawable.filter_icon);
                 ViewGroup vg=(ViewGroup)aq.id(R.id.filtered_items).getView();
                 // Chips from the previous first-page render are removed before rebuilding.
                 vg.removeAllViews();
                 int i;
                 // One chip per search term, tagged
                 // {"tagname":"removefilterTerm","removeTerm":term}; tapping it makes onClick
                 // strip that word from the term parameter.
                 if(feedData.has("search_term")) {
                     JSONArray searchTermArray=feedData.optJSONArray("search_term");
                     for (i = 0; i < searchTermArray.length(); i++) {
                         String removeTerm= searchTermArray.getString(i);
                         JSONObject tagdata = new JSONObject();
                         tagdata.put("tagname", "removefilterTerm");
                         tagdata.put("removeTerm", removeTerm);
                         View selectedItem = inflater.inflate(R.layout.partial_filter_selected_item, vg, false);
                         selectedItem.setOnClickListener(this);
                         selectedItem.setTag(tagdata);
                         AQuery tempAq = new AQuery(selectedItem);
                         tempAq.id(R.id.selectedItem).text(removeTerm);
                         vg.addView(selectedItem);
                     }
                 }
                 // Maps a filter key to its selected {id, label} objects. Each becomes a chip
                 // tagged "remove_"+key with the id, and filtersState gets e.g. "BRAND_12" set to
                 // true for key brand and id 12; that map is later handed to SortFragment.
                 if(feedData.has("selected_filters_new")) {
                     JSONObject filtersStateObj =feedData.optJSONObject("selected_filters_new");
                     Iterator<String> iter = filtersStateObj.keys();
                     Log.d("selectedfilter", filtersStateObj + "");


                     while (iter.hasNext()) {
                         String key = iter.next();

                         JSONArray selectedFilters = filtersStateObj.optJSONArray(key);//filters array
                         Log.d("selected filter", vg + "");

                         for (i = 0; i < selectedFilters.length(); i++) {
                             JSONObject removeFilterJsonObj = selectedFilters.optJSONObject(i);
                             JSONObject tagdata = new JSONObject();
                             tagdata.put("tagname", "removefilter");
                             tagdata.put("removeQuery", "remove_" + key);
                             tagdata.put("value", removeFilterJsonObj.optString("id"));
                             View selectedItem = inflater.inflate(R.layout.partial_filter_selected_item, vg, false);
                             selectedItem.setOnClickListener(this);
                             selectedItem.setTag(tagdata);
                             AQuery tempAq = new AQuery(selectedItem);
                             tempAq.id(R.id.selectedItem).text(removeFilterJsonObj.optString("label"));
                             vg.addView(selectedItem);
                             filtersState.put(key.toUpperCase() + "_" + removeFilterJsonObj.optString("id"), true);
                         }

                     }
                 }

             } else {
                 // Outside search-header mode the search header stays hidden.
                 getView().findViewById(R.id.feed_list_search_header).setVisibility(View.INVISIBLE);
                 getView().findViewById(R.id.feed_list_search_header).setVisibility(View.INVISIBLE);
             }

             if (feedData.has("description")){
                     aq.id(R.id.description).text(feedData.optString("description"));
                     aq.id(R.id.description).visibility(View.VISIBLE);

                 }

             // An empty first page shows the no-items message on top.
             if (items.isEmpty()) {

                 getView().findViewById(R.id.feed_view_no_items_message).bringToFront();
                 getView().findViewById(R.id.feed_view_no_items_message).setVisibility(View.VISIBLE);
             }
             // The initial loading view is hidden and then taken out of the root layout.
             aq.id(R.id.feed_view_initial_loading).gone();
             ((ViewManager)getView()).removeView(aq.id(R.id.feed_view_initial_loading).getView());

             if(listHeader!=null)
                 listHeader.setVisibility(View.VISIBLE);

             // Raised after the header so it stays above it.
             getView().findViewById(R.id.feed_list_search_header).bringToFront();

             // Called once per first-page render, after the header and empty state are set.
             onDataLoaded();
         }

         // Every rendered page is tracked with its page number as the label.
         GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "next_page_load", current_page + "");

     } catch (JSONException e) {
         e.printStackTrace();
     }

}
    @Override
    public String setPageCountInURL() {
        return ((feedUrl != null) ? feedUrl + (((feedUrl.contains("?")) ? "&" : "?") + "page=" + current_page) : null);
    }



    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Stat errors are only logged, so they never stop the paging check below.
        if (visibleItemCount > 0) {
            try {
                calculateViewTime(firstVisibleItem, visibleItemCount);
            }catch (Exception e){
                Log.d("Error while adding feed view stats", e.toString());
            }
        }
        // Pages are requested only while more items exist and the adapter judges the end of the
        // list is near.
        if (!noMoreItems && adapter.shouldRequestNextPage(firstVisibleItem, visibleItemCount, totalItemCount)) {
            // The load-more bar appears with loadingMessage before the request starts; onError
            // hides it again.
            if(getView() != null && getView().findViewById(R.id.progressBarLoadMore) != null)
                getView().findViewById(R.id.progressBarLoadMore).setVisibility(View.VISIBLE);
            if (getView() != null &&loadingMessage != null)
                ((TextView)getView().findViewById(R.id.progressBarLoadMore).findViewById(R.id.loading_text)).setText(loadingMessage);
            loadNextPage();
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
    @SuppressLint("InlinedApi")
    public void onBackPressed() {
           // Back handling is left to the host activity.
           getActivity().onBackPressed();
    }

    /**
     * Forwards to whichever product details type is held; does nothing when none is set or it is
     * another type.
     */
    public void likeDislike() {
        if(productDetailsFragment != null)
            if(productDetailsFragment instanceof ProductDetailsFragment)
                ((ProductDetailsFragment)productDetailsFragment).likeDislike();
            else if(productDetailsFragment instanceof NewProductDetailsFragment){
                ((NewProductDetailsFragment)productDetailsFragment).likeDislike();
            }

    }

    /**
     * Chips carrying a JSONObject tag are handled first and return; all other views are routed by
     * id below.
     */
    public void onClick(View v) {
            Log.w("coming","insideOnclick");
        Intent fetchService = new Intent();
            HomeActivity home = (HomeActivity) getActivity();
            JSONObject tag = null;
            if(v.getTag() instanceof JSONObject)
                tag = (JSONObject) v.getTag();
            if (tag != null) {
                if (tag.optString("tagname").equals("removefilter")) {
                    // feedUrl itself is changed before reopening. For "c.json?x=1" with
                    // removeQuery "remove_brand" and id 12, it becomes
                    // "c.json?x=1&remove_brand[]=12". The id is passed through as text.
                    feedUrl = feedUrl + ((feedUrl.contains("?")) ? "&" : "?") + tag.optString("removeQuery") + "[]=" + tag.optString("value");
                    // Opens a new feed for the changed URL; feedUrl of this instance keeps the
                    // change too.
                    home.openFeedView(feedUrl);
                    return;
                }
                else if (tag.optString("tagname").equals("removefilterTerm")) {
                    // E.g. "s.json?term=red shoes&page=1" with removeTerm "red": the term is "red
                    // shoes", becomes "shoes", and the URL "s.json?term=shoes&page=1". The term
                    // must run up to the first "&" in the URL or to its end.
                    String feedUrlTmp = feedUrl;
                    String searchTerm = "";
                    if(feedUrlTmp.contains("&")) {
                        searchTerm = feedUrlTmp.substring(feedUrlTmp.indexOf("term=") + 5, feedUrlTmp.indexOf("&"));
                    } else {
                        searchTerm = feedUrlTmp.substring(feedUrlTmp.indexOf("term=") + 5);
                    }
                    searchTerm = searchTerm.replace(tag.optString("removeTerm"), "").trim().replace("  ", " ");
                    // The shortened term is stored as the saved search query before the new feed
                    // opens.
                    SharedPref.getInstance().setPref("search_query", searchTerm);
                    feedUrlTmp = feedUrlTmp.substring(0, feedUrlTmp.indexOf("term=") + 5) + searchTerm + ((feedUrlTmp.contains("&")) ? feedUrlTmp.substring(feedUrlTmp.indexOf("&")) : "");
                    feedUrl = feedUrlTmp;
                    // With no words left, the search is dropped: a null URL is opened and
                    // showTinderView is set to "false".
                    if(searchTerm.isEmpty()) {
                        SharedPref.showTinderView = "false";
                        home.openFeedView(null);
                        return;
                    } else
                        home.openFeedView(feedUrl);
                    return;
                }
            }

        switch (v.getId()) {
            case R.id.filter1:
            case R.id.filter2:
            case R.id.filter3:
            case R.id.filter4:
            case R.id.filter_with_sort:
            case R.id.filter:
                // A new filter sheet each time. Tag "2" gives index 1, so the sheet opens on
                // filters.get(1) when that filter exists; the tag must be an integer string or
                // parseInt throws.
                FiltersFragment fragment = new FiltersFragment(this);
                if (filtersFragment != null) {
                }
                int selectedFilter = Integer.parseInt(v.getTag().toString()) - 1;
                if (selectedFilter < filters.size())
                    fragment.setSelectedTab(filters.get(selectedFilter));
                // Slides in over frame_container on the back stack; commitAllowingStateLoss lets
                // it commit even after state was saved.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom,
                        R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                ft.add(R.id.frame_container, fragment, "filter");
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
                filtersFragment = fragment;
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Filter Opened", "Selection: " + selectedFilter);


                break;



            case R.id.sort_app:
                // The sort dialog receives filtersState, shows full width, and is placed at window
                // position (0,0) since the measured location is overwritten.
                SortFragment sortFragment = new SortFragment(filtersState,this);
                sortFragment.setFullWidth(true);
                int[] location = new int[2];
                v.getLocationInWindow(location);
                Log.d(null, "Position: x " + location[0] + " y " + location[1]);
                location[0] = 0; location[1] = 0;
                Log.d(null, "Position: x " + location[0] + " y " + location[1]);
                sortFragment.setLocation(location);
                DisplayUtils.showDialogFragment(sortFragment, getActivity(), "Sort_dialog");
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Sort", "App Sort");
                break;
            case R.id.filtered_items:
                ((HomeActivity)getActivity()).showSearchActivity();
                break;
            // Sub-category tiles carry the image path as tag; the feed opened is that path plus
            // ".json".
            case R.id.item_subcat_view:
            case R.id.sub_cat_item1:
            case R.id.sub_cat_item2:
            case R.id.sub_cat_item3:
                ((HomeActivity)getActivity()).openFeedView(v.getTag() + ".json");
                break;
                // Arrows step the store pager by one page back or forward; the offers pager uses
                // half of dealsArrayLength as its count.
                case R.id.left_arrow_looks:
                    slideImage(-1,mPager,storesArrayLength);
                break;

                case R.id.right_arrow_looks:
                    slideImage(1,mPager,storesArrayLength);
                    break;

                case R.id.left_arrow_looks_offers:
                    slideImage(-1,mPager1,dealsArrayLength/2);
                    break;

                case R.id.right_arrow_looks_offers:
                    slideImage(1,mPager1,dealsArrayLength/2);
                    break;

            // The icon's tag "0" or "1" records the state: "0" builds and expands the extra rows
            // and shows the minus icon, "1" collapses them and shows the plus icon.
            case R.id.view_more_or_less:

                ViewGroup mainView= (ViewGroup) getView().findViewById(R.id.shop_by_subcategory_more);
                if(v.getTag().equals("0")) {
                    expandSubCategory(subMenuItemCount,mainView);
                    ((ImageView)v).setImageResource(R.drawable.minus);
                    v.setTag("1");
                }else {
                    DisplayUtils.collapse(mainView);
                    ((ImageView)v).setImageResource(R.drawable.plus);
                    v.setTag("0");
                }
                break;
            // Deal tiles append their tag to feedUrl as an extra query parameter and open that
            // feed.
            case R.id.shop_by_item1:
                case R.id.shop_by_item2:
                case R.id.shop_by_item3:
                    ((HomeActivity)getActivity()).openFeedView( feedUrl+((feedUrl.contains("?")) ? "&" : "?")+v.getTag());
                    break;


        }
    }

    /**
     * Builds rows of three from index 3 on, since the first three sit in the fixed header. For 8
     * items: row 3–5, then a partial row 6–7 with the third slot hidden; for 7 items the last row
     * holds only item 6.
     */
    private void expandSubCategory(int subMenuItemCount, ViewGroup mainView) {


        int remSubMenuCount = subMenuItemCount-3;

        // Cleared first so repeated expands do not duplicate rows.
        mainView.removeAllViews();
        for (int i = 3; i < subMenuItemCount; i = i + 3) {
            if (remSubMenuCount < 3) {
                View subView = inflater.inflate((R.layout.partial_sub_categories_more), null);
                subView.findViewById(R.id.sub_cat_item2).setVisibility(View.GONE);
                subView.findViewById(R.id.sub_cat_item3).setVisibility(View.GONE);
                if (remSubMenuCount % 3 == 1) {
                    View eachView = subView.findViewById(R.id.sub_cat_item1);
                    ((TextView) eachView.findViewById(R.id.subcat_title)).setText(subMenuItems.get(i).getTitle());
                    eachView.setVisibility(View.VISIBLE);
                    eachView.setTag(subMenuItems.get(i).getImgUrl());
                    eachView.setOnClickListener(this);
                    mainView.addView(subView);
                }
                if (remSubMenuCount % 3 == 2) {
                    View firstView = subView.findViewById(R.id.sub_cat_item1);
                    ((TextView) firstView.findViewById(R.id.subcat_title)).setText(subMenuItems.get(i).getTitle());
                    firstView.setVisibility(View.VISIBLE);
                    firstView.setTag(subMenuItems.get(i).getImgUrl());
                    firstView.setOnClickListener(this);
                    View eachView = subView.findViewById(R.id.sub_cat_item2);
                    ((TextView) eachView.findViewById(R.id.subcat_title)).setText(subMenuItems.get(i + 1).getTitle());
                    eachView.setVisibility(View.VISIBLE);
                    eachView.setTag(subMenuItems.get(i + 1).getImgUrl());
                    eachView.setOnClickListener(this);
                    mainView.addView(subView);
                }
            }
            else {
                View subView = inflater.inflate((R.layout.partial_sub_categories_more), null);
                for(int j=0;j<3;j++){
                    View eachView = subView.findViewById(res[j]);
                    ((TextView) eachView.findViewById(R.id.subcat_title)).setText(subMenuItems.get(i+j).getTitle());
                    eachView.setVisibility(View.VISIBLE);
                    eachView.setTag(subMenuItems.get(i+j).getImgUrl());
                    eachView.setOnClickListener(this);
                }
                mainView.addView(subView);
            }
            // The remaining count drives the partial-row choice on the next pass; expand runs
            // after each added row.
            remSubMenuCount = remSubMenuCount - 3;
            DisplayUtils.expand(mainView);
        }

    }

    /**
     * Inserts promotions into the page's items. With results present each goes at its own
     * getPosition(), otherwise at index i; each insert shifts later items, and a position beyond
     * the list size throws outside this catch.
     */
    protected void addExtraItems(List<FeedItem> items,JSONObject jsonObject){
        try {
            JSONArray promotions = jsonObject.optJSONArray("promotions");
            JSONArray results = jsonObject.optJSONArray("results");
            if(promotions != null){
                Log.d("promotions count",""+promotions.length());
                for (int i = 0; i < promotions.length(); i++) {
                    Promotion promotion = JsonParserUtil.parsePromotion(promotions.getString(i));
                    items.add( ( results != null && results.length() > 0 ) ? promotion.getPosition() : i, promotion );
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }


    }


    public void returnToPosition(String searchTerm) {
        if(searchTerm.length() > 1) {
            returnToPosition(searchTerm.substring(0, searchTerm.length() / 2));
            returnToPosition(searchTerm.substring(searchTerm.length() / 2, searchTerm.length()));
        }
    }

    @Override
    public void onDestroy() {
        // Clears adapter data and drops references after the inherited teardown; filters and
        // filterOptions are null from here on.
        Log.d(null,"onDestroy: " + feedUrl);
        super.onDestroy();
        adapter.clear();
        productDetailsFragment = null;
        clickListener = null;
        filters = null;
        filterOptions = null;
        filtersFragment = null;
    }

    @Override
    public String getScreenName() {
        return SCREEN_NAME_WITH_CATEGORY;
    }

    @Override
    protected boolean appIndexingEnabled() {
        return true;
    }

    @Override
    protected String getSeoTitle() {
        return title;
    }

    /**
     * Strips the server root (used as a regex), ".json", the query and a leading "/":
     * "<root>/c/shoes.json?page=2" gives "c/shoes"; an empty string when feedUrl is null.
     */
    @Override
    protected String getRelativeUrl() {
        String relativeUrl = "";
        if(feedUrl!=null) {
            relativeUrl = feedUrl.replaceAll(HttpClientHelper.getServerRootUrl(), "");
            relativeUrl = relativeUrl.replaceAll("\\.json", "");
            relativeUrl = relativeUrl.split("\\?")[0];
            if (relativeUrl.startsWith("/"))
                relativeUrl = relativeUrl.substring(1);
        }
        return relativeUrl;
    }


    /**
     * Compares the new visible range with the previous one. Scrolling down from 0–3 to 1–5 enters
     * 4 and 5 and exits 2 and 3; scrolling up enters each new top position i and exits i+2.
     */
    public void calculateViewTime(int firstVisibleItem, int visibleItemCount)
    {
        if(firstVisibleItem < oldFirstVisibleItem)
        {
            for(int i=firstVisibleItem;i<oldFirstVisibleItem;i++)
            {
                onEnter(i);
                onExit(i+2);
            }
        }


        int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
        if(lastVisibleItem > oldLastVisibleItem)
        {
            for(int i= oldLastVisibleItem+1;i<=lastVisibleItem;i++)
            {
                onEnter(i);
                if(i-1>=2)
                    onExit(i-2);
            }
        }
        // Saved so the next call only handles positions that changed.
        oldFirstVisibleItem = firstVisibleItem;
        oldLastVisibleItem = lastVisibleItem;
    }

    /**
     * Records the entry time in slot (position - 1) % 12, so positions 1 and 13 share slot 0;
     * position 0 gives index -1, which throws and is caught in onScroll.
     */
    public void onEnter(int position)
    {
        time_viewed[(position - 1) % 12] = System.currentTimeMillis();
    }


    public void onExit(int position)
    {
        // Whole seconds since the same slot's entry time; 2500 ms gives 2, and anything under one
        // second records nothing.
        long time_spent = (System.currentTimeMillis() - time_viewed[(position - 1) % 12]) / 1000;
        if(time_spent >= 1) {
            // Only products get a feed-view stat, looked up at position - 1.
            FeedItem feedItem = getItem(position - 1);
            if (feedItem instanceof Product) {
                Product product = (Product) feedItem;
                StatsManager.addStat(product.getActivityObjectId(), ViewName.FEED, (int) time_spent);
            }
        }
    }

    public void setAsHomePage(boolean isHomePage, int[] categoryImageResIds) {
        this.isHomePage = isHomePage;
    }

    /**
     * Linear search returning the first entry whose "label" equals the argument; null when
     * menuItems is null or nothing matches, and the label must not be null.
     */
    public HashMap<String, String> findMenuItemByLabel(String label) {
        if (menuItems != null)
            for (int index = 0 ; index < menuItems.size() ; index++)
                if (label.equals(menuItems.get(index).get("label"))) {
                    return menuItems.get(index);
                }
                return null;
    }
    @Override
    public void onError(final String url, String error, AjaxStatus status) {
        // Hides the load-more bar, which the retry below shows again.
        if (getView() != null && getView().findViewById(R.id.progressBarLoadMore) != null)
            getView().findViewById(R.id.progressBarLoadMore).setVisibility(View.GONE);

        int errorCode = status.getCode();
        Log.d("THROTTLELOG","on error of feed view url "+url +" errorCode : "+errorCode);
        String errorMsg, btnTitle = null;
        // Negative codes mean no connection: "Retry". 503 gets no button, 553 "Retry now", any
        // other code "Retry"; the last argument shows the action only when a button title was set.
        if (errorCode < 0) {
            errorMsg ="Please check your internet connection ";
            btnTitle = "Retry";
        } else {
            switch(errorCode) {
                case 503:
                    errorMsg = "Something went wrong.We are working on it" ;
                    break;
                case 553:
                    errorMsg ="Heavy traffic! we'll clear the queue for you";
                    btnTitle = "Retry now";
                    break;
                default:
                    errorMsg = "Looks like something went wrong";
                    btnTitle = "Retry";
                    break;
            }
        }
        HomeActivity activity = (HomeActivity) getActivity();
        activity.showSnackBar(errorMsg, btnTitle, new SnackBarButtonListener() {
            @Override
            public void onActionButtonClick() {
                // Retry re-sends the failed URL with this fragment as the callback, so the result
                // comes back through the same render or error path.
                if (FeedView.this.getView().findViewById(R.id.progressBarLoadMore) != null)
                    FeedView.this.getView().findViewById(R.id.progressBarLoadMore).setVisibility(View.VISIBLE);
                // 0 is the GET request method
                HttpClientHelper.getInstance().request(0, url, null, null, FeedView.this);
            }
        }, (btnTitle != null));
    }


}

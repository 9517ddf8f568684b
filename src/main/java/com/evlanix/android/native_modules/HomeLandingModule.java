/*
 * Bridges the React home landing screens to HomeActivity: it opens product pages, the cart, full
 * feeds and React landing fragments, posts likes, and shows native filter and sort screens for the
 * current feed. openReactFragment records the feed URL and keeps a FeedItemPaginatedManager for
 * it. openFilterScreen and openSortScreen load their options into that manager. When the user
 * applies a choice, they emit a "filter_sort_feed" event whose URL combines the kept filter map
 * and sort id. Cart data goes back to JavaScript as a "populateCartItems" event, and most methods
 * act only when the current activity is a HomeActivity.
 */
package com.evlanix.android.native_modules;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.transition.Slide;
import android.util.Log;
import android.view.Gravity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.MrPrimoActivity;
import com.evlanix.android.R;
import com.evlanix.android.VoonikActionBarActivity;
import com.evlanix.android.data.FeedItemPaginatedManager;
import com.evlanix.android.feed.FiltersNewFeed;
import com.evlanix.android.feed.RecyclerFeedFragment;
import com.evlanix.android.feed.SortNewFeed;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import especial.core.model.FilterNewAdapter;
import especial.core.model.ProductList;
import especial.core.model.SortAdapter;
import especial.core.okhttp.HttpCon;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

public class HomeLandingModule extends ReactContextBaseJavaModule {

    /**
     * Feed URL from the last openReactFragment call; it stays empty until then, so filter and sort
     * screens opened first build their manager with an empty URL.
     */
    private String URL = "";
    private ReactContext mReactContext;
    /**
     * Created with the current URL, and rebuilt when openReactFragment receives a different URL.
     */
    FeedItemPaginatedManager<ProductList> paginatedDataManager;
    private Moshi moshi;
    /**
     * Filters last applied in the filter screen; the map survives across screens, so reopening the
     * screen shows the earlier choice and the sort callback reuses it.
     */
    private ArrayMap<String, List<String>> selectedFilters;
    /**
     * Sort id last applied, starting at "0"; it is combined with selectedFilters whenever a filter
     * or sort is applied.
     */
    private String sortSelectedId = "0";

    @Override
    public String getName() {
        return "HomeLandingModule";
    }

    private Activity activity;
    private String urlToOpen;

    public HomeLandingModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        Log.d("TAG", "HomeLandingModule: ");
        // Captured once at construction and used only in a log line in getCartItems.
        activity = getCurrentActivity();
    }

    @ReactMethod
    public void openPdp(String slug, String source) {
        Log.d("TAG", "openPdp: " +slug);
        // On HomeActivity the product page opens in place. In MrPrimoActivity, the slug and source
        // are returned with result code 100 and type "primotopdp", and that activity finishes. Any
        // other activity, or one that is finishing, ignores the call.
        if (getCurrentActivity() != null && getCurrentActivity() instanceof HomeActivity && !getCurrentActivity().isFinishing()) {
            CommonAnalyticsUtil.getInstance().setFeedSource(source);
            ((HomeActivity) getCurrentActivity()).showProductDetailsPage(slug, false, false,source);
        }
        else if (getCurrentActivity() != null && getCurrentActivity() instanceof MrPrimoActivity && !getCurrentActivity().isFinishing()) {
            CommonAnalyticsUtil.getInstance().setFeedSource(source);
            Intent intent=new Intent();
            intent.putExtra("type", "primotopdp");
            intent.putExtra("slug", slug);
            intent.putExtra("source", source);
            getCurrentActivity().setResult(100, intent);
            getCurrentActivity().finish();
        }
    }

    @ReactMethod
    public void likeProduct(String productId) {
         // productId is appended to the query as given, and the post passes null for its remaining
         // arguments.
         String url = "user_activities.json?verb=like&object_id="+productId;
         HttpCon.getInstance().post(Uri.parse(url),null,null,null);
    }

    @ReactMethod
    public void openCart() {
        Log.d("TAG", "openCart: ");
        if (getCurrentActivity() instanceof HomeActivity) {
            ((HomeActivity) getCurrentActivity()).showCart("");
        }
    }

    @ReactMethod
    public void openFullFeed(String url, String source) {
        Log.d("TAG", "Open Full feed " + url + " source:" + source);
        if (getCurrentActivity() != null && getCurrentActivity() instanceof HomeActivity && !getCurrentActivity().isFinishing()) {
            FragmentTransaction transaction = ((AppCompatActivity) getCurrentActivity()).getSupportFragmentManager().beginTransaction();
            // The fragment is added over frame_container with the tag and back-stack name
            // "newfeed" plus the URL, so back navigation removes it.
            transaction.add(R.id.frame_container, new RecyclerFeedFragment(url, source), "newfeed" + url);
            transaction.addToBackStack("newfeed" + url);
            transaction.commit();
        }
    }

    @ReactMethod
    public void openReactFragment(String url, String source) {
        Log.d("TAG", "openReactFragment :" + url + " :" +getCurrentActivity());
        if (getCurrentActivity() instanceof HomeActivity) {
            Log.d("TAG", "openReactFragment: ");
            // URL is updated on every call, and the manager is rebuilt when the URL changes.
            if (paginatedDataManager == null || !TextUtils.equals(URL, url)) {
                paginatedDataManager = new FeedItemPaginatedManager<>(getCurrentActivity(), url, null);
            }
            URL = url;
            ((HomeActivity) getCurrentActivity()).showReactLandingFragment(url);
            // The feed source combines both values, e.g. source "banner" and url "x" give "banner
            // : x", while the PDP source gets the source alone.
            CommonAnalyticsUtil.getInstance().setFeedSource(source + " : " + url);
            CommonAnalyticsUtil.getInstance().setSourceofPDP(source);
        }
    }

    /*
     Open filter screen
     */
    @ReactMethod
    public void openFilterScreen(String filtersJson) {
        if (getCurrentActivity() instanceof HomeActivity) {

            //always re-set the filter data
            Log.d("TAG", "openFilterScreen: " + URL + " :" + paginatedDataManager);
            // Falls back to a manager on the current URL when openReactFragment has not run.
            if (paginatedDataManager == null) {
                paginatedDataManager = new FeedItemPaginatedManager<>(getCurrentActivity(), URL, null);
            }
            // Moshi is rebuilt with only FilterNewAdapter registered; openSortScreen rebuilds it
            // with SortAdapter, so the field holds whichever ran last.
            moshi = new Moshi.Builder()
                    .add(new FilterNewAdapter()).build();
            Type listFiltersNew = Types.newParameterizedType(List.class, ProductList.FilterNew.class);
            JsonAdapter<List<ProductList.FilterNew>> filtersNewJsonAdapter = moshi.adapter(listFiltersNew);

            List<ProductList.FilterNew> listFilter = null;
            try {
                // On malformed JSON, the IOException is logged and the manager keeps its earlier
                // filter data, but the screen still opens.
                listFilter = filtersNewJsonAdapter.fromJson(filtersJson);
                paginatedDataManager.setFilterData(listFilter);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (selectedFilters == null) {
                selectedFilters = new ArrayMap<>();
            }
            Log.d("TAG", "openFilterScreen:selectedFilters: " + selectedFilters.size());

            // The shared selectedFilters map is passed in so the screen starts from the previous
            // selection.
            FiltersNewFeed filterNewsFeed = FiltersNewFeed.newInstance(paginatedDataManager, selectedFilters);
            filterNewsFeed.setCallback(new FiltersNewFeed.FilterCallback() {
                @Override
                public void applyFilter(ArrayMap<String, List<String>> selectedFiltersData) {
                    Log.d("TAG", "selectedFiltersData :" + selectedFiltersData.size());
                    // The applied map replaces the kept one, and the new URL pairs it with the
                    // current sort id.
                    selectedFilters = selectedFiltersData; //hold the filter data
                    try {
                        WritableMap params = Arguments.createMap();
                        params.putString("url_string", paginatedDataManager.getURLWithFilterData(selectedFilters, sortSelectedId));
                        // Any exception while building the URL is logged and no event is sent.
                        sendEvent("filter_sort_feed", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Slide transitions need API 21, so older releases show the screen without them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //set Animation
                filterNewsFeed.setEnterTransition(new Slide(Gravity.BOTTOM));
                filterNewsFeed.setExitTransition(new Slide(Gravity.TOP));
            }
            ((HomeActivity) getCurrentActivity()).showFragment(filterNewsFeed);

        }
    }

    @ReactMethod
    public void openSortScreen(String jsonSort) {
        if (getCurrentActivity() instanceof HomeActivity) {
            Log.d("TAG", "openSortScreen: " + URL);
            if (paginatedDataManager == null) {
                paginatedDataManager = new FeedItemPaginatedManager<>(getCurrentActivity(), URL, null);
            }
            moshi = new Moshi.Builder()
                    .add(new SortAdapter()).build();
            Type listSort = Types.newParameterizedType(List.class, ProductList.Sort.class);
            JsonAdapter<List<ProductList.Sort>> sortJsonAdapter = moshi.adapter(listSort);

            List<ProductList.Sort> listSortData = null;
            try {
                listSortData = sortJsonAdapter.fromJson(jsonSort);
                paginatedDataManager.setSortData(listSortData);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Unlike the filter screen, nothing is shown when parsing fails or yields no sort
            // groups.
            if (listSortData == null || listSortData.isEmpty()) {
                return;
            }
            // Only the first sort group's items are offered.
            paginatedDataManager.setSort(listSortData.get(0).getSortItems());
            SortNewFeed sortNewFeed = SortNewFeed.newInstance(paginatedDataManager);
            sortNewFeed.setCallback(new SortNewFeed.SortCallBack() {
                @Override
                public void applyFilter(String selectedId) {
                    try {
                        // The chosen id is kept before the URL is built, so later filter changes
                        // keep this sort.
                        sortSelectedId = selectedId;
                        WritableMap params = Arguments.createMap();
                        params.putString("url_string", paginatedDataManager.getURLWithFilterData(selectedFilters, sortSelectedId));
                        sendEvent("filter_sort_feed", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Reopening the screen preselects the last applied sort id.
            sortNewFeed.setSelectedId(sortSelectedId);
            ((HomeActivity) getCurrentActivity()).showFragment(sortNewFeed);
        }
    }

    /*
        Get cart items from the app, or request them if they are not loaded yet.
     */
    @ReactMethod
    public void getCartItems() {
        Log.d("TAG", "#CARTgetCartItems called :"+getCurrentActivity()+" :"+activity);
        if (getCurrentActivity() != null && getCurrentActivity() instanceof HomeActivity) {
            HomeActivity homeActivity =  (HomeActivity)getCurrentActivity();
            // A cached JSON string is sent straight back as the event payload; otherwise the
            // activity is asked to refresh the cart through updateCartItemApi, and no event is
            // sent here.
            if(HomeActivity.getCartItemsJsonStr()!=null) {
                HomeActivity homeActivity2 =  (HomeActivity)getCurrentActivity();
                sendEvent("populateCartItems", HomeActivity.getCartItemsJsonStr());
            }
            else {
                ((VoonikActionBarActivity) getCurrentActivity()).updateCartItemApi();
            }
        }
    }

    /**
     * Fires a device event through the RCTDeviceEventEmitter JS module; params is a WritableMap
     * for filter and sort events and the raw string for cart items.
     */
    private void sendEvent(String eventName, Object params) {
        mReactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }


}

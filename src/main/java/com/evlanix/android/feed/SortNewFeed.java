/*
 * Bottom sheet that shows the feed's sort options and applies the one the user taps. newInstance
 * hands the option list and the paginated feed manager to the constructor. onCreate builds a
 * SortItemsAdapter over that same list, and onCreateView attaches it to a RecyclerView with a
 * selection callback. On a tap the callback records the chosen option's id and logs an analytics
 * event. If a SortCallBack was set, it also passes the id on, stores the list in the manager and
 * closes the sheet, so setCallback must be called before the user taps.
 */
package com.evlanix.android.feed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.R;
import com.evlanix.android.data.FeedItemPaginatedManager;
import com.evlanix.android.fragment.BottomSheetFragment;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.view.CrashLessLinearLayoutManager;

import especial.core.model.ProductList;

import java.util.List;

@SuppressLint("ValidFragment")
public class SortNewFeed extends BottomSheetFragment {

    private static final String TAG = "SortNewFeed";
    /**
     * Stays "0" until setSelectedId is called or an option is tapped, and a tap always overwrites
     * it.
     */
    private String selectedId = "0";
    private List<ProductList.SortEachItem> sortItems;
    FeedItemPaginatedManager dataManager;
    private SortCallBack callback;
    private RecyclerView recyclerSort;
    SortItemsAdapter sortItemsAdapter;
    /**
     * Used when the system re-creates the fragment. It leaves the list and manager null, and
     * onCreate deals with that.
     */
    public SortNewFeed() {
    }
    @SuppressLint("ValidFragment")
    public SortNewFeed(List<ProductList.SortEachItem> sortEachItemList, FeedItemPaginatedManager dataLoadingSubject){
        sortItems = sortEachItemList;
        dataManager = dataLoadingSubject;
    }
    /**
     * The Bundle is empty, so nothing survives re-creation; the data travels only through the
     * constructor fields.
     */
    public static SortNewFeed newInstance(FeedItemPaginatedManager sortEachItemList) {
        Bundle args = new Bundle();
        SortNewFeed fragment = new SortNewFeed(sortEachItemList.getSortData().getSortItems(),sortEachItemList);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet the system re-creates has lost its sort items and manager, so it closes.
        if (dataManager == null) {
            dismiss();
            return;
        }
        sortItemsAdapter = new SortItemsAdapter(getActivity(),sortItems,dataManager);
    }
    public void setSelectedId(String id) {
        selectedId  = id;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returns no view in the re-created case, where onCreate dismissed the sheet without
        // building an adapter.
        if (sortItemsAdapter == null) {
            return null;
        }
        View view =  inflater.inflate(R.layout.fragment_sort_new_feed, container, false);
        recyclerSort = (RecyclerView) view.findViewById(R.id.sort_recycler);
        CrashLessLinearLayoutManager linearLayoutManager = new CrashLessLinearLayoutManager(getActivity());
        recyclerSort.setLayoutManager(linearLayoutManager);
        sortItemsAdapter.setCallBack(new SortItemsAdapter.SortItemCallBack() {
            @Override
            public void selectId(int position) {
                // The adapter reports a list index already shifted past its header, so it indexes
                // sortItems directly.
                selectedId = sortItems.get(position).getId();
                android.support.v4.util.ArrayMap<String,String> catProp = new android.support.v4.util.ArrayMap<>();
                catProp.put("Action","Select Sort");
                catProp.put("selected_sort", selectedId);
                catProp.put("Traffic_Source", CommonAnalyticsUtil.getInstance().getFeedSource());
                CommonAnalyticsUtil.getInstance().trackEvent("FILTER_EVENTS", catProp);
                catProp.clear();
                // Without a SortCallBack the tap only logs the event; the sheet stays open and the
                // manager is not updated.
                if (callback != null) {
                    callback.applyFilter(selectedId);
                    // sortItems is the same list the adapter just flagged, so the manager receives
                    // the new selection.
                    dataManager.setSort(sortItems);
                    dismiss();
                    // After the sheet is dismissed, the activity's back action also runs.
                    getActivity().onBackPressed();
                }
            }
        });
        recyclerSort.setAdapter(sortItemsAdapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    public void setCallback(SortCallBack callback) {
        this.callback = callback;
    }
    public interface SortCallBack {
        void applyFilter(String id);
    }

}

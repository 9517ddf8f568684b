/*
 * Builds the full filter screen from the feed manager's filter data, working on a private copy of
 * the caller's selection so that ticking values leaves the caller's map unchanged. Tapping a
 * filter name points the right-hand list at that filter's values. Each tick or untick edits the
 * selection map, then markSelection rewrites every value's flag and every filter's count before
 * the name list refreshes. Clear empties the map, and apply hands the map to the callback and goes
 * back. Only newInstance sets the manager; the bare constructor leaves it null, and the screen
 * then closes itself.
 */
package com.evlanix.android.feed;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.R;
import com.evlanix.android.data.FeedItemPaginatedManager;
import com.evlanix.android.fragment.VoonikFragment;
import com.evlanix.android.view.CrashLessLinearLayoutManager;

import especial.core.model.ProductList;

import java.util.ArrayList;
import java.util.List;

/**
 * Full filter screen of a feed: filter names on the left, the chosen filter's values on the
 * right. The selection (filter name to value ids) goes to the callback on apply.
 */
public class FiltersNewFeed extends VoonikFragment {

    /**
     * At most this many values of one filter are listed.
     */
    private static final int BRAND_COUNT = 30;
    /**
     * Set only by newInstance, and supplies the filter list and its values.
     */
    private FeedItemPaginatedManager<ProductList> dataManager;
    /**
     * Maps a filter name to its selected value ids. Unticking a filter's last value removes its
     * key.
     */
    private ArrayMap<String, List<String>> selectedFilters;
    private FilterCallback callback;

    public interface FilterCallback {
        void applyFilter(ArrayMap<String, List<String>> selectedFiltersData);
    }

    public static FiltersNewFeed newInstance(FeedItemPaginatedManager<ProductList> dataManager, ArrayMap<String, List<String>> selectedFilters) {
        FiltersNewFeed fragment = new FiltersNewFeed();
        fragment.dataManager = dataManager;
        // Copied so that ticks made here change neither the caller's map nor its lists until apply
        // hands this copy back.
        fragment.selectedFilters = copySelection(selectedFilters);
        return fragment;
    }

    /**
     * Copies the map and each value list one level deep. The String ids are shared, and null lists
     * stay null.
     */
    private static ArrayMap<String, List<String>> copySelection(ArrayMap<String, List<String>> source) {
        ArrayMap<String, List<String>> copy = new ArrayMap<String, List<String>>();
        for (int i = 0; i < source.size(); i++) {
            List<String> values = source.valueAt(i);
            copy.put(source.keyAt(i), values == null ? null : new ArrayList<String>(values));
        }
        return copy;
    }

    public void setCallback(FilterCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filters_new_feed, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A screen the system re-creates has lost its feed and selection, so it closes.
        if (dataManager == null) {
            getFragmentManager().popBackStack();
            return;
        }
        // A manager without filter data yields an empty list, which leaves the value list without
        // an adapter. Clear and apply still work.
        final List<ProductList.FilterNew> filters = dataManager.getFilterData() != null ? dataManager.getFilterData() : new ArrayList<ProductList.FilterNew>();
        // Runs before the adapters exist, so the first render already shows the ticks and counts
        // of the incoming selection.
        markSelection(filters);
        final FilterNameAdapter nameAdapter = new FilterNameAdapter(getActivity(), filters);
        RecyclerView namesRecycler = (RecyclerView) view.findViewById(R.id.filter_names_recycler);
        namesRecycler.setLayoutManager(new CrashLessLinearLayoutManager(getActivity()));
        namesRecycler.setAdapter(nameAdapter);
        RecyclerView itemsRecycler = (RecyclerView) view.findViewById(R.id.filter_items_recycler);
        itemsRecycler.setLayoutManager(new CrashLessLinearLayoutManager(getActivity()));
        if (!filters.isEmpty()) {
            // The first filter starts highlighted, and its values fill the right-hand list.
            filters.get(0).setSelected(true);
            final FilterItemsAdapter itemsAdapter = new FilterItemsAdapter(getActivity(), filters.get(0), BRAND_COUNT);
            itemsAdapter.setCallBack(new FilterItemsAdapter.FilterItemClickCallBack() {
                @Override
                public void filterItemSelected(String filterName, String value) {
                    // Creates the list on a filter's first value. An id ticked twice is stored
                    // twice, but markSelection still counts it once because it tests contains per
                    // item.
                    if (selectedFilters.get(filterName) == null) {
                        selectedFilters.put(filterName, new ArrayList<String>());
                    }
                    selectedFilters.get(filterName).add(value);
                    // Recomputes flags and counts over all filters so that the name list's counts
                    // match the map.
                    markSelection(filters);
                    nameAdapter.notifyDataSetChanged();
                }

                @Override
                public void filterItemUnSelected(String filterName, String value) {
                    List<String> values = selectedFilters.get(filterName);
                    if (values != null) {
                        // remove(Object) drops the first matching id. When the list empties, its
                        // key goes, so an emptied filter sends nothing on apply.
                        values.remove(value);
                        if (values.isEmpty()) {
                            selectedFilters.remove(filterName);
                        }
                    }
                    markSelection(filters);
                    nameAdapter.notifyDataSetChanged();
                }
            });
            itemsRecycler.setAdapter(itemsAdapter);
            nameAdapter.setCallBack(new FilterNameAdapter.FilterNameCallBack() {
                @Override
                public void itemNameClicked(int position) {
                    // Reuses the single items adapter, pointing it at the tapped filter. That
                    // filter's value flags were already set by markSelection.
                    itemsAdapter.updateData(filters.get(position));
                    itemsAdapter.notifyDataSetChanged();
                }
            });
        }
        view.findViewById(R.id.filters_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the map in place. markSelection then unticks every value and sets each
                // count to 0.
                selectedFilters.clear();
                markSelection(filters);
                nameAdapter.notifyDataSetChanged();
                // The items adapter is looked up from the view because it exists only when there
                // were filters.
                RecyclerView.Adapter itemsAdapter = ((RecyclerView) getView().findViewById(R.id.filter_items_recycler)).getAdapter();
                if (itemsAdapter != null) {
                    itemsAdapter.notifyDataSetChanged();
                }
            }
        });
        view.findViewById(R.id.filters_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // Hands over this fragment's own map, not a copy. With no callback set, the
                    // selection is dropped.
                    callback.applyFilter(selectedFilters);
                }
                // Leaves the screen whether or not a callback was set.
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Marks every value that the selection holds, and counts the marked values of each filter.
     */
    private void markSelection(List<ProductList.FilterNew> filters) {
        for (ProductList.FilterNew filter : filters) {
            List<String> values = selectedFilters.get(filter.getFilterName());
            int count = 0;
            for (ProductList.FilterEachItem item : filter.getFilterValues()) {
                // Matches by item id, and a filter with no key in the map has all its values
                // unticked. For example, a selection of {Brand: [b1]} ticks only b1, gives Brand a
                // count of 1, and gives every other filter 0.
                item.setSelected(values != null && values.contains(item.getId()));
                if (item.isSelected()) {
                    count++;
                }
            }
            filter.setCount(count);
        }
    }
}

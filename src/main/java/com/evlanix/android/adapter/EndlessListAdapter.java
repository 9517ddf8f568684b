/*
 * List adapter for paged data: callers append each page with addAll, mark a running fetch with
 * setIsLoadingData, and call shouldRequestNextPage from their scroll handler to decide whether to
 * fetch the next page. While a fetch runs in list mode, an extra last row is shown with the
 * loading layout; grid mode never adds that row. Item rows are built by the subclass's doGetView.
 */
package com.evlanix.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class EndlessListAdapter<T> extends BaseAdapter {
    /**
     * How close to the end, in rows, the scroll position may get before the next page is
     * requested.
     */
    private static final int PAGE_THRESHOLD = 5;
    private final List<T> items = new ArrayList<>();
    private final LayoutInflater inflater;
    private final AbsListView listView;
    private final int loadingLayout;
    private final boolean isGrid;
    private boolean loadingData;

    public EndlessListAdapter(Activity activity, AbsListView listView, int loadingLayout) {
        this(LayoutInflater.from(activity), listView, loadingLayout, false);
    }

    public EndlessListAdapter(LayoutInflater inflater, AbsListView listView, int loadingLayout) {
        this(inflater, listView, loadingLayout, false);
    }

    public EndlessListAdapter(Activity activity, AbsListView listView, int loadingLayout, boolean isGrid) {
        this(LayoutInflater.from(activity), listView, loadingLayout, isGrid);
    }

    public EndlessListAdapter(LayoutInflater inflater, AbsListView listView, int loadingLayout, boolean isGrid) {
        this.inflater = inflater;
        this.listView = listView;
        this.loadingLayout = loadingLayout;
        this.isGrid = isGrid;
    }

    protected abstract View doGetView(int position, View convertView, ViewGroup parent);

    public AbsListView getListView() {
        return listView;
    }

    public void addAll(List<T> data, String baseUrl) {
        items.addAll(data);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return items.size();
    }

    public boolean isLoadingData() {
        return loadingData;
    }

    public void setIsLoadingData(boolean loadingData) {
        this.loadingData = loadingData;
        notifyDataSetChanged();
    }

    public boolean shouldRequestNextPage(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // No request is made while one is already running or before the first page has arrived.
        // Example: firstVisibleItem 10 and visibleItemCount 6 give 16, and totalItemCount 20 gives
        // 20 - 5 = 15, so 16 >= 15 asks for the next page.
        return !loadingData && !items.isEmpty() && firstVisibleItem + visibleItemCount >= totalItemCount - PAGE_THRESHOLD;
    }

    private boolean showsLoadingRow() {
        return loadingData && !isGrid;
    }

    @Override
    public int getCount() {
        // The loading row is counted here, so the totalItemCount the list reports can be one more
        // than getItemCount.
        return items.size() + (showsLoadingRow() ? 1 : 0);
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the loading row, so a convertView handed back for it is always a loading view
        // and is reused as it is.
        return position < items.size() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position >= items.size()) {
            return convertView != null ? convertView : inflater.inflate(loadingLayout, parent, false);
        }
        return doGetView(position, convertView, parent);
    }
}

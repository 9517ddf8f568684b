/*
 * Drives paged loading for a RecyclerView laid out by a GridLayoutManager. On each scroll it
 * compares the adapter's item count with the count recorded at the last load, and clears the
 * loading flag once more items have arrived. When the end of the list then falls within the
 * threshold of the first visible item, it raises the page number and calls the subclass's
 * onLoadMore. resetLoadMore clears the recorded counts, but the page number carries on.
 */
package com.evlanix.android.data;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class RecyclerScrollListener extends RecyclerView.OnScrollListener {

    int visibleItemCount,totalItemCount,firstVisibleItem;
    private int previousTotal = 0;
    /**
     * Starts true, so no request fires until the first batch of items has been counted.
     */
    private boolean loading=true;
    private int visibleThreshold = 2;
    private int current_page = 1;

    private GridLayoutManager mGridLayoutManager;

    public RecyclerScrollListener(GridLayoutManager gridLayoutManager) {
        this.mGridLayoutManager = gridLayoutManager;
    }

    public abstract void onLoadMore(int page);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        visibleItemCount=recyclerView.getChildCount();
        totalItemCount = mGridLayoutManager.getItemCount();
        firstVisibleItem=mGridLayoutManager.findFirstVisibleItemPosition();
        if (loading&&(totalItemCount)>previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        // Request the next page once the end of the list comes within the threshold
        if (!loading&&(totalItemCount-visibleItemCount)<=firstVisibleItem+visibleThreshold) {
            current_page++;
            onLoadMore(current_page);
            loading=true;
        }
    }

    public void resetLoadMore() {
        previousTotal = 0;
        loading = true;
        // The threshold drops to 1 after a reset, and current_page is left as it is.
        visibleThreshold = 1;
        firstVisibleItem = 0;
        visibleItemCount = 0;
        totalItemCount = 0;
    }
}

/*
 * Asks for more data when a downward scroll brings the list near its end, unless a load is already
 * running.
 */
package com.evlanix.android.data;

import android.support.v7.widget.RecyclerView;

import com.evlanix.android.view.CrashLessGridLayoutManager;

public abstract class InfiniteScrollListener extends RecyclerView.OnScrollListener {
    private final CrashLessGridLayoutManager layoutManager;

    private final DataLoadingSubject dataLoading;

    // The minimum amount of items to have below your current scroll position before loading more.
    private int VISIBLE_THRESHOLD = 5;

    public InfiniteScrollListener(CrashLessGridLayoutManager layoutManager,
                                  DataLoadingSubject dataLoading) {
        this.layoutManager = layoutManager;
        this.dataLoading = dataLoading;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        // We are only interested in downward motion
        if (dy < 0) {
            return;
        }
        // Checked before measuring, so a scroll during a request never triggers a second load.
        if (dataLoading.isDataLoading()) {
            return;
        }

        int visibleItemCount = view.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        // Fires when the rows past the first visible one are within the threshold: with 40 items,
        // 10 on screen and the first visible at 26, 30 <= 31 calls onLoadMore.
        if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + VISIBLE_THRESHOLD)) {
            onLoadMore();
        }
    }

    public abstract void onLoadMore();

    public void setVISIBLE_THRESHOLD(int VISIBLE_THRESHOLD) {
        this.VISIBLE_THRESHOLD = VISIBLE_THRESHOLD;
    }
}

package com.evlanix.android.feed;

import com.evlanix.android.data.DataLoadingSubject;
import com.evlanix.android.data.InfiniteScrollListener;
import com.evlanix.android.view.CrashLessGridLayoutManager;

class RecyclerFeedFragment$2 extends InfiniteScrollListener {
	RecyclerFeedFragment$2(RecyclerFeedFragment fragment,
			CrashLessGridLayoutManager manager, DataLoadingSubject subject) {
		super(manager, subject);
		this.feedFragment = fragment;
	}

	public void onLoadMore() {
		// Posting defers loadmoreData until after the current scroll callback returns, instead of
		// loading inside it.
		this.feedFragment.recyclerView.post(new Runnable() {
			public void run() {
				feedFragment.paginatedDataManager.loadmoreData();
			}
		});
	}

	final RecyclerFeedFragment feedFragment;
}

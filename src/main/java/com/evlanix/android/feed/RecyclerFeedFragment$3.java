package com.evlanix.android.feed;

import android.support.v7.widget.RecyclerView;

import com.evlanix.android.view.CrashLessGridLayoutManager;

class RecyclerFeedFragment$3 extends RecyclerView.m {
	RecyclerFeedFragment$3(RecyclerFeedFragment fragment,
			CrashLessGridLayoutManager manager) {
		super();
		this.feedFragment = fragment;
		this.layoutManager = manager;
	}

	/**
	 * Passes the first visible position and the number of attached children on every scroll.
	 */
	public void onScrolled(final RecyclerView recyclerView, final int dx,
			final int dy) {
		super.onScrolled(recyclerView, dx, dy);
		int firstVisiblePosition = this.layoutManager
				.findFirstVisibleItemPosition();
		int childCount = recyclerView.getChildCount();
		// Skips the timing call when no child is laid out, so it never sees an empty range.
		if (childCount > 0) {
			this.feedFragment.calculateViewTime(firstVisiblePosition,
					childCount);
		}
	}

	final RecyclerFeedFragment feedFragment;
	final CrashLessGridLayoutManager layoutManager;
}

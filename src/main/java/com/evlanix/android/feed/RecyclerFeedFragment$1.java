package com.evlanix.android.feed;

import android.support.v7.widget.GridLayoutManager;

class RecyclerFeedFragment$1 extends GridLayoutManager.c_2 {
	RecyclerFeedFragment$1(RecyclerFeedFragment fragment) {
		super();
		this.feedFragment = fragment;
	}

	/**
	 * View type 3 spans the fragment's spanSize, type 9 spans 1, and every other type spans 2.
	 */
	public int getSpanSize(final int position) {
		int positionA = position;
		if (this.feedFragment.recyclerAdapter.getItemViewType(positionA) == 3) {
			positionA = feedFragment.spanSize;
		} else {
			if (this.feedFragment.recyclerAdapter.getItemViewType(positionA) == 9) {
				positionA = 1;
			} else {
				positionA = 2;
			}
		}

		return positionA;
	}

	final RecyclerFeedFragment feedFragment;
}

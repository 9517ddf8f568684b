/*
 * LinearLayoutManager variant that disables predictive item animations and catches
 * IndexOutOfBoundsException during child layout, logging it rather than crashing.
 */
package com.evlanix.android.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;

public class CrashLessLinearLayoutManager extends LinearLayoutManager {

    /**
     * False tells RecyclerView not to run the pre-layout pass that predictive add and remove
     * animations need.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    public CrashLessLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CrashLessLinearLayoutManager(Context context) {
        super(context);

    }

    public CrashLessLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // A caught exception cuts this layout pass short, so the list may look incomplete until it
        // is laid out again.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("caught","IndexOutOfBoundsException");
        }
    }
}

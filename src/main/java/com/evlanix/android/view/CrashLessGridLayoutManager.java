/*
 * GridLayoutManager variant that turns off predictive item animations and absorbs any
 * IndexOutOfBoundsException thrown while laying out children, logging it instead of letting it
 * propagate.
 */
package com.evlanix.android.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;

public class CrashLessGridLayoutManager extends GridLayoutManager {

    /**
     * Returning false makes RecyclerView skip the pre-layout pass used to animate adds and removes
     * predictively.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    public CrashLessGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CrashLessGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public CrashLessGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // When the exception is caught the layout pass ends early, so children may stay partly
        // laid out until the next layout.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("caught","IndexOutOfBoundsException");
        }
    }
}

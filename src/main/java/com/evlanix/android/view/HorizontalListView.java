/*
 * Horizontally scrolling list that lays out one child per adapter item, side by side. fill builds
 * every child at once whenever the adapter is set or changes. onLayout places the children shifted
 * left by scrollX and derives maxScrollX. Drags and flings from a GestureDetector change scrollX
 * through scrollTo, which clamps the value and requests a new layout.
 */
package com.evlanix.android.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private OnScrollListener scrollListener;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private int scrollX;
    /**
     * Set only in onLayout, so before the first layout any scroll clamps to 0.
     */
    private int maxScrollX;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling; returning true lets the detector keep reporting scrolls
                // and flings for this gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Keeps an enclosing scroll container from taking over once the user drags
                // sideways.
                getParent().requestDisallowInterceptTouchEvent(true);
                scrollTo(scrollX + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a leftward swipe moves toward a higher scrollX, with
                // bounds 0 and maxScrollX; computeScroll applies each step.
                scroller.fling(scrollX, 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        // The child index is also the adapter position, because fill adds one
                        // child per item in order.
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // The adapter must be non-null, because it is dereferenced here and in fill.
        adapter.registerDataSetObserver(observer);
        fill();
    }

    private void fill() {
        // Every child is discarded and recreated with no view reuse, and the scroll returns to the
        // start.
        removeAllViewsInLayout();
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            addViewInLayout(child, -1, params != null ? params : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
        }
        scrollX = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    private void scrollTo(int x) {
        // Clamped to 0..maxScrollX; the listener hears only actual changes.
        int clamped = Math.max(0, Math.min(x, maxScrollX));
        if (clamped != scrollX) {
            scrollX = clamped;
            requestLayout();
            if (scrollListener != null) {
                scrollListener.onScroll(scrollX);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children get unbounded width, so each takes its natural width, and at most this view's
        // height.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = -scrollX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // x ends at the total width minus scrollX; three 200 px children in a 400 px view give 600
        // total and maxScrollX 200.
        maxScrollX = Math.max(0, x + scrollX - (right - left));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts only a move that the detector consumes, so taps still reach the children.
        return gestureDetector.onTouchEvent(ev) && ev.getAction() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public interface OnScrollListener {
        void onScroll(int position);
    }
}

/*
 * GridView that shows header views as full-width rows above the adapter's items. Headers must be
 * added before setAdapter, which wraps the adapter in a HeaderAdapter only when headers exist. The
 * wrapper reserves one full row of cells for each header. It puts the header in a full-width frame
 * in the row's first cell and invisible placeholders in the other cells, then maps each later
 * position back onto the wrapped adapter.
 */
package com.evlanix.android.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class GridViewWithHeaderAndFooter extends GridView {
    private final List<View> headers = new ArrayList<>();
    private HeaderAdapter headerAdapter;

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View header) {
        headers.add(header);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (headerAdapter != null) {
            // Stops the previously wrapped adapter from notifying the grid through the old
            // wrapper.
            headerAdapter.adapter.unregisterDataSetObserver(headerAdapter.observer);
        }
        headerAdapter = headers.isEmpty() ? null : new HeaderAdapter(adapter);
        super.setAdapter(headerAdapter != null ? headerAdapter : adapter);
    }

    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The frame is as wide as the grid's content area, so the header spans all columns
            // even though it sits in the first cell.
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                    - GridViewWithHeaderAndFooter.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter adapter;
        private DataSetObserver observer;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Forwards change and invalidation events from the wrapped adapter so the grid
            // refreshes.
            adapter.registerDataSetObserver(observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        /**
         * Each header fills one whole row: 2 headers in 3 columns reserve 6 cells, so grid
         * position 7 is adapter position 1. A column count below 1 counts as 1.
         */
        private int headerCells() {
            return headers.size() * Math.max(getNumColumns(), 1);
        }

        @Override
        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : adapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerCells() && adapter.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            // One extra type is added on top of the wrapped adapter's types, which getItemViewType
            // shifts up by one.
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerCells()) {
                // Header cells are not recycled, so a header or placeholder is never passed to the
                // wrapped adapter as a convertView.
                return IGNORE_ITEM_VIEW_TYPE;
            }
            int type = adapter.getItemViewType(position - headerCells());
            return type == IGNORE_ITEM_VIEW_TYPE ? type : type + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return adapter.getView(position - headerCells(), convertView, parent);
            }
            int columns = Math.max(getNumColumns(), 1);
            if (position % columns != 0) {
                View placeholder = new View(getContext());
                View header = headers.get(position / columns);
                // The placeholder matches the header's height so the row lines up; before the
                // header is laid out, that height is 0.
                placeholder.setMinimumHeight(header.getHeight());
                placeholder.setVisibility(INVISIBLE);
                return placeholder;
            }
            View header = headers.get(position / columns);
            // A view can have only one parent, so a header that is already wrapped returns its
            // existing frame.
            if (header.getParent() instanceof FullWidthLayout) {
                return (View) header.getParent();
            }
            FullWidthLayout layout = new FullWidthLayout(getContext());
            layout.addView(header);
            return layout;
        }
    }
}

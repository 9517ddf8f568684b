/*
 * Row holder for an expandable parent. It listens for taps on the whole row, flips its own
 * expanded flag and reports the new state, with its adapter position, to the registered listener.
 * The adapter uses that report to insert or remove children.
 */
package com.evlanix.android.slidingmenu;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * View holder of a parent row. A tap expands or collapses it and tells the adapter.
 */
public class ParentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ParentListItemExpandCollapseListener mListener;
    /**
     * Local copy of the row state. The adapter resets it from the wrapper on each bind, so a
     * recycled holder does not toggle the wrong way.
     */
    private boolean mExpanded;

    public interface ParentListItemExpandCollapseListener {
        void onParentListItemExpanded(int position);

        void onParentListItemCollapsed(int position);
    }

    public ParentViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    public void setParentListItemExpandCollapseListener(ParentListItemExpandCollapseListener listener) {
        mListener = listener;
    }

    protected void expandView() {
        // The flag changes first, even when no listener is set, so the next tap still toggles
        // back.
        setExpanded(true);
        if (mListener != null) {
            mListener.onParentListItemExpanded(getAdapterPosition());
        }
    }

    protected void collapseView() {
        setExpanded(false);
        if (mListener != null) {
            mListener.onParentListItemCollapsed(getAdapterPosition());
        }
    }

    @Override
    public void onClick(View v) {
        if (mExpanded) {
            collapseView();
        } else {
            expandView();
        }
    }
}

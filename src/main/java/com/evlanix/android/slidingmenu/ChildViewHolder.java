package com.evlanix.android.slidingmenu;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * View holder for a child item of an expandable parent.
 */
public class ChildViewHolder extends RecyclerView.ViewHolder {

    /**
     * Adds no behaviour; subclasses look up their own views in itemView.
     */
    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}

package com.evlanix.android.slidingmenu;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ParentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ParentListItemExpandCollapseListener listener;
    private boolean expanded;

    public ParentViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    void setParentListItemExpandCollapseListener(ParentListItemExpandCollapseListener listener) {
        this.listener = listener;
    }

    protected void expandView() {
        setExpanded(true);
        if (listener != null) {
            listener.onParentListItemExpanded(getAdapterPosition());
        }
    }

    protected void collapseView() {
        setExpanded(false);
        if (listener != null) {
            listener.onParentListItemCollapsed(getAdapterPosition());
        }
    }

    @Override
    public void onClick(View v) {
        if (expanded) {
            collapseView();
        } else {
            expandView();
        }
    }

    public interface ParentListItemExpandCollapseListener {
        void onParentListItemExpanded(int position);

        void onParentListItemCollapsed(int position);
    }
}

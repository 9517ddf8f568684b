/*
 * Pairs a parent list item with mutable expanded state kept outside the item. It forwards the
 * item's initial-expanded flag and child list, so the adapter can flatten parents and children
 * into one list.
 */
package com.evlanix.android.slidingmenu;

import java.util.List;

/**
 * A parent item of the expandable list together with its current expanded state.
 */
public class ParentWrapper {

    private final ParentListItem mParentListItem;
    /**
     * Starts false; nothing in this class copies isInitiallyExpanded into it.
     */
    private boolean mExpanded;

    public ParentWrapper(ParentListItem parentListItem) {
        mParentListItem = parentListItem;
    }

    public ParentListItem getParentListItem() {
        return mParentListItem;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    public boolean isInitiallyExpanded() {
        return mParentListItem.isInitiallyExpanded();
    }

    public List<?> getChildItemList() {
        return mParentListItem.getChildItemList();
    }
}

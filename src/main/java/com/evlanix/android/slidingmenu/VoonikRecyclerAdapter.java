/*
 * Flattens parent items into one list of rows and keeps that list in step with a RecyclerView.
 * Each row's type is derived from what the row holds, and holders are created and bound through
 * abstract hooks for each type. Taps on parent holders call back here to splice a parent's
 * children in or out right below it. mItemList is the single shared state: positions given to the
 * callbacks and to the notify calls must match indexes in it at the moment of the call.
 */
package com.evlanix.android.slidingmenu;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * Expandable list adapter: rows are titles, plain items (no child list), parents and, below an
 * expanded parent, its children. Parents expand and collapse in place.
 */
public abstract class VoonikRecyclerAdapter<PVH extends ParentViewHolder, CVH extends ChildViewHolder, NVH extends RecyclerView.ViewHolder, TVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ParentViewHolder.ParentListItemExpandCollapseListener {

    /**
     * Codes returned by getItemViewType and switched on when holders are created and bound; the
     * title type is the fallback in both switches.
     */
    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;
    private static final int TYPE_NORMAL = 2;
    private static final int TYPE_TITLE = 3;

    /**
     * ParentWrappers and the children of expanded parents, in display order.
     */
    protected List<Object> mItemList;

    public VoonikRecyclerAdapter(List<? extends ParentListItem> parentItemList) {
        mItemList = ExpandableRecyclerAdapterHelper.generateParentChildItemList(parentItemList);
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup);

    public abstract NVH onCreateNormalViewHolder(ViewGroup viewGroup);

    public abstract TVH onCreateTittleViewHolder(ViewGroup viewGroup);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int position, ParentListItem parentListItem);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int position, Object childListItem);

    public abstract void onBindNormalViewHolder(NVH normalViewHolder, int position, ParentListItem item);

    public abstract void onBindTitleViewHolder(TVH tittleViewHolder, int position, Object item);

    @Override
    public int getItemViewType(int position) {
        // Any row that is not a ParentWrapper is a child. Among wrappers, the title flag wins;
        // after that, a null child list makes a plain row and a non-null list, even an empty one,
        // makes an expandable parent.
        Object item = mItemList.get(position);
        if (!(item instanceof ParentWrapper)) {
            return TYPE_CHILD;
        }
        ParentListItem parentListItem = ((ParentWrapper) item).getParentListItem();
        if (parentListItem.isTittle()) {
            return TYPE_TITLE;
        }
        return parentListItem.getChildItemList() == null ? TYPE_NORMAL : TYPE_PARENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case TYPE_PARENT:
                PVH parentViewHolder = onCreateParentViewHolder(viewGroup);
                // Only parent holders get this adapter as their listener, so only parent rows can
                // expand or collapse.
                parentViewHolder.setParentListItemExpandCollapseListener(this);
                return parentViewHolder;
            case TYPE_CHILD:
                return onCreateChildViewHolder(viewGroup);
            case TYPE_NORMAL:
                return onCreateNormalViewHolder(viewGroup);
            default:
                return onCreateTittleViewHolder(viewGroup);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = mItemList.get(position);
        switch (getItemViewType(position)) {
            case TYPE_PARENT:
                PVH parentViewHolder = (PVH) holder;
                // Copies the wrapper's state into the holder, so a reused holder starts from the
                // right state for the next tap.
                parentViewHolder.setExpanded(((ParentWrapper) item).isExpanded());
                onBindParentViewHolder(parentViewHolder, position, ((ParentWrapper) item).getParentListItem());
                break;
            case TYPE_CHILD:
                onBindChildViewHolder((CVH) holder, position, item);
                break;
            case TYPE_NORMAL:
                onBindNormalViewHolder((NVH) holder, position, ((ParentWrapper) item).getParentListItem());
                break;
            default:
                onBindTitleViewHolder((TVH) holder, position, ((ParentWrapper) item).getParentListItem());
        }
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    /**
     * Inserts the children of the parent at position right below it.
     */
    @Override
    public void onParentListItemExpanded(int position) {
        ParentWrapper parentWrapper = (ParentWrapper) mItemList.get(position);
        // Guards against expanding twice, which would insert the children a second time.
        if (parentWrapper.isExpanded()) return;
        parentWrapper.setExpanded(true);
        List<?> children = parentWrapper.getChildItemList();
        // Example: a parent at position 2 with three children fills rows 3 to 5 and shifts later
        // rows down by 3; the notify range covers the same rows.
        mItemList.addAll(position + 1, children);
        notifyItemRangeInserted(position + 1, children.size());
    }

    @Override
    public void onParentListItemCollapsed(int position) {
        ParentWrapper parentWrapper = (ParentWrapper) mItemList.get(position);
        if (!parentWrapper.isExpanded()) return;
        parentWrapper.setExpanded(false);
        // The removed range assumes the children sit right after the parent and that the child
        // list size has not changed since the parent was expanded.
        int childCount = parentWrapper.getChildItemList().size();
        mItemList.subList(position + 1, position + 1 + childCount).clear();
        notifyItemRangeRemoved(position + 1, childCount);
    }

    /**
     * Collapses every expanded parent and redraws it as collapsed.
     */
    public void collapseAllParents() {
        for (int i = 0; i < mItemList.size(); i++) {
            Object item = mItemList.get(i);
            if (item instanceof ParentWrapper && ((ParentWrapper) item).isExpanded()) {
                // Collapsing removes rows after i, so later parents shift up. The loop then
                // continues at i + 1, which now holds the row that came after the removed
                // children.
                onParentListItemCollapsed(i);
                // Rebinds the parent row so its holder picks up the collapsed state from the
                // wrapper, since this change did not come from the holder's own tap.
                notifyItemChanged(i);
            }
        }
    }
}

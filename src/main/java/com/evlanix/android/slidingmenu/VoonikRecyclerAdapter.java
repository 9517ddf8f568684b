package com.evlanix.android.slidingmenu;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public abstract class VoonikRecyclerAdapter<P extends ParentViewHolder, C extends ChildViewHolder, N extends RecyclerView.ViewHolder, T extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ParentViewHolder.ParentListItemExpandCollapseListener {
    private static final int TYPE_PARENT = 0, TYPE_CHILD = 1, TYPE_NORMAL = 2, TYPE_TITLE = 3;
    protected List<Object> mItemList;

    public VoonikRecyclerAdapter(List<? extends ParentListItem> parentItemList) {
        mItemList = ExpandableRecyclerAdapterHelper.generateParentChildItemList(parentItemList);
    }

    public abstract P onCreateParentViewHolder(ViewGroup parentViewGroup);

    public abstract C onCreateChildViewHolder(ViewGroup childViewGroup);

    public abstract N onCreateNormalViewHolder(ViewGroup viewGroup);

    public abstract T onCreateTittleViewHolder(ViewGroup viewGroup);

    public abstract void onBindParentViewHolder(P parentViewHolder, int position, ParentListItem parentListItem);

    public abstract void onBindChildViewHolder(C childViewHolder, int position, Object childListItem);

    public abstract void onBindNormalViewHolder(N normalViewHolder, int position, ParentListItem item);

    public abstract void onBindTitleViewHolder(T tittleViewHolder, int position, Object item);

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = mItemList.get(position);
        if (!(item instanceof ParentWrapper)) {
            return TYPE_CHILD;
        }
        ParentListItem parent = ((ParentWrapper) item).getParentListItem();
        if (parent.getChildItemList() != null && !parent.getChildItemList().isEmpty()) {
            return TYPE_PARENT;
        }
        return parent.isTittle() ? TYPE_TITLE : TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case TYPE_PARENT:
                P holder = onCreateParentViewHolder(viewGroup);
                holder.setParentListItemExpandCollapseListener(this);
                return holder;
            case TYPE_CHILD:
                return onCreateChildViewHolder(viewGroup);
            case TYPE_TITLE:
                return onCreateTittleViewHolder(viewGroup);
            default:
                return onCreateNormalViewHolder(viewGroup);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = mItemList.get(position);
        switch (getItemViewType(position)) {
            case TYPE_PARENT:
                ((P) holder).setExpanded(((ParentWrapper) item).isExpanded());
                onBindParentViewHolder((P) holder, position, ((ParentWrapper) item).getParentListItem());
                break;
            case TYPE_CHILD:
                onBindChildViewHolder((C) holder, position, item);
                break;
            case TYPE_TITLE:
                onBindTitleViewHolder((T) holder, position, ((ParentWrapper) item).getParentListItem());
                break;
            default:
                onBindNormalViewHolder((N) holder, position, ((ParentWrapper) item).getParentListItem());
        }
    }

    @Override
    public void onParentListItemExpanded(int position) {
        ParentWrapper wrapper = (ParentWrapper) mItemList.get(position);
        if (wrapper.isExpanded()) {
            return;
        }
        wrapper.setExpanded(true);
        List<?> children = wrapper.getChildItemList();
        mItemList.addAll(position + 1, children);
        notifyItemRangeInserted(position + 1, children.size());
    }

    @Override
    public void onParentListItemCollapsed(int position) {
        ParentWrapper wrapper = (ParentWrapper) mItemList.get(position);
        if (!wrapper.isExpanded()) {
            return;
        }
        wrapper.setExpanded(false);
        int count = wrapper.getChildItemList().size();
        mItemList.subList(position + 1, position + 1 + count).clear();
        notifyItemRangeRemoved(position + 1, count);
    }

    public void collapseAllParents() {
        for (int i = 0; i < mItemList.size(); i++) {
            if (mItemList.get(i) instanceof ParentWrapper && ((ParentWrapper) mItemList.get(i)).isExpanded()) {
                onParentListItemCollapsed(i);
                notifyItemChanged(i);
            }
        }
    }
}

/*
 * Fills the navigation drawer from a list of ParentListItem through VoonikRecyclerAdapter. Each
 * row kind gets its own inflated layout, and each item is cast to NavDrawerItem or SubCategory
 * before being handed to the holder's bind and onClick. Expanding a parent first calls
 * collapseAllParents and then expands that parent at its recomputed index.
 */
package com.evlanix.android.slidingmenu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.R;

import java.util.List;

/**
 * The type arguments are the holder types for parents, children, plain rows and titles.
 */
public class MyAdapter extends VoonikRecyclerAdapter<NavDrawerItemHolder, SubCategoryViewHolder, NormalViewHolder, TittleViewHolder> {
    private LayoutInflater mInflator;
    Activity mContext;
    /**
     * An Activity is required because the row holders look up the drawer through it, and
     * NormalViewHolder casts it to HomeActivity.
     */
    public MyAdapter(Activity mContext, List<? extends ParentListItem> itemList) {
        super(itemList);
        this.mContext = mContext;
        mInflator = LayoutInflater.from(mContext);
    }

    @Override
    public NavDrawerItemHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        View recipeView = mInflator.inflate(R.layout.nav_drawer_parent_item, parentViewGroup, false);
        return new NavDrawerItemHolder(recipeView);
    }

    @Override
    public SubCategoryViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        View ingredientView = mInflator.inflate(R.layout.nav_drawer_sub_item, childViewGroup, false);
        return new SubCategoryViewHolder(ingredientView);
    }


    @Override
    public void onParentListItemExpanded(int position) {
        // The item is captured before collapsing, because hiding child rows can shift the parent's
        // index. If A at 0 shows three children and B sits at 4, hiding them moves B to 1, which
        // indexOf then finds.
        Object item = mItemList.get(position);
        collapseAllParents();
        int newPosition = mItemList.indexOf(item);
        super.onParentListItemExpanded(newPosition);
    }

    @Override
    public NormalViewHolder onCreateNormalViewHolder(ViewGroup viewGroup) {
        View ingredientView = mInflator.inflate(R.layout.nav_drawer_item, viewGroup, false);
        return new NormalViewHolder(ingredientView);
    }

    @Override
    public TittleViewHolder onCreateTittleViewHolder(ViewGroup viewGroup) {
        View titleView = mInflator.inflate(R.layout.nav_drawer_title, viewGroup, false);
        return new TittleViewHolder(titleView);
    }

    @Override
    public void onBindParentViewHolder(NavDrawerItemHolder parentViewHolder, int position, ParentListItem parentListItem) {
        // Parent items must be NavDrawerItem instances, or the cast throws ClassCastException.
        NavDrawerItem navDrawerItem = (NavDrawerItem) parentListItem;
        parentViewHolder.bind(navDrawerItem);
    }

    @Override
    public void onBindNormalViewHolder(NormalViewHolder normalViewHolder, int position, ParentListItem item) {
        NavDrawerItem navDrawerItem = (NavDrawerItem) item;
        normalViewHolder.bind(navDrawerItem);
        // The listener is reinstalled on every bind so that it captures the item currently shown
        // by this recycled holder.
        normalViewHolder.onClick(navDrawerItem, mContext);
    }

    @Override
    public void onBindChildViewHolder(SubCategoryViewHolder childViewHolder, int position, Object childListItem) {
        // Child entries must be SubCategory instances.
        SubCategory ingredient = (SubCategory) childListItem;
        childViewHolder.bind(ingredient);
        childViewHolder.onClick(ingredient, mContext);
    }

    @Override
    public void onBindTitleViewHolder(TittleViewHolder tittleViewHolder, int position, Object childListItem) {
        // Title rows also hold NavDrawerItem objects; the context is passed so the holder can read
        // colors.
        NavDrawerItem navDrawerItem = (NavDrawerItem) childListItem;
        tittleViewHolder.bind(navDrawerItem, mContext);
    }
}

package com.evlanix.android.slidingmenu;

import android.app.Activity;

import java.util.List;

/**
 * The navigation drawer's adapter under its older name.
 */
public class NavDrawerListAdapter extends MyAdapter {

    public NavDrawerListAdapter(Activity mContext, List<? extends ParentListItem> itemList) {
        super(mContext, itemList);
    }
}

/*
 * Adapts a caller-owned list of fragments to a FragmentPagerAdapter, returning each fragment by
 * index and using the list size as the page count. The list is held by reference, so a caller that
 * changes it must call notifyDataSetChanged afterwards. Titles default to a one-based label, so
 * position 2 reads "Page 3". When the home-pager flag is set, position 0 takes a name from
 * AppConfig and every other position is titled "My Feed".
 */
package com.evlanix.android.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.StringUtils;

import java.util.ArrayList;

public class DynamicFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * Stores the index most recently requested through getItem.
     */
    int position;
    FragmentManager fm = null;
    ArrayList<Fragment> fragments = null;
    Context context;
    boolean isHomePager = false;

    public DynamicFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, Context context) {
        super(fm);
        this.fm = fm;
        this.fragments = fragments;
        this.context = context;
    }

    /**
     * Only this constructor sets the flag that switches page titles to the home-pager naming.
     */
    public DynamicFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, Context context, boolean isHomePager) {
        super(fm);
        this.fm = fm;
        this.fragments = fragments;
        this.context = context;
        this.isHomePager = isHomePager;
    }

    @Override
    public Fragment getItem(int position) {
        this.position = position;
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {

        CharSequence pageTitle = "Page " + (position + 1);

        if (isHomePager) {

            String dynamicName = AppConfig.getInstance().get("dynamic_name_app", "What's Trending");
            if (position == 0) {
                // Even with a default passed to the config lookup, a name that StringUtils reports
                // as empty still falls back to the same text.
                if (StringUtils.isEmpty(dynamicName)) {
                    pageTitle = "What's Trending";
                } else {
                    pageTitle = dynamicName;
                }
            } else {
                pageTitle = "My Feed";
            }
        }

        return pageTitle;
    }

    @Override
    public void notifyDataSetChanged() {
        try {
            super.notifyDataSetChanged();
        } catch (Exception ex) {
            throw ex;
        }

    }


}

/*
 * Supplies a ViewPager with one ZoomFragment per image URL. The constructor builds every fragment
 * up front, getItem returns the prebuilt fragment for a position, and the page count is the number
 * of URLs.
 */
package com.evlanix.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evlanix.android.fragment.VoonikFragment;
import com.evlanix.android.fragment.ZoomFragment;

public class MyPagerAdapter extends FragmentStatePagerAdapter {

    private VoonikFragment[] fragmentArray;
    private String[] URLS;
    public MyPagerAdapter(FragmentManager fm, String[] urls) {
        super(fm);
        this.URLS = urls;
        this.fragmentArray = new VoonikFragment[urls.length];
        for (int i=0;i<urls.length;i++){
            fragmentArray[i] = ZoomFragment.getInstance(urls[i]);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentArray[position];
    }

    @Override
    public int getCount() {
        return URLS.length;
    }
}

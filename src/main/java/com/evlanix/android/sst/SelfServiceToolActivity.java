/*
 * Builds a three-tab pager whose pages are created by position, with tab titles taken from the
 * same array that sets the page count. A static flag on the orders fragment is true from this
 * activity's create until its destroy. The pager is exposed through getViewPager.
 */
package com.evlanix.android.sst;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.evlanix.android.R;
import com.evlanix.android.orders.FragmentMyOrder;

/**
 * Self-service help: tabs for help topics, the user's orders and the user's queries. The help
 * screens switch tabs through the SST bridge module; order actions open over the tabs.
 */
public class SelfServiceToolActivity extends AppCompatActivity {

    private static final String[] TITLES = {"Help", "My Orders", "My Queries"};
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the pager creates FragmentMyOrder, so that fragment sees the flag as true
        // from its start.
        FragmentMyOrder.fromSST = true;
        setContentView(R.layout.activity_self_service_tool);
        viewPager = (ViewPager) findViewById(R.id.sst_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position past 1 gives the queries page; getCount keeps positions between 0
                // and 2, matching TITLES.
                switch (position) {
                    case 0:
                        return new HelpFragment();
                    case 1:
                        return new FragmentMyOrder();
                    default:
                        return new MyQueriesFragment();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.sst_tabs)).setupWithViewPager(viewPager);
    }

    @Override
    protected void onDestroy() {
        // Cleared here because the static flag outlives the activity and would otherwise stay set
        // for order screens opened elsewhere.
        FragmentMyOrder.fromSST = false;
        super.onDestroy();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }
}

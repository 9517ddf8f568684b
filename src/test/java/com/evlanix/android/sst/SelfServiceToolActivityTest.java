package com.evlanix.android.sst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelfServiceToolActivityTest {

    static ReactRootView root(SelfServiceToolActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return (ReactRootView) f.getView();
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    @Test
    public void helpAndMyQueriesTabsStartTheirReactScreens() {
        SelfServiceToolActivity sst = Robolectric.buildActivity(SelfServiceToolActivity.class).setup().get();
        ReactRootView help = root(sst, HelpFragment.class);
        assertEquals("FirstAid", help.getJSModuleName());
        assertTrue(help.getAppProperties().getBoolean("isError"));

        sst.getViewPager().setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("MyQueries", root(sst, MyQueriesFragment.class).getJSModuleName());
    }
}

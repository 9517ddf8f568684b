/*
 * Drives the contact menu item from a signed-in home screen into the started
 * SelfServiceToolActivity, then checks pager pages 0, 1 and 2 in turn. Page 0's React root runs
 * FirstAid. Tapping trackOrder on page 1 shows a TrackOrderFragment whose web view loads the
 * order's tracking URL. Page 2 runs MyQueries. StoreServer is stopped after each test.
 */
package com.evlanix.android.sst;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.evlanix.android.Await;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.SignedIn;
import com.evlanix.android.fragment.TrackOrderFragment;
import com.facebook.react.ReactRootView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class SelfServiceToolActivityTest {

    @After
    public void stopServer() {
        StoreServer.stop();
    }

    /**
     * Returns the view of the first attached fragment of the given type, cast to ReactRootView, so
     * a test can read which JS module it runs. If no such fragment is attached, it throws an
     * AssertionError naming the type.
     */
    static ReactRootView root(SelfServiceToolActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return (ReactRootView) f.getView();
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    @Test
    public void contactItemOpensHelpMyOrdersWithTrackingAndMyQueries() throws Exception {
        HomeActivity home = SignedIn.home();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.contact_us));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SelfServiceToolActivity.class.getName(), started.getComponent().getClassName());
        // Builds the activity from the captured intent, so it gets the same extras the home screen
        // sent.
        SelfServiceToolActivity sst = Robolectric.buildActivity(SelfServiceToolActivity.class, started).setup().get();
        assertEquals("FirstAid", root(sst, HelpFragment.class).getJSModuleName());

        sst.getViewPager().setCurrentItem(1);
        // Waits until the trackOrder view exists, as it may not be there right after the pager
        // switch.
        Await.until(() -> sst.findViewById(R.id.trackOrder) != null);
        sst.findViewById(R.id.trackOrder).performClick();
        // Runs the main looper's pending tasks so the fragment transaction started by the click is
        // done before the tag lookup below.
        shadowOf(Looper.getMainLooper()).idle();
        TrackOrderFragment track = (TrackOrderFragment) sst.getSupportFragmentManager().findFragmentByTag("myOrderCancel");
        assertEquals("http://track.shop-two.example/TRKR1000021", shadowOf((WebView) track.getView().findViewById(R.id.track_order_webview)).getLastLoadedUrl());

        sst.getViewPager().setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("MyQueries", root(sst, MyQueriesFragment.class).getJSModuleName());
    }
}

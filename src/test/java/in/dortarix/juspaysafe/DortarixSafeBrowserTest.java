/*
 * Checks that DortarixSafeBrowser.start shows a DortarixBrowserFragment for a payment URL and that
 * its callback hears how the payment ends. Reaching a URL that matches the end-URL pattern reports
 * that URL and removes the fragment. After the activity is recreated, the fragment can still
 * finish. Popping the back stack reports an abort. The calls list collects one entry per callback
 * call, and each test reads it.
 */
package in.dortarix.juspaysafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebViewClient;

import in.dortarix.godel.ui.DortarixBrowserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DortarixSafeBrowserTest {

    /**
     * Records, in order, "aborted" for an abort or the URL for an end URL, so tests can check
     * which callbacks ran and how often.
     */
    private final List<String> calls = new ArrayList<>();

    private DortarixBrowserFragment start(FragmentActivity activity) {
        BrowserParams params = new BrowserParams();
        params.setUrl("http://api.shop-two.example/shopping_cart/R100/pay");
        params.setPostData("order_id=R100");
        // The end URL is a regular expression, and ".*" lets any query string follow
        // dortarix_callback, such as ?status=CHARGED.
        DortarixSafeBrowser.setEndUrls(new String[]{"http://api.shop-two.example/shopping_cart/dortarix_callback.*"});
        DortarixSafeBrowser.start(activity, params, new BrowserCallback() {
            @Override
            public void ontransactionAborted() {
                calls.add("aborted");
            }

            @Override
            public void endUrlReached(String url) {
                calls.add(url);
            }
        });
        // Runs queued main-looper work so the fragment transaction is done before the fragment is
        // looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (DortarixBrowserFragment) activity.getSupportFragmentManager().findFragmentByTag(DortarixBrowserFragment.TAG);
    }

    /** Walks the browser's web view to the gateway's end URL and checks that the callback alone heard it. */
    private void reachEndUrl(FragmentActivity activity) {
        // Looks the fragment up again instead of using start's result, because after a recreate
        // the activity holds a new fragment instance.
        DortarixBrowserFragment fragment = (DortarixBrowserFragment) activity.getSupportFragmentManager().findFragmentByTag(DortarixBrowserFragment.TAG);
        WebViewClient client = shadowOf(fragment.getWebView()).getWebViewClient();

        // The pay URL does not match the end pattern, so it must not reach the callback; only the
        // second URL below does.
        client.onPageStarted(fragment.getWebView(), "http://api.shop-two.example/shopping_cart/R100/pay", null);
        String endUrl = "http://api.shop-two.example/shopping_cart/dortarix_callback?status=CHARGED";
        client.onPageStarted(fragment.getWebView(), endUrl, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, calls.size());
        assertEquals(endUrl, calls.get(0));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(DortarixBrowserFragment.TAG));
    }

    @Test
    public void theCallbackHearsTheEndUrlTheWebViewReaches() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        start(activity);
        reachEndUrl(activity);
    }

    @Test
    public void aRotatedScreenKeepsThePaymentRunningInTheRecreatedBrowser() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        start(screen.get());

        // Destroys and rebuilds the activity as a rotation does; screen.get() then returns the new
        // activity, which reachEndUrl uses.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        // Recreating must not count as leaving the browser, so no abort is reported.
        assertEquals(0, calls.size());
        reachEndUrl(screen.get());
    }

    @Test
    public void leavingTheBrowserAbortsThePayment() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        start(activity);

        // Removes the fragment as a back press would, which must report "aborted" exactly once.
        activity.getSupportFragmentManager().popBackStackImmediate();

        assertEquals(1, calls.size());
        assertEquals("aborted", calls.get(0));
    }
}

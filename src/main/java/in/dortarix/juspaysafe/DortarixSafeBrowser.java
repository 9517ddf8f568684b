package in.dortarix.juspaysafe;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import in.dortarix.godel.ui.DortarixBrowserFragment;

import java.util.regex.Pattern;

/**
 * Opens the payment browser over the given activity; the callback hears of the end URL or the
 * abort.
 */
public class DortarixSafeBrowser {

    private static String[] endUrls = new String[0];
    private static BrowserCallback callback;

    public static void setEndUrls(String[] urls) {
        endUrls = urls;
    }

    public static boolean isEndUrl(String url) {
        for (String endUrl : endUrls) {
            if (url != null && Pattern.matches(endUrl, url)) return true;
        }
        return false;
    }

    /**
     * Hands out the callback of the running payment once, so that it hears of one end only.
     */
    public static synchronized BrowserCallback takeCallback() {
        BrowserCallback taken = callback;
        callback = null;
        return taken;
    }

    public static synchronized void start(Activity activity, BrowserParams params, BrowserCallback browserCallback) {
        callback = browserCallback;
        DortarixBrowserFragment fragment = new DortarixBrowserFragment();
        fragment.setArguments(params.toBundle());
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, DortarixBrowserFragment.TAG)
                .addToBackStack(DortarixBrowserFragment.TAG)
                .commit();
    }
}

/*
 * Checks each page's URL when it starts loading, not when it finishes, against the end patterns
 * held by DortarixSafeBrowser. A match goes to DortarixBrowserFragment.endUrlReached, which acts
 * only on the first one.
 */
package in.dortarix.godel.browser;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.dortarix.godel.ui.DortarixBrowserFragment;
import in.dortarix.godel.ui.DortarixWebView;
import in.dortarix.godel.util.DortarixLogger;
import in.dortarix.juspaysafe.DortarixSafeBrowser;

/**
 * Reports to the browser fragment when a page of the payment reaches one of the end URLs.
 */
public class DortarixWebViewClient extends WebViewClient {

    private static final String TAG = DortarixWebViewClient.class.getName();
    protected final DortarixWebView webView;
    protected final DortarixBrowserFragment browserFragment;

    public DortarixWebViewClient(DortarixWebView webView, DortarixBrowserFragment browserFragment) {
        this.webView = webView;
        this.browserFragment = browserFragment;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        DortarixLogger.d(TAG, "Page started: " + url);
        // Pattern.matches needs the whole URL to match an end pattern, so a pattern without a
        // trailing .* misses the same URL with a query string added.
        if (DortarixSafeBrowser.isEndUrl(url)) {
            browserFragment.endUrlReached(url);
        }
    }
}

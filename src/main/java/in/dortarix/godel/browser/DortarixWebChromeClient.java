package in.dortarix.godel.browser;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import in.dortarix.godel.ui.DortarixBrowserFragment;

public class DortarixWebChromeClient extends WebChromeClient {

    private final DortarixBrowserFragment browserFragment;

    public DortarixWebChromeClient(DortarixBrowserFragment browserFragment) {
        this.browserFragment = browserFragment;
    }

    /**
     * A payment page that closes its own window ends the payment as cancelled.
     */
    @Override
    public void onCloseWindow(WebView window) {
        browserFragment.cancelPayment();
    }
}

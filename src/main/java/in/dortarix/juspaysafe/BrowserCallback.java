package in.dortarix.juspaysafe;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * How the payment browser reports its end: an end URL was reached, or the payment was aborted.
 */
public abstract class BrowserCallback {

    public abstract void ontransactionAborted();

    public abstract void endUrlReached(String url);

    public void endUrlReached(WebView view, JSONObject status) {
    }

    public void onTransactionAborted(JSONObject status) {
        ontransactionAborted();
    }
}

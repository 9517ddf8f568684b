/*
 * A web view that turns on JavaScript and DOM storage when it is built, used as the payment
 * browser's page view.
 */
package in.dortarix.godel.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

public class DortarixWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public DortarixWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }
}

package com.evlanix.android.fragment;

import com.evlanix.android.payment.CustomDortaRixWebViewClientNew;

import in.dortarix.godel.browser.DortarixWebChromeClient;
import in.dortarix.godel.browser.DortarixWebViewClient;
import in.dortarix.godel.ui.DortarixBrowserFragment;
import in.dortarix.godel.ui.DortarixWebView;

/**
 * Dortarix browser fragment that swaps in the app's own web view client. The chrome client stays the
 * library's own.
 */
public class CustomDortarixBrowserFragment extends DortarixBrowserFragment {
	
    @Override
    protected DortarixWebViewClient newWebViewClient(DortarixWebView wView) {
        CustomDortaRixWebViewClientNew wViewClient = new CustomDortaRixWebViewClientNew(wView, this);
        return wViewClient;
    }


    @Override
    protected DortarixWebChromeClient newWebChromeClient() {
        return new DortarixWebChromeClient(this);
    }
    
}

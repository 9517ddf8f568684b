package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evlanix.android.http.HttpClientHelper;

/**
 * Shows a page of the store's site, e.g. "terms", in a web view. A relative page is resolved
 * against the store's root domain.
 */
@SuppressLint("ValidFragment")
public class VoonikWebViewFragment extends VoonikFragment {

    public VoonikWebViewFragment() {
    }

    /**
     * title, when given, replaces the screen title while the page shows.
     */
    public VoonikWebViewFragment(String url, String title) {
        // Kept as arguments, so a fragment the system re-creates shows the same page.
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String url = getArguments().getString("url");
        String title = getArguments().getString("title");
        WebView webView = new WebView(getActivity());
        webView.setBackgroundColor(0xffffffff);
        webView.setWebViewClient(new WebViewClient());
        if (url != null) {
            webView.loadUrl(HttpClientHelper.getFullUrl(url));
        }
        if (title != null) {
            getActivity().setTitle(title);
        }
        return webView;
    }
}

/*
 * WebView client for TrackOrderFragment that hides the fragment's progress bar once a page
 * finishes loading; nothing here shows it again.
 */
package com.evlanix.android.fragment;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class TrackOrderWebViewClient extends WebViewClient {
	final TrackOrderFragment fragment;

	TrackOrderWebViewClient(TrackOrderFragment trackOrderFragment) {
		fragment = trackOrderFragment;
	}

	@Override
	public void onPageFinished(WebView view, String url) {

		super.onPageFinished(view, url);

		fragment.progressBar.setVisibility(View.GONE);

	}

}

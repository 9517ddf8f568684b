/*
 * Watches page loads in the payment web view and reports PayU and Dortarix outcomes to the
 * OnlinePaymentActivity passed in at construction. Page starts are checked against a configurable
 * PayU retry address, and page finishes are checked against the PayU checkout marker or the
 * Dortarix response title. PayU matches go through handlePayuResponse, which maps the URL to a
 * GodelTracker.PaymentStatus and hands its string form to activity.paymentResponseReceived. Each
 * override calls the superclass first, so the base client's own handling still runs.
 */
package com.evlanix.android.payment;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;

import com.evlanix.android.OnlinePaymentActivity;
import com.evlanix.android.util.AppConfig;

import in.dortarix.godel.analytics.GodelTracker;
import in.dortarix.godel.browser.DortarixWebViewClient;
import in.dortarix.godel.ui.DortarixBrowserFragment;
import in.dortarix.godel.ui.DortarixWebView;

public class CustomDortaRixWebViewClient extends DortarixWebViewClient {

	private static final String PAYU_SUCCESS_URL = "payucheckout_succeed";
	private static final String PAYU_FAILURE_URL = "payucheckout_failed";
	private static final String PAYU_RESPONSE_URL = "payucheckout";
	private static final String PAYU_CANCEL_URL = "payucheckout_cancel";	
	/**
	 * Resolved once at class load from app config, falling back to the given address when no value
	 * is set.
	 */
	private static final String PAYU_RETRY_URL = AppConfig.getInstance().get("payu_fail_retry_rul", "payu.in/_payment_options?retry=1");
	
	OnlinePaymentActivity activity = null;
	
	public CustomDortaRixWebViewClient(DortarixWebView webview, DortarixBrowserFragment _browserFragment, OnlinePaymentActivity _activity) {
		super(webview, _browserFragment);
		activity = _activity;
	}

	@Override
	public void onPageStarted(WebView wv, String url, Bitmap favicon) {
		Log.d("CustomDortaRixWebViewClient.onPageStarted", url);
		super.onPageStarted(wv, url, favicon);
		
		// Retry pages are caught at page start because the default retry address does not contain
		// the checkout marker that is tested on page finish.
		if(isPayuRetryUrl(url)){
			handlePayuResponse(url);
		}
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
		Log.d("CustomDortaRixWebViewClient.onLoadResource", url);
	}
	
	@Override
	public void onPageFinished(WebView webView, String url) {
		Log.d("CustomDortaRixWebViewClient.onPageFinished", url);
		super.onPageFinished(webView, url);
		if (isPayuResponseUrl(url)){
			handlePayuResponse(url);
		}else if (isDortarixResponse(webView, url)) {
			activity.handleCardPaymentResponse();
		}
	}

	private void handlePayuResponse(String url) {
		// Starts at FAILURE, so a checkout URL that matches none of the markers, such as one
		// ending in just payucheckout, is reported as failure.
		GodelTracker.PaymentStatus status = GodelTracker.PaymentStatus.FAILURE;
		if (url.contains(PAYU_SUCCESS_URL)) {
			status = GodelTracker.PaymentStatus.SUCCESS;
		} else if (url.contains(PAYU_CANCEL_URL)) {
			status = GodelTracker.PaymentStatus.CANCELLED;
		} else if (url.contains(PAYU_FAILURE_URL)) {
			status = GodelTracker.PaymentStatus.FAILURE;
		} else if(url.contains(PAYU_RETRY_URL)){
			status = GodelTracker.PaymentStatus.FAILURE;
		}
		
		activity.paymentResponseReceived(status.toString());
	}

	/**
	 * Decides by page title alone: the url argument is not read, and a null view or null title
	 * gives false.
	 */
	private boolean isDortarixResponse(WebView webView, String url) {
		boolean status = false;
		 if(webView != null && webView.getTitle() != null &&  webView
		 .getTitle().equals("Dortarix Payment Response")) {
			 status = true;
		 }
		return status;
	}
	
	private boolean isPayuRetryUrl(String url) {
		boolean status = false;
		if (url != null && url.contains(PAYU_RETRY_URL)) {
			Log.d("isPayuResponseUrl - true", url);
			status = true;
		} 
		return status;
	}

	private boolean isPayuResponseUrl(String url) {
		boolean status = false;
		if (url != null && url.contains(PAYU_RESPONSE_URL)) {
			Log.d("isPayuResponseUrl - true", url);
			status = true;
		} 
		return status;
	}
}

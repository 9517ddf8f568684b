/*
 * Loads the tracking link from the arguments into a WebView whose client is given this fragment.
 * The activity title becomes Track order unless fromSST is set. Keeping the link and the flag in
 * arguments lets a re-created fragment load the same page.
 */
package com.evlanix.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evlanix.android.R;

/**
 * Shows a package's tracking page. The progress bar stays until the first page has loaded.
 */
public class TrackOrderFragment extends VoonikFragment {

    private static final String TRACKING_LINK = "tracking_link";
    private static final String FROM_SST = "from_sst";
    /**
     * Assigned in onCreateView before the web view client is attached and the page starts loading.
     */
    View progressBar;

    /**
     * fromSST is true inside the self-service screen, whose own title stays.
     */
    public static TrackOrderFragment newInstance(String trackingLink, boolean fromSST) {
        Bundle args = new Bundle();
        args.putString(TRACKING_LINK, trackingLink);
        args.putBoolean(FROM_SST, fromSST);
        TrackOrderFragment fragment = new TrackOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_track_order, container, false);
        progressBar = view.findViewById(R.id.track_order_progress);
        WebView webView = (WebView) view.findViewById(R.id.track_order_webview);
        webView.setWebViewClient(new TrackOrderWebViewClient(this));
        webView.loadUrl(getArguments().getString(TRACKING_LINK));
        // The title is set during onCreateView, so the host activity must already be attached.
        // Inside the self-service screen, the title is left alone.
        if (!getArguments().getBoolean(FROM_SST)) {
            getActivity().setTitle("Track order");
        }
        return view;
    }
}

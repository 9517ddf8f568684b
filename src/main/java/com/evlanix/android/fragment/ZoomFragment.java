/*
 * Builds one pinch-zoom page for an image URL. getInstance stores the URL in the fragment's
 * arguments, and onCreateView reads it back to load the large image into a new zoom view, so a
 * fragment the system re-creates from its arguments shows the same image.
 */
package com.evlanix.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.view.zoom.ZoomSimpleView;

/**
 * One page of the zoom screen: the image at full size, zoomable by pinch.
 */
public class ZoomFragment extends VoonikFragment {

    private static final String URL = "url";

    /**
     * Create pages through this factory, because onCreateView reads the URL from the arguments
     * this sets.
     */
    public static ZoomFragment getInstance(String url) {
        Bundle args = new Bundle();
        args.putString(URL, url);
        ZoomFragment fragment = new ZoomFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ZoomSimpleView zoomView = new ZoomSimpleView(getActivity());
        ImageUtil.loadBigImage(zoomView, getArguments().getString(URL));
        return zoomView;
    }
}

/*
 * A zoomable full-screen version of the image page that reports finished loading to a ZoomActivity
 * host. It keeps its own copies of the image list and index, writes them to instance state and
 * reads them back in onCreate, so a page rebuilt through the no-argument constructor can still
 * load its picture. onStart loads a larger "-original" version, with the normal URL as the preset,
 * and reports loading finished right away. Its touch handler consumes nothing, so the image view
 * handles gestures itself.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.evlanix.android.R;
import com.evlanix.android.ZoomActivity;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.view.TouchImageView;

@SuppressLint("ValidFragment")
public class ImageSlidePageFragmentZoom extends ImageSlidePageFragment {

    public static final String SCREEN_NAME = "Details Page Image";
    /**
     * These fields hide the parent's fields, and onStart below reads these copies, which both
     * argument constructors set and onCreate restores from saved state.
     */
    String[] images;
    int index;
    /**
     * Bundle keys for the two copied fields.
     */
    private static final String STATE_IMAGES = "zoom_images";
    private static final String STATE_INDEX = "zoom_index";
    public ImageSlidePageFragmentZoom(){

    }

    /**
     * Not a store page, and page is "zoom". Both the parent's fields and these copies are set.
     */
    public ImageSlidePageFragmentZoom(String[] images, int index, int imageHeight, int imageWidth){
        super(images, index, imageHeight, imageWidth, false, "zoom");
        this.images = images;
        this.index = index;
    }

    /**
     * Passes null urls and no sizes to the parent.
     */
    public ImageSlidePageFragmentZoom(String[] images, int index){
        super(images, index, false, null);
        this.images = images;
        this.index = index;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only when the copies are empty, which happens after the no-argument
        // constructor. A page built with arguments keeps the values it was given.
        if (savedInstanceState != null && images == null) {
            images = savedInstanceState.getStringArray(STATE_IMAGES);
            index = savedInstanceState.getInt(STATE_INDEX);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray(STATE_IMAGES, images);
        outState.putInt(STATE_INDEX, index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // When inflating the page, ViewGroup.LayoutParams.MATCH_PARENT is essential
        // in ensuring that it takes up the full screen size and aligns everything with the pager.
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.image_slide_page_fragment_zoom, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        // The parent's onStart runs first, using its own fields. After a restore those are null,
        // so it returns early. When the page was built with arguments, the parent also sets up and
        // loads the same image view.
        super.onStart();

        
        TouchImageView imageView = (TouchImageView) getView()
                .findViewById(R.id.image_slide_page);
        
        AQuery aq = new AQuery(getView());
        // Unlike the parent, this has no guard, so images must be non-null and index in range. For
        // example, a name ending "a-product.jpg" becomes "a-original.jpg".
        String bigimageUrl = images[index].replace("-product", "-original");
        // Replacing "-product" with itself leaves the URL unchanged, so the preset is the URL as
        // given.
        String smallimageUrl = images[index].replace("-product", "-product");
        ImageUtil.loadImageWithPreset(aq.id(R.id.image_slide_page), bigimageUrl, smallimageUrl, Float.MAX_VALUE);
        // This is called straight after the load starts, not from a load callback.
        imageLoadingFinished();
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME + "-zoom");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false consumes nothing. The parent's tap-to-zoom never fires, and events go on
        // to the image view's own touch handling.
        return false;
    }

    @Override
    protected void imageLoadingFinished() {
        // Only a ZoomActivity host is told. Any other host is ignored, and so is a null one,
        // because null fails instanceof.
        Activity activity = getActivity();
        if (activity instanceof ZoomActivity) {
            ((ZoomActivity) activity).imageLoadingFinished();
        }
    }

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }
}

package com.evlanix.android;

/**
 * The zoom screen that image pages open with "images" and "index" extras: the swipe zoom screen.
 */
public class ZoomActivity extends ZoomSwipeActivity {

    /**
     * Zoom pages load their own images, so there is no screen-wide loading state to clear.
     */
    public void imageLoadingFinished() {
    }
}

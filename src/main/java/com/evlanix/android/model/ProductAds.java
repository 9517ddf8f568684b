/*
 * Wraps an InMobi native ad as a product entry so it can sit in a ProductList alongside products.
 * The three-argument setter creates the ad and starts loading it. When this object is the listener
 * passed in, a successful load stores the delivered ad, and every other callback is ignored.
 */
package com.evlanix.android.model;

import android.content.Context;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;

import especial.core.model.ProductList;

public class ProductAds extends ProductList.Product implements InMobiNative.NativeAdListener {

    InMobiNative inMobiNative;

    public InMobiNative getInMobiNative() {
        return inMobiNative;
    }

    public void setInMobiNative(InMobiNative inMobiNative) {
        this.inMobiNative = inMobiNative;
    }

    /**
     * Creation and loading happen together, so right after this call getInMobiNative returns the
     * new ad, which may not be loaded yet.
     */
    public void setInMobiNative(Context context, Long placementId, InMobiNative.NativeAdListener listener) {
        inMobiNative = new InMobiNative(context, placementId, listener);
        inMobiNative.load();
    }

    @Override
    public void onAdLoadSucceeded(InMobiNative inMobiNative) {
        this.inMobiNative = inMobiNative;
    }
    @Override
    public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus){}
    @Override
    public void onAdFullScreenDismissed(InMobiNative inMobiNative){}
    @Override
    public void onAdFullScreenWillDisplay(InMobiNative inMobiNative){}
    @Override
    public void onAdFullScreenDisplayed(InMobiNative inMobiNative){}
    @Override
    public void onUserWillLeaveApplication(InMobiNative inMobiNative){}
    @Override
    public void onAdImpressed(InMobiNative inMobiNative){}
    @Override
    public void onAdStatusChanged(InMobiNative inMobiNative){}
    @Override
    public void onAdClicked(InMobiNative inMobiNative){}
    @Override
    public void onMediaPlaybackComplete(InMobiNative inMobiNative){}
}

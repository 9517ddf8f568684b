// Stand-in for InMobi's InMobiNative: loads no ad; every load reports a failure to the listener.
package com.inmobi.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class InMobiNative {

    private final NativeAdListener listener;

    public InMobiNative(Context context, long placementId, NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Fails at once on the caller's thread here, while InMobi's load fetches an ad over the
     * network and reports back later.
     */
    public void load() {
        listener.onAdLoadFailed(this, new InMobiAdRequestStatus("No ad available"));
    }

    public boolean isReady() {
        return false;
    }

    public View getPrimaryViewOfWidth(View convertView, ViewGroup parent, int viewWidthInPixels) {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdDescription() {
        return null;
    }

    public String getAdCtaText() {
        return null;
    }

    public String getAdIconUrl() {
        return null;
    }

    public void reportAdClickAndOpenLandingPage() {
    }

    public interface NativeAdListener {

        void onAdLoadSucceeded(InMobiNative ad);

        void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);

        void onAdFullScreenDismissed(InMobiNative ad);

        void onAdFullScreenWillDisplay(InMobiNative ad);

        void onAdFullScreenDisplayed(InMobiNative ad);

        void onUserWillLeaveApplication(InMobiNative ad);

        void onAdImpressed(InMobiNative ad);

        void onAdClicked(InMobiNative ad);

        void onMediaPlaybackComplete(InMobiNative ad);

        void onAdStatusChanged(InMobiNative ad);
    }
}

/*
 * Holder for one InMobi native ad, with a getter and a setter and no other state.
 */
package com.evlanix.android.model;

import com.inmobi.ads.InMobiNative;

public class Ads {
    private InMobiNative inMobiNative;

    public InMobiNative getInMobiNative() {
        return inMobiNative;
    }

    public void setInMobiNative(InMobiNative inMobiNative) {
        this.inMobiNative = inMobiNative;
    }
}

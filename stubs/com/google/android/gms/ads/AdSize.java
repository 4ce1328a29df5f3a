// Stand-in for Google Mobile Ads' AdSize (com.google.android.gms:play-services-ads): a banner size, which the plain "Ad" view does not use.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    private AdSize() {
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerSize(Context context, int width) {
        return new AdSize();
    }
}

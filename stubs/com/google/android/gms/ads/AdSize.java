// Stand-in for Google Mobile Ads' AdSize (com.google.android.gms:play-services-ads): a width and height in dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    /** Height of an anchored adaptive banner in this stand-in, in dp. */
    private static final int ADAPTIVE_BANNER_HEIGHT_DP = 50;

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerSize(Context context, int width) {
        return new AdSize(width, ADAPTIVE_BANNER_HEIGHT_DP);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}

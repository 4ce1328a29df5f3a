// Stand-in for Unity Ads' UnityBannerSize (com.unity3d.ads:unity-ads): a banner size in dp.
package com.unity3d.services.banners;

import android.content.Context;
import android.util.DisplayMetrics;

public final class UnityBannerSize {

    public static final Companion Companion = new Companion();

    private final int width;
    private final int height;

    public UnityBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static final class Companion {

        private Companion() {
        }

        /** The screen width in dp and the standard banner height of 50 dp. */
        public UnityBannerSize getDynamicSize(Context context) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return new UnityBannerSize(Math.round(metrics.widthPixels / metrics.density), 50);
        }
    }
}

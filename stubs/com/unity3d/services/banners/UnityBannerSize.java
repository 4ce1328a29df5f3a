// Stand-in for Unity Ads' UnityBannerSize (com.unity3d.ads:unity-ads): a banner size, which the plain "Ad" view does not use.
package com.unity3d.services.banners;

import android.content.Context;

public final class UnityBannerSize {

    public static final Companion Companion = new Companion();

    private UnityBannerSize() {
    }

    public static final class Companion {

        private Companion() {
        }

        public UnityBannerSize getDynamicSize(Context context) {
            return new UnityBannerSize();
        }
    }
}

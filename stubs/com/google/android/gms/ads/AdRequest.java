// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms:play-services-ads): an empty request; no device is a test device.
package com.google.android.gms.ads;

import android.content.Context;

public class AdRequest {

    protected AdRequest(Builder builder) {
    }

    /** No test devices are configured here, so no device receives test ads. */
    public boolean isTestDevice(Context context) {
        return false;
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}

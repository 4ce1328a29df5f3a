// Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps): a marker icon, kept as its hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    /** Hue of the default marker, 0..360. */
    public final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}

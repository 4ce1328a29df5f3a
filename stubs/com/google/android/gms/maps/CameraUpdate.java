// Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps): a camera move, kept as target or bounds.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    /** Where the camera goes; null keeps the current target. */
    public final LatLng target;

    /** Bounds to fit the camera to, or null. */
    public final LatLngBounds bounds;

    CameraUpdate(LatLng target, LatLngBounds bounds) {
        this.target = target;
        this.bounds = bounds;
    }
}

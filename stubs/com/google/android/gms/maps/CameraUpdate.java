// Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps): a camera move, kept as target and zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    /** Where the camera goes; null keeps the current target. */
    public final LatLng target;
    /** The zoom; NaN keeps the current zoom. */
    public final float zoom;

    /** Bounds to fit the camera to (with padding in px), or null. */
    public final LatLngBounds bounds;
    public final int padding;

    CameraUpdate(LatLng target, float zoom) {
        this(target, zoom, null, 0);
    }

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}

// Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps): a marker icon, which this map does not draw.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}

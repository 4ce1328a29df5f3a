// Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps): the map-ready callback.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

// Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps): a marker drawn on a map, readable until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> owner;

    /** Made by GoogleMap.addMarker; owner is the map's marker list. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        this.options = options;
        this.owner = owner;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public void showInfoWindow() {
    }

    public void hideInfoWindow() {
    }

    /** Takes the marker off the map. */
    public void remove() {
        owner.remove(this);
    }
}

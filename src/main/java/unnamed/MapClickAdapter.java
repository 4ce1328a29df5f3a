/*
 * Forwards every map click's LatLng unchanged to the ClickListener passed to the constructor.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

public final class MapClickAdapter extends MapClickStub {
    public final MapController.ClickListener listener;

    public MapClickAdapter(MapController map, MapController.ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onMapClick(LatLng latLng) {
        listener.onClick(latLng);

    }
}

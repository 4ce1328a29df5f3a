/*
 * Receives binder transactions for the map-ready callback. It turns transaction code 1 into a call
 * to onMapReady with the map delegate read from the incoming parcel. Subclasses supply onMapReady.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class MapReadyCallbackStub extends TransactionBinder implements MapReadyCallback {
    public MapReadyCallbackStub() {
        super("com.google.android.gms.maps.internal.IOnMapReadyCallback");
    }

    @Override
    public final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) {
        // Any other transaction code is left unhandled by returning false.
        if (i == 1) {
            IBinder readStrongBinder = parcel.readStrongBinder();
            GoogleMapDelegate mapDelegate;
            // A null binder reaches onMapReady as a null delegate.
            if (readStrongBinder == null) {
                mapDelegate = null;
            } else {
                // A binder from the same process yields the local object directly; otherwise calls
                // go through a proxy over the raw binder.
                IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
                if (queryLocalInterface instanceof GoogleMapDelegate) {
                    mapDelegate = (GoogleMapDelegate) queryLocalInterface;
                } else {
                    mapDelegate = new GoogleMapDelegateProxy(readStrongBinder);
                }
            }
            ParcelChecks.enforceNoDataAvail(parcel);
            onMapReady(mapDelegate);
            parcel2.writeNoException();
            return true;
        }
        return false;
    }
}

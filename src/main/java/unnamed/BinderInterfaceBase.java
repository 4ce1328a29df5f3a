/*
 * Wraps a remote binder and its interface descriptor for calls across processes. A caller gets a
 * parcel from obtainRequestParcel, writes its arguments into it, and then passes it to
 * transactAndRead. That method sends the parcel, rethrows any exception written into the reply,
 * and recycles both parcels.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderInterfaceBase implements IInterface {
    public final IBinder remote;
    public final String descriptor;

    public BinderInterfaceBase(IBinder iBinder, String str) {
        this.remote = iBinder;
        this.descriptor = str;
    }

    @Override  // android.os.IInterface
    public final IBinder asBinder() {
        return this.remote;
    }

    public final Parcel obtainRequestParcel() {
        Parcel parcelObtain = Parcel.obtain();
        // Writing the descriptor first lets the receiving side check the interface token before it
        // reads any arguments.
        parcelObtain.writeInterfaceToken(this.descriptor);
        return parcelObtain;
    }

    public final void transactAndRead(int code, Parcel parcel) {
       try {
           Parcel parcelObtain = Parcel.obtain();
            try {
                this.remote.transact(code, parcel, parcelObtain, 0);
                parcelObtain.readException();
            } finally {
                // The request parcel is recycled here, so callers must not use it after this call
                // returns.
                parcel.recycle();
                parcelObtain.recycle();
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
       }
    }

    // Rethrows the checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

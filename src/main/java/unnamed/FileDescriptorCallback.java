/*
 * Relays an operation's outcome to a ClientCallback. A success value arrives as an Object and is
 * cast to ParcelFileDescriptor. A Throwable is converted by ParcelErrors before it is sent.
 */
package unnamed;

import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * Forwards a file descriptor or an error to the client callback.
 */
public final class FileDescriptorCallback implements ResultListener {

    public final ClientCallback clientCallback;

    @Override
    public final void onResult(Object resultData) {
        // A result that is not a ParcelFileDescriptor throws ClassCastException here, before the
        // try block.
        ParcelFileDescriptor fileDescriptor = (ParcelFileDescriptor)resultData;

        try {
            this.clientCallback.onResult(fileDescriptor);
        } catch (RemoteException e) {
            // A failing client call is only logged verbosely; the result is neither retried nor
            // rethrown.
            VerboseLog.logVerboseThrowable("Service can't call client", (Throwable)e);
        }

    }

    @Override
    public final void onError(Throwable error) {
        try {
            this.clientCallback.onError(ParcelErrors.fromThrowable(error));
        } catch (RemoteException e) {
            VerboseLog.logVerboseThrowable("Service can't call client", (Throwable)e);
        }

    }

    public FileDescriptorCallback(CallbackOwner owner, ClientCallback clientCallback) {
        this.clientCallback = clientCallback;
    }
}

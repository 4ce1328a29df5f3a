/*
 * LiveData whose system callback follows its observers: onActive sets the current state from
 * AppUtils.hasNetwork and registers a network callback, onInactive unregisters it. The callback
 * posts true when a network comes up and checks again when one is lost, as another network may
 * still be connected.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

/**
 * Internet connection state as LiveData: true while the device has a connected network. The
 * system is watched only while someone observes.
 */
public final class SessionHelper extends LiveData<Boolean> {

    private final Context context;
    private final ConnectivityManager connectivityManager;

    /**
     * Called on a system thread, so it uses postValue rather than setValue.
     */
    private final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(@NonNull Network network) {
            postValue(Boolean.TRUE);
        }

        @Override
        public void onLost(@NonNull Network network) {
            postValue(AppUtils.hasNetwork(context));
        }
    };

    public SessionHelper(Context context) {
        // The application context outlives any screen; the given context is the fallback when
        // there is none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    protected void onActive() {
        super.onActive();
        // Set at once on the main thread so a new observer gets the state before any callback
        // fires.
        setValue(AppUtils.hasNetwork(context));
        if (connectivityManager != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From Android N the default network is followed; before it, any network with
                    // the internet capability.
                    connectivityManager.registerDefaultNetworkCallback(callback);
                } else {
                    connectivityManager.registerNetworkCallback(new NetworkRequest.Builder()
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), callback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onInactive() {
        if (connectivityManager != null) {
            try {
                // Unregistering a callback that is not registered throws, so this call is guarded
                // as well.
                connectivityManager.unregisterNetworkCallback(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onInactive();
    }
}

package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Bluetooth state and the devices connected right now.
 */
public final class BluetoothHelper {

    /** Runtime permissions needed to read connected devices. */
    public static final String[] PERMISSIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? new String[]{Manifest.permission.BLUETOOTH_CONNECT}
            : new String[]{Manifest.permission.BLUETOOTH};

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface Listener {
        /** Called once on the main thread, with the devices of all queried profiles. */
        void onConnectedDevices(List<ConnectedDevice> devices);
    }

    public BluetoothHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null ? manager.getAdapter() : null;
    }

    /** The device has Bluetooth. */
    public boolean isSupported() {
        return getAdapter() != null;
    }

    /** The paired devices; empty without Bluetooth or permission. */
    @SuppressLint("MissingPermission")
    public java.util.Set<android.bluetooth.BluetoothDevice> getBondedDevices() {
        try {
            BluetoothAdapter adapter = getAdapter();
            java.util.Set<android.bluetooth.BluetoothDevice> devices = adapter != null ? adapter.getBondedDevices() : null;
            return devices != null ? devices : java.util.Collections.emptySet();
        } catch (SecurityException e) {
            return java.util.Collections.emptySet();
        }
    }

    /** Switches Bluetooth off where the app still may (before Android 13). */
    @SuppressLint("MissingPermission")
    @SuppressWarnings("deprecation")
    public void disable() {
        try {
            BluetoothAdapter adapter = getAdapter();
            if (adapter != null) {
                adapter.disable();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public boolean hasPermission() {
        for (String permission : PERMISSIONS) {
            if (!PermissionHelper.isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /** The device has Bluetooth and it is on. */
    @SuppressLint("MissingPermission")
    public boolean isEnabled() {
        try {
            BluetoothAdapter adapter = getAdapter();
            return adapter != null && adapter.isEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * Asks each profile (BluetoothProfile constants) for its connected devices and reports them
     * all together once every profile has answered. A profile that cannot be queried counts as
     * answered with no devices; without Bluetooth or permission the list is empty.
     */
    @SuppressLint("MissingPermission")
    public void getConnectedDevices(List<Integer> profiles, Listener listener) {
        final List<ConnectedDevice> found = new ArrayList<>();
        final BluetoothAdapter adapter = getAdapter();
        if (adapter == null || profiles == null || profiles.isEmpty() || !hasPermission()) {
            mainHandler.post(() -> listener.onConnectedDevices(found));
            return;
        }
        final int[] pending = {profiles.size()};
        final Runnable answered = () -> {
            pending[0]--;
            if (pending[0] == 0) {
                listener.onConnectedDevices(found);
            }
        };
        for (Integer profile : profiles) {
            boolean requested = false;
            try {
                requested = adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                    @Override
                    public void onServiceConnected(int profileId, BluetoothProfile proxy) {
                        try {
                            for (BluetoothDevice device : proxy.getConnectedDevices()) {
                                found.add(new ConnectedDevice(device.getAddress()));
                            }
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } finally {
                            adapter.closeProfileProxy(profileId, proxy);
                            mainHandler.post(answered);
                        }
                    }

                    @Override
                    public void onServiceDisconnected(int profileId) {
                    }
                }, profile);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!requested) {
                mainHandler.post(answered);
            }
        }
    }
}

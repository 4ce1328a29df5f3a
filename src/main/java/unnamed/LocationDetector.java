package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Follows the GPS of the device for the record screen. It reports the fix state (GPS off, on
 * without a fix, fixed) whenever it changes, and every position with its speed. Updates start
 * when it is created and end with stop() or destroy().
 */
public class LocationDetector implements LocationListener {

    /** A fix older than this counts as lost. */
    public static final long FIX_TIMEOUT_MILLIS = 5000L;
    public static final long MIN_TIME_MILLIS = 1000L;

    public enum FixState {
        OFF,
        NOT_FIXED,
        FIXED
    }

    public interface Listener {
        void onLocationStateChanged(FixState state);

        /**
         * @param speedMs speed in m/s (0 when the position has none)
         */
        void onLocationChanged(float speedMs, double lat, double lng, double accuracy);
    }

    private final Listener listener;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FixState state = null;
    private Location lastLocation = null;
    private long lastFixMillis = 0L;
    private boolean running = false;

    private final Runnable fixCheck = new Runnable() {
        @Override
        public void run() {
            updateState();
            handler.postDelayed(this, MIN_TIME_MILLIS);
        }
    };

    /** The listener must be a Context (the record screen is). */
    public LocationDetector(Listener listener) {
        this.listener = listener;
        Context context = (Context) listener;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        start(context);
    }

    @SuppressLint("MissingPermission")
    private void start(Context context) {
        if (locationManager == null) {
            setState(FixState.OFF);
            return;
        }
        if (PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MILLIS, 0.0F, this,
                        Looper.getMainLooper());
                lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                running = true;
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.reportError("1", e);
            }
        }
        updateState();
        handler.postDelayed(fixCheck, MIN_TIME_MILLIS);
    }

    private boolean isGpsEnabled() {
        try {
            return running && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    private void updateState() {
        if (!isGpsEnabled()) {
            setState(FixState.OFF);
        } else if (System.currentTimeMillis() - lastFixMillis > FIX_TIMEOUT_MILLIS) {
            setState(FixState.NOT_FIXED);
        } else {
            setState(FixState.FIXED);
        }
    }

    private void setState(FixState newState) {
        if (newState != state) {
            state = newState;
            listener.onLocationStateChanged(newState);
        }
    }

    /** The last position received, or the last known one of the GPS; null when there is none. */
    public Location getLastLocation() {
        return lastLocation;
    }

    public boolean hasFix() {
        return state == FixState.FIXED;
    }

    public void stop() {
        handler.removeCallbacks(fixCheck);
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        running = false;
    }

    public void destroy() {
        stop();
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        lastFixMillis = System.currentTimeMillis();
        setState(FixState.FIXED);
        listener.onLocationChanged(location.hasSpeed() ? location.getSpeed() : 0.0F, location.getLatitude(),
                location.getLongitude(), location.getAccuracy());
    }

    @Override
    public void onProviderEnabled(String provider) {
        updateState();
    }

    @Override
    public void onProviderDisabled(String provider) {
        setState(FixState.OFF);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}

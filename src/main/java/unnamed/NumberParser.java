package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.location.LocationManagerCompat;

/**
 * GPS monitor: from construction until {@link #stop()} it receives the GPS provider's fixes (one a
 * second) and passes speed and position to its listener.
 */
public final class NumberParser implements LocationListener {

    public static final Companion Companion = new Companion();

    /** Interval between GPS fixes asked for, in ms. */
    private static final long INTERVAL_MS = 1000L;

    private final LocationManager locationManager;
    private Listener listener;

    public interface Listener {
        /** speed in m/s, timestamp = time of the fix in ms since the epoch. */
        void onLocationChanged(float speed, GpsLocation latLonAlt, double timestamp);

        void onStatusChanged(Status status);
    }

    /** Whether the GPS provider is on. */
    public enum Status {
        ENABLED, DISABLED
    }

    /** Whether the position is currently known from GPS. */
    public enum FixStatus {
        FIXED, NOT_FIXED
    }

    /**
     * Starts GPS updates on the main looper. Without location permission nothing is received.
     */
    @SuppressLint("MissingPermission")
    public NumberParser(Context context, Listener listener) {
        this.listener = listener;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, INTERVAL_MS, 0f, this, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /** Ends the updates; nothing reaches the listener afterwards. */
    public void stop() {
        listener = null;
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        Listener l = listener;
        if (l != null) {
            l.onLocationChanged(location.getSpeed(),
                    new GpsLocation(location.getLatitude(), location.getLongitude(), location.getAltitude()),
                    (double) location.getTime());
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {
        Listener l = listener;
        if (l != null) {
            l.onStatusChanged(Status.ENABLED);
        }
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
        Listener l = listener;
        if (l != null) {
            l.onStatusChanged(Status.DISABLED);
        }
    }

    /** EXIF rational degrees "d/1,m/1,s/1000" to decimal degrees (no sign); 0 if unreadable. */
    public static double parseCoordinate(String exif) {
        if (exif == null) {
            return 0.0;
        }
        try {
            String[] parts = exif.split(",");
            double result = 0.0;
            double divisor = 1.0;
            for (String part : parts) {
                result += parseRational(part) / divisor;
                divisor *= 60.0;
            }
            return result;
        } catch (Exception e) {
            return 0.0;
        }
    }

    /** EXIF rational altitude "n/d" to metres; 0 if unreadable. */
    public static double parseAltitude(String exif) {
        if (exif == null) {
            return 0.0;
        }
        try {
            return parseRational(exif);
        } catch (Exception e) {
            return 0.0;
        }
    }

    private static double parseRational(String s) {
        String[] nd = s.trim().split("/");
        double n = Double.parseDouble(nd[0]);
        return nd.length > 1 ? n / Double.parseDouble(nd[1]) : n;
    }

    /** Decimal degrees to the EXIF form "d/1,m/1,s/1000" (the sign goes to the _REF tag). */
    public static String toExifCoordinate(double degrees) {
        double abs = Math.abs(degrees);
        int d = (int) abs;
        double minutes = (abs - d) * 60.0;
        int m = (int) minutes;
        long s = Math.round((minutes - m) * 60.0 * 1000.0);
        return d + "/1," + m + "/1," + s + "/1000";
    }

    /** Metres to the EXIF rational form "n/100" (the sign goes to the _REF tag). */
    public static String toExifAltitude(double metres) {
        return Math.round(Math.abs(metres) * 100.0) + "/100";
    }

    public static String latitudeRef(double latitude) {
        return latitude < 0 ? "S" : "N";
    }

    public static String longitudeRef(double longitude) {
        return longitude < 0 ? "W" : "E";
    }

    public static final class Companion {

        private Companion() {
        }

        /** Location services on (any provider). */
        public boolean isLocationEnabled(Context context) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return lm != null && LocationManagerCompat.isLocationEnabled(lm);
        }

        /** The GPS provider on. */
        public boolean isGpsEnabled(Context context) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            try {
                return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception e) {
                return false;
            }
        }
    }
}

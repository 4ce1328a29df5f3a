package unnamed;

/**
 * A position: latitude and longitude in degrees, altitude in metres.
 */
public final class GpsLocation {

    private double latitude;
    private double longitude;
    private double altitude;

    public GpsLocation() {
        this(0.0, 0.0, 0.0);
    }

    public GpsLocation(double latitude, double longitude, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    /** A position was set (0, 0 stands for none). */
    public boolean hasLatLon() {
        return latitude != 0.0 || longitude != 0.0;
    }

    /** An altitude was set (0 stands for none). */
    public boolean hasAltitude() {
        return altitude != 0.0;
    }
}

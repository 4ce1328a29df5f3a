/*
 * Builds a GeoJSON-style Feature from a sequence of GPS samples: a LineString of positions, a
 * matching list of timestamps, and single points for the maximum speed, maximum altitude and
 * minimum altitude. Callers append samples with addPosition and record the extreme points with the
 * three setters, then read the state back through the getters. The copy constructor uses those
 * getters to clone another feature. Each nested holder keeps its state private and exposes it only
 * through static accessors that take the holder, so every read and write goes through those
 * statics. Positions and extremes are all stored as three-element arrays of latitude, longitude
 * and altitude.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class GeoJsonFeature {
    private final String type = "Feature";
    /**
     * Always null; getProperties returns it unchanged.
     */
    private final String properties = null;
    private final LineStringGeometry geometry;
    /**
     * Holds one time per appended position, in the same order as the geometry coordinates.
     */
    private final Timestamps timestamp;
    private final MaxSpeed maxSpeed;
    private final MaxAltitude maxAltitude;
    private final MinAltitude minAltitude;

    /**
     * Starts with empty coordinate and time lists, zeroed extreme points and a max speed value of
     * 0.
     */
    public GeoJsonFeature() {
        LineStringGeometry lineStringGeometry = new LineStringGeometry(null);
        this.geometry = lineStringGeometry;
        Timestamps timestamps = new Timestamps(null);
        this.timestamp = timestamps;
        MaxSpeed maxSpeed = new MaxSpeed(null);
        this.maxSpeed = maxSpeed;
        MaxAltitude maxAltitude = new MaxAltitude(null);
        this.maxAltitude = maxAltitude;
        MinAltitude minAltitude = new MinAltitude(null);
        this.minAltitude = minAltitude;
    }

    /**
     * The geometry and time lists are copied into new ArrayLists, so later addPosition calls on
     * either feature do not reach the other. The double arrays inside those lists, and the three
     * extreme-point arrays, are shared with the source rather than copied.
     */
    public GeoJsonFeature(GeoJsonFeature geoJsonFeature) {
        this();
        LineStringGeometry.setCoordinates(this.geometry, new ArrayList<>(geoJsonFeature.getGeometryCoordinates()));
        Timestamps.setTimes(this.timestamp, new ArrayList<>(geoJsonFeature.getTimestampTimes()));
        MaxSpeed.setCoordinates(this.maxSpeed, geoJsonFeature.getMaxSpeedCoordinates());
        MaxSpeed.setValue(this.maxSpeed, geoJsonFeature.getMaxSpeedValue());
        MaxAltitude.setCoordinates(this.maxAltitude, geoJsonFeature.getMaxAltitudeCoordinates());
        MinAltitude.setCoordinates(this.minAltitude, geoJsonFeature.getMinAltitudeCoordinates());
    }

    /**
     * Appends one coordinate and one timestamp together, so index i of each list describes the
     * same sample. For example, after three calls getCoordinatesSize returns 3 and
     * getTimestampTimes holds three times.
     */
    public void addPosition(GpsLocation latLng, long timestamp) {
        double latitude = latLng.getLatitude();
        double longitude = latLng.getLongitude();
        double altitude = latLng.getAltitude();
        double[] coordinates = {latitude, longitude, altitude};
        LineStringGeometry.getCoordinates(this.geometry).add(coordinates);
        Timestamps.getTimes(this.timestamp).add(Long.valueOf(timestamp));
    }

    public int getCoordinatesSize() {
        return LineStringGeometry.getCoordinates(this.geometry).size();
    }

    /**
     * Returns the live internal list, so changes made through it alter this feature.
     */
    public ArrayList<double[]> getGeometryCoordinates() {
        return LineStringGeometry.getCoordinates(this.geometry);
    }

    /**
     * The constructors always set geometry, so this returns the fixed name.
     */
    public String getGeometryType() {
        Objects.requireNonNull(this.geometry);
        return "LineString";
    }

    public double[] getMaxAltitudeCoordinates() {
        return MaxAltitude.getCoordinates(this.maxAltitude);
    }

    public double[] getMaxSpeedCoordinates() {
        return MaxSpeed.getCoordinates(this.maxSpeed);
    }

    /**
     * Stays 0 until setMaxSpeed or the copy constructor sets it.
     */
    public int getMaxSpeedValue() {
        return MaxSpeed.getValue(this.maxSpeed);
    }

    public double[] getMinAltitudeCoordinates() {
        return MinAltitude.getCoordinates(this.minAltitude);
    }

    public String getProperties() {
        return this.properties;
    }

    public ArrayList<Long> getTimestampTimes() {
        return Timestamps.getTimes(this.timestamp);
    }

    public String getType() {
        return this.type;
    }

    public void setMaxRealAltitudeGps(GpsLocation maxAltitudeLocation) {
        double latitude = maxAltitudeLocation.getLatitude();
        double longitude = maxAltitudeLocation.getLongitude();
        double altitude = maxAltitudeLocation.getAltitude();
        MaxAltitude.setCoordinates(this.maxAltitude, new double[]{latitude, longitude, altitude});
    }

    /**
     * Nothing here compares against the stored value; the caller decides which sample is the
     * maximum, and each call overwrites both the point and the value.
     */
    public void setMaxSpeed(GpsLocation maxSpeedLocation, int maxSpeed) {
        double latitude = maxSpeedLocation.getLatitude();
        double longitude = maxSpeedLocation.getLongitude();
        double altitude = maxSpeedLocation.getAltitude();
        MaxSpeed.setCoordinates(this.maxSpeed, new double[]{latitude, longitude, altitude});
        MaxSpeed.setValue(this.maxSpeed, maxSpeed);
    }

    public void setMinRealAltitudeGps(GpsLocation minAltitudeLocation) {
        double latitude = minAltitudeLocation.getLatitude();
        double longitude = minAltitudeLocation.getLongitude();
        double altitude = minAltitudeLocation.getAltitude();
        MinAltitude.setCoordinates(this.minAltitude, new double[]{latitude, longitude, altitude});
    }

    /**
     * The marker argument is ignored and only routes to the private constructor, which starts with
     * a zeroed three-element array. The same pattern is used by the other holders below.
     */
    public static class MinAltitude {
        private double[] coordinates;

        public MinAltitude(DefaultConstructorMarker marker) {
            this();
        }

        public static double[] getCoordinates(MinAltitude minAltitude) {
            return minAltitude.coordinates;
        }

        public static void setCoordinates(MinAltitude minAltitude, double[] coordinates) {
            minAltitude.coordinates = coordinates;
        }

        private MinAltitude() {
            this.coordinates = new double[3];
        }
    }

    public static class MaxAltitude {
        private double[] coordinates;

        public MaxAltitude(DefaultConstructorMarker marker) {
            this();
        }

        public static double[] getCoordinates(MaxAltitude maxAltitude) {
            return maxAltitude.coordinates;
        }

        public static void setCoordinates(MaxAltitude maxAltitude, double[] coordinates) {
            maxAltitude.coordinates = coordinates;
        }

        private MaxAltitude() {
            this.coordinates = new double[3];
        }
    }

    /**
     * Pairs the point where the top speed occurred with its integer value.
     */
    public static class MaxSpeed {
        private double[] coordinates;
        private int value;

        public MaxSpeed(DefaultConstructorMarker marker) {
            this();
        }

        public static double[] getCoordinates(MaxSpeed maxSpeed) {
            return maxSpeed.coordinates;
        }

        public static int getValue(MaxSpeed maxSpeed) {
            return maxSpeed.value;
        }

        public static void setCoordinates(MaxSpeed maxSpeed, double[] coordinates) {
            maxSpeed.coordinates = coordinates;
        }

        public static void setValue(MaxSpeed maxSpeed, int value) {
            maxSpeed.value = value;
        }

        private MaxSpeed() {
            this.coordinates = new double[3];
            this.value = 0;
        }
    }

    public static class Timestamps {
        private ArrayList<Long> times;

        public Timestamps(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns the live list as a raw ArrayList holding Long times.
         */
        public static ArrayList getTimes(Timestamps timestamps) {
            return timestamps.times;
        }

        public static void setTimes(Timestamps timestamps, ArrayList times) {
            timestamps.times = times;
        }

        private Timestamps() {
            this.times = new ArrayList<>();
        }
    }

    public static class LineStringGeometry {
        private final String type;
        private ArrayList<double[]> coordinates;

        public LineStringGeometry(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns the live list as a raw ArrayList of three-element double arrays.
         */
        public static ArrayList getCoordinates(LineStringGeometry lineStringGeometry) {
            return lineStringGeometry.coordinates;
        }

        public static void setCoordinates(LineStringGeometry lineStringGeometry, ArrayList coordinates) {
            lineStringGeometry.coordinates = coordinates;
        }

        private LineStringGeometry() {
            this.type = "LineString";
            this.coordinates = new ArrayList<>();
        }
    }
}

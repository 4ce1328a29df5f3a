package unnamed;

// Marker types of the constructors GeoJsonFeature uses to build its parts (as a compiler makes for
// private constructors reached from the outer class); only null is ever passed.

final class GeometryTag {
    private GeometryTag() {
    }
}

final class TimesTag {
    private TimesTag() {
    }
}

final class SpeedTag {
    private SpeedTag() {
    }
}

final class MaxAltitudeTag {
    private MaxAltitudeTag() {
    }
}

final class MinAltitudeTag {
    private MinAltitudeTag() {
    }
}

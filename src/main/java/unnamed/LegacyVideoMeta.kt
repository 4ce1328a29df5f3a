/*
 * Holds a recording's summary as the old flat JSON held it. The start and stop places and the
 * points of top speed and extreme altitudes sit in nested objects. Every property has a default,
 * which also gives each class a no-argument constructor.
 */
package unnamed

/**
 * The flat layout of .meta files written before meta.version existed; read only, by
 * VideoMeta.fromJson, and converted to VideoMeta.
 */
data class LegacyVideoMeta(
    var name: String = "",
    var sound: Boolean = false,
    var duration: Long = 0,
    var resolution: String = "",
    var fps: Int = 30,
    var timelapse: ArrayList<String> = ArrayList(),
    /** "N" normal, "B" background, "G" graphics. */
    var typeOfRec: String? = null,
    var distance: Float = 0f,
    var avgSpeed: Int = 0,
    var maxSpeed: Int = 0,
    var maxAltitude: Int = 0,
    var minAltitude: Int = 0,
    var locationObj: LocationObj = LocationObj(),
    var maxSpeedObj: MaxSpeedObj = MaxSpeedObj(),
    var maxAltObj: MaxAltObj = MaxAltObj(),
    var minAltObj: MinAltObj = MinAltObj()
) {
    /**
     * Coordinates default to [0.0, 0.0, -1.0], the same in every nested object.
     */
    data class LocationObj(
        var gpsStart: DoubleArray? = doubleArrayOf(0.0, 0.0, -1.0),
        var addressStart: String = "",
        var gpsStop: DoubleArray? = doubleArrayOf(0.0, 0.0, -1.0),
        var addressStop: String = ""
    )

    data class MaxSpeedObj(var gps: DoubleArray? = doubleArrayOf(0.0, 0.0, -1.0), var maxSpeed: Int = 0)

    /**
     * A missing altitude stays at Int.MIN_VALUE here and at Int.MAX_VALUE in MinAltObj, the far
     * ends of the int range.
     */
    data class MaxAltObj(var gps: DoubleArray? = doubleArrayOf(0.0, 0.0, -1.0), var maxAlt: Int = Int.MIN_VALUE)

    data class MinAltObj(var gps: DoubleArray? = doubleArrayOf(0.0, 0.0, -1.0), var minAlt: Int = Int.MAX_VALUE)
}

/*
 * Keeps per-video metadata as nested mutable data classes and moves it to and from storage as Gson
 * JSON. Writing turns the whole tree into JSON, passes it through PayloadCodec.encode and hands
 * the result to StorageUtils.writeTextAsync. Reading takes the string from
 * StorageUtils.getChecksum and decodes it when it carries the "@#encjsn@#/" prefix. It then
 * chooses the current or the legacy layout by whether meta.version exists. The legacy path maps a
 * LegacyVideoMeta into Video and Route only, and most parse failures return a default VideoMeta
 * instead of throwing.
 */
package unnamed

import com.google.gson.Gson
import org.json.JSONObject

data class VideoMeta(
    var meta: Meta = Meta(),
    var video: Video = Video(),
    var camera: Camera = Camera(),
    var route: Route = Route(),
    var labelColor: LabelColor = LabelColor(),
    var youtube: YouTube = YouTube()
) {
    /**
     * The version defaults to 235, so any VideoMeta built here is written with meta.version and is
     * read back on the current path in fromJson.
     */
    data class Meta(
        var version: Int = 235,
    )

    data class Video(
        var name: String = "",
        var timelapse: Int = 0,
        var sound: Boolean = false,
        var duration: Long = 0,
        var resolution: String = "",
        var fps: Int = 30,
        var typeOfRec: RecordType = RecordType.UNKNOWN
    )

    data class Camera(
        var title: String = "",
        var aperture: Float = 0f,
        var fov: ArrayList<Int> = arrayListOf(0, 0),
        var stabilizationMode: StabilizationMode = StabilizationMode.OFF
    ) {
        fun setFov(fov: IntPair) {
            this.fov = arrayListOf(fov.first, fov.second)
        }
    }

    data class Route(
        var distance: Float = 0f,
        var avgSpeed: Int = 0,
        var start: Start = Start(),
        var stop: Stop = Stop(),
        var maxSpeed: MaxSpeed = MaxSpeed(),
        var maxAlt: MaxAlt = MaxAlt(),
        var minAlt: MinAlt = MinAlt()
    ) {
        data class Start(
            var gps: ArrayList<Double> = arrayListOf(0.0, 0.0, -1.0),
            var address: String = ""
        ) {
            fun setGps(gps: GpsLocation) {
                this.gps = arrayListOf(gps.latitude, gps.longitude, gps.altitude)
            }

            val gpsLatLngAlt: GpsLocation
                get() {
                    // Reads indexes 0 to 2, so a list with fewer than three entries makes this
                    // getter throw IndexOutOfBoundsException.
                    return GpsLocation(gps[0], gps[1], gps[2])
                }
        }

        data class Stop(
            var gps: ArrayList<Double> = arrayListOf(0.0, 0.0, -1.0),
            var address: String = ""
        ) {
            fun setGps(gps: GpsLocation) {
                this.gps = arrayListOf(gps.latitude, gps.longitude, gps.altitude)
            }

            val gpsLatLngAlt: GpsLocation
                get() {
                    return GpsLocation(gps[0], gps[1], gps[2])
                }
        }

        data class MaxSpeed(
            var gps: ArrayList<Double> = arrayListOf(0.0, 0.0, -1.0),
            var speed: Int = 0
        ) {
            fun setGps(gps: GpsLocation) {
                this.gps = arrayListOf(gps.latitude, gps.longitude, gps.altitude)
            }

            fun setSpeed(speed: Double) {
                // Rounding.round turns the Double into the Int stored in speed, the same step
                // setAlt uses in MaxAlt and MinAlt.
                this.speed = Rounding.round(speed)
            }

            val gpsLatLngAlt: GpsLocation
                get() {
                    return GpsLocation(gps[0], gps[1], gps[2])
                }
        }

        data class MaxAlt(
            var gps: ArrayList<Double> = arrayListOf(0.0, 0.0, -1.0),
            var alt: Int = Int.MIN_VALUE
        ) {
            fun setGps(gps: GpsLocation) {
                this.gps = arrayListOf(gps.latitude, gps.longitude, gps.altitude)
            }

            fun setAlt(alt: Double) {
                this.alt = Rounding.round(alt)
            }

            val gpsLatLngAlt: GpsLocation
                get() {
                    return GpsLocation(gps[0], gps[1], gps[2])
                }
        }

        data class MinAlt(
            var gps: ArrayList<Double> = arrayListOf(0.0, 0.0, -1.0),
            var alt: Int = Int.MAX_VALUE
        ) {
            fun setGps(gps: GpsLocation) {
                this.gps = arrayListOf(gps.latitude, gps.longitude, gps.altitude)
            }

            fun setAlt(alt: Double) {
                this.alt = Rounding.round(alt)
            }

            val gpsLatLngAlt: GpsLocation
                get() {
                    return GpsLocation(gps[0], gps[1], gps[2])
                }
        }
    }

    data class LabelColor(
        var type: LabelType = LabelType.NONE,
    )

    data class YouTube(
        var uploaded: String = "",
        var uploadedBy: UploadedBy = UploadedBy.NONE
    )

    companion object {
        private val TAG: String = VideoMeta::class.java.getSimpleName()
        /**
         * One Gson instance is shared by the read, write and legacy paths.
         */
        private val gson: Gson = Gson()

        @JvmStatic
        fun readFile(context: Any?): VideoMeta {
            // A null string from getChecksum gives a default VideoMeta through fromJson.
            return fromJson(StorageUtils.getChecksum(context))
        }

        @JvmStatic
        fun writeFileAsync(context: Any?, videoMeta: VideoMeta) {
            try {
                val json = gson.toJson(videoMeta)
                // If toJson or encode yields null, the !! throws, the catch below handles it and
                // nothing is written.
                val json_e = PayloadCodec.encode(json!!)
                StorageUtils.writeTextAsync(context, json_e!!, false)
            } catch (e: Exception) {
                // Failures are only printed; the caller gets no sign that the write did not
                // happen.
                e.printStackTrace()
            }
        }

        private fun loadByVideoMetaOld(json: String): VideoMeta {
            try {
                val videoMeta: LegacyVideoMeta = gson.fromJson(json, LegacyVideoMeta::class.java)

                val newVideo = Video(
                    name = videoMeta.name,
                    sound = videoMeta.sound,
                    duration = videoMeta.duration,
                    resolution = videoMeta.resolution,
                    fps = videoMeta.fps
                )
                try {
                    // Takes the first element as text and parses it, so a first element of 4 gives
                    // 4; an empty or non-numeric value is ignored and timelapse stays 0.
                    newVideo.timelapse = videoMeta.timelapse[0].toString().toInt()
                } catch (ex: Exception) {
                }
                // Single-letter codes map to record types; any other or missing code becomes
                // UNKNOWN.
                newVideo.typeOfRec = when (videoMeta.typeOfRec) {
                    "N" -> RecordType.NORMAL
                    "B" -> RecordType.BACKGROUND
                    "G" -> RecordType.GRAPHICS
                    else -> RecordType.UNKNOWN
                }

                // Each point's legacy coordinate array is copied into the three-entry list through
                // DoubleArrays.toArrayList.
                val newRoute = Route(
                    distance = videoMeta.distance,
                    avgSpeed = videoMeta.avgSpeed,
                    start = Route.Start(
                        gps = DoubleArrays.toArrayList(videoMeta.locationObj.gpsStart),
                        address = videoMeta.locationObj.addressStart
                    ),
                    stop = Route.Stop(
                        gps = DoubleArrays.toArrayList(videoMeta.locationObj.gpsStop),
                        address = videoMeta.locationObj.addressStop
                    ),
                    maxSpeed = Route.MaxSpeed(
                        gps = DoubleArrays.toArrayList(videoMeta.maxSpeedObj.gps),
                        speed = videoMeta.maxSpeedObj.maxSpeed
                    ),
                    maxAlt = Route.MaxAlt(
                        gps = DoubleArrays.toArrayList(videoMeta.maxAltObj.gps),
                        alt = videoMeta.maxAltObj.maxAlt
                    ),
                    minAlt = Route.MinAlt(
                        gps = DoubleArrays.toArrayList(videoMeta.minAltObj.gps),
                        alt = videoMeta.minAltObj.minAlt
                    )
                )
                //LegacySupport
                if (videoMeta.maxSpeed > 0) newRoute.maxSpeed.speed = videoMeta.maxSpeed
                // As with maxSpeed, a positive top-level field overrides the nested value; 0 or
                // below keeps the nested one.
                if (videoMeta.maxAltitude > 0) newRoute.maxAlt.alt = videoMeta.maxAltitude
                // Because of the > 0 test, a minimum altitude of 0 or below in the top-level field
                // never replaces the nested minAlt.
                if (videoMeta.minAltitude > 0) newRoute.minAlt.alt = videoMeta.minAltitude

                // Meta, camera, labelColor and youtube keep their defaults, including version 235,
                // so a migrated record that is saved again is read on the current path.
                return VideoMeta(video = newVideo, route = newRoute)
            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure while mapping the legacy record drops all of its data and returns
                // defaults.
                return VideoMeta()
            }
        }

        fun fromJson(json: String?): VideoMeta {
            var json = json
            if (json == null)
                return VideoMeta()
            // Only prefixed text is decoded; plain JSON goes straight on.
            if (json.startsWith("@#encjsn@#/")) {
                json = PayloadCodec.decode(json!!)
            }
            // Covers decode returning null.
            if (json == null)
                return VideoMeta()
            // Only the current format carries meta.version; anything else is the legacy layout
            val isNew = try {
                // Fails if meta is missing, so {"meta":{"version":235}} gives true, while
                // {"name":"a"} throws here and yields null.
                JSONObject(JSONObject(json).get("meta").toString()).has("version")
            } catch (ex: Exception) {
                null
            }
            // Both false and null take the legacy branch, so any text without meta.version is
            // treated as the old layout.
            if (isNew == true) {
                return try {
                    gson.fromJson(json, VideoMeta::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Malformed current-format JSON gives defaults rather than falling back to the
                    // legacy mapping.
                    VideoMeta()
                }
            } else {
                return try {
                    val videoMeta = loadByVideoMetaOld(json)
                    return videoMeta
                } catch (e: Exception) {
                    e.printStackTrace()
                    // loadByVideoMetaOld catches its own errors, so this catch only handles what
                    // escapes it.
                    return VideoMeta()
                }
            }
        }
    }
}

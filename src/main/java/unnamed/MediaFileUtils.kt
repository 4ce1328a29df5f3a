/*
 * Reads and writes media facts for recordings held either as java.io.File or as SafDocument.
 * Duration, audio presence, resolution, frame rate and GPS tags come from MP4 metadata, MP4 track
 * formats or JPEG EXIF. Each reader returns a fallback instead of throwing: 0, false, null, 30 or
 * a map of null values. StorageUtils answers existence, type and listing questions and supplies
 * the descriptors that ExifInterface reads and writes. Pure helpers turn CamcorderProfile
 * qualities, file names, sizes and frame rates into labels or bitrate estimates, and two tree
 * walkers collect media files or feed folders to the media scanner.
 */
package unnamed

import android.content.Context
import android.media.CamcorderProfile
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaScannerConnection
import android.os.Build
import android.os.ParcelFileDescriptor
import android.util.Size
import androidx.exifinterface.media.ExifInterface
import cz.lannelor.dashcamtravel.DashCamTravel
import cz.lannelor.dashcamtravel.R
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.io.IOException
import java.time.LocalDateTime
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

internal object MediaFileUtils {
    private val TAG = MediaFileUtils::class.java.simpleName

    /**
     * Gives the constant's name as text for a CamcorderProfile quality value; null and any value
     * not listed give "Unknown".
     */
    fun qualityName(quality: Int?): String {
        return when (quality) {
            CamcorderProfile.QUALITY_HIGH -> "QUALITY_HIGH"
            CamcorderProfile.QUALITY_LOW -> "QUALITY_LOW"
            CamcorderProfile.QUALITY_HIGH_SPEED_HIGH -> "QUALITY_HIGH_SPEED_HIGH"
            CamcorderProfile.QUALITY_HIGH_SPEED_LOW -> "QUALITY_HIGH_SPEED_LOW"
            CamcorderProfile.QUALITY_TIME_LAPSE_HIGH -> "QUALITY_TIME_LAPSE_HIGH"
            CamcorderProfile.QUALITY_TIME_LAPSE_LOW -> "QUALITY_TIME_LAPSE_LOW"
            CamcorderProfile.QUALITY_CIF -> "QUALITY_CIF"
            CamcorderProfile.QUALITY_HIGH_SPEED_1080P -> "QUALITY_HIGH_SPEED_1080P"
            CamcorderProfile.QUALITY_HIGH_SPEED_2160P -> "QUALITY_HIGH_SPEED_2160P"
            CamcorderProfile.QUALITY_HIGH_SPEED_480P -> "QUALITY_HIGH_SPEED_480P"
            CamcorderProfile.QUALITY_HIGH_SPEED_720P -> "QUALITY_HIGH_SPEED_720P"
            CamcorderProfile.QUALITY_HIGH_SPEED_CIF -> "QUALITY_HIGH_SPEED_CIF"
            CamcorderProfile.QUALITY_HIGH_SPEED_VGA -> "QUALITY_HIGH_SPEED_VGA"
            CamcorderProfile.QUALITY_QVGA -> "QUALITY_QVGA"
            CamcorderProfile.QUALITY_1080P -> "QUALITY_1080P"
            CamcorderProfile.QUALITY_2160P -> "QUALITY_2160P"
            CamcorderProfile.QUALITY_480P -> "QUALITY_480P"
            CamcorderProfile.QUALITY_720P -> "QUALITY_720P"
            CamcorderProfile.QUALITY_TIME_LAPSE_1080P -> "QUALITY_TIME_LAPSE_1080P"
            CamcorderProfile.QUALITY_TIME_LAPSE_2160P -> "QUALITY_TIME_LAPSE_2160P"
            CamcorderProfile.QUALITY_TIME_LAPSE_480P -> "QUALITY_TIME_LAPSE_480P"
            CamcorderProfile.QUALITY_TIME_LAPSE_720P -> "QUALITY_TIME_LAPSE_720P"
            CamcorderProfile.QUALITY_TIME_LAPSE_CIF -> "QUALITY_TIME_LAPSE_CIF"
            CamcorderProfile.QUALITY_TIME_LAPSE_QCIF -> "QUALITY_TIME_LAPSE_QCIF"
            CamcorderProfile.QUALITY_TIME_LAPSE_QVGA -> "QUALITY_TIME_LAPSE_QVGA"
            CamcorderProfile.QUALITY_QCIF -> "QUALITY_QCIF"
            CamcorderProfile.QUALITY_VGA -> "QUALITY_VGA"
            CamcorderProfile.QUALITY_TIME_LAPSE_VGA -> "QUALITY_TIME_LAPSE_VGA"
            CamcorderProfile.QUALITY_HIGH_SPEED_4KDCI -> "QUALITY_HIGH_SPEED_4KDCI"
            CamcorderProfile.QUALITY_4KDCI -> "QUALITY_4KDCI"
            CamcorderProfile.QUALITY_QHD -> "QUALITY_QHD"
            CamcorderProfile.QUALITY_2K -> "QUALITY_2K"
            CamcorderProfile.QUALITY_TIME_LAPSE_4KDCI -> "QUALITY_TIME_LAPSE_4KDCI"
            CamcorderProfile.QUALITY_TIME_LAPSE_QHD -> "QUALITY_TIME_LAPSE_QHD"
            CamcorderProfile.QUALITY_TIME_LAPSE_2K -> "QUALITY_TIME_LAPSE_2K"
            else -> "Unknown"
        }
    }

    /**
     * Returns the date and time prefix of a name, or an empty string for null, a non-matching name
     * or an error.
     */
    fun extractDateTime(fileName: String?): String {
        if (fileName == null) return ""

        try {
            // The name must start with year-month-day, an underscore, then hour-minute-second.
            // Anything may follow, such as a suffix or the extension. Month, day and hour may be
            // one digit.
            val dateRegex: String = "^(\\d{4}-(0?[1-9]|1[012])-(0?[1-9]|[12][0-9]|3[01]))_(([0-1]?[0-9]|2[0-3])-[0-5][0-9]-[0-5][0-9]).*$"
            val pattern: Pattern = Pattern.compile(dateRegex)
            val matcher: Matcher = pattern.matcher(fileName)
            if (matcher.matches())
                // Group 4 is the whole time because groups 2 and 3 sit inside group 1. A name
                // shaped yyyy-MM-dd_HH-mm-ss_x.mp4 yields yyyy-MM-dd_HH-mm-ss, with the tail
                // dropped and single digits left unpadded.
                return matcher.group(1) + "_" + matcher.group(4)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Returns the MP4 duration in milliseconds, as MediaMetadataRetriever reports it, or 0 when
     * the file is missing, not MP4 or unreadable.
     */
    @JvmStatic fun getDuration(context: Context?, file: Any?): Long {
        var duration: Long = 0

        if (context != null && file != null && StorageUtils.exists(file) && StorageUtils.isMp4(file)) {
            val metaRetriever = MediaMetadataRetriever()
            try {
                if (file is File) {
                    metaRetriever.setDataSource(file.path)
                } else if (file is SafDocument) {
                    metaRetriever.setDataSource(context, file.uri)
                }
                // A non-numeric value makes toLong throw NumberFormatException, which the silent
                // RuntimeException branch swallows, so the result stays 0.
                val durationStr = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                if (durationStr != null)
                    duration = durationStr.toLong()

            } catch (_: RuntimeException) {
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // The retriever holds native resources, so it is released on every path, including
                // after an exception.
                metaRetriever.release()
            }
        }
        return duration
    }

    /**
     * True only when the retriever reports "yes" for the audio flag; any other answer, absence or
     * failure gives false.
     */
    @JvmStatic fun hasSound(context: Context?, file: Any?): Boolean {
        var result = false

        if (context != null && file != null && StorageUtils.exists(file) && StorageUtils.isMp4(file)) {
            val metaRetriever = MediaMetadataRetriever()
            try {
                if (file is File) {
                    metaRetriever.setDataSource(file.path)
                } else if (file is SafDocument) {
                    metaRetriever.setDataSource(context, file.uri)
                }
                val hasAudioStr = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)
                if (hasAudioStr != null) {
                    result = hasAudioStr.equals("yes", ignoreCase = true)
                }
            } catch (_: RuntimeException) {
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                metaRetriever.release()
            }
        }
        return result
    }

    /**
     * Returns the size as built by CameraUtils.joinSizeStrings, reading EXIF for JPEG and
     * retriever metadata for MP4; other types and failures give null.
     */
    @JvmStatic fun getResolution(context: Context?, file: Any?): String? {
        var result: String? = null

        if (context != null && file != null && StorageUtils.exists(file)) {
            val current = Locale.getDefault()
            val metaRetriever = MediaMetadataRetriever()
            try {
                if (StorageUtils.isJpeg(file)) {
                    val pfd = StorageUtils.openReadWriteDescriptor(context, file) ?: return null
                    // ExifInterface reads the header in its constructor, so the descriptor can be
                    // closed by use before the tags are queried. EXIF TAG_IMAGE_LENGTH holds the
                    // height.
                    val exif = pfd.use { ExifInterface(it.fileDescriptor) }

                    val width = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH)
                    val height = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH)

                    // A tag whose text is "null" in any letter case is not joined into a size.
                    if (width?.lowercase(current) != "null" && height?.lowercase(current) != "null")
                        result = CameraUtils.joinSizeStrings(width, height)

                } else if (StorageUtils.isMp4(file)) {

                    if (file is File) {
                        metaRetriever.setDataSource(file.path)
                    } else if (file is SafDocument) {
                        metaRetriever.setDataSource(context, file.uri)
                    }
                    val width = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                    val height = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)

                    if (width?.lowercase(current) != "null" && height?.lowercase(current) != "null")
                        result = CameraUtils.joinSizeStrings(width, height)
                }

            } catch (_: RuntimeException) {
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // The retriever is created even for JPEG files, so it is released here whichever
                // branch ran.
                metaRetriever.release()
            }
        }
        return result
    }

    /**
     * Always returns the three GPS keys, and their two hemisphere refs once the file is read; each
     * value stays null when the file cannot be opened or the tag is absent.
     */
    @JvmStatic fun readGpsLocation(context: Context?, file: Any?): MutableMap<String, String?> {
        val result: MutableMap<String, String?> = mutableMapOf(
            ExifInterface.TAG_GPS_LATITUDE to null,
            ExifInterface.TAG_GPS_LONGITUDE to null,
            ExifInterface.TAG_GPS_ALTITUDE to null
        )

        if (context != null && file != null && StorageUtils.exists(file)) {
            try {
                val pfd = StorageUtils.openReadWriteDescriptor(context, file) ?: return result
                // The tags are read after use has closed the descriptor, which works because the
                // constructor already parsed them.
                val exif = pfd.use { ExifInterface(it.fileDescriptor) }

                result[ExifInterface.TAG_GPS_LATITUDE] = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE)
                result[ExifInterface.TAG_GPS_LONGITUDE] = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE)
                result[ExifInterface.TAG_GPS_ALTITUDE] = exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE)
                result[ExifInterface.TAG_GPS_LATITUDE_REF] = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF)
                result[ExifInterface.TAG_GPS_LONGITUDE_REF] = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF)

            } catch (_: RuntimeException) {
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return result
    }

    /**
     * Returns the frame rate of the video track, defaulting to 30 when no video track declares
     * KEY_FRAME_RATE or reading fails.
     */
    @JvmStatic fun getFrameRate(context: Context?, file: Any?): Int {
        var result = 30

        if (context != null && file != null && StorageUtils.exists(file) && StorageUtils.isMp4(file)) {
            val extractor = MediaExtractor()
            try {
                if (file is File) {
                    extractor.setDataSource(file.path)
                } else if (file is SafDocument) {
                    extractor.setDataSource(context, file.uri, null)
                }
                val numTracks = extractor.trackCount
                for (i in 0 until numTracks) {

                    val format = extractor.getTrackFormat(i)
                    val mime = format.getString(MediaFormat.KEY_MIME)
                    // Only tracks whose MIME type contains "video/" count. If several video tracks
                    // declare a rate, the last one read sets the result.
                    if (mime?.contains("video/") == true) {
                        if (format.containsKey(MediaFormat.KEY_FRAME_RATE))
                            result = format.getInteger(MediaFormat.KEY_FRAME_RATE)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                extractor.release()
            }
        }
        return result
    }

    /**
     * Estimates bits per second as factor × fps × width × height. At 1920×1080 and 30 fps without
     * high efficiency: 0.25 × 30 × 2073600 = 15552000. At 60 fps with high efficiency: 0.22 × 60 ×
     * 2073600 = 27371520.
     */
    fun estimateBitrate(width: Int, height: Int, fps: Int, highEfficiency: Boolean): Int {
        val factor = when {
            // 45 fps is the boundary: 45 still uses the lower-rate factors and 46 the higher-rate
            // ones.
            fps <= 45 -> if (highEfficiency) 0.28 else 0.25
            else -> if (highEfficiency) 0.22 else 0.17
        }
        // The product is computed in Double because factor comes first, so large sizes do not
        // overflow Int before toInt truncates the fraction.
        return (factor * fps * width * height).toInt()
    }

    /**
     * Matches the width/height ratio after AppUtils.roundDouble to two places. 1920×1080 gives
     * 1.777…, which must arrive as 1.78 to read "16:9". A ratio not listed, such as 2.4, is shown
     * as "2.4:1".
     */
    fun aspectRatioLabel(size: Size): String {
        val ar = AppUtils.roundDouble(size.width.toDouble() / size.height.toDouble(), 2)
        return when {
            ar == 2.22 -> "20:9"
            ar == 1.78 -> "16:9"
            ar == 1.60 -> "16:10"
            ar == 1.50 -> "3:2"
            ar == 1.33 -> "4:3"
            (ar == 1.25 || ar == 1.22) -> "5:4"
            ar == 1.0 -> "1:1"
            else -> "$ar:1"
        }
    }

    /**
     * Walks the tree depth-first and returns every MP4 or JPEG file under it, in listing order
     * with subfolders expanded in place. A missing root or an empty folder gives an empty list.
     */
    @JvmStatic fun collectMediaFiles(file: Any?): MutableList<Any> {
        val result: MutableList<Any> = ArrayList()
        if (StorageUtils.exists(file)) {
            val children = StorageUtils.listChildren(file, null)
            if (children.isEmpty())
                return result

            for (child in children) {
                if (StorageUtils.isDirectory(child)) {
                    result.addAll(collectMediaFiles(child))
                } else if (StorageUtils.isMp4(child) || StorageUtils.isJpeg(child)) {
                    // listChildren yields nullable entries, but a child that passed isMp4 or
                    // isJpeg is treated as present.
                    result.add(child!!)
                }
            }
        }
        return result
    }

    // Only needed below Android 11; runs the media scan in the background.
    @JvmStatic fun rescanLegacy(context: Context?, file: Any?) {
        if (context == null || file == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            return

        // The scan runs on the IO dispatcher in the application-wide scope, so it outlives the
        // caller and the method returns immediately. Failures are printed and reported with code
        // "1".
        DashCamTravel.applicationScope.launch(Dispatchers.IO + CoroutineName("rescanAsync")) {
            try {
                scanFiles(context, file)
            } catch (e: Exception) {
                e.printStackTrace()
                AppUtils.reportError("1", e)
            }
        }
    }

    /**
     * Writes GPS tags when the location has latitude and longitude, plus the current time and the
     * app's name as Software, then saves them back through a read-write descriptor. An unavailable
     * descriptor makes it return without writing.
     */
    fun writeExifMetadata(ctx: Context, file: Any?, latLonAlt: GpsLocation) {
        var pfd: ParcelFileDescriptor? = null
        try {
            pfd = StorageUtils.openReadWriteDescriptor(ctx, file) ?: return
            val exif = ExifInterface(pfd.fileDescriptor)

            if (latLonAlt.hasLatLon()) {

                // The reference letters come from the sign of the coordinate, while the coordinate
                // itself is written in the EXIF form returned by NumberParser.
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, NumberParser.latitudeRef(latLonAlt.latitude))
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, NumberParser.toExifCoordinate(latLonAlt.latitude))

                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, NumberParser.longitudeRef(latLonAlt.longitude))
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, NumberParser.toExifCoordinate(latLonAlt.longitude))

                if (latLonAlt.hasAltitude()) {
                    // In EXIF, altitude reference 0 means above sea level.
                    exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, "0")
                    exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, NumberParser.toExifAltitude(latLonAlt.altitude))
                }
            }

            // TAG_DATETIME gets the moment of writing in AppUtils.exifDateTimeFormatter, not a
            // time read from the file.
            val nowDateOriginal = LocalDateTime.now().format(AppUtils.exifDateTimeFormatter)
            exif.setAttribute(ExifInterface.TAG_DATETIME, nowDateOriginal)
            exif.setAttribute(ExifInterface.TAG_SOFTWARE, ctx.getString(R.string.dashCamTravel))

            // Nothing reaches the file until this call; an exception before it leaves the file
            // untouched.
            exif.saveAttributes()

        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
            // IOException is only printed, while any other exception is also passed to
            // AppUtils.reportError.
            AppUtils.reportError("1", e)
        } finally {
            try {
                // The descriptor is not wrapped in use, so it is closed here on every path,
                // including the early returns.
                pfd?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    // Hands the regular files to the media scanner and rescans each subdirectory.
    private fun scanFiles(context: Context?, file: Any?) {
        // Regular files go in one batch, with a File as its absolute path and a SafDocument as its
        // URI string.
        val children = StorageUtils.listChildren(file, FileFilter())
        if (!children.isEmpty()) {
            try {
                val list: MutableList<String> = ArrayList<String>()
                for (child in children) {
                    if (child is File) {
                        list.add(child.absolutePath)
                    } else if (child is SafDocument) {
                        list.add(child.uri.toString())
                    }
                }

                // No MIME types or callback are passed, so the scan is started and not awaited.
                MediaScannerConnection.scanFile(context, list.toTypedArray<String>(), null, null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val directories = StorageUtils.listChildren(file, DirectoryFilter())
        if (directories.isEmpty())
            return

        for (directory in directories) {
            // Each subfolder goes back through rescanLegacy, so every level of the tree is scanned
            // in its own coroutine.
            rescanLegacy(context, directory)
        }
    }

    /**
     * Keeps only directories, so scanFiles can recurse into them.
     */
    private class DirectoryFilter : StorageUtils.FileFilter {
        override fun accept(file: Any?): Boolean {
            return StorageUtils.isDirectory(file)
        }
    }

    /**
     * Keeps only regular files, so scanFiles hands just those to the media scanner.
     */
    private class FileFilter : StorageUtils.FileFilter {
        override fun accept(file: Any?): Boolean {
            return StorageUtils.isRegularFile(file)
        }
    }
}

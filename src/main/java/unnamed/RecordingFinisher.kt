/*
 * Finishes a stopped recording on a background coroutine: an empty video is deleted, otherwise the
 * file is stored or discarded, sidecar metadata, GeoJSON and subtitle files are written, the file
 * is queued for auto-upload, and analytics and saved statistics are updated. The steps share
 * mutable state and must run in the order scheduleAfterStop uses: moveToSavedRecords may replace
 * videoFile, so later steps act on the stored file, and writeVideoMeta fills durationMillis and
 * videoResolution, which applyRecordingStats and updateStatistics read. Each step catches its own
 * exceptions and reports them, so one failed step does not stop the rest.
 */
package unnamed

import android.app.Activity
import android.app.Service
import android.content.Context
import com.google.firebase.perf.metrics.Trace
import cz.lannelor.dashcamtravel.DashCamTravel
import cz.lannelor.dashcamtravel.exception.StorageException
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * segmentCount is only used to decide isShortRecording; every other constructor value is kept for
 * the steps.
 */
class RecordingFinisher (
	private val ctx: Context,
	private val sharedPref: PreferenceStore,
	private val isCameraX: Boolean,
	private val storage: ExifWriter,
	private var videoFile: Any,
	private val videoMeta: VideoMeta,
	private val saveNow: Boolean,
	private val saveDelayed: Boolean,
	segmentCount: Int,
	private val durationSeconds: Int,
	private val geoJsonLineString: GeoJsonFeature,
	private val subtitles: String?,
	private val expertMap: Map<String, String?>,
	private val reqResolutionForFirebase: String,
	private val fa: AnalyticsTracker
) {
    private val tag = RecordingFinisher::class.java.simpleName

    fun scheduleAfterStop() {
        // Returns at once; all work runs on Dispatchers.Default inside the application-wide scope,
        // so it outlives the caller.
        DashCamTravel.appScope.launch(context = Dispatchers.Default +
                CoroutineName("AfterStopRecordingAsync.run()")) {
            val dur = System.currentTimeMillis()
            // A zero-length file is deleted here and nothing else runs, including the performance
            // trace.
            if(!isVideoFileNonEmpty()){
                AppUtils.writeLogFile(tag, "AfterStopRecordingAsync(): ${System.currentTimeMillis() - dur} ms.", 7)
                return@launch
            }
            afterStopTrace.start()
            moveToSavedRecords()
            writeVideoMeta()
            writeGeoJson()
            writeSubtitles()
            autoUpload()
            applyRecordingStats()
            updateStatistics()
            // Measured after moveToSavedRecords, so this is the size of the stored file when it
            // was moved.
            val fileSize = StorageUtils.getLength(videoFile)
            AppUtils.writeLogFile(tag, "Video file size: ${AppUtils.
                formatSizeWithUnit(fileSize, 1048576)}", 7)
            afterStopTrace.stop()
            AppUtils.writeLogFile(
                tag,
                "AfterStopRecordingAsync(): ${System.currentTimeMillis() - dur} ms.",
                7
            )
        }
    }

    private var durationMillis: Long = 0
    private var videoResolution: String? = null
    /**
     * Read once at construction; a preference change afterwards does not affect this run.
     */
    private val autoUploadEnabled = sharedPref.getBoolean("prefYTAutoUpload", false)
    /**
     * One segment or none counts as short, and short recordings are always kept by
     * moveToSavedRecords.
     */
    private val isShortRecording = segmentCount <= 1
    private val afterStopTrace: Trace = fa.getPerformance().newTrace("AfterStopRecordingAT")

    init {
        AppUtils.writeLogFile(tag, "AfterStopRecordingAsync()", 7)
        // The 59-second floor also rules out dividing by zero. Example: distance 1200 over 60 s
        // gives an average of 20. Shorter or motionless recordings keep whatever avgSpeed they
        // had.
        if(videoMeta.route.distance > 0 && (durationSeconds >= 59)){
            videoMeta.route.avgSpeed = Math.round(videoMeta.route.distance / durationSeconds)
        }
    }

    /**
     * Read-modify-write of the stored path list: the current path of videoFile is appended without
     * a duplicate check, and a null path queues nothing.
     */
    public fun autoUpload() {
        try {
            if(autoUploadEnabled){
                AppUtils.writeLogFile(tag, "autoUpload(): YES", 7)
                val paths = sharedPref.getStringList("prefYTAutoUploadPaths", ArrayList())
                val actualFileUri = StorageUtils.getPathOrNull(videoFile)
                if ((actualFileUri != null)) {
                    paths.add(actualFileUri)
                    sharedPref.putStringList("prefYTAutoUploadPaths", paths)
                    AppUtils.writeLogFile(tag, "Auto-upload add: " +
                            "${StorageUtils.getName(videoFile)} to list of uploads.", 7)
                    FileLogger.writer.logYouTubeAsync(ctx,
                        "${StorageUtils.getName(videoFile)} add to Auto-upload.")
                }
            }else {
                AppUtils.writeLogFile(tag, "autoUpload(): NO", 7)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AppUtils.reportError("1", e)
        }
    }
    /**
     * Has a side effect: an empty file is deleted before false is returned.
     */
    fun isVideoFileNonEmpty(): Boolean {
        if(StorageUtils.getLength(videoFile) == 0L){
            StorageUtils.deletePath(videoFile)
            AppUtils.writeLogFile(tag, "Video file size is zero. File removed.", 7)
            return false
        }
        return true
    }

    fun applyRecordingStats() {
        try {
            val locale = Locale.getDefault()
            fa.sendYTAutoUpload(autoUploadEnabled)
            var collectedBitrate: Int
            if(videoMeta.video.typeOfRec == RecordType.NORMAL || videoMeta.video.typeOfRec == RecordType.BACKGROUND) {
                // Recording Resolution
                try {
                    // The catch branch below runs only when this lookup or send throws; it then
                    // reports requested versus actual resolution using videoResolution from
                    // writeVideoMeta, and sends nothing when that is null.
                    val recordingResolution = MapUtils.getValue(expertMap, "videoResolution")
                    fa.sendExpertVideoResolution(recordingResolution)
                } catch (e: Exception) {
                    videoResolution?.let {
                        val requestedVsResolution: String
                        if(this.isCameraX){
                            requestedVsResolution = String.format(locale, "MedM. req: %s res: %s", reqResolutionForFirebase, it)
                            fa.sendCamXReqVsResVideoResolution(requestedVsResolution)
                        }else {
                            requestedVsResolution = String.format(locale, "MedR. req: %s res: %s", reqResolutionForFirebase, it)
                            fa.sendCamReqVsResVideoResolution(requestedVsResolution)
                        }
                        AppUtils.writeLogFile(tag, requestedVsResolution, 7)

                        // Recording Result
                        if (it.isNotEmpty() && durationMillis > 0) {
                            // The label depends on the context type; a context that is neither
                            // Activity nor Service sends no result.
                            if (ctx is Activity) {
                                fa.sendCamRecordingResult(this.isCameraX, "Normal completed")
                            } else if (ctx is Service) {
                                fa.sendCamRecordingResult(this.isCameraX, "Background completed")
                            }
                        }
                    }
                }
                // Recording Bitrate
                try {
                    // A missing key or a non-numeric value throws here, and the bitrate is
                    // silently skipped.
                    collectedBitrate = Integer.valueOf(MapUtils.getValue(expertMap, "videoBitrate"))
                    fa.sendExpertVideoBitrate(collectedBitrate)
                } catch (e: Exception) {
                    // missing or invalid expert value
                }
            }else if(videoMeta.video.typeOfRec == RecordType.GRAPHICS){
                // Screen Recording Resolution
                try {
                    val recordingScreenResolution = MapUtils.getValue(expertMap, "videoScreenResolution")
                    fa.sendExpertVideoScreenResolution(recordingScreenResolution)
                } catch (e: Exception) {
                    videoResolution?.let {
                        val requestedVsResolution = String.format(locale,  "ScrR. req: %s res: %s", reqResolutionForFirebase, it)
                        AppUtils.writeLogFile(tag, requestedVsResolution, 7)
                        if(this.isCameraX){
                            fa.sendCamXReqVsResVideoResolution(requestedVsResolution)
                        }else {
                            fa.sendCamReqVsResVideoResolution(requestedVsResolution)
                        }

                        // Screen Recording Result
                        if (it.isNotEmpty() && durationMillis > 0) {
                            fa.sendCamRecordingResult(this.isCameraX, "Graphics completed")
                        }
                    }
                }
                // Screen Recording Bitrate
                try {
                    collectedBitrate = Integer.valueOf(MapUtils.getValue(expertMap, "videoScreenBitrate"))
                    fa.sendExpertVideoScreenBitrate(collectedBitrate)
                } catch (e: Exception) {
                    // missing or invalid expert value
                }
            }

            // Expert Parameters
            try {
                val forcedCameraSensorOrientation = Integer.valueOf(MapUtils.getValue(expertMap, "forcedCameraSensorOrientation"))
                // Only multiples of 90 are sent: 270 or -90 pass, 45 does not.
                if(forcedCameraSensorOrientation % 90 == 0)
                    fa.sendExpertForcedCameraSensorOrientation(forcedCameraSensorOrientation)
            } catch (e: Exception) {
                // missing or invalid expert value
            }
            try {
                val forcedVideoRotation = Integer.valueOf(MapUtils.getValue(expertMap, "forcedVideoRecordingRotation"))
                if(forcedVideoRotation % 90 == 0)
                    fa.sendExpertForcedVideoRecordingRotation(forcedVideoRotation)
            } catch (e: Exception) {
                // missing or invalid expert value
            }

            // Recording Duration
            fa.sendTimeOfRecording(durationSeconds)

            // Recording Distance
            if(Math.round(videoMeta.route.distance / 1000f) > 0)
                fa.sendTotalDistanceRange(Math.round(videoMeta.route.distance / 1000f))

            // Average Speed
            if((Math.round(videoMeta.route.distance / 1000f) > 0) && (durationSeconds >= 59))
                fa.sendAvgSpeedRange(videoMeta.route.avgSpeed)

            // add save recording
            when {
                // Short recordings send no save events. For longer ones saveNow wins over
                // saveDelayed for the method, and either flag counts as saved.
                !isShortRecording -> {
                    if(saveNow) {
                        fa.sendSaveTmpRecordBy("now")
                    }else if(saveDelayed){
                        fa.sendSaveTmpRecordBy("delayed")
                    }
                    if(saveDelayed || saveNow) {
                        fa.sendIsTmpRecordSaved("saved")
                    }else {
                        fa.sendIsTmpRecordSaved("unsaved")
                    }
                }
            }

            // add Label Color
            fa.sendLabelColor(videoMeta.labelColor.type.name)
        } catch (e: Exception) {
            e.printStackTrace()
            AppUtils.reportError("1", e)
        }
    }
    /**
     * Runs before the sidecar writers because it may replace videoFile with the reference returned
     * by storage.store; on failure the old reference stays. A StorageException is printed but not
     * reported.
     */
    fun moveToSavedRecords() {
        if(isShortRecording || saveNow || saveDelayed){
            AppUtils.writeLogFile(tag, "moveToSavedRecords(): YES", 7)
            try {
                videoFile = storage.store(videoFile)
            } catch (e: StorageException){
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
                AppUtils.reportError("1", e)
            }
        }else {
            AppUtils.writeLogFile(tag, "moveToSavedRecords(): NO", 7)
            // For an unsaved long recording only discard is called; videoFile is left as it was
            // and the later steps still use it.
            storage.discard()
        }
    }

    fun updateStatistics() {
        try {
            // statistics
            val recordingsSum = sharedPref.getInt("prefNotiRatingRecordingsSum", 0) + 1
            sharedPref.putInt("prefNotiRatingRecordingsSum", recordingsSum)
            val totalVideo = sharedPref.getInt("prefStatTotalVideo", 0) + 1
            sharedPref.putInt("prefStatTotalVideo", totalVideo)
            val totalDistance = sharedPref.getInt("prefStatTotalDistance", 0) + Rounding.roundToInt(videoMeta.route.distance)
            sharedPref.putInt("prefStatTotalDistance", totalDistance)
            // durationMillis stays 0 when writeVideoMeta found no file. toSeconds truncates, so
            // 59999 ms adds 59.
            val totalTime = sharedPref.getInt("prefStatTotalTime", 0) + TimeUnit.MILLISECONDS.toSeconds(durationMillis).toInt()
            sharedPref.putInt("prefStatTotalTime", totalTime)
            if((Math.round(videoMeta.route.distance / 1000f) > 0) && (durationSeconds >= 59)) {
                var totalAvgSpeed = sharedPref.getInt("prefStatTotalAvgSpeed", 0)
                // A stored 0 means no value yet. Otherwise the stored value is averaged with this
                // recording's, so 40 and 60 give 50 and each newer recording weighs half.
                if(totalAvgSpeed != 0) {
                    totalAvgSpeed = Math.round(((totalAvgSpeed + videoMeta.route.avgSpeed) / 2).toFloat())
                } else {
                    totalAvgSpeed = videoMeta.route.avgSpeed
                }
                sharedPref.putInt("prefStatTotalAvgSpeed", totalAvgSpeed)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AppUtils.reportError("1", e)
        }
    }
    fun writeGeoJson() {
        try {
            // A route with no coordinates writes no file and sends none of the speed or altitude
            // statistics below.
            if (geoJsonLineString.getCoordinatesSize() == 0) {
                AppUtils.writeLogFile(tag, "writeGeoJSONLineString(): NO", 7)
                return
            } else {
                AppUtils.writeLogFile(tag, "writeGeoJSONLineString(): YES", 7)
            }
            val gson = GsonBuilderWrapper().setup().build()
            // A null sibling name ends the step before any file or statistic is written.
            val actualFile = StorageUtils.convertName(ctx, videoFile, ".geojson") ?: return
            geoJsonLineString.setMaxSpeed(videoMeta.route.maxSpeed.gpsLatLngAlt, videoMeta.route.maxSpeed.speed)
            geoJsonLineString.setMaxRealAltitudeGps(videoMeta.route.maxAlt.gpsLatLngAlt)
            geoJsonLineString.setMinRealAltitudeGps(videoMeta.route.minAlt.gpsLatLngAlt)
            val finalGeoJsonLine = GeoJsonFeature(geoJsonLineString)
            var geoJsonFilesize: String
            var geoJsonDurationWrite: Float
            // A failed write is reported here with code "1" while the statistics below are still
            // sent; outer failures use code "2".
            try {
                val geoJsonAfterStopTrace = fa.getPerformance().newTrace("SaveGeoJSONFileAT")
                geoJsonAfterStopTrace.start()
                val dur = System.currentTimeMillis()
                val json = gson.toJson(finalGeoJsonLine)
                StorageUtils.writeText(actualFile, json, false)
                val fileSize = StorageUtils.getLength(actualFile)
                geoJsonFilesize = AppUtils.formatSizeWithUnit(fileSize, 1024)
                geoJsonAfterStopTrace.stop()
                // Elapsed milliseconds to seconds with one decimal: 1234 ms gives 1.2.
                geoJsonDurationWrite = AppUtils.roundDouble(((System.currentTimeMillis() - dur) / 1000f).toDouble(), 1).toFloat()
                AppUtils.writeLogFile(tag, "Dur:" +
                        AppUtils.formatHoursMinutesSeconds(durationMillis) +
                        "; geoJSONFilesize:" + geoJsonFilesize + "; write file dur:" +
                        geoJsonDurationWrite + " s.", 7)
            } catch (e: Exception) {
                e.printStackTrace()
                AppUtils.reportError("1", e)
            }

            // statistics
            if(videoMeta.route.maxSpeed.speed > 0)
                fa.sendMaxSpeedRange(videoMeta.route.maxSpeed.speed)

            // statistics
            if(videoMeta.route.maxAlt.alt != Int.MIN_VALUE)
                fa.sendMaxAltitudeRange(videoMeta.route.maxAlt.alt)

            // statistics
            if(videoMeta.route.minAlt.alt != Int.MAX_VALUE)
                fa.sendMinAltitudeRange(videoMeta.route.minAlt.alt)
        } catch (e: Exception) {
            e.printStackTrace()
            AppUtils.reportError("2", e)
        }
    }
    fun writeSubtitles() {
        try {
            // Null or empty subtitles write no .srt file.
            if (subtitles.isNullOrEmpty()) {
                AppUtils.writeLogFile(tag, "writeSubtitles(): NO", 7)
                return
            } else {
                AppUtils.writeLogFile(tag, "writeSubtitles(): YES", 7)
            }
            val outputFile = StorageUtils.convertName(ctx, videoFile, ".srt") ?: return
            StorageUtils.writeText(outputFile, subtitles, false)
        } catch (e: Exception) {
            e.printStackTrace()
            AppUtils.reportError("1", e)
        }
    }
    fun writeVideoMeta() {
        try {
            // A missing file skips this step, so durationMillis stays 0 and videoResolution stays
            // null for the later steps.
            if (!StorageUtils.exists(videoFile)) {
                AppUtils.writeLogFile(tag, "writeVideoMetaFile(): NO", 7)
                return
            } else {
                AppUtils.writeLogFile(tag, "writeVideoMetaFile(): YES", 7)
            }
            this.videoMeta.video.name = StorageUtils.getName(videoFile)
            this.videoResolution = MediaFileUtils.getResolution(ctx, videoFile)
            this.durationMillis = MediaFileUtils.getDuration(ctx, videoFile)
            // The name, resolution and duration fields are already set when a null sibling name
            // ends the step, so the later steps still see them even though fps, sound and the meta
            // file are skipped.
            val metaSibling = StorageUtils.convertName(ctx, videoFile, ".meta") ?: return

            // get fps when is available
            this.videoMeta.video.fps = MediaFileUtils.getFrameRate(ctx, videoFile)
            // get if video has sound
            this.videoMeta.video.sound = MediaFileUtils.hasSound(ctx, videoFile)
            // A null resolution leaves the existing value in videoMeta.
            if (this.videoResolution != null) this.videoMeta.video.resolution = videoResolution as String
            this.videoMeta.video.duration = durationMillis
            VideoMeta.writeFileAsync(metaSibling, videoMeta)
        } catch (e: Exception) {
            e.printStackTrace()
            AppUtils.reportError("1", e)
        }
    }
}

package unnamed

import android.content.Context
import android.hardware.Camera
import android.media.CamcorderProfile
import android.media.MediaRecorder
import android.os.ParcelFileDescriptor
import android.util.Size
import android.view.Surface
import cz.lannelor.dashcamtravel.DashCamTravel
import cz.lannelor.dashcamtravel.R
import cz.lannelor.dashcamtravel.exception.CouldContinueException
import cz.lannelor.dashcamtravel.exception.StorageException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Manages MediaRecorder lifecycle and configuration for Camera1.
 */
class VideoRecorderController(private val ctx: Context) {

    /**
     * Prefix for every log line written by this controller.
     */
    private val tag: String = VideoRecorderController::class.java.simpleName
    /**
     * Resolved once, when the controller is constructed; the analytics tracker and preference
     * store below are both taken from it.
     */
    private val component: AppComponent = ComponentLocator.get(DashCamTravel.getInstance(), AppComponent::class.java)
    private val performance: AnalyticsTracker = component.analyticsTracker()
    private val preferences: PreferenceStore = component.dataModule().preferenceStore()
    /**
     * True only between a successful start() in startRecording and the next releaseMediaRecorder.
     * The stop coroutine reads it from another thread to decide whether stop() is called at all.
     */
    private val recordingFlag: AtomicBoolean = AtomicBoolean(false)
    /**
     * Guard that lets one stop sequence run at a time. It is set by compareAndSet in
     * stopRecordingAsync and cleared after the release step, just before the callback runs.
     */
    private val stopRequested: AtomicBoolean = AtomicBoolean()

    /**
     * Created by createRecorder and set back to null by releaseMediaRecorder only when release
     * succeeds or is deliberately skipped.
     */
    private var recorder: MediaRecorder? = null
    /**
     * Wall-clock milliseconds taken right after start(). The stop coroutine uses it to measure
     * duration, so that failures in recordings of 4000 ms or less are not reported.
     */
    private var recordingStartTime: Long = 0
    /**
     * Kept open while the recorder writes to it, then closed and cleared in releaseMediaRecorder.
     */
    private var outputDescriptor: ParcelFileDescriptor? = null

    val isRecording: Boolean
        get() = recordingFlag.get()

    fun getMediaRecorder(): MediaRecorder? = recorder

    /**
     * Replaces the reference with a new instance; any previous instance is not released here,
     * since that is done by releaseMediaRecorder.
     */
    fun createRecorder() {
        recorder = MediaRecorder()
    }

    /**
     * Call this after prepareVideoRecorder has applied every setting. If no recorder exists, the
     * safe call skips prepare().
     */
    @Throws(java.io.IOException::class)
    fun prepareRecorder() {
        recorder?.prepare()
    }

    /**
     * Builds a new recorder and sets it up in the order MediaRecorder requires: camera, sources,
     * output format, encoders and size, orientation, output file, preview and size limit. Moving a
     * setter before setOutputFormat, or an encoder setter after it, can make MediaRecorder throw
     * IllegalStateException. Values from the expert map override the profile values because they
     * are set later. It throws a wrapped Exception on time-lapse errors and StorageException when
     * the output cannot be opened.
     */
    fun prepareVideoRecorder(
        camera: Camera,
        cameraId: String,
        cameraParams: Camera.Parameters,
        file: Any,
        enableAudio: Boolean,
        cameraFacing: Int,
        fpsRate: Int,
        previewRotation: Int,
        sur: Surface,
        cameraCapabilityUsed: VideoSizeSink,
        expertMap: Map<*, *>
    ) {
        AppUtils.writeLogFile(tag, "prepareVideoRecorder()", 7)
        createRecorder()

        var videoRotation = previewRotation
        var allowAudio = enableAudio

        try {
            val forcedRotationStr = MapUtils.getString(expertMap, "forcedVideoRecordingRotation").toString()
            val forcedRotation = forcedRotationStr.toInt()
            // Any multiple of 90 is accepted, including negative values or values of 360 and
            // above; it is wrapped into 0..359 below. A missing or non-numeric key is ignored.
            if (forcedRotation % 90 == 0) {
                AppUtils.writeLogFile(tag, "Param: forcedVideoRecordingRotation old: $videoRotation replaced: $forcedRotation", 7)
                videoRotation = forcedRotation
            }
        } catch (_: Exception) {}

        // When CameraUtils.canRecordAudio returns false, audio is turned off before any audio
        // setter runs, so the audio source and encoder steps below are skipped.
        if (allowAudio && !CameraUtils.canRecordAudio(ctx)) {
            allowAudio = false
        }

        // A Camera1 device has to be unlocked before MediaRecorder.setCamera can use it. A failure
        // is only printed, and configuration goes on.
        try { camera.unlock() } catch (e: Exception) { e.printStackTrace() }
        recorder?.setCamera(camera)
        AppUtils.writeLogFile(tag, "setCamera", 7)

        AppUtils.writeLogFile(tag, "Record audio: $allowAudio", 7)

        if (allowAudio) {
            try {
                recorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
            } catch (e: Exception) {
                e.printStackTrace()
                // Clearing the flag here also skips the audio encoder settings further down, so
                // the recorder is never given an encoder without a source.
                allowAudio = false
            }
        }

        recorder?.setVideoSource(MediaRecorder.VideoSource.CAMERA)

        // May be null, in which case the else branch below uses default encoders and a fallback
        // size.
        var profile: CamcorderProfile? = CameraUtils.getCamcorderProfile(ctx, preferences, cameraId)
        // Defaults to "1", which means normal speed; any other value turns on time-lapse.
        val timelapseStr = preferences.getString("prefTimelapse", "1")

        if (!timelapseStr.equals("1", ignoreCase = true) && profile != null) {
            try {
                val timelapseCaptureRate = (fpsRate.toDouble() / timelapseStr.toDouble()).roundToInt()
                val captureRate = if (timelapseCaptureRate < 1) 1 else timelapseCaptureRate
                val timelapse = timelapseStr.toInt()
                AppUtils.writeLogFile(tag, "MaxFPS: $fpsRate, timelapse: ${timelapse}x, timelapseCaptureRate: $captureRate", 7)
                profile = CameraUtils.getCamcorderProfileByQuality(ctx, cameraId, profile)
                recorder?.setCaptureRate(captureRate.toDouble())
            } catch (e: Exception) {
                e.printStackTrace()
                // The localized message is shown, and the original cause is kept as a suppressed
                // exception.
                val timelapseException = Exception(ctx.getString(R.string.errTimelapse))
                timelapseException.addSuppressed(e)
                throw timelapseException
            }
        }

        AppUtils.writeLogFile(tag, "Using CamcorderProfile: ${MediaFileUtils.qualityName(profile?.quality)}", 7)
        recorder?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        AppUtils.writeLogFile(tag, "setOutputFormat: MediaRecorder.OutputFormat.MPEG_4", 7)

        // Used only to log the old size when the expert resolution replaces it; both stay 0 when
        // no size was set.
        var resX = 0
        var resY = 0
        if (profile != null) {
            if (allowAudio) {
                recorder?.setAudioEncoder(profile.audioCodec)
                AppUtils.writeLogFile(tag, "setAudioEncoder: ${profile.audioCodec}", 7)
                recorder?.setAudioEncodingBitRate(profile.audioBitRate)
                AppUtils.writeLogFile(tag, "setAudioEncodingBitRate: ${profile.audioBitRate}", 7)
                recorder?.setAudioChannels(profile.audioChannels)
                AppUtils.writeLogFile(tag, "setAudioChannels: ${profile.audioChannels}", 7)
                recorder?.setAudioSamplingRate(profile.audioSampleRate)
                AppUtils.writeLogFile(tag, "setAudioSamplingRate: ${profile.audioSampleRate}", 7)
            }

            recorder?.setVideoEncoder(profile.videoCodec)
            AppUtils.writeLogFile(tag, "setVideoEncoder: ${profile.videoCodec}", 7)
            recorder?.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight)
            resX = profile.videoFrameWidth
            resY = profile.videoFrameHeight
            AppUtils.writeLogFile(tag, "setVideoSize: $resX x $resY", 7)
            // Reports the chosen profile size to the caller's sink.
            cameraCapabilityUsed.setUsedVideoSize(Size(profile.videoFrameWidth, profile.videoFrameHeight))
            recorder?.setVideoFrameRate(profile.videoFrameRate)
            AppUtils.writeLogFile(tag, "setVideoFrameRate: ${profile.videoFrameRate}", 7)
            recorder?.setVideoEncodingBitRate(profile.videoBitRate)
            AppUtils.writeLogFile(tag, "setVideoEncodingBitRate: ${profile.videoBitRate}", 7)

            // The expert videoBitrate is given in Mbit/s, and values of 1 or less become 1. For
            // example, "8" becomes 8,000,000, which replaces the profile bitrate set just above. A
            // missing or non-numeric value leaves the profile bitrate in place.
            try {
                val bitrateStr = MapUtils.getString(expertMap, "videoBitrate").toString()
                val bitrate = bitrateStr.toInt().let { if (it <= 1) 1 else it }
                val bitrateMbs = bitrate * 1_000_000
                AppUtils.writeLogFile(tag, "Param: videoBitrate old: ${profile.videoBitRate} replaced: $bitrateMbs", 7)
                recorder?.setVideoEncodingBitRate(bitrateMbs)
            } catch (_: Exception) {}
        } else {
            if (allowAudio) {
                recorder?.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT)
                AppUtils.writeLogFile(tag, "setAudioEncoder: MediaRecorder.AudioEncoder.DEFAULT", 7)
            }

            recorder?.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT)
            AppUtils.writeLogFile(tag, "setVideoEncoder: MediaRecorder.VideoEncoder.DEFAULT", 7)

            // When the fallback returns null, no video size is set here and the sink is not
            // updated.
            val size: Camera.Size? = CameraUtils.getVideoSizeFallback(ctx, cameraParams)
            if (size != null) {
                recorder?.setVideoSize(size.width, size.height)
                resX = size.width
                resY = size.height
                AppUtils.writeLogFile(tag, "setVideoSize: ${size.width} x ${size.height}", 7)
                cameraCapabilityUsed.setUsedVideoSize(Size(size.width, size.height))
            }
        }

        // Applied after both branches, so it overrides either size. cameraCapabilityUsed still
        // holds the size chosen earlier.
        try {
            val resolution = MapUtils.getString(expertMap, "videoResolution").toString()
            val size: Size = CameraUtils.parseSize(resolution)
            AppUtils.writeLogFile(tag, "[Expert]: videoResolution old: ${resX}x${resY} replaced: $resolution", 7)
            recorder?.setVideoSize(size.width, size.height)
        } catch (_: Exception) {}

        // Worked example: a front camera with -90 gives ((-90 % 360) + 360) % 360 = 270. A back
        // camera with 450 becomes -450, then -90, then 270.
        var finalRotation = videoRotation
        // For the back camera the rotation is negated and wrapped into 0..359. For example, 90
        // becomes 270 and 270 becomes 90. Front-camera rotation is only wrapped into 0..359.
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            finalRotation *= -1
            if (finalRotation < 0) finalRotation += 360
        }
        finalRotation = ((finalRotation % 360) + 360) % 360

        recorder?.setOrientationHint(finalRotation)

        // The descriptor is stored so that releaseMediaRecorder can close it. Any failure while
        // opening or assigning it is reported as StorageException.
        try {
            recorder?.let {
                val fd = StorageUtils.openReadWriteDescriptor(ctx, file)
                outputDescriptor = fd
                it.setOutputFile(fd?.fileDescriptor)
            }
            AppUtils.writeLogFile(tag, "setOutputFile: ${StorageUtils.getPathString(file)}", 7)
        } catch (e: Exception) {
            e.printStackTrace()
            throw StorageException(R.string.externalStorageNotAvailable)
        }

        recorder?.setPreviewDisplay(sur)
        AppUtils.writeLogFile(tag, "setPreviewDisplay", 7)

        // The value is passed unchanged to setMaxFileSize. When the limit is reached,
        // MediaRecorder sends an info event to its info listener.
        val maxSizeKB = ExifWriter.getMaxFileSize(preferences, file, CameraApi.CAMERA1)
        recorder?.setMaxFileSize(maxSizeKB)
        AppUtils.writeLogFile(tag, "MaxFileSizeLimit by Android + FileSystem: $maxSizeKB B", 7)
    }

    /**
     * Uses StopReason.NONE, so release() is always called.
     */
    fun releaseRecorder() {
        releaseMediaRecorder(StopReason.NONE)
    }

    /**
     * The flag is cleared first, so a later stop sequence skips stop(). Listeners are detached
     * before release so that no callbacks arrive on a recorder being released. For
     * STOP_BY_ANOTHER_APP_OPENS_CAM, release() is skipped but the reference is still dropped. If
     * an exception happens before that point, the reference is kept and the error is reported.
     */
    fun releaseMediaRecorder(recordingStopReason: StopReason) {
        AppUtils.writeLogFile(tag, "releaseMediaRecorder()", 7)

        recordingFlag.set(false)
        try { outputDescriptor?.close() } catch (e: Exception) { e.printStackTrace() }
        outputDescriptor = null
        val currentRecorder = recorder
        if (currentRecorder != null) {
            try {
                currentRecorder.setOnErrorListener(null)
                currentRecorder.setOnInfoListener(null)
                val performanceTrace = performance.getPerformance().newTrace("releaseMediaRecorder()")
                performanceTrace.start()
                if (recordingStopReason === StopReason.STOP_BY_ANOTHER_APP_OPENS_CAM) {
                    AppUtils.writeLogFile(tag, "MediaRecorder.release() skipped, because flagAnotherAppOpenCam=true", 7)
                } else {
                    currentRecorder.release()
                }
                performanceTrace.stop()
                recorder = null
            } catch (e: Exception) {
                e.printStackTrace()
                AppUtils.reportError("1", e)
            }
        }
    }

    /**
     * If start() throws, the exception propagates and the flag stays false. Without a recorder,
     * nothing happens.
     */
    fun startRecording() {
        val currentRecorder = recorder
        if (currentRecorder != null) {
            currentRecorder.start()
            recordingStartTime = System.currentTimeMillis()
            recordingFlag.set(true)
        }
    }

    fun stopRecordingAsync(callback: RecordingStopCallback?) {
        stopRecordingAsync(callback, StopReason.NONE)
    }

    /**
     * The whole sequence runs in an application-scope coroutine. stop() runs in a separate IO job
     * that is polled every 100 ms for up to 46 checks, and release is polled for up to 11 checks.
     * Calling cancel() on a job stuck in a blocking call does not interrupt that call; the wait
     * simply ends. A second call made while a sequence is running is logged and ignored, and its
     * callback is never invoked.
     */
    fun stopRecordingAsync(callback: RecordingStopCallback?, recordingStopReason: StopReason) {
        if (!stopRequested.compareAndSet(false, true)) {
            AppUtils.writeLogFile(tag, "stopRecordingAsync() was already called. Skipping.", 7)
        } else {
            AppUtils.writeLogFile(tag, "stopRecordingAsync()", 7)

            DashCamTravel.applicationScope.launch(Dispatchers.Default + CoroutineName("stopRecordingAsync()")) {
                // Measured once, at the start of the sequence, and used by both report thresholds
                // below.
                val recordingDuration = System.currentTimeMillis() - recordingStartTime
                AppUtils.writeLogFile(tag, "Stopping mediaRecorder ...", 7)
                var stopException: Exception? = null

                try {
                    val currentRecorder = recorder
                    // stop() is called only while recording is marked active; otherwise the
                    // sequence goes straight to release.
                    if (currentRecorder != null && recordingFlag.get()) {
                        AppUtils.writeLogFile(tag, "Recording time: ${AppUtils.formatUtcTimestamp(recordingDuration)}", 7)
                        val performanceTrace = performance.getPerformance().newTrace("stopRecording()")
                        performanceTrace.start()

                        var asyncError: Exception? = null
                        // stop() writes into asyncError from the IO job. It is read only after
                        // isCompleted has been checked.
                        val job = DashCamTravel.applicationScope.launch(Dispatchers.IO) {
                            try {
                                currentRecorder.stop()
                            } catch (thrown: Exception) {
                                asyncError = thrown
                            }
                        }

                        var isCompleted = false
                        for (retry in 0..45) {
                            if (job.isCompleted) {
                                isCompleted = true
                                break
                            }
                            delay(100L)
                        }

                        if (isCompleted) {
                            performanceTrace.stop()
                            if (asyncError != null) {
                                // A stop() failure is wrapped so that it is handled like a
                                // timeout, and the release step still runs.
                                throw CouldContinueException(asyncError as Throwable)
                            }
                        } else {
                            job.cancel()

                            if (recordingStopReason === StopReason.STOP_BY_ANOTHER_APP_OPENS_CAM) {
                                throw CouldContinueException("MediaRecorder.stop() freezes (another app. opens cam.), so force to stop.")
                            }

                            throw CouldContinueException("MediaRecorder.stop() during > ${100L * 45}ms, so force to stop.")
                        }
                    }
                } catch (e: Exception) {
                    stopException = e
                }

                AppUtils.writeLogFile(tag, "Stopping mediaRecorder ... stopped.", 7)
                // Failures are printed and reported only when the recording lasted more than 4000
                // ms. For example, a 3-second recording whose stop() throws is passed over
                // silently.
                if (stopException != null && recordingDuration > 4000L) {
                    stopException.printStackTrace()
                    AppUtils.reportError("1", stopException)
                }

                AppUtils.writeLogFile(tag, "Releasing mediaRecorder ...", 7)
                var releaseException: Exception? = null

                try {
                    // Release runs on IO, so a hanging native release cannot block this coroutine
                    // past its polling window.
                    val job = DashCamTravel.applicationScope.launch(Dispatchers.IO) {
                        releaseMediaRecorder(recordingStopReason)
                    }

                    var isCompleted = false
                    for (retry in 0..10) {
                        if (job.isCompleted) {
                            isCompleted = true
                            break
                        }
                        delay(100L)
                    }

                    if (!isCompleted) {
                        job.cancel()

                        if (recordingStopReason === StopReason.STOP_BY_ANOTHER_APP_OPENS_CAM) {
                            throw CouldContinueException("MediaRecorder.release() freezes (another app. opens cam.), so force to stop.")
                        }

                        throw CouldContinueException("MediaRecorder.release() during > ${100L * 10}ms, so force to stop.")
                    }
                } catch (e: Exception) {
                    releaseException = e
                }

                AppUtils.writeLogFile(tag, "Releasing mediaRecorder ... released.", 7)
                if (releaseException != null && recordingDuration > 4000L) {
                    releaseException.printStackTrace()
                    AppUtils.reportError("3", releaseException)
                }

                // Reset before the callback, so a new stop request made from onRecordingStopped is
                // accepted.
                stopRequested.set(false)

                // Invoked on the main thread every time, even when stop or release failed or timed
                // out.
                withContext(Dispatchers.Main) {
                    callback?.onRecordingStopped()
                }

                AppUtils.writeLogFile(tag, "stopRecordingAsync() OK", 7)
            }
        }
    }

    /**
     * Implemented by callers that need to know when stop and release have finished.
     */
    interface RecordingStopCallback {
        fun onRecordingStopped()
    }
}

/*
 * Opens and configures a legacy Camera for either an activity screen or a background service,
 * tracks device orientation, and turns captures into saved photos. Construction runs initCamera,
 * which picks a camera id by the preferred facing and reads that camera's sensor orientation and
 * lens facing. A prepare method then opens the camera and sets parameters, which later calls read.
 * The activity and service paths each have their own prepare and release pair and their own
 * preview view, and the service path needs createPreviewForService after prepareCameraForService.
 * Captures go from takePictureWithOptions to either a JPEG callback or a one-shot preview frame,
 * then to PhotoProcessor, and errors reach the listener through the main-thread handler.
 */
package unnamed

import android.app.Activity
import android.app.Service
import android.content.Context
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.hardware.Camera
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import cz.lannelor.dashcamtravel.DashCamTravel
import cz.lannelor.dashcamtravel.R
import cz.lannelor.dashcamtravel.exception.CouldContinueException
import cz.lannelor.dashcamtravel.exception.OpenCameraException

/**
 * expertMap is passed unchanged to every rotation calculation in CameraUtils; listener may be
 * null, in which case posted errors are dropped.
 */
class CameraController(
    private val context: Context,
    private val listener: ErrorListener?,
    private val previewListener: CameraPreview.PreviewListener?,
    private val sharedPrefs: PreferenceStore,
    private val expertMap: Map<String, Any>
) {
    /**
     * Called on the main thread with the message given to postError; the message can be null, for
     * example when an exception carries none.
     */
    interface ErrorListener { fun onError(message: String?) }

    /**
     * Non-null only between a successful open in a prepare method and the matching release;
     * takePictureWithOptions returns early while it is null.
     */
    var camera: Camera? = null
        private set
    /**
     * Assigned only after openCamera succeeds, so reading it before the first successful prepare
     * throws UninitializedPropertyAccessException; getPreviewFps catches that and falls back to
     * 30.
     */
    lateinit var parameters: Camera.Parameters
        private set
    /**
     * Camera index as a string, set by initCamera; it is parsed with toInt whenever the camera is
     * opened.
     */
    lateinit var cameraId: String
        private set
    /**
     * Stays at 90 when characteristics cannot be read; feeds both preview and picture rotation.
     */
    var sensorOrientation = 90
        private set
    var lensFacing = CameraCharacteristics.LENS_FACING_BACK
        private set
    /**
     * Last result of CameraUtils.getPreviewRotation; applied to the camera only on the activity
     * path.
     */
    var displayOrientation = 0
        private set
    /**
     * Last device orientation passed to an orientation callback, starting at 0; used for preview
     * rotation and, through the companion callbacks, for picture rotation.
     */
    private var orientation = 0

    var preview: CameraPreview? = null
        private set
    var servicePreview: ServicePreview? = null
        private set
    /**
     * Main-looper handler, so listener calls and toasts run on the UI thread even when posted from
     * another thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * The analytics tracker from this component is handed to setOptimalCameraParams on every open.
     */
    private val appComponent = ComponentLocator.get(
        DashCamTravel.getInstance(),
        AppComponent::class.java
    )
    private val analytics = appComponent.analyticsTracker()
    private val recordingState = RecordingState()
    /**
     * One writer shared by every PhotoProcessor created in the companion callbacks.
     */
    private val exifWriter = ExifWriter(context, sharedPrefs)

    /**
     * Resolves cameraId during construction, so it is set before any prepare call parses it.
     */
    init {
        initCamera()
    }

    companion object {
        private val TAG = CameraController::class.java.simpleName
        fun getTag(): String = TAG

        /**
         * Tries camera2 characteristics first and returns the first id whose LENS_FACING equals
         * facing; any error there is swallowed and the legacy API is tried next, returning the
         * matching index as a string. Any facing other than LENS_FACING_BACK, such as
         * LENS_FACING_EXTERNAL, searches for the legacy front camera. Throws
         * CouldContinueException when the context is null, the legacy query fails, or no camera
         * matches.
         */
        @JvmStatic
        @Throws(CouldContinueException::class)
        fun lookupCameraId(context: Context?, facing: Int): String {
            if (context == null) throw CouldContinueException("Ctx is null.")

            try {
                val reader = CameraCharacteristicsReader(context)
                for (id in reader.getCameraIds()) {
                    val characteristics = reader.getCharacteristics(id)
                    val lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING)
                    if (lensFacing != null && lensFacing == facing) return id
                }
            } catch (_: Exception) {
            }

            try {
                // The legacy Camera API numbers its facing values the other way round
                val targetFacing = if (facing == CameraCharacteristics.LENS_FACING_BACK) Camera.CameraInfo.CAMERA_FACING_BACK else Camera.CameraInfo.CAMERA_FACING_FRONT
                val numCameras = Camera.getNumberOfCameras()
                AppUtils.writeLogFile(getTag(), "Camera.getNumberOfCameras(): $numCameras", 3)
                for (i in 0 until numCameras) {
                    val cameraInfo = Camera.CameraInfo()
                    Camera.getCameraInfo(i, cameraInfo)
                    if (cameraInfo.facing == targetFacing) {
                        AppUtils.logDebug(getTag(), "Id by Camera 1: ${cameraInfo.facing}")
                        return i.toString()
                    }
                }
            } catch (e: Exception) {
                throw CouldContinueException("Cannot get Camera information from Android: ${e.message}")
            }
            throw CouldContinueException("Cannot get Camera information from Android.")
        }

        /**
         * JPEG callback of takePicture. The preview is restarted first because the legacy camera
         * stops its preview after a capture, but restartPreview only does so for an Activity
         * context. A null data array fails at the non-null assertion, lands in the catch, and is
         * posted as an error with a second restart attempt. Saving runs asynchronously, and its
         * result message goes to postError through PictureResultListener.
         */
        fun onPictureTaken(cameraController: CameraController, context: Context, location: GpsLocation, confirmed: Boolean, mapBitmap: Bitmap?, traffic: Int, trafficScreenBitmap: Bitmap?, data: ByteArray?, camera: Camera?) {
            AppUtils.writeLogFile(TAG, "onPictureTaken()", 7)
            try {
                cameraController.restartPreview(context)
                // Rotation combines lens facing, sensor orientation and the last stored device
                // orientation, so it follows onServiceOrientationChanged as well.
                val rotation = CameraUtils.getTakePictureRotation(context, cameraController.lensFacing, cameraController.sensorOrientation, cameraController.orientation, cameraController.expertMap)
                val processor = PhotoProcessor(context, cameraController.exifWriter, location, confirmed)
                processor.setCamera1Data(data!!, rotation)
                if (mapBitmap != null) processor.setBitmapGoogleMap(mapBitmap, traffic)
                if (trafficScreenBitmap != null) processor.setBitmapScreen(trafficScreenBitmap)
                processor.savePictureAsync(PictureResultListener(cameraController))
            } catch (e: Exception) {
                e.printStackTrace()
                AppUtils.reportError("1", e)
                cameraController.postError(e.message)
                cameraController.restartPreview(context)
            }
        }

        /**
         * One-shot preview callback, used when video snapshots are unsupported. The raw frame is
         * converted to JPEG with the current parameters and then takes the same PhotoProcessor
         * path as onPictureTaken. Only the catch calls restartPreview here; the success path
         * leaves the preview alone.
         */
        fun onPreviewFrame(context: Context, cameraController: CameraController, location: GpsLocation, confirmed: Boolean, mapBitmap: Bitmap?, traffic: Int, trafficScreenBitmap: Bitmap?, data: ByteArray?, camera: Camera?) {
            AppUtils.writeLogFile(TAG, "onPreviewFrame()", 7)
            try {
                val rotation = CameraUtils.getTakePictureRotation(context, cameraController.lensFacing, cameraController.sensorOrientation, cameraController.orientation, cameraController.expertMap)
                val imageData = PhotoProcessor.yuvToJpeg(data!!, cameraController.parameters)
                val processor = PhotoProcessor(context, cameraController.exifWriter, location, confirmed)
                processor.setCamera1Data(imageData, rotation)
                if (mapBitmap != null) processor.setBitmapGoogleMap(mapBitmap, traffic)
                if (trafficScreenBitmap != null) processor.setBitmapScreen(trafficScreenBitmap)
                processor.savePictureAsync(PreviewResultListener(cameraController))
            } catch (e: Exception) {
                e.printStackTrace()
                AppUtils.reportError("1", e)
                cameraController.postError(e.message)
                cameraController.restartPreview(context)
            }
        }

        /**
         * No-op when no listener was supplied.
         */
        fun notifyListener(cameraController: CameraController, s: String?) {
            cameraController.listener?.onError(s)
        }

        fun showToast(context: Context, e: RuntimeException) {
            AppUtils.showToast(context, e.message, Toast.LENGTH_LONG)
        }

        /**
         * Entry point for the save listeners; routes through postError so the listener runs on the
         * main thread.
         */
        fun reportError(cameraController: CameraController, s: String?) {
            cameraController.postError(s)
        }
    }

    /**
     * Plain capture with no map or traffic overlay and a traffic value of 0.
     */
    fun takePicture(context: Context, location: GpsLocation, confirmed: Boolean) {
        takePictureWithOptions(context, location, null, confirmed, 0, null)
    }

    /**
     * Posting queues the call even when already on the main thread, so the listener never runs
     * inside the caller.
     */
    fun postError(message: String?) {
        handler.post { notifyListener(this, message) }
    }

    /**
     * Only an Activity context restarts the preview; with a service context this does nothing. A
     * RuntimeException from startPreview becomes a long toast posted to the main thread instead of
     * propagating.
     */
    fun restartPreview(context: Context) {
        if (context is Activity) {
            try {
                camera?.startPreview()
            } catch (e: RuntimeException) {
                e.printStackTrace()
                handler.post { showToast(context, e) }
            }
        }
    }

    /**
     * Adds a 1x1 untouchable, unfocusable overlay so the camera has a surface without an activity.
     * Needs parameters to be set, so prepareCameraForService must succeed first. Returns false
     * and adds nothing if an overlay already exists.
     */
    fun createPreviewForService(windowManager: WindowManager): Boolean {
        AppUtils.writeLogFile(TAG, "createPreviewForService()", 7)
        if (servicePreview != null) {
            AppUtils.logDebug(TAG, "Create preview skipped, because cameraPreviewService != null")
            return false
        }
        servicePreview = ServicePreview(context, camera, parameters)
        // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlay windows, so older
        // versions get TYPE_SYSTEM_OVERLAY.
        val layoutType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY
        val params = WindowManager.LayoutParams(1, 1, layoutType, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT)
        // Pins the 1x1 window to the top-start corner.
        params.gravity = Gravity.TOP or Gravity.START
        windowManager.addView(servicePreview, params)
        AppUtils.writeLogFile(TAG, "windowManager.addView(cameraPreviewSurface)", 3)
        return true
    }

    /**
     * The legacy API reports fps scaled by 1000, so a range of [15000, 30000] gives 30, taken from
     * the upper bound. Any failure, including parameters not yet set, returns 30.
     */
    fun getPreviewFps(): Int {
        return try {
            val range = intArrayOf(0, 0)
            parameters.getPreviewFpsRange(range)
            range[1] / 1000
        } catch (e: Exception) {
            e.printStackTrace()
            30
        }
    }

    /**
     * A cameraType preference of "2" (case-insensitive) selects the front camera, and any other
     * value selects the back one. On lookup failure the id becomes "null", a toast is shown, and
     * that value is then replaced by "0". Sensor orientation and lens facing are then read through
     * camera2 for that id. Each failure path shows a toast and sets sensorOrientation back to 90
     * while lensFacing keeps its earlier value; only the generic exception case is reported.
     */
    fun initCamera() {
        try {
            cameraId = if (sharedPrefs.cameraType.equals("2", ignoreCase = true)) {
                lookupCameraId(context, CameraCharacteristics.LENS_FACING_FRONT)
            } else {
                lookupCameraId(context, CameraCharacteristics.LENS_FACING_BACK)
            }
        } catch (e: Exception) {
            cameraId = "null"
            e.printStackTrace()
            AppUtils.reportError("1", e)
            AppUtils.showToast(context, context.getString(R.string.noCameraId), Toast.LENGTH_LONG)
        }
        // Replaces the failure value with index 0.
        if (cameraId.equals("null", ignoreCase = true)) {
            cameraId = "0"
        }

        try {
            val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val characteristics = cameraManager.getCameraCharacteristics(cameraId)
            // Null entries leave the current values unchanged.
            characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)?.let { sensorOrientation = it }
            characteristics.get(CameraCharacteristics.LENS_FACING)?.let { lensFacing = it }
        } catch (e: SecurityException) {
            e.printStackTrace()
            AppUtils.showToast(context, context.getString(R.string.noCameraId), Toast.LENGTH_LONG)
            sensorOrientation = 90
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            AppUtils.showToast(context, context.getString(R.string.noCameraId), Toast.LENGTH_LONG)
            sensorOrientation = 90
        } catch (e: CameraAccessException) {
            e.printStackTrace()
            AppUtils.showToast(context, context.getString(R.string.noCameraId), Toast.LENGTH_LONG)
            sensorOrientation = 90
        } catch (e: Exception) {
            e.printStackTrace()
            AppUtils.showToast(context, context.getString(R.string.noCameraId), Toast.LENGTH_LONG)
            sensorOrientation = 90
            AppUtils.reportError("2", e)
        }
        AppUtils.writeLogFile(TAG, "initCamera(): cameraId initialized to: $cameraId", 7)
    }

    /**
     * Re-runs the front lookup on every call instead of checking lensFacing; any lookup failure,
     * including having no front camera, yields false.
     */
    fun isFrontCamera(): Boolean {
        return try {
            cameraId == lookupCameraId(context, CameraCharacteristics.LENS_FACING_FRONT)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Releases any held camera first, then opens cameraId and applies optimal parameters; open
     * failures show a toast and return false without touching the views. On success the display
     * rotation is applied, resolutions and focus modes are saved only for the back camera, and a
     * new CameraPreview replaces the old one in bottomContainer. The controller's context must be
     * an Activity, because it is cast for Flags.shouldSkipPreview.
     */
    fun prepareCameraForActivity(viewBinding: RecordScreenBinding): Boolean {
        AppUtils.writeLogFile(TAG, "prepareCameraAndPreviewForActivity(): cameraId: $cameraId", 7)
        releaseCameraFromActivity(viewBinding)

        try {
            // toInt throws NumberFormatException for a non-numeric id, which the generic catch
            // turns into a false return.
            camera = CameraUtils.openCamera(context, cameraId.toInt())
            parameters = CameraUtils.setOptimalCameraParams(context, sharedPrefs, camera, analytics)
        } catch (e: OpenCameraException) {
            e.printStackTrace()
            AppUtils.showToast(context, e.message, Toast.LENGTH_LONG)
            return false
        } catch (e: Exception) {
            e.printStackTrace()
            AppUtils.reportError("1", e)
            AppUtils.showToast(context, e.message, Toast.LENGTH_LONG)
            return false
        }

        displayOrientation = CameraUtils.getPreviewRotation(context, lensFacing, sensorOrientation, orientation, expertMap)
        camera?.setDisplayOrientation(displayOrientation)

        // Saving capabilities is best effort: failures are reported but do not stop the preview
        // setup.
        try {
            val backCameraId = try {
                lookupCameraId(context, CameraCharacteristics.LENS_FACING_BACK)
            } catch (e: Exception) {
                e.printStackTrace()
                AppUtils.reportError("2", e)
                "null"
            }
            // Uses the same "null" to "0" fallback as initCamera, so both places agree on the
            // default id.
            val safeBackCameraId = if (backCameraId.equals("null", ignoreCase = true)) "0" else backCameraId
            if (cameraId.equals(safeBackCameraId, ignoreCase = true)) {
                // When video sizes come back null, preview sizes are saved instead.
                val supportedVideoSizes = parameters.supportedVideoSizes ?: parameters.supportedPreviewSizes
                CameraUtils.saveResolutions(sharedPrefs, supportedVideoSizes)
                val supportedFocusModes = parameters.supportedFocusModes
                CameraUtils.saveDefaultFocuses(sharedPrefs, supportedFocusModes)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AppUtils.reportError("3", e)
        }

        // Removes the previous preview only if it is still on screen, since
        // releaseCameraFromActivity may already have removed it.
        preview?.let { if (it.isShown) viewBinding.bottomContainer.removeView(it) }

        // Created on every call, even when the preview is skipped and never attached.
        preview = CameraPreview(context, previewListener, camera, parameters)
        if (!Flags.shouldSkipPreview(context as Activity)) {
            preview?.let {
                viewBinding.bottomContainer.addView(it)
                AppUtils.writeLogFile(TAG, "frameLayout.addView(mPreview)", 3)
            }
        }

        // The note icon is shown only while a note state exists and is then raised above its
        // siblings; endContainer is raised on every prepare.
        if (recordingState.noteState != null) {
            viewBinding.noteIcon.visibility = View.VISIBLE
            viewBinding.noteIcon.bringToFront()
        }
        viewBinding.endContainer.bringToFront()
        return true
    }

    /**
     * Same open sequence as the activity path, but no view is added here; createPreviewForService
     * supplies the surface. The rotation is computed but not applied to the camera.
     */
    fun prepareCameraForService(windowManager: WindowManager): Boolean {
        AppUtils.writeLogFile(TAG, "prepareCameraForService()", 7)
        releaseCameraFromService(windowManager)
        // Keeps the screen awake before the camera is opened, even if opening then fails.
        ScreenAwake.keepAwake(context)

        try {
            camera = CameraUtils.openCamera(context, cameraId.toInt())
            parameters = CameraUtils.setOptimalCameraParams(context, sharedPrefs, camera, analytics)
        } catch (e: OpenCameraException) {
            e.printStackTrace()
            AppUtils.showToast(context, e.message, Toast.LENGTH_LONG)
            return false
        } catch (e: Exception) {
            e.printStackTrace()
            AppUtils.reportError("1", e)
            AppUtils.showToast(context, e.message, Toast.LENGTH_LONG)
            return false
        }
        displayOrientation = CameraUtils.getPreviewRotation(context, lensFacing, sensorOrientation, orientation, expertMap)
        return true
    }

    /**
     * Stores the new orientation for later picture rotation, recomputes the preview rotation, and
     * reapplies it between stopping and restarting the preview; with no open camera, the safe
     * calls skip all three. Errors are reported, not thrown.
     */
    fun onOrientationChanged(orientation: Int) {
        AppUtils.logDebug(TAG, "orientationChanged: $orientation")
        this.orientation = orientation
        displayOrientation = CameraUtils.getPreviewRotation(context, lensFacing, sensorOrientation, this.orientation, expertMap)
        try {
            camera?.stopPreview()
            camera?.setDisplayOrientation(displayOrientation)
            camera?.startPreview()
        } catch (e: Exception) {
            e.printStackTrace()
            AppUtils.reportError("4", e)
        }
    }

    /**
     * Service variant: updates only the stored orientation and displayOrientation and leaves the
     * camera untouched, but the stored orientation still affects the rotation of later pictures.
     */
    fun onServiceOrientationChanged(orientation: Int) {
        AppUtils.logDebug(TAG, "orientationChanged() service: $orientation")
        this.orientation = orientation
        displayOrientation = CameraUtils.getPreviewRotation(context, lensFacing, sensorOrientation, this.orientation, expertMap)
    }

    /**
     * Does nothing when no camera is open, even if a preview view exists. Each step has its own
     * try, so a failing stopPreview or view removal still lets the camera be released. The preview
     * reference is cleared only when the view was shown and removed.
     */
    fun releaseCameraFromActivity(viewBinding: RecordScreenBinding) {
        AppUtils.writeLogFile(TAG, "releaseCameraFromActivity()", 7)
        if (camera == null) return

        try {
            camera?.stopPreview()
        } catch (e: Exception) {
            e.printStackTrace()
            AppUtils.reportError("1", e)
        }

        try {
            // Detaches frame callbacks before the camera is released.
            camera?.setPreviewCallback(null)
            preview?.let { p ->
                p.holder?.removeCallback(p)
                if (p.isShown) {
                    viewBinding.bottomContainer.removeView(p)
                    preview = null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AppUtils.reportError("2", e)
        }

        try {
            camera?.release()
            // Cleared after release, so takePictureWithOptions and later releases see no camera.
            camera = null
            AppUtils.writeLogFile(TAG, "mCamera was released, mCamera = null", 7)
        } catch (e: Exception) {
            e.printStackTrace()
            AppUtils.reportError("3", e)
        }
    }

    /**
     * Same pattern as the activity release but without stopPreview. servicePreview is cleared only
     * when its view was shown, and createPreviewForService refuses to add a new overlay while it
     * is still set. With a null windowManager the view is not removed, but servicePreview is still
     * cleared.
     */
    fun releaseCameraFromService(windowManager: WindowManager?) {
        AppUtils.writeLogFile(TAG, "releaseCameraFromService() Thread:${Thread.currentThread().name}", 7)
        if (camera == null) return

        try {
            servicePreview?.let { p ->
                p.holder?.removeCallback(p)
                if (p.isShown) {
                    windowManager?.removeView(p)
                    servicePreview = null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AppUtils.reportError("2", e)
        }
        try {
            camera?.release()
            camera = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Picks the capture route from the parameters: with video snapshot support, takePicture
     * delivers JPEG data to onPictureTaken; otherwise the next preview frame goes to
     * onPreviewFrame. routePoints fills the traffic argument of both callbacks. Does nothing when
     * no camera is open.
     */
    fun takePictureWithOptions(
        context: Context, location: GpsLocation, mapBitmapNoUi: Bitmap?, confirmed: Boolean, routePoints: Int, trafficScreenBitmap: Bitmap?
    ) {
        // Only logs the caller kind; other context types are not logged.
        when (context) {
            is Activity -> AppUtils.writeLogFile(TAG, "takePicture() from Activity", 7)
            is Service -> AppUtils.writeLogFile(TAG, "takePicture() from Service", 7)
        }
        if (camera == null) {
            AppUtils.logDebug(TAG, "TakePicture return, because camera == null.")
            return
        }

        if (parameters.isVideoSnapshotSupported) {
            try {
                AppUtils.logDebug(TAG, "Try camera?.takePicture()")
                // The lambda is the JPEG callback; the shutter and raw callbacks are left null.
                camera?.takePicture(null, null) { data, cam -> onPictureTaken(this, context, location, confirmed, mapBitmapNoUi, routePoints, trafficScreenBitmap, data, cam) }
            } catch (e: RuntimeException) {
                e.printStackTrace()
                postError(e.message)
            }
        } else {
            AppUtils.logDebug(TAG, "Try setOneShotPreviewCallback()")
            // This branch has no catch, so an exception here reaches the caller.
            camera?.setOneShotPreviewCallback { data, cam -> onPreviewFrame(context, this, location, confirmed, mapBitmapNoUi, routePoints, trafficScreenBitmap, data, cam) }
        }
    }
}

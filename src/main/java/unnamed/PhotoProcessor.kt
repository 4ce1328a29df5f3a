/*
 * Builds and saves a photo from one captured camera frame, optionally laid under a screen bitmap
 * and a map bitmap and stamped with a watermark. The caller first hands over the inputs through
 * the setters, which only fill the private fields, and then calls savePictureAsync. That runs
 * savePicture in the background and passes the resulting error message, or null, to a
 * SaveCallback. savePicture decodes and rotates the frame, matches its size to the overlay, crops
 * and composites the two, writes a JPEG and then EXIF data. In its finally block it recycles the
 * bitmaps it holds and closes the CameraX image.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.YuvImage
import android.hardware.Camera
import android.media.Image
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import androidx.camera.core.ImageProxy
import cz.lannelor.dashcamtravel.DashCamTravel
import cz.lannelor.dashcamtravel.R
import cz.lannelor.dashcamtravel.exception.NotWriteException
import cz.lannelor.dashcamtravel.screen.record.RecordActivity
import cz.lannelor.dashcamtravel.service.ServiceRecord
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import kotlin.math.ceil
import kotlin.math.roundToInt

/***
Zpracovava fotku po vyfoceni. Vraci vysledek.
 */
class PhotoProcessor(private val ctx: Context, private val storage: ExifWriter, private val latLonAlt: GpsLocation, private val watermarkEnabled: Boolean) {

    /**
     * Screen overlay bitmap; savePicture replaces it with composited, scaled copies as it goes, so
     * the field always holds the latest version.
     */
    private var bitmapScreen: Bitmap? = null
    private var camera1Data: ByteArray? = null
    private var rotation = 0

    private var cameraXImage: ImageProxy? = null
    private var cameraXBitmap: Bitmap? = null

    private var bitmapGoogleMap: Bitmap? = null
    private var overlayOffset = 0

    fun setBitmapScreen(bitmapScreen: Bitmap) {
        this.bitmapScreen = bitmapScreen
    }

    /**
     * The rotation is applied only to camera1Data; a bitmap given through setCameraXBitmap is
     * never rotated.
     */
    fun setCamera1Data(camera1Data: ByteArray, rotation: Int) {
        this.camera1Data = camera1Data
        this.rotation = rotation
    }

    fun setCameraXBitmap(cameraXBitmap: Bitmap) {
        this.cameraXBitmap = cameraXBitmap
    }

    fun setCameraXImage(cameraXImage: ImageProxy) {
        this.cameraXImage = cameraXImage
    }

    /**
     * yOffset is the top edge at which the map is drawn onto the screen bitmap; the map is
     * right-aligned to the screen's width.
     */
    fun setBitmapGoogleMap(bitmapGoogleMap: Bitmap, yOffset: Int) {
        this.bitmapGoogleMap = bitmapGoogleMap
        this.overlayOffset = yOffset
    }

    /**
     * Skipping bitmaps that are already recycled lets savePicture recycle the same bitmap on
     * several paths, for example the map both after compositing and again in finally.
     */
    private fun recycleBitmap(bitmap: Bitmap?) {
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
    }

    interface SaveCallback {
        fun onSaved(errorMessage: String?)
    }

    // Returns null on success or when nothing is recording, otherwise the error message
    private fun savePicture(): String? {
        val isActivity = ctx is Activity
        // The lock is released in finally only when RecordActivity reports LockMode.NO, so in
        // other lock modes the activity stays locked.
        if (isActivity) ActivityState.lock(ctx as Activity)
        var bitmapCamera: Bitmap ?= null
        var finalBitmap: Bitmap ?= null
        var photoFile: Any ?= null
        try {
            // Nothing is written unless the record activity is recording or ServiceRecord is
            // running; otherwise the method returns null exactly as on success.
            if (RecordActivity.isRecording() || AppUtils.isServiceRunning(ServiceRecord::class.java, ctx)) {
                photoFile = storage.createFile("savedRecords", 1)
                bitmapCamera = when {
                    // Sources are tried in a fixed order: camera1 bytes win over the CameraX
                    // image, which wins over the CameraX bitmap, and a null result from the chosen
                    // source aborts the save.
                    camera1Data != null -> BitmapFactory.decodeByteArray(this.camera1Data, 0, camera1Data!!.size)
                    cameraXImage != null -> cameraXImage!!.image?.let { imageToBitmap(it) }
                    else -> this.cameraXBitmap
                } ?: throw NotWriteException("BitmapCamera is null.")
                if (camera1Data != null) {
                    bitmapCamera = AppUtils.rotateBitmap(bitmapCamera, rotation.toFloat())
                } else if (cameraXImage != null) {
                    bitmapCamera = AppUtils.rotateBitmap(bitmapCamera, cameraXImage!!.imageInfo.rotationDegrees.toFloat())
                }
                if (bitmapCamera == null) throw NotWriteException("BitmapCamera is null.")
                var ratio = bitmapCamera.width.toFloat() / bitmapCamera.height
                if (camera1Data != null) {
                    AppUtils.writeLogFile(TAG, "bitmapCamera: ${bitmapCamera.width}x${bitmapCamera.height}, ratio: $ratio, rotated: $rotation", 7)
                } else if (cameraXImage != null) {
                    AppUtils.writeLogFile(TAG, "bitmapCamera: ${bitmapCamera.width}x${bitmapCamera.height}, ratio: $ratio, rotated: ${cameraXImage!!.imageInfo.rotationDegrees}", 7)
                }
                // prekryti screen nad kamerou
                val rawBitmap = bitmapScreen
                if (rawBitmap != null) {
                    ratio = rawBitmap.width.toFloat() / rawBitmap.height
                    // Black pixels become transparent before compositing, so those areas of the
                    // screen bitmap let the camera image show through.
                    AppUtils.replaceColor(rawBitmap, Color.BLACK, Color.TRANSPARENT)
                    AppUtils.writeLogFile(TAG, "bitmapScreen: ${rawBitmap.width}x${rawBitmap.height}, ratio: $ratio", 7)
                    bitmapGoogleMap?.let {
                        // The map is drawn at x = screen width minus map width and y =
                        // overlayOffset with alpha 0.75; the result replaces bitmapScreen.
                        bitmapScreen = AppUtils.overlayBitmapWithAlpha(rawBitmap, it, rawBitmap, rawBitmap.width - it.width - 0F, overlayOffset.toFloat(), 0.75F)
                        recycleBitmap(it)
                    }
                    // When the camera frame is at least as large as the screen in both dimensions,
                    // the screen is fitted up to it if it is smaller in either; otherwise the
                    // camera frame is scaled to fill the screen's size.
                    if (bitmapCamera.width >= bitmapScreen!!.width && bitmapCamera.height >= bitmapScreen!!.height) {
                        if (bitmapScreen!!.width < bitmapCamera.width || bitmapScreen!!.height < bitmapCamera.height) {
                            // overlay FillSize: mapa UVNITR fotky
                            bitmapScreen = AppUtils.scaleBitmapFit(bitmapScreen!!, bitmapCamera.width, bitmapCamera.height)
                        }
                    } else {
                        // overlay FillSize: fotka UVNITR mapy
                        bitmapCamera = AppUtils.scaleBitmapFill(bitmapCamera, bitmapScreen!!.width, bitmapScreen!!.height)
                    }
                    if (bitmapCamera == null) throw NotWriteException("BitmapCamera is null.")
                    AppUtils.writeLogFile(TAG, "resized bitmapCamera: ${bitmapCamera.width}x${bitmapCamera.height}", 7)
                    AppUtils.writeLogFile(TAG, "resized bitmapScreen: ${bitmapScreen!!.width}x${bitmapScreen!!.height}", 7)
                    // oriznout bitmap kvuli zobrazeni a ulozeni
                    val w = ceil((bitmapCamera.width - bitmapScreen!!.width)/ 2.0).toInt()
                    val h = ceil((bitmapCamera.height - bitmapScreen!!.height)/ 2.0).toInt()
                    bitmapCamera = AppUtils.cropBitmap(bitmapCamera, w, h, w, h)
                    AppUtils.writeLogFile(TAG, "cropped bitmapCamera: ${bitmapCamera.width}x${bitmapCamera.height}", 7)
                    AppUtils.writeLogFile(TAG, "cropped bitmapScreen: ${bitmapScreen!!.width}x${bitmapScreen!!.height}", 7)
                    // The screen is drawn over the cropped frame at the origin with full opacity,
                    // so the map's 0.75 alpha comes only from the earlier step.
                    finalBitmap = AppUtils.overlayBitmapWithAlpha(bitmapCamera, bitmapScreen!!, bitmapScreen!!, 0F, 0F, 1F)
                    recycleBitmap(bitmapScreen)
                } else {
                    finalBitmap = bitmapCamera
                }
                // Add watermark
                if (watermarkEnabled) finalBitmap = addWatermark(ctx, finalBitmap!!)
                // A false result from compress is reported with the no-free-space message; the
                // stream is closed on both paths before EXIF is written.
                val os = StorageUtils.openOutputStream(ctx, photoFile, "rw")
                if (os != null) {
                    try {
                        if (finalBitmap!!.compress(Bitmap.CompressFormat.JPEG, 90, os)) {
                            os.flush()
                        } else {
                            throw NotWriteException(ctx.getString(R.string.noFreeSpace))
                        }
                    } finally {
                        os.close()
                    }
                } else {
                    throw NotWriteException("OutputStream is null.")
                }
                recycleBitmap(bitmapCamera)
                recycleBitmap(finalBitmap)
                // EXIF metadata is added only after the JPEG stream has been flushed and closed.
                MediaFileUtils.writeExifMetadata(ctx, photoFile, latLonAlt)
                return null
            } else {
                return null
            }
        } catch (e: Exception) {
            // A partly written file is deleted; NotWriteException counts as an expected failure
            // and is not sent to reportError.
            if (photoFile != null && StorageUtils.exists(photoFile!!)) {
                StorageUtils.deletePath(photoFile!!)
            }
            e.printStackTrace()
            if (e !is NotWriteException) AppUtils.reportError("1", e)
            val message = e.message
            // muze jit o vratku null
            return message
        } finally {
            // Every bitmap is recycled here whatever the outcome, so the bitmaps held by this
            // instance cannot be used once a save has finished.
            recycleBitmap(bitmapGoogleMap)
            recycleBitmap(bitmapScreen)
            recycleBitmap(bitmapCamera)
            recycleBitmap(finalBitmap)
            // The CameraX image is closed once saving has finished, whatever the outcome.
            cameraXImage?.close()
            if (isActivity && RecordActivity.getLockMode() == LockMode.NO) {
                ActivityState.unlock(ctx as Activity)
            }
        }
    }

    fun savePictureAsync(onCameraXSavePictureListener: SaveCallback) {
        AppUtils.writeLogFile(TAG, "saveAsync()", 7)
        // The work runs on the Default dispatcher in the application-wide appScope, so it is not
        // cancelled with a screen's lifecycle.
        DashCamTravel.appScope.launch(Dispatchers.Default + CoroutineName("SavePictureAsync()")) {
            val message = savePicture()
            // The callback runs on the IO dispatcher, not on the main thread, so UI updates in
            // onSaved must switch threads themselves.
            withContext(Dispatchers.IO){ onCameraXSavePictureListener.onSaved(message) }
        }
    }

    // for CameraX

    private fun imageToBitmap(image: Image): Bitmap {
        // Plane 0 is read whole and passed to decodeByteArray, which only decodes compressed data,
        // so this expects an encoded image such as JPEG.
        val buffer = image.planes[0].buffer
        // Rewinding resets the buffer position to zero, so the copy starts at the first byte even
        // if the buffer was read before.
        buffer.rewind()
        val bytes = ByteArray(buffer.capacity())
        buffer.get(bytes)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    companion object {

        val TAG: String = PhotoProcessor::class.java.simpleName

        // for camera1
        fun yuvToJpeg(cameraData: ByteArray, cameraParams: Camera.Parameters): ByteArray {
            // The preview size and format must describe cameraData, because YuvImage interprets
            // the raw bytes with them and no row strides are given.
            val width = cameraParams.previewSize.width
            val height = cameraParams.previewSize.height
            AppUtils.writeLogFile(TAG, "CameraPreviewSize: ${width}x${height}", 7)
            val image = YuvImage(cameraData, cameraParams.previewFormat, width, height, null)
            val os = ByteArrayOutputStream()
            image.compressToJpeg(Rect(0, 0, width, height), 90, os)
            return os.toByteArray()
        }

        fun addWatermark(ctx: Context, bitmapArg: Bitmap): Bitmap {
            // watermark
            val res = ctx.resources
            // Sizes scale with the bitmap width: at width 1080 the values are padding 10, text 30
            // and logo 50; a landscape width of 1920 gives 18, 53 and 89, reduced by 1.5 to 12, 35
            // and 59.
            var padding = (bitmapArg.width * 0.009259259).roundToInt()
            var textSize = (bitmapArg.width * 0.027777778).roundToInt()
            var logoSize = (bitmapArg.width * 0.046296296).roundToInt()
            if (bitmapArg.width > bitmapArg.height) {
                padding = (padding / 1.5).roundToInt()
                textSize = (textSize / 1.5).roundToInt()
                logoSize = (logoSize / 1.5).roundToInt()
            }
            AppUtils.logDebug(TAG,
                "Watermark" +
                        "\n\tbitmap: " + bitmapArg.width + "x" + bitmapArg.height +
                        "\n\tpadding: " + padding +
                        "\n\ttextSize: " + textSize +
                        "\n\tlogoSize: " + logoSize)
            // prevest bitmapArg na mutable, pokud je immutable
            var bitmap = bitmapArg
            if (!bitmap.isMutable) {
                // An immutable input cannot back a Canvas, so it is copied and the original
                // recycled; callers must not use bitmapArg afterwards.
                val mutable = AppUtils.convertToMutable(ctx, bitmap)
                if (!bitmap.isRecycled) {
                    bitmap.recycle()
                }
                bitmap = mutable
            }
            val canvas = Canvas(bitmap)
            canvas.save()
            // logo
            val icon = BitmapFactory.decodeResource(res, R.drawable.watermark_icon)
            val scaledIcon = Bitmap.createScaledBitmap(icon, logoSize, logoSize, true)
            // This moves the origin to the logo's top-left corner, inset by padding from the
            // bottom-right; for 1080x1920 that is (1020, 1860).
            canvas.translate((canvas.width - padding.toFloat() - logoSize.toFloat()),
                (canvas.height - padding.toFloat() - logoSize.toFloat()))
            canvas.drawBitmap(scaledIcon, 0f, 0f, null)
            // nastaveni stylu textu
            val paintText = TextPaint(Paint.ANTI_ALIAS_FLAG)
            paintText.color = Color.WHITE
            paintText.textSize = textSize.toFloat()
            paintText.setShadowLayer(1F, 1F, 1F, Color.BLACK)
            paintText.textAlign = Paint.Align.RIGHT
            // Resources.getFont exists only from API 26, so older devices draw the text in the
            // default typeface.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                paintText.typeface = res.getFont(R.font.ethnocentric)
            }
            // vlozeni textu
            val slBuilder = StaticLayout.Builder.obtain(res
                .getString(R.string.dashCamTravel),
                0,
                res.getString(R.string.dashCamTravel).length,
                paintText,
                canvas.width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(0F, 1F)
                .setIncludePad(false)
            val textLayout = slBuilder.build()
            // The text origin moves left and down by padding from the logo's corner, to (1010,
            // 1870) in the 1080x1920 example.
            canvas.translate(-padding.toFloat(), padding.toFloat())
            textLayout.draw(canvas)
            // Restoring undoes both translations and returns the canvas to the save made before
            // the logo was drawn.
            canvas.restore()
            return bitmap
        }
    }
}

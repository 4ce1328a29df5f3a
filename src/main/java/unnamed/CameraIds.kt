package unnamed

import android.content.Context
import android.hardware.camera2.CameraCharacteristics

/**
 * Camera ids the settings fall back on.
 */
class CameraIds {
    companion object {
        /** The back camera's id; "0" when it can't be looked up. */
        fun getDefaultCameraId(context: Context?): String =
            try {
                CameraController.lookupCameraId(context, CameraCharacteristics.LENS_FACING_BACK)
            } catch (e: Exception) {
                "0"
            }
    }
}

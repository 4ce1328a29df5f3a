package unnamed

import android.hardware.camera2.CameraCharacteristics

/**
 * Reads the camera2 hardware level of a camera, the class of features its HAL offers.
 */
object CameraFormats {

    /**
     * The camera's INFO_SUPPORTED_HARDWARE_LEVEL (for CameraCharacteristicsReader.describe), or
     * null when it is not known.
     */
    @JvmStatic
    fun format(characteristics: CameraCharacteristics?): Int? {
        return characteristics?.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
    }
}

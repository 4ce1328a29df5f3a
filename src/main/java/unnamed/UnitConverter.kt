package unnamed

import android.content.res.Resources

/**
 * Converts between screen units with the device's display density.
 */
object UnitConverter {

    /** Pixels to density-independent pixels, e.g. 1080 px at density 2.75 gives about 392.7 dp. */
    @JvmStatic
    fun pxToDp(px: Float): Float {
        return px / Resources.getSystem().displayMetrics.density
    }
}

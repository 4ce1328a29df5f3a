package unnamed

import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View

/**
 * View helpers of the record screen.
 */
class ViewUtils {
    companion object {
        /** Enables or disables all the views; null entries are skipped. */
        fun setViewsEnabled(views: ArrayList<View?>, enabled: Boolean) {
            for (view in views) {
                view?.isEnabled = enabled
            }
        }

        /** Identity of the preview's surface for the log, e.g. "Surface(name=null)@1a2b3c". */
        fun getSurfaceId(surfaceView: SurfaceView?): String {
            if (surfaceView == null) return "null"
            return getHolderInfo(surfaceView.holder)
        }

        /** The surface of the holder, its validity and its frame size, for the log. */
        fun getHolderInfo(holder: SurfaceHolder?): String {
            if (holder == null) return "holder: null"
            val surface = holder.surface
            val frame = holder.surfaceFrame
            return "surface: $surface@${Integer.toHexString(System.identityHashCode(surface))}, " +
                    "valid: ${surface?.isValid}, frame: ${frame?.width()}x${frame?.height()}"
        }
    }
}

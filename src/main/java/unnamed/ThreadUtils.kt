package unnamed

import android.os.Handler
import android.os.Looper

/**
 * Runs work on the main thread.
 */
object ThreadUtils {

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Queues the block on the main thread's looper, even when called from the main thread, so it
     * runs after the work already queued there.
     */
    @JvmStatic
    fun runOnMain(action: () -> Unit) {
        mainHandler.post { action() }
    }
}

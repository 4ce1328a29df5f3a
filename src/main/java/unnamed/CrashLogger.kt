package unnamed

import android.content.Context
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Sends handled exceptions to Crashlytics, each with the code of the place that caught it.
 */
class CrashLogger(context: Context?) {

    val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()

    init {
        instance = this
    }

    fun logException(code: String?, throwable: Throwable) {
        try {
            crashlytics.setCustomKey("code", code ?: "")
            crashlytics.log("code: $code")
            crashlytics.recordException(throwable)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        @Volatile
        private var instance: CrashLogger? = null

        /** The app's logger; made without a context when asked before the app created it. */
        @JvmStatic
        fun getInstance(): CrashLogger = instance ?: synchronized(this) { instance ?: CrashLogger(null) }
    }
}

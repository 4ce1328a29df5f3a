/*
 * Sends log messages to storage and Crashlytics on background coroutines, and reads log files
 * back. The `FileLogger` facade hands each call to one shared `LogWriter`. The writer sends
 * general messages to a file log, to Crashlytics or to both, depending on the level. It appends
 * detection and YouTube messages to their own files under the main directory, keeping only the
 * newest 500 lines. Each log kind has its own single-thread dispatcher, so writes of the same kind
 * are launched one after another on one thread. `readLog` loads a file on the IO dispatcher and
 * always answers on the main thread.
 */
package unnamed

import android.content.Context
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import cz.lannelor.dashcamtravel.DashCamTravel
import cz.lannelor.dashcamtravel.exception.StorageException
import java.io.IOException
import java.time.LocalDateTime
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("unused")
object FileLogger {

    /**
     * Exposed as a static field so Java callers can reach the same writer the facade methods use.
     */
    @JvmField
    val writer = LogWriter()

    private val TAG = FileLogger::class.java.simpleName
    /**
     * One thread per log kind, so each file's read-modify-write blocks do not run at the same time
     * as others of the same kind.
     */
    private val logScope = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    private val detectionScope = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    private val youTubeScope = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    /**
     * Resolved once, when the object is first used, through the application instance; `app`
     * provides the log storage used by `logAsync`.
     */
    private val appComponent = ComponentLocator.get(DashCamTravel.instance, AppComponent::class.java)
    private val app = appComponent.app()

    @JvmStatic
    @Synchronized
    fun log(tag: String?, message: String?, level: Int) {
        writer.logAsync(tag, message, level)
    }

    /**
     * Uses `FileLogger`'s own `TAG` as the caller tag.
     */
    @JvmStatic
    fun logDetection(ctx: Context?, message: String?) {
        writer.logDetectionDefault(ctx, message)
    }

    @JvmStatic
    @Synchronized
    fun logDetectionFrom(ctx: Context?, callerTAG: String, message: String?) {
        writer.logDetectionAsync(ctx, callerTAG, message)
    }

    @JvmStatic
    @Synchronized
    fun logYouTube(ctx: Context?, message: String?) {
        writer.logYouTubeAsync(ctx, message)
    }

    /**
     * Returns the launched `Job`, so a caller can cancel or wait on the read.
     */
    @JvmStatic
    fun readLog(
        ctx: Context?,
        nameOfLogFile: String,
        callback: LogWriter.ReadCallback?
    ): Job {
        return writer.readLogAsync(ctx, nameOfLogFile, callback)
    }

    class LogWriter {

        @Synchronized
        fun logAsync(tag: String?, message: String?, level: Int) {
            // A null tag, or a null or empty message, is dropped before any coroutine is launched.
            if (tag == null || message == null || message.isEmpty()) return
            DashCamTravel.appScope.launch(logScope + CoroutineName("logAsync()")) {
                var logLevel = level
                // Level 1 matches no branch below, so nothing is logged
                if (AppUtils.isAfterExpiration(86400000)) logLevel = 1
                // `DEBUG` and `VERBOSE` go only to the file log, `INFO` and `WARN` only to
                // Crashlytics, and `ERROR` and `ASSERT` to both.
                when (logLevel) {
                    Log.DEBUG -> app.logStorage()
                        .fileLog().append("$tag: $message")

                    Log.ERROR -> {
                        (app.logStorage()
                            .fileLog().append("$tag: $message"))
                        FirebaseCrashlytics.getInstance().log("$tag: $message")
                    }

                    Log.INFO -> FirebaseCrashlytics.getInstance().log("$tag: $message")
                    Log.VERBOSE -> app.logStorage()
                        .fileLog().append("$tag: $message")

                    Log.WARN -> FirebaseCrashlytics.getInstance().log("$tag: $message")
                    Log.ASSERT -> {
                        (app.logStorage()
                            .fileLog().append("$tag: $message"))
                        FirebaseCrashlytics.getInstance().log("$tag: $message")
                    }
                }
            }
        }

        fun logDetectionDefault(ctx: Context?, message: String?) {
            logDetectionAsync(ctx, TAG, message)
        }

        @Synchronized
        fun logDetectionAsync(ctx: Context?, callerTAG: String, message: String?) {
            // Nothing is launched without a context or with an empty message.
            if (ctx == null || message == null || message.isEmpty()) return
            DashCamTravel.appScope.launch(detectionScope + CoroutineName("logDetectionAsync()")) {
                try {
                    val mainDir = ExifWriter.getMainDir(ctx)
                    val detectionLogFile =
                        StorageUtils.ensureFile(
                            StorageUtils.getChild(
                                ctx,
                                mainDir,
                                "logDetection"
                            )
                        ) ?: return@launch
                    // Stops if the file still does not exist after `ensureFile`.
                    if (!StorageUtils.exists(detectionLogFile)) return@launch

                    // If no content comes back, nothing is written; the trim removes stray leading
                    // and trailing line breaks.
                    val oldDetails = StorageUtils.getChecksum(detectionLogFile)?.trim() ?: return@launch

                    val currentDate = LocalDateTime.now().format(
                        AppUtils.logDateTimeFormatter
                    )

                    // Find if there is a row with the same message wrote again
                    val specialRow: String
                    val found: Boolean
                    // Only the last row can be merged; a single-line file has no newline here, so
                    // a new row is always appended.
                    val lineSeparatorPosition = oldDetails.lastIndexOf("\n")
                    if (lineSeparatorPosition != -1) {
                        specialRow = oldDetails.substring(lineSeparatorPosition).trim()
                        // This is a substring test, so a last row that holds the message inside a
                        // longer text also counts as a repeat.
                        found = specialRow.contains(message)
                    } else {
                        specialRow = ""
                        found = false
                    }

                    val newDetails: String = if (found) {
                        // Rows start with a timestamp of the formatter's length, so `take` keeps
                        // the first time even in a row already merged. For example, "T1\tmsg"
                        // becomes "T1 -> T2\tmsg", and a later repeat gives "T1 -> T3\tmsg".
                        val index = currentDate.length
                        val specTimeD = specialRow.take(index)
                        oldDetails.replace(specialRow, "$specTimeD -> $currentDate\t$message")
                    } else "$oldDetails\n$currentDate\t$message"
                    val cleanDetails = newDetails.trim()

                    val regex = Regex("\r\n|\r|\n")
                    // Counts lines of the trimmed text; splitting on all three separators matches
                    // how `dropLines` splits.
                    val count = regex.split(cleanDetails, 0).size
                    val writeString: String
                    // For example, 503 lines gives a `dif` of 3, so the three oldest lines are
                    // dropped and 500 remain.
                    if (count > 500) {
                        val dif = count - 500
                        val cropHead = newDetails.dropLines(dif)
                        writeString = cropHead
                    } else writeString = newDetails
                    StorageUtils.writeText(detectionLogFile, writeString, false)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Storage and I/O failures are only printed; any other exception is also
                    // reported.
                    if (e !is StorageException && e !is IOException) AppUtils.reportError(
                        "1",
                        e
                    )
                }
            }
        }

        @Synchronized
        fun logYouTubeAsync(ctx: Context?, message: String?) {
            if (ctx == null || message == null || message.isEmpty()) return
            DashCamTravel.appScope.launch(youTubeScope + CoroutineName("logYTAsync()")) {
                try {
                    val mainDir = ExifWriter.getMainDir(ctx)
                    val youTubeLogFile =
                        StorageUtils.ensureFile(
                            StorageUtils.getChild(
                                ctx,
                                mainDir,
                                "logYouTube"
                            )
                        ) ?: return@launch
                    if (!StorageUtils.exists(youTubeLogFile)) return@launch

                    // Unlike the detection log, missing content counts as empty, so the first
                    // entry is still written.
                    val oldDetails: String = StorageUtils.getChecksum(youTubeLogFile).orEmpty()

                    val currentDate = LocalDateTime.now()
                        .format(AppUtils.logDateTimeFormatter)

                    // Every message gets its own row; YouTube entries are never merged.
                    val newDetails = "$oldDetails\n$currentDate\t$message"
                    val cleanDetails = newDetails.trim()
                    val regex = Regex("\r\n|\r|\n")
                    val count = regex.split(cleanDetails, 0).size
                    val writeString: String
                    if (count > 500) {
                        val dif = count - 500
                        val cropHead = newDetails.dropLines(dif)
                        writeString = cropHead
                    } else writeString = newDetails
                    StorageUtils.writeText(youTubeLogFile, writeString, false)
                } catch (e: Exception) {
                    e.printStackTrace()
                    if (e !is StorageException && e !is IOException) AppUtils.reportError(
                        "1",
                        e
                    )
                }
            }
        }

        fun readLogAsync(
            ctx: Context?,
            nameOfLogFile: String,
            callback: ReadCallback?
        ): Job {
            return DashCamTravel.appScope.launch(Dispatchers.IO + CoroutineName("readLogAsync()")) {
                // Kept outside the `try` so the `finally` block can pass on whatever was resolved
                // before a failure.
                var file: Any? = null
                var fileDetails = ""
                try {
                    if (ctx == null) {
                        // Thrown only to reach the `catch` and `finally`, so the callback still
                        // gets a null file and empty text.
                        throw Exception("Ctx is null")
                    }

                    val mainDir = ExifWriter.getMainDir(ctx)
                    file = StorageUtils.getChild(ctx, mainDir, nameOfLogFile)
                    file = StorageUtils.ensureFile(file)
                    if (file == null || !StorageUtils.exists(file)) {
                        throw Exception("Create file failed.")
                    }

                    // A null result gives empty text instead of failing.
                    fileDetails = StorageUtils.getChecksum(file)?.trim() ?: ""
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // Runs on success and on failure alike. `file` may be non-null while the text
                    // is empty if reading failed after the file was resolved.
                    withContext(Dispatchers.Main) {
                        callback?.onResult(file, fileDetails)
                    }
                }
            }
        }

        interface ReadCallback {
            /**
             * `file` is whatever `StorageUtils` returned, or null; `output` is the trimmed
             * content, or empty.
             */
            fun onResult(file: Any?, output: String)
        }
    }

    /**
     * Drops the first count lines (split at "\r\n", "\r" or "\n") and joins the rest with "\n".
     */
    private fun String.dropLines(count: Int): String {
        // If `count` is larger than the number of lines, the result is an empty string.
        return lines().drop(count).joinToString("\n")
    }
}

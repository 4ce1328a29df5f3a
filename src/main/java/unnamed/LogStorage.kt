package unnamed

import android.content.Context
import java.io.File
import java.time.LocalDateTime

/**
 * The app's own log, a text file in the app's private files folder that FileLogger writes debug
 * lines to.
 */
class LogStorage(context: Context) {

    private val fileLog = FileLog(File(context.applicationContext?.filesDir ?: context.filesDir, "log.txt"))

    fun fileLog(): FileLog = fileLog

    /**
     * A text file of time-stamped lines. When it grows past maxBytes, its older half is dropped.
     */
    class FileLog(private val file: File, private val maxBytes: Long = 1_000_000L) {

        /** Appends one line, "yyyy-MM-dd HH:mm:ss<TAB>line". Failures are printed only. */
        @Synchronized
        fun append(line: String) {
            try {
                file.parentFile?.mkdirs()
                val stamp = LocalDateTime.now().format(AppUtils.logDateTimeFormatter)
                file.appendText("$stamp\t$line\n")
                if (file.length() > maxBytes) {
                    val text = file.readText()
                    val cut = text.indexOf('\n', text.length / 2)
                    file.writeText(if (cut >= 0) text.substring(cut + 1) else "")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

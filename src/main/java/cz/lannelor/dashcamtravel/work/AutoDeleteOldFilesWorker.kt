/*
 * Runs a periodic background job that records when it last ran and then deletes dated subfolders
 * of the dashcam directory that fall outside a retention window read from preferences. doWork runs
 * on the IO dispatcher and calls saveLastRun before deleteOldFiles. It always reports success,
 * because each step catches its own exceptions. The companion object manages one unique periodic
 * work entry: it schedules it every 480 minutes (8 hours) with KEEP, cancels it, and reports
 * whether it is still enqueued, running or blocked.
 */
package cz.lannelor.dashcamtravel.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker.Result
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkInfo.State.BLOCKED
import androidx.work.WorkInfo.State.ENQUEUED
import androidx.work.WorkInfo.State.RUNNING
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import cz.lannelor.dashcamtravel.DashCamTravel
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.AppComponent
import unnamed.AppUtils
import unnamed.ComponentLocator
import unnamed.ExifWriter
import unnamed.StorageUtils

class AutoDeleteOldFilesWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {

    private val appComponent: AppComponent = ComponentLocator.get(DashCamTravel.getInstance(), AppComponent::class.java)

    private val app = appComponent.app
    private val prefs = app.preferences
    private val storage = ExifWriter(ctx, prefs)

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        AppUtils.logDebug(tag, "doWork()")

        // The run time is stored first, so it is recorded even when deletion returns early or
        // throws.
        saveLastRun()
        deleteOldFiles()

        // Errors never reach WorkManager, so the job is never retried early and only runs again at
        // its next period.
        Result.success()
    }

    private fun deleteOldFiles() {
        try {
            // keepFiles is the number of days to keep, counting today; the default of 1, or any
            // lower value, turns deletion off.
            val keepFiles = prefs.getInt("prefAutoDeleteOldFiles", 1)
            if (keepFiles <= 1) return

            val dashcamDir = storage.getDashcamDirectory()
            // Example: keepFiles = 3 on the 10th gives the 8th, so folders for the 8th, 9th and
            // 10th stay and the 7th and earlier are deleted.
            val validLocalDate = LocalDate.now().minusDays(keepFiles - 1L)

            // The filter passes only directories whose names validated as dates, so the parse
            // below expects a date name; any exception still ends the whole pass and skips the
            // remaining folders.
            for (dir in StorageUtils.listChildren(dashcamDir, TodayDirFilter())) {
                val dirDate = LocalDate.parse(StorageUtils.getName(dir), ExifWriter.dirDateFormatter)
                if (dirDate.isBefore(validLocalDate)) StorageUtils.deletePath(dir)
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    private fun saveLastRun() {
        try {
            val lastRun = LocalDateTime.now().format(AppUtils.dateTimeFormatter)
            AppUtils.logDebug(tag, "Set lastRun: $lastRun")
            prefs.putString("prefLastRunWorkerAutoDeleteOldFiles", lastRun)
        } catch (_: Exception) { }
    }

    // Accepts directories whose name is a yyyy-MM-dd date
    private class TodayDirFilter : StorageUtils.FileFilter {
        /**
         * AppUtils.validateFileName reports a bad name by throwing, so reaching the return means
         * the name was accepted and any throw means the entry is rejected.
         */
        override fun accept(file: Any?): Boolean {
            if (StorageUtils.isDirectory(file)) {
                try {
                    AppUtils.validateFileName("yyyy-MM-dd", StorageUtils.getName(file))
                    return true
                } catch (_: Exception) { }
            }
            return false
        }
    }

    companion object {

        private val tag = AutoDeleteOldFilesWorker::class.java.simpleName

        /**
         * Blocks on the WorkInfo future and reads only the first entry; an empty list or a failed
         * lookup yields null.
         */
        private fun getWorkState(context: Context): WorkInfo.State? {
            return try {
                val items = WorkManager.getInstance(context).getWorkInfosForUniqueWork("AutoDeleteOldFilesWorker").get()
                items[0].state
            } catch (_: Exception) { null }
        }

        /**
         * A null state, meaning the state is unknown or the job is absent, counts as not
         * scheduled.
         */
        fun isScheduled(ctx: Context): Boolean {
            try {
                return when (getWorkState(ctx)) {
                    ENQUEUED, RUNNING, BLOCKED -> true
                    else -> false
                }
            } catch (_: Exception) { }
            return false
        }

        @JvmStatic
        fun schedule(ctx: Context) {
            AppUtils.logDebug(tag, "schedule()")
            val ut = PeriodicWorkRequest
                .Builder(AutoDeleteOldFilesWorker::class.java, 480, TimeUnit.MINUTES)
                .build()
            // KEEP leaves an existing schedule and its timing untouched, so calling schedule
            // repeatedly does not restart the 8-hour period.
            WorkManager.getInstance(ctx).enqueueUniquePeriodicWork("AutoDeleteOldFilesWorker", ExistingPeriodicWorkPolicy.KEEP, ut)
        }

        @JvmStatic
        fun cancel(ctx: Context) {
            AppUtils.logDebug(tag, "cancel()")
            WorkManager.getInstance(ctx).cancelUniqueWork("AutoDeleteOldFilesWorker")
        }
    }
}

/*
 * Runs periodic automatic uploads to YouTube through YouTubeUploader, showing progress as a
 * foreground notification. Each run stores its start time, waits two seconds, and wires the
 * uploader's listener: progress goes to the foreground notification and errors go to a plain
 * notification. It then calls canStartUpload, prepareUpload and upload in that order, and stops at
 * the first one that returns false. After a full upload, a user without the pro flag has
 * auto-upload switched off and the periodic work cancelled. The companion object schedules the
 * work hourly with an optional initial delay, cancels it, and reports its state.
 */
package cz.lannelor.dashcamtravel.work

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker.Result
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkInfo.State.BLOCKED
import androidx.work.WorkInfo.State.ENQUEUED
import androidx.work.WorkInfo.State.RUNNING
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.api.client.googleapis.media.MediaHttpUploader.UploadState
import cz.lannelor.dashcamtravel.DashCamTravel
import cz.lannelor.dashcamtravel.R
import java.time.LocalDateTime
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import unnamed.AppComponent
import unnamed.AppUtils
import unnamed.ComponentLocator
import unnamed.FileLogger
import unnamed.UiHelper
import unnamed.NotificationHelper
import unnamed.YouTubeUploader

class YouTubeAutoUploadWorker(private val context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    private val appComponent: AppComponent = ComponentLocator.get(DashCamTravel.getInstance(), AppComponent::class.java)

    private val app = appComponent.app
    private val prefs = app.preferences
    private val notifier = NotificationHelper()

    /**
     * Read once when the worker is built, so showCompleted sees the setting as it was at the start
     * of the run.
     */
    private val autoUploadEnabled = prefs.getBoolean("prefYTAutoUpload", false)
    /**
     * The PendingIntent is built from this worker's id and attached to every progress
     * notification, so tapping it cancels this work.
     */
    private val cancelIntent: PendingIntent = WorkManager.getInstance(context).createCancelPendingIntent(this@YouTubeAutoUploadWorker.id)

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        AppUtils.logDebug(tag, "doWork()")
        val ytUploader = YouTubeUploader(context)

        try {
            saveLastRun()
            // Cancellation during this suspension throws CancellationException, which on the JVM
            // is the java.util.concurrent type caught below, so a cancelled run also ends in
            // success.
            delay(2000)

            ytUploader.setListener(object : YouTubeUploader.UploadListener {
                override fun onUploadProgress(state: UploadState, percent: Int, description: String, fileName: String?) {
                    updateNotificationProgress(state, percent, description, fileName)
                }

                override fun onUploadError(description: String) {
                    notifier.showYouTubeUploadNotification(description)
                }
            })

            // 1st step
            if (!ytUploader.canStartUpload()) {
                AppUtils.logDebug(tag, "canStartUpload() returns false")
                // Each early stop returns success rather than retry, so the next attempt waits for
                // the next hourly period.
                return@withContext Result.success()
            }

            // 2nd step
            updateNotificationProgress(UploadState.NOT_STARTED, 0, context.getString(R.string.notiYTPreparing), null)
            // The "preparing" notification is posted before prepareUpload, so the worker asks to
            // go foreground before any long work starts.
            if (!ytUploader.prepareUpload()) {
                AppUtils.logDebug(tag, "prepareUpload() returns false")
                return@withContext Result.success()
            }

            // 3rd step
            if (!ytUploader.upload()) {
                AppUtils.logDebug(tag, "upload() returns false")
                return@withContext Result.success()
            }

            // ok
            showCompleted()
        } catch (e: CancellationException) {
            e.printStackTrace()
            AppUtils.logDebug(tag, "CancellationException: ${e.message}")
        } catch (e: Exception) { e.printStackTrace()
            AppUtils.logDebug(tag, "!Exception:\n${e.message}\n${e.cause}")
        }

        // Every path that reaches this line, including caught exceptions, reports success to
        // WorkManager.
        Result.success()
    }

    private fun showCompleted() {
        AppUtils.logDebug(tag, "completed()")
        // A stopped run posts no completion message.
        if (isStopped) return

        var notiMessage = context.getString(R.string.notiYTCompleted)
        // Example: with auto-upload on and isPro false, the first completed upload turns the
        // preference off, cancels the schedule and adds the trial-limit text to the message.
        if (autoUploadEnabled && !app.isPro) {
            prefs.putBoolean("prefYTAutoUpload", false)

            // Removes the unique periodic work, so no further runs happen until schedule or
            // scheduleDelayed is called again.
            cancel(context)
            notiMessage += ".\n${context.getString(R.string.trialLimit).format(context.getString(R.string.trialLimitYTAutoUpload))}"
            FileLogger.logYouTube(context, "Stop Auto-upload by trial limit. Go to PRO section.")
        }

        notifier.showYouTubeUploadNotification(notiMessage)
    }

    private fun updateNotificationProgress(uploadState: UploadState, percent: Int, message: String, fileName: String?) {
        AppUtils.logDebug(tag, "updateNotificationProgress()")
        // Progress callbacks that arrive after the worker is stopped do not post notifications.
        if (isStopped) return

        // The maximum is fixed at 100, so percent is drawn as a share of 100.
        val noti = notifier.buildUploadNotification(uploadState, 100, percent, message, fileName, cancelIntent)

        // The foreground update is passed to UiHelper.execute as a lambda rather than called
        // directly from this IO-dispatcher code.
        UiHelper.execute { setForegroundAsync(createForegroundInfo(noti)) }
    }

    private fun createForegroundInfo(notification: Notification): ForegroundInfo {
        // Android Q and later get the data-sync foreground service type; both branches use the
        // same notification id, so each update replaces the previous notification.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(12, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            ForegroundInfo(12, notification)
        }
    }

    private fun saveLastRun() {
        try {
            val lastRun = LocalDateTime.now().format(AppUtils.dateTimeFormatter)
            AppUtils.logDebug(tag, "Set lastRun: $lastRun")
            prefs.putString("prefLastRunWorkerAutoUpload", lastRun)
        } catch (_: Exception) { }
    }

    companion object {

        private val tag = YouTubeAutoUploadWorker::class.java.simpleName

        private fun isActive(state: WorkInfo.State): Boolean {
            return when (state) {
                ENQUEUED, RUNNING, BLOCKED -> true
                else -> false
            }
        }

        /**
         * Blocks on the WorkInfo future and reads only the first entry; an empty list or a failed
         * lookup gives null, which isScheduled treats as not scheduled.
         */
        private fun getWorkState(context: Context): WorkInfo.State? {
            return try {
                val items = WorkManager.getInstance(context).getWorkInfosForUniqueWork("YouTubeAutoUploadWorker").get()
                items[0].state
            } catch (_: Exception) {
                null
            }
        }

        fun isScheduled(ctx: Context): Boolean {
            // Check if work is currently enqueued, running or blocked
            return getWorkState(ctx)?.let { isActive(it) } ?: false
        }

        @JvmStatic
        fun schedule(ctx: Context) {
            scheduleDelayed(ctx, 0)
        }

        /**
         * With KEEP, an existing schedule is left as it is, so the new initial delay only applies
         * when no work of this name is active; schedule passes 0 minutes.
         */
        fun scheduleDelayed(ctx: Context, minutes: Long) {
            AppUtils.logDebug(tag, "schedule()")
            // Repeats every 60 minutes after the initial delay.
            val ut = PeriodicWorkRequestBuilder<YouTubeAutoUploadWorker>(60, TimeUnit.MINUTES)
                    .setInitialDelay(minutes, TimeUnit.MINUTES)
                    .build()
            WorkManager.getInstance(ctx).enqueueUniquePeriodicWork("YouTubeAutoUploadWorker", ExistingPeriodicWorkPolicy.KEEP, ut)
        }

        @JvmStatic
        fun cancel(ctx: Context) {
            AppUtils.logDebug(tag, "cancel()")
            WorkManager.getInstance(ctx).cancelUniqueWork("YouTubeAutoUploadWorker")
        }
    }
}

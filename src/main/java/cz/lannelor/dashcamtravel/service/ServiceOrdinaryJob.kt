/*
 * Runs periodic housekeeping each time the scheduler starts this job: it may delete old day
 * folders, show a rating prompt, start a YouTube upload, and start the autostart detection
 * service. Each task runs in its own try block, so a failure in one does not stop the others.
 * Old-file deletion runs in a background coroutine, and the job then stays open until that
 * coroutine calls jobFinished. The counters that space out deletion and upload are shared in the
 * companion object across job runs and are not persisted.
 */
package cz.lannelor.dashcamtravel.service

import android.app.Service
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.IBinder
import unnamed.FileManager
import unnamed.NotificationHelper
import unnamed.PreferenceWriter
import unnamed.Prefs
import unnamed.ServiceStarter
import unnamed.StorageManager
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ServiceOrdinaryJob : JobService() {

    private val tag = ServiceOrdinaryJob::class.java.simpleName
    /**
     * Once set, onStartJob returns true, which keeps the job open until jobFinished is called from
     * the deletion coroutine.
     */
    private var jobPending = false

    private fun checkAutoDeleteOldFiles(context: Context, parameters: JobParameters?) {
        try {
            val numberOfDays = Prefs.getInt(context, "prefAutoDeleteOldFiles", 1)
            if (numberOfDays > 1) {
                // Deletion runs only on every 60th job start with the setting enabled, counted in
                // memory from process start.
                autoDeleteCounter++
                if (autoDeleteCounter % 60 == 0) {
                    jobPending = true

                    GlobalScope.launch(
                        Dispatchers.IO + CoroutineName("$tag: delete old files")
                    ) {
                        try {
                            val dirPublic = StorageManager(context).directory
                            // With numberOfDays 3 and today D, maxDate is D minus 2, so the
                            // folders for D-2, D-1 and D are kept and older ones are removed.
                            val maxDate = LocalDate.now().minusDays((numberOfDays - 1).toLong())
                            // If one folder name fails to parse here, the exception ends the loop
                            // and skips the remaining folders, but jobFinished below still runs.
                            dirPublic.listFiles(DateDirectoryFilter)?.forEach { fileDir ->
                                val fileDate = LocalDate.parse(
                                    fileDir.name,
                                    StorageManager.dateFormatTodayDir
                                )
                                if (fileDate.isBefore(maxDate)) {
                                    FileManager.deleteFile(context, fileDir)
                                }
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                        // Passing false tells the scheduler not to retry this run, and detection
                        // state is cleared only after the deletion finishes.
                        jobFinished(parameters, false)
                        clearDetectState(context)
                    }
                }
            }
        } catch (ex: Exception) {
            // nothing
        }
    }

    private fun startDetectService(context: Context, notificationHelper: NotificationHelper) {
        try {
            if (ServiceDetectAutostart.canAutostart(context, notificationHelper)) {
                // On API 26 and later the service is bound first, so it exists and can be put into
                // the foreground right after it is started.
                if (Build.VERSION.SDK_INT >= 26) {
                    try {
                        val serviceConn = object : ServiceConnection {
                            override fun onServiceConnected(
                                componentName: ComponentName,
                                binder: IBinder
                            ) {
                                val myService: Service = (binder as ServiceDetectAutostart.LocalBinder).service
                                ServiceStarter.start(context, buildDetectAutostartIntent(context))
                                // Foreground promotion uses notification id 1 and the helper's
                                // notification, then the connection is released because it is only
                                // needed for this step.
                                myService.startForeground(1, notificationHelper.buildNotification())
                                context.unbindService(this)
                            }

                            override fun onServiceDisconnected(componentName: ComponentName) {}
                            override fun onBindingDied(name: ComponentName) {}
                            override fun onNullBinding(name: ComponentName) {}
                        }

                        context.bindService(buildDetectAutostartIntent(context), serviceConn, BIND_AUTO_CREATE)
                        // Returning here avoids the plain start below; that start is reached only
                        // when binding throws or on older API levels.
                        return
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

                ServiceStarter.start(context, buildDetectAutostartIntent(context))
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun showRatingNotification(context: Context, notificationHelper: NotificationHelper) {
        // Prompt for a rating after certain numbers of recordings until the user turns the prompt off
        try {
            if (Prefs.getBoolean(context, "prefNotiRatingNoLongerShow", false)) {
                return
            }

            val sum = Prefs.getInt(context, "prefNotiRatingRecordingsSum", 0)
            // The default of -1 lets the first milestone show. Storing the shown sum stops a
            // repeat: at sum 20 with 20 already stored, nothing is shown.
            val whenSum = Prefs.getInt(context, "prefNotiRatingShowedWhenSum", -1)
            when (sum) {
                // The prompt fires only when the count equals one of these values exactly; a count
                // that passes a milestone between runs skips it.
                20, 35, 50, 75, 100, 150, 200, 300, 500, 750, 1000 -> {
                    if (sum > whenSum) {
                        notificationHelper.showNotification()
                        PreferenceWriter.instance.putInt(context, "prefNotiRatingShowedWhenSum", sum)
                    }
                }
            }
        } catch (ex: Exception) {
            // nothing
        }
    }

    private fun startYouTubeUpload(context: Context) {
        try {
            if (ServiceYouTubeUpload.isAutoUploadEnabled(context)) {
                youtubeUploadCounter++
                if (youtubeUploadCounter % 10 == 0) {
                    val serviceIntent = Intent(context, ServiceYouTubeUpload::class.java).apply {
                        putExtra("cz.example.dashcamtravel.intent.youtube_auto_upload", 1)
                    }
                    ServiceStarter.start(context, serviceIntent)
                }
            }
        } catch (ex: Exception) {
            // nothing
        }
    }

    private fun buildDetectAutostartIntent(context: Context): Intent {
        return Intent(context, ServiceDetectAutostart::class.java)
            .putExtra("cz.example.dashcamtravel.intent.detect_autostart", 1)
    }

    private fun clearDetectState(context: Context) {
        try {
            Prefs.resetDetection(context)
        } catch (ex: Exception) {
            // nothing
        }
    }

    private fun saveLastRunTime(context: Context) {
        try {
            val now = LocalDateTime.now()
            val nowText = now.format(dateTimeFormatter)
            PreferenceWriter.instance.putString(context, "prefDetectAutostartJobService", nowText)
        } catch (ex: Exception) {
            // nothing
        }
    }

    override fun onStartJob(jobParameters: JobParameters?): Boolean {
        val context = applicationContext ?: return false

        val notificationHelper = NotificationHelper(context)
        this.checkAutoDeleteOldFiles(context, jobParameters)
        this.showRatingNotification(context, notificationHelper)
        this.startYouTubeUpload(context)
        this.startDetectService(context, notificationHelper)

        // The timestamp is stored with the pattern from dateTimeFormatter.
        this.saveLastRunTime(this)
        // When deletion is pending, clearing the detection state is left to the coroutine so that
        // it happens after the files are removed.
        if (!jobPending) {
            this.clearDetectState(context)
        }

        return jobPending
    }

    override fun onStopJob(jobParameters: JobParameters?): Boolean {
        // Returning false asks the scheduler not to reschedule a job that is stopped early.
        return false
    }

    companion object {
        /**
         * These counters live in the companion object, so they keep counting across service
         * instances but start again at zero in a new process.
         */
        private var autoDeleteCounter = 0
        private var youtubeUploadCounter = 0
        var dateTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss:SSS")
            private set
    }
}

/*
 * Runs periodic chores on each job start: an IO coroutine that may delete dated video folders, a
 * rating notification check, a possible start of the YouTube upload service, and a saved run
 * timestamp. onStartJob returns the deleteJobLaunched flag, which checkAutoDeleteOldFilesAsync has
 * already set, so the system keeps the job alive until the coroutine's finally block calls
 * jobFinished and AppUtils.onOrdinaryJobFinished. The other chores run synchronously on the
 * calling thread and swallow their own exceptions, so one failing does not stop the rest.
 */
package cz.lannelor.dashcamtravel.service

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import cz.lannelor.dashcamtravel.DashCamTravel
import cz.lannelor.dashcamtravel.helpers.AppUtils
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.FileCompat
import unnamed.NotificationHelper
import unnamed.PrefUtils
import unnamed.VideoStorage

class OrdinaryJobByJobService : JobService() {
    private val simpleClassName = OrdinaryJobByJobService::class.java.simpleName
    /**
     * Decides the value onStartJob returns, so it must be set before that return.
     */
    private var deleteJobLaunched = false

    override fun onStartJob(params: JobParameters): Boolean {
        val ctx = applicationContext ?: return false
        val notification = NotificationHelper(ctx)
        checkAutoDeleteOldFilesAsync(ctx, params)
        showRatingNotification(ctx, notification)
        startYouTubeAutoUpload(ctx)

        //uloz datum a cas posledniho spusteni
        saveLastRunDate(this)

        if (!deleteJobLaunched)
            AppUtils.onOrdinaryJobFinished(ctx)

        // True here means the work is still in progress and the system waits for jobFinished.
        return deleteJobLaunched
    }

    /**
     * Returning false asks the system not to reschedule the job when it stops it early.
     */
    override fun onStopJob(params: JobParameters): Boolean {
        return false
    }

    /** zjisti, zda uz je nastaven je cas pro provedani automatickeho mazani starych souboru a pokud ano smaze je */
    private fun checkAutoDeleteOldFilesAsync(ctx: Context, params: JobParameters) {
        deleteJobLaunched = true
        DashCamTravel.appScope.launch(Dispatchers.IO + CoroutineName(simpleClassName + ": delete old files")) {
            try {
                // Holds a number of days to keep; the default of 1, and anything lower, turns
                // deletion off, but the finally block still finishes the job.
                val datePrefDays = PrefUtils.getInt(ctx, "prefAutoDeleteOldFiles", 1)

                if (datePrefDays <= 1)
                    return@launch

                //mazani staci provest jen pri kazdem sestem spusteni
                runCount++
                if (runCount.rem(6) != 0)
                    return@launch

                val videoDirDocFile = VideoStorage(ctx).getVideoDir()
                // With a value of 7, compareDate is six days before today, so a folder dated seven
                // days ago is deleted and one dated six days ago is kept.
                val compareDate: LocalDate = LocalDate.now().minusDays((datePrefDays - 1).toLong())

                // A name that passes the filter but fails this parse throws, which ends the loop,
                // so the remaining folders are left for a later run.
                FileCompat.listFiles(videoDirDocFile, DateNameFilter()).forEach {
                    val myDate = LocalDate.parse(
                        FileCompat.getChildName(it),
                        VideoStorage.dateFormatTodayDir
                    )

                    //zkontroluju, zda datum videa je starsi nez porovnavaci datum
                    if (myDate.isBefore(compareDate))
                        FileCompat.delete(ctx, it)
                }
            } catch (er: Exception) {
                er.printStackTrace()
            } finally {
                // Runs on every path, including the early returns, so the job is always reported
                // finished and never rescheduled from here.
                jobFinished(params, false)
                AppUtils.onOrdinaryJobFinished(ctx)
            }
        }
    }

    private fun showRatingNotification(ctx: Context, notification: NotificationHelper) {
        //ukaz notifikaci pro zahodnoceni
        try {
            val disabled = PrefUtils.getBoolean(ctx, "prefNotiRatingNoLongerShow", false)
            if (!disabled) {
                //projedu zda mam zobrazit notifikaci k zahodnoceni
                val alreadyRecordedSum = PrefUtils.getInt(ctx, "prefNotiRatingRecordingsSum", 0)
                val prevShowedWhenSum =
                    PrefUtils.getInt(ctx, "prefNotiRatingShowedWhenSum", -1)

                // Milestone counts of recordings; stepping past a value without a run landing on
                // it skips that milestone.
                when (alreadyRecordedSum) {
                    20,
                    35,
                    50,
                    75,
                    100,
                    150,
                    200,
                    300,
                    500,
                    750,
                    1000 -> {
                        // The stored sum makes each milestone show once; its default of -1 lets 20
                        // show first, then at 35 it shows and stores 35, and a later run still at
                        // 35 is skipped.
                        if (alreadyRecordedSum > prevShowedWhenSum) {
                            notification.showRatingNotification()
                            PrefUtils.putInt(ctx, "prefNotiRatingShowedWhenSum", alreadyRecordedSum)
                        }
                    }
                    else -> {
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun startYouTubeAutoUpload(ctx: Context){
        //spustim YouTube uploadService
        try {
            // Exceptions are swallowed so a failed start cannot stop saveLastRunDate or the job's
            // return.
            if (ServiceYouTubeUpload.shouldStartAutoUpload(ctx)) {
                Intent(ctx, ServiceYouTubeUpload::class.java).apply {
                    putExtra("org.example.dashcamtravel.intent.youtube_auto_upload", 1)
                    ContextCompat.startForegroundService(ctx, this)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Uloží datum a čas posledního spuštění servisy.
     */
    private fun saveLastRunDate(ctx: Context){
        try {
            //uloz zaznam, kdy jsem tuto job servisu posledne spustil
            val dateTime = LocalDateTime.now().format(dateFormatLastRun)
            // Stored as text in the dateFormatLastRun pattern, with millisecond precision.
            PrefUtils.putString(ctx, "prefDetectAutostartJobService", dateTime)
        } catch (e: Exception) {
        }
    }

    /**
     * Filtr na názvy souborů adresáře. Otestuje, zda je složka a zda název složky odpovídá
     * datovému formátu yyyy-MM-dd.
     *
     */
    private class DateNameFilter : FileCompat.FileFilter {
        /**
         * Non-directories are rejected without parsing, and any parse exception turns into false.
         */
        override fun accept(file: Any?): Boolean {
            return if (FileCompat.isDirectory(file)) {
                try {
                    //zkusim zformatovat datum
                    AppUtils.parseDate(
                        "yyyy-MM-dd",
                        FileCompat.getChildName(
                            file
                        )
                    )
                    true
                } catch (e: Exception) {
                    false
                }
            } else
                false
        }
    }

    companion object {
        /**
         * Kept in the companion object, so the count is shared by all instances in one process and
         * starts again at 0 when the process restarts.
         */
        private var runCount = 0
        /**
         * Formát času pro záznam v <u>SharedPreferences</u>, kdy naposledy tato servisa běžela jako <i>OrdinaryJobByJobService</i>.
         */
        val dateFormatLastRun: DateTimeFormatter =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss:SSS")
    }
}

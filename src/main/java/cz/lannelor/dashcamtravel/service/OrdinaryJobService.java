/*
 * Periodic job that runs a fixed series of housekeeping steps on each run. It refreshes auto-start
 * detection, stamps the run time into preferences, and shows a rating reminder at recording
 * milestones. It also starts YouTube auto-upload on every eleventh eligible run, and starts
 * DetectAutostartService with action 1 when canAutostart allows. Each step has its own try block,
 * so a failing step does not skip the later ones.
 */
package cz.lannelor.dashcamtravel.service;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.AppUtils;
import unnamed.ColorResources;
import unnamed.NotificationHelper;

public class OrdinaryJobService extends JobService {

	private static final String TAG = OrdinaryJobService.class.getSimpleName();

	@SuppressLint("ConstantLocale")
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());

	/**
	 * Static, so it counts eligible runs only for the life of the process and restarts at 0 when
	 * the process is recreated.
	 */
	private static int uploadCounter = 0;

	@Override
	public boolean onStartJob(final JobParameters credits) {
		final Context context = getApplicationContext();
		if (context == null) {
			return false;
		}

		// refresh DetectAutostartService
		try {
			AppUtils.refreshDetectAutostart(context);
		} catch (Exception ignored) {}

		// write job start time to preferences
		try {
			AppUtils.putStringPref(context, "prefDetectAutostartJobService", dateFormat.format(new Date()));
		} catch (Exception ignored) {}

		// detect and show rating reminder notification (if needed)
		try {
			if (!AppUtils.getBooleanPref(context, "prefNotiRatingNoLongerShow", false)) {
				int recordingsSum = AppUtils.getIntPref(context, "prefNotiRatingRecordingsSum", 0);
				int showedNotiWhenSum = AppUtils.getIntPref(context, "prefNotiRatingShowedWhenSum", -1);
				// Each milestone shows the reminder once. With showedNotiWhenSum at 35 and
				// recordingsSum 50, the notification shows and 50 is stored, so a later run still
				// at 50 skips it.
				switch (recordingsSum) {
					case 20:
					case 35:
					case 50:
					case 75:
					case 100:
					case 150:
					case 200:
					case 300:
					case 500:
					case 750:
					case 1000: {
						if (recordingsSum > showedNotiWhenSum) {
							NotificationHelper notificationHelper = new NotificationHelper(context);
							notificationHelper.showRatingNotification();
							AppUtils.putIntPref(context, "prefNotiRatingShowedWhenSum", recordingsSum);
						}
					} break;
				}
			}
		} catch (Exception ignored) {}

		// start YouTube automatic uploading (if needed)
		try {
			if (YouTubeUploadService.canRunAutoUpload(context)) {
				uploadCounter++;
				// Example: eligible runs 11, 22 and 33 start the upload; runs 1 to 10 only count.
				if (uploadCounter % 11 == 0) {
					Intent youtubeUploadServiceIntent = new Intent(getApplicationContext(), YouTubeUploadService.class);
					youtubeUploadServiceIntent.putExtra("cz.example.dashcamtravel.intent.youtube_auto_upload", 1);
					ColorResources.startForegroundService(getApplicationContext(), youtubeUploadServiceIntent);
				}
			}
		} catch (Exception ignored) {}

		// start auto-start detection service (if needed)
		try {
			if (!DetectAutostartService.canAutostart(context, new NotificationHelper(context))) {
				// onStartJob returns false on every path, telling the scheduler the job's work is
				// finished when this method returns.
				return false;
			}

			Intent detectAutostartServiceIntent = new Intent(getApplicationContext(), DetectAutostartService.class);
			detectAutostartServiceIntent.putExtra("cz.example.dashcamtravel.intent.detect_autostart", 1);
			ColorResources.startForegroundService(getApplicationContext(), detectAutostartServiceIntent);
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean onStopJob(final JobParameters arg0) {
		AppUtils.log(getApplicationContext(), TAG, "onStopJob()", 1);
		// Returning true asks the scheduler to reschedule a job that was stopped early.
		return true;
	}

}

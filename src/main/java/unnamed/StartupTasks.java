package unnamed;

import android.content.Context;

import cz.lannelor.dashcamtravel.DashCamTravel;
import cz.lannelor.dashcamtravel.work.AutoDeleteOldFilesWorker;
import cz.lannelor.dashcamtravel.work.ShowNotiRatingWorker;
import cz.lannelor.dashcamtravel.work.YouTubeAutoUploadWorker;

/**
 * Background jobs the app keeps scheduled, started once the permissions are granted: deleting old
 * recordings, the rating reminder and the YouTube auto-upload, each only when its setting is on.
 * Scheduling keeps an already queued job and its timing; reschedule first cancels them.
 */
public final class StartupTasks {
    public static final String TAG = StartupTasks.class.getSimpleName();

    private StartupTasks() {
    }

    public static void run(final Context context, final boolean reschedule) {
        AppUtils.logDebug(TAG, "run() reschedule: " + reschedule);
        try {
            final Context ctx = context.getApplicationContext();
            final PreferenceStore prefs = ((DashCamTravel) ctx).getPreferences();
            if (reschedule) {
                AutoDeleteOldFilesWorker.cancel(ctx);
                YouTubeAutoUploadWorker.cancel(ctx);
                ShowNotiRatingWorker.cancel(ctx);
            }
            // "prefAutoDeleteOldFiles" is a number of days; 1 means off.
            if (prefs.getInt("prefAutoDeleteOldFiles", 1) > 1) {
                AutoDeleteOldFilesWorker.schedule(ctx);
            }
            if (prefs.getBoolean("prefYTAutoUpload", false)) {
                YouTubeAutoUploadWorker.schedule(ctx);
            }
            if (!prefs.getBoolean("prefNotiRatingNoLongerShow", false)) {
                ShowNotiRatingWorker.Companion.schedule(ctx);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }
}

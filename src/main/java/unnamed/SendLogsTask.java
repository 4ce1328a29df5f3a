/*
 * AsyncTask that builds the debug report on a worker thread, writes it to the Crashlytics log and
 * records a non-fatal exception that carries the log with it; back on the main thread it closes
 * the dialog the caller showed.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import cz.lannelor.dashcamtravel.DashCamTravel;

/**
 * Sends the app's diagnostic report (app, settings and device state) to the crash reporter, off the
 * main thread, then closes the progress dialog.
 */
public final class SendLogsTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final Activity activity;
    private final Dialog progressDialog;

    public SendLogsTask(Context context, Activity activity, Dialog progressDialog) {
        // The application context is kept so the task does not hold a screen through it; the cast
        // below needs it to be the DashCamTravel application.
        this.context = context.getApplicationContext();
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Any failure is only printed, so the dialog is still closed afterwards.
        try {
            String report = AppUtils.buildAppDebugInfo(context, (DashCamTravel) context).toString();
            CrashLogger logger = CrashLogger.getInstance();
            logger.getCrashlytics().log(report);
            logger.logException("logs", new Exception("Logs sent by the user"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        // Skipped once the activity is finishing or destroyed, since its window may no longer
        // exist.
        if (activity != null && !ActivityState.isFinishingOrDestroyed(activity)) {
            progressDialog.dismiss();
        }
    }
}

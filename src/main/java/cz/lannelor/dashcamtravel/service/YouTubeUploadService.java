/*
 * Runs a started service that, on an auto-upload command, waits two seconds and re-checks the
 * network, account and settings. It then prunes the saved upload queue of missing files, non-video
 * files and videos under six seconds, and passes the remaining videos to a VideoUploadTask on the
 * thread-pool executor. The service is that task's listener: progress callbacks refresh the
 * foreground notification, and the completion and cancellation callbacks post a final message and
 * stop the service. A command carrying value 2, sent by the notification's pending intent, cancels
 * the running task and stops the service. State is shared through instance fields set in onCreate
 * and through saved preferences read by both runUpload and canRunAutoUpload.
 */
package cz.lannelor.dashcamtravel.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.util.ExponentialBackOff;

import cz.lannelor.dashcamtravel.DashCamTravel;
import cz.lannelor.dashcamtravel.R;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLException;

import unnamed.AppUtils;
import unnamed.Analytics;
import unnamed.VideoUploadTask;
import unnamed.ToastHelper;
import unnamed.FileTypes;
import unnamed.NotificationHelper;

/**
 * Passes itself as the task's listener, so the instance that starts an upload also receives that
 * upload's progress, completion and cancellation callbacks.
 */
public class YouTubeUploadService extends Service implements VideoUploadTask.UploadListener {
    public static final String TAG = YouTubeUploadService.class.getSimpleName();

    /**
     * Stays null until runUpload creates a task, which is why the stop command checks it before
     * cancelling.
     */
    public VideoUploadTask uploadTask;
    public NotificationHelper uploadNotification;
    public PendingIntent pendingIntent;
    public Context context;
    public Analytics uploadHelper;
    /**
     * Read once in onCreate; the free-version limits in runUpload and onUploadCompleted use this
     * snapshot, not the current preference.
     */
    public boolean autoUploadEnabled;

    /**
     * Lets only the first start command with value 1 in this instance schedule runUpload; later
     * ones are ignored until a new instance is created.
     */
    public boolean autoUploadReady = true;

    /**
     * Built when the service is constructed, so posted work runs on that thread's looper;
     * onDestroy clears anything still pending.
     */
    private final Handler autoUploadHandler = new Handler();

    /**
     * Returning null means clients can only start this service, never bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.log(this, TAG, "onCreate()", 1);

        // Replaces the process-wide default handler, so an uncaught exception on any thread is
        // logged and then ends the process.
        Thread.setDefaultUncaughtExceptionHandler((paramThread, paramThrowable) -> {
            AppUtils.log(getApplicationContext(), TAG, "Uncaught exception in YouTubeUploadService", 7);
            paramThrowable.printStackTrace();
            AppUtils.logException(getApplicationContext(), "1", paramThrowable);
            System.exit(0);
        });

        context = this;
        uploadNotification = new NotificationHelper(this);
        // Targets this same service with command value 2, so using the notification's intent
        // re-enters onStartCommand and takes the stop branch.
        Intent intentCancel = new Intent(this, YouTubeUploadService.class);
        intentCancel.putExtra("com.example.dashcamtravel.intent.youtube_auto_upload", 2);
        pendingIntent = PendingIntent.getService(this, 2, intentCancel, PendingIntent.FLAG_UPDATE_CURRENT);

        // From API 26 notification 12 is posted as the foreground notification at once;
        // onUploadProgress reuses id 12, so later updates replace it instead of adding another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            startForeground(12, uploadNotification.buildNotification(MediaHttpUploader.UploadState.NOT_STARTED, 100, 0, context.getString(R.string.notiYTPreparing), null, pendingIntent));
        }

        uploadHelper = new Analytics(this);

        autoUploadEnabled = AppUtils.getPref(this, "prefYTAutoUpload", false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a runUpload still waiting on its two-second delay, so it cannot run after the
        // service is destroyed.
        autoUploadHandler.removeCallbacksAndMessages(null);
        AppUtils.log(this, TAG, "onDestroy()", 1);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppUtils.log(this, TAG, "onStartCommand()", 7);
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // The default -1 matches neither case, so an intent without this key only logs and
                // returns.
                switch (extras.getInt("com.example.dashcamtravel.intent.youtube_auto_upload", -1)) {
                    case 1:
                        // start the auto-upload only once per service instance
                        if (autoUploadReady)
                        {
                            autoUploadReady = false;
                            autoUploadHandler.postDelayed(this::runUpload, 2000);
                        }
                        break; // auto upload
                    case 2:
                        if (uploadTask != null) {
                            uploadTask.cancel();
                        }
                        stopSelf();
                        break; // stop this service -> from notification
                }
            }
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it; a new
        // start command is needed.
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean stopService(Intent name) {
        AppUtils.log(this, TAG, "stopService()", 1);
        return super.stopService(name);
    }

    public final void runUpload() // ASYNC VideoUploadTask
    {
        // Checked again here because the network, charging state or settings may have changed
        // during the two-second delay.
        if (!canRunAutoUpload(context)) {
            stopSelf();
            return;
        }

        AppUtils.log(this, TAG, "runUpload()", 7);

        ArrayList<File> videosForUpload;

        try {
            // Google account
            String strChosenAccountName = AppUtils.getPref(this, "prefYTAccount", (String) null);
            GoogleAccountCredential credential =
                    GoogleAccountCredential.usingOAuth2(this, Arrays.asList(ToastHelper.SCOPES))
                            .setBackOff(new ExponentialBackOff());
            credential.setSelectedAccountName(strChosenAccountName);
            // Null when no account name was saved or the saved name matches no account on the
            // device; either way nothing can be uploaded.
            if (credential.getSelectedAccountName() == null) {
                stopSelf();
                return;
            }

            // paths
            ArrayList<String> strPathsToUpload = AppUtils.getPref(context, "prefYTAutoUploadPaths", new ArrayList<String>());
            AppUtils.log(context, TAG, "Auto-upload: strPathsToUpload: " + strPathsToUpload, 1);
            ArrayList<String> strPathToRemoveFromList = new ArrayList<>();
            videosForUpload = new ArrayList<>();

            // Each path is sorted into the upload list or the removal list. Example: queue [a.mp4
            // missing, b.mp4 of 3 s, c.mp4 of 40 s, d.jpg] gives removals a, b, d and uploads only
            // c.
            for (int i = 0, strPathsToUploadSize = strPathsToUpload.size(); i < strPathsToUploadSize; i++) {
                // exists?
                File pathFile = new File(strPathsToUpload.get(i));
                if (!pathFile.exists()) {
                    // missing file -> remove from list
                    strPathToRemoveFromList.add(strPathsToUpload.get(i));
                    continue;
                }

                // is video?
                if (FileTypes.isVideo(pathFile)) {
                    long videoLength = AppUtils.getVideoLength(pathFile);
                    // shorter than 6 s -> skip and remove from list
                    if (videoLength < 6000L) {
                        strPathToRemoveFromList.add(strPathsToUpload.get(i));
                        ToastHelper.showToast(this, pathFile.getName() + " length < 6s. Skip.");
                    }
                    else
                    {
                        videosForUpload.add(pathFile);
                    }
                }
                else
                {
                    // not a video -> remove from list
                    strPathToRemoveFromList.add(strPathsToUpload.get(i));
                }
            }

            // Removals are applied after the scan so the list is not changed while it is being
            // indexed; a path listed twice was queued for removal twice, so both copies go.
            for (int i = 0, strPathToRemoveFromListSize = strPathToRemoveFromList.size(); i < strPathToRemoveFromListSize; i++)
            {
                strPathsToUpload.remove(strPathToRemoveFromList.get(i));
                AppUtils.log(context, TAG, "Auto-upload: Remove : " + strPathToRemoveFromList.get(i), 1);
            }

            // save the cleaned path list
            AppUtils.setPref(context, "prefYTAutoUploadPaths", strPathsToUpload);
            AppUtils.log(context, TAG, "Auto-upload final: strPathsToUpload: " + strPathsToUpload, 1);

            // No valid videos means no task is created and uploadTask stays as it was.
            if (videosForUpload.size() == 0) {
                stopSelf();
                return;
            }
            
            // With auto-upload on and no pro version, only the first valid video is kept; for
            // example, three candidates become one, and the other two stay in the saved queue.
            if (autoUploadEnabled && !DashCamTravel.isProVersion()) // free version
            {
                // upload only ONE video in the free version
                File singleVideo = videosForUpload.get(0);
                videosForUpload.clear();
                videosForUpload.add(singleVideo);
            }

            uploadTask = new VideoUploadTask(this, this, credential, videosForUpload, uploadHelper);
            // THREAD_POOL_EXECUTOR lets this task run in parallel instead of waiting behind other
            // AsyncTasks on the default serial executor.
            uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logException(context, "1", e);
            ToastHelper.showToast(this, "Auto-upload error: " + e.getCause());
            stopSelf();
        }
    }

    @Override
    public void onUploadCanceled(Exception e) {
        AppUtils.log(this, TAG, "uploadVideoATOnCanceled()", 7);
        if (e != null) {
            String strErrorMessage = null;

            if (e instanceof GoogleJsonResponseException) {
                GoogleJsonResponseException uploadException = (GoogleJsonResponseException) e;
                GoogleJsonError jsonError = uploadException.getDetails();
                // With no error details the message stays null, so no toast or notification
                // appears and the service just stops.
                if (jsonError != null) {
                    strErrorMessage = "Code: " + jsonError.getCode() + ".";
                    List<GoogleJsonError.ErrorInfo> jsonErrors = jsonError.getErrors();
                    if (jsonErrors != null && jsonErrors.size() > 0) {
                        GoogleJsonError.ErrorInfo firstError = jsonErrors.get(0);
                        String firstErrorReason = firstError.getReason();
                        AppUtils.log(this, TAG, "YouTube error. Code: " + jsonError.getCode() + ", Reason:" + firstErrorReason, 7);
                        strErrorMessage += " Reason: " + firstErrorReason + ".";
                    }
                }
            } else if (e instanceof SSLException) {
                strErrorMessage = getString(R.string.internetConnectionLost);
            } else if (e instanceof UnknownHostException) {
                strErrorMessage = getString(R.string.internetConnectionLost);
            } else if (e instanceof UserRecoverableAuthIOException) {
                strErrorMessage = getString(R.string.YTAuthorization);
            } else {
                strErrorMessage = e.getMessage() + ". Cause: " + e.getCause();
            }

            if (strErrorMessage != null && !strErrorMessage.isEmpty()) {
                ToastHelper.showToast(this, "Upload error: " + strErrorMessage);
                uploadNotification.showNotification(strErrorMessage);
            }

            stopSelf();

        } else {
            AppUtils.log(this, TAG, "Upload cancelled by user.", 1);
            ToastHelper.showToast(this, "Upload canceled by user.");
            stopSelf();
        }
    }

    @Override
    public void onUploadProgress(MediaHttpUploader.UploadState uploadState, int progressBar, int progressBarIndeterminate, String uploadingFileCount, String title) {
        startForeground(12, uploadNotification.buildNotification(uploadState, progressBar, progressBarIndeterminate, uploadingFileCount, title, pendingIntent));
    }

    @Override
    public void onUploadCompleted() {
        AppUtils.log(this, TAG, "uploadVideoATCompleted()", 7);

        // in the free version show the trial-limit notification and disable auto-upload
        if (autoUploadEnabled && !DashCamTravel.isProVersion()) // free version
        {
            // turn auto-upload off
            AppUtils.setPref(this, "prefYTAutoUpload", false);
            uploadNotification.showNotification(String.format(getString(R.string.trialLimit), getString(R.string.trialLimitYTAutoUpload)));
            ToastHelper.showToast(this, "Stop Auto-upload by trial limit. Go to PRO section.");
        }
        else
        {
            uploadNotification.showNotification(getString(R.string.notiYTCompleted));
        }

        stopSelf();
    }

    /**
     * Static, so callers can check all conditions before starting the service. It returns true
     * only when a context is given, a network is available, an account and channel are saved,
     * auto-upload is on, network and charging rules pass, and the queue is not empty.
     */
    static public boolean canRunAutoUpload(Context context)
    {
        if (context == null) return false;

        if (!AppUtils.isNetworkAvailable(context)) return false;

        String accName = AppUtils.getPref(context, "prefYTAccount", (String)null);
        String channelId = AppUtils.getPref(context, "prefYTChannelId", (String)null);

        if (accName == null || channelId == null) return false;

        boolean autoUploadEnabled = AppUtils.getPref(context, "prefYTAutoUpload", false);
        if (!autoUploadEnabled) return false; // disabled in settings ?

        // allow only Wi-Fi in settings ?
        boolean enableMobileNetwork = AppUtils.getPref(context, "prefYTEnableMobileNetwork", false);
        // Only TYPE_MOBILE is refused when mobile data is not allowed; any other network type
        // passes, and when mobile data is allowed every type passes.
        if (!enableMobileNetwork && AppUtils.getNetworkType(context) == ConnectivityManager.TYPE_MOBILE) {
            return false;
        }

        boolean autoUploadOnlyWhenCharging = AppUtils.getPref(context, "prefYTUploadOnlyWhenCharging", false);
        if (autoUploadOnlyWhenCharging && !AppUtils.isCharging(context)) {
            return false;
        }

        ArrayList<String> strPathsToUpload = AppUtils.getPref(context, "prefYTAutoUploadPaths", new ArrayList<String>());
        // Counts saved paths only; whether the files still exist is checked later in runUpload.
        return strPathsToUpload.size() != 0;
    }
}

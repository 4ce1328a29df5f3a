/*
 * Runs a screenless camera recording as a foreground service. onStartCommand turns each intent
 * into a launch source or a stop request through requestOf. startRecording checks storage and
 * battery and opens the camera with its overlay preview, and onSurfaceChanged then starts the
 * first file through startRecorder. A main-thread handler runs onTick once a second to enforce the
 * storage, battery, free-version and split limits, while split and stopRecording end the current
 * file asynchronously and pass it to finishFile. The flags started, stopping and splitting are
 * shared by these paths and keep a second start, split or stop from overlapping, and finish
 * releases the camera, announces the stop and ends the service.
 */
package cz.lannelor.dashcamtravel.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Size;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Map;

import cz.lannelor.dashcamtravel.R;
import cz.lannelor.dashcamtravel.DashCamTravel;
import cz.lannelor.dashcamtravel.screen.ActivityMain;
import unnamed.AnalyticsTracker;
import unnamed.AppComponent;
import unnamed.AppUtils;
import unnamed.CameraController;
import unnamed.CameraPreview;
import unnamed.CameraSettingsVideo;
import unnamed.CameraUtils;
import unnamed.ComponentLocator;
import unnamed.ExifWriter;
import unnamed.ForegroundHelper;
import unnamed.GeoJsonFeature;
import unnamed.MapUtils;
import unnamed.NotificationHelper;
import unnamed.PreferenceStore;
import unnamed.RecordType;
import unnamed.RecordingFinisher;
import unnamed.ServicePreview;
import unnamed.StorageUtils;
import unnamed.VideoMeta;
import unnamed.VideoRecorderController;

/**
 * Background recording: records the camera without a screen, in the foreground under the
 * recording notification. The camera preview lives in a 1x1 overlay window (CameraController's
 * service path). Files are split and saved like on the record screen: each file is written to
 * "temporaryRecords" and then handed to RecordingFinisher as a BACKGROUND recording.
 * <p>
 * Started (startForegroundService) by the widget, shortcut and auto-start actions (through
 * ActivityNoUI), by the main screen's auto-start and by the record screen (extra
 * {@link #EXTRA_REQUEST}); stopped by {@link #ACTION_STOP} (main screen, notification button),
 * by the navigation auto-stop broadcast, and by itself on low storage or low battery. Tells the
 * main screen through the local broadcasts {@link #BROADCAST_STARTED} and {@link #BROADCAST_STOPPED}.
 */
public final class ServiceRecord extends Service implements CameraPreview.Listener, CameraController.ErrorListener {

    public static final String TAG = ServiceRecord.class.getSimpleName();

    /**
     * Sent through LocalBroadcastManager, so they stay inside this process; BROADCAST_STARTED goes
     * out once per service life, after the first file starts, and BROADCAST_STOPPED goes out from
     * each call to finish.
     */
    public static final String BROADCAST_STARTED = "com.example.dashcamtravel.broadcastAction.startedBackgroundRecording";
    public static final String BROADCAST_STOPPED = "com.example.dashcamtravel.broadcastAction.stoppedBackgroundRecording";
    /** Sent by NotificationListener when the navigation's notification goes away. */
    public static final String BROADCAST_AUTOSTOP_DETECT_NAVI = "cz.lannelor.dashcamtravel.broadcastAction.autostopDetectNavi";
    /**
     * requestOf matches this by its part after "intent.action."; the recording notification's stop
     * button sends it back to this service through serviceIntent.
     */
    public static final String ACTION_STOP = "com.example.dashcamtravel.intent.action.service_record.safe_stop_service_from_activity";
    /**
     * The record screen's request: 1 auto-start, 2 its background button, 3 a phone call during
     * recording; 1000 stops the service.
     */
    public static final String EXTRA_REQUEST = "record_service_intent_request";

    /** The recording notification; cancelRecordingNotifications clears it. */
    public static final int NOTIFICATION_ID = 2;
    /** Below 150 MB free the recording does not start or stops. */
    private static final long MIN_FREE_SPACE = 157286400L;
    /** Free-version limit of a recording started by auto-start, a shortcut, a widget or in time-lapse. */
    private static final int TRIAL_LIMIT_SECONDS = 60;

    /**
     * Reasons handed through stopRecording and finish to showStoppedNotification: a user stop, a
     * navigation auto-stop and a MediaRecorder error each get their own value.
     */
    private static final int STOP_BY_USER = 3;
    private static final int STOP_BY_AUTOSTOP = 4;
    private static final int STOP_BY_MEDIA_RECORDER = 5;

    /**
     * Values requestOf returns; the launch source is kept in launchedBy, where onTick uses it to
     * pick the free-version limit text. LAUNCH_APP matches no limit branch there, so record-screen
     * recordings hit the limit only in time-lapse.
     */
    private static final String LAUNCH_APP = "app";
    private static final String LAUNCH_AUTOSTART = "autostart";
    private static final String LAUNCH_SHORTCUT = "shortcut";
    private static final String LAUNCH_WIDGET = "widget";
    private static final String REQUEST_STOP = "stop";

    /**
     * Main-looper handler that runs the once-a-second monitor; onDestroy clears all its callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PreferenceStore prefs;
    private AnalyticsTracker analytics;
    private NotificationHelper notificationHelper;
    private ExifWriter storage;
    private WindowManager windowManager;
    private CameraController cameraController;
    private VideoRecorderController recorder;
    /**
     * Loaded once in onCreate and passed to the camera controller, the recorder and
     * RecordingFinisher.
     */
    private Map<String, String> expertMap;
    private String launchedBy;
    /**
     * The file the running recorder writes; split and stopRecording capture it before their
     * asynchronous stop, because startRecorder replaces it with the next file.
     */
    private Object currentFile;
    /**
     * Video size the recorder reports through the callback given to prepareVideoRecorder; it stays
     * 0x0 until then, and it feeds the notification and the size string finishFile saves.
     */
    private Size usedSize = new Size(0, 0);
    /**
     * Seconds of the current file, reset in startRecorder, so both the trial limit and the split
     * interval count from the latest file start.
     */
    private int elapsedSeconds = 0;
    /**
     * Set by startRecording and never cleared, so later start requests to the same service are
     * ignored.
     */
    private boolean started = false;
    /**
     * Set by stopRecording or finish; it blocks new files and splits from then on.
     */
    private boolean stopping = false;
    /**
     * True from a split's stop until its callback, so onSurfaceChanged does not start a second
     * recorder in between.
     */
    private boolean splitting = false;
    private boolean announced = false;

    /**
     * Registered in onCreate and unregistered in onDestroy; a navigation auto-stop ends the
     * recording with STOP_BY_AUTOSTOP.
     */
    private final BroadcastReceiver autostopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.writeLogFile(TAG, "Auto-stop by navigation.", 7);
            stopRecording(STOP_BY_AUTOSTOP);
        }
    };

    /**
     * Posted with a one-second delay; onTick reposts it only when no check stopped or split the
     * recording, so a stop or split leaves no tick pending.
     */
    private final Runnable monitor = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding is not offered.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.writeLogFile(TAG, "onCreate()", 7);
        AppComponent component = ComponentLocator.get(this, AppComponent.class);
        prefs = component.preferenceStore();
        analytics = component.analyticsTracker();
        notificationHelper = new NotificationHelper();
        storage = new ExifWriter(this, prefs);
        expertMap = MapUtils.load(this);
        // Registered in onCreate, before any start request is handled, so an auto-stop that
        // arrives while the camera is opening still reaches stopRecording.
        LocalBroadcastManager.getInstance(this).registerReceiver(autostopReceiver, new IntentFilter(BROADCAST_AUTOSTOP_DETECT_NAVI));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppUtils.writeLogFile(TAG, "onStartCommand(): " + (intent != null ? intent.getAction() : null), 7);
        // A service started with startForegroundService must enter the foreground at once, also
        // when the request turns out to be a stop, unless a recording already keeps it there. The
        // types are the ones the manifest declares.
        if (!started || stopping) {
            ForegroundHelper.startForeground(this, NOTIFICATION_ID, notificationHelper.buildDefaultRecordingNotification(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST);
        }

        String request = requestOf(intent);
        // A stop is honoured in any state, and a start only on a fresh service. A repeated start
        // while recording changes nothing, and an unknown request on a fresh service ends it at
        // once through finish(0), after it has entered the foreground.
        if (REQUEST_STOP.equals(request)) {
            stopRecording(STOP_BY_USER);
        } else if (request != null && !started) {
            startRecording(request);
        } else if (!started) {
            finish(0);
        }
        // The system does not recreate the service after killing it, so a recording is never
        // resumed with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        AppUtils.writeLogFile(TAG, "onDestroy()", 7);
        // Drops any pending tick so onTick cannot run on a destroyed service.
        handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(autostopReceiver);
        // Also releases the camera when the service ends without passing through finish.
        releaseCamera();
        super.onDestroy();
    }

    /**
     * What an intent asks for: who launched the recording, {@link #REQUEST_STOP}, or null. Actions
     * are read by their part after "intent.action.", so every prefix the callers use is accepted.
     */
    private static String requestOf(Intent intent) {
        if (intent == null) {
            return null;
        }
        // The numeric extra wins over the action. An intent with EXTRA_REQUEST 2 returns
        // LAUNCH_APP whatever its action, while a missing extra reads as 0, matches no case and
        // falls through to the action.
        switch (intent.getIntExtra(EXTRA_REQUEST, 0)) {
            case 1:
                return LAUNCH_AUTOSTART;
            case 2:
            case 3:
                return LAUNCH_APP;
            case 1000:
                return REQUEST_STOP;
        }
        String action = intent.getAction();
        if (action == null) {
            return null;
        }
        // For ACTION_STOP, the text after "intent.action." is
        // "service_record.safe_stop_service_from_activity", which maps to REQUEST_STOP; an action
        // without that marker is compared whole.
        int at = action.indexOf("intent.action.");
        switch (at >= 0 ? action.substring(at + "intent.action.".length()) : action) {
            case "service_record.start_from_autostart":
            case "autostart.start_background_rec":
                return LAUNCH_AUTOSTART;
            case "service_record.start_from_shortcut":
            case "shortcut.start_background_rec":
                return LAUNCH_SHORTCUT;
            case "widget.start_background_rec":
                return LAUNCH_WIDGET;
            case "service_record.safe_stop_service_from_activity":
                return REQUEST_STOP;
            default:
                return null;
        }
    }

    private void startRecording(String launchedBy) {
        // started is set before the checks, so a second start request cannot begin while this one
        // fails or waits for the surface.
        this.launchedBy = launchedBy;
        started = true;
        long freeSpace = StorageUtils.getFreeSpace(this, storage.getPathRawDir());
        if (freeSpace < MIN_FREE_SPACE) {
            AppUtils.writeLogFile(TAG, "No free space: " + freeSpace, 7);
            notificationHelper.showNoFreeSpaceNotification(mainIntent());
            finish(0);
            return;
        }
        int batteryLevel = AppUtils.getBatteryLevel(this);
        // Equality counts as low: with a threshold of 15, a battery at exactly 15 refuses the
        // start.
        if (batteryLevel <= prefs.getLowBattery()) {
            AppUtils.writeLogFile(TAG, "Battery: " + batteryLevel + " <= " + prefs.getLowBattery(), 7);
            notificationHelper.showLowBattery(prefs.getLowBattery());
            finish(0);
            return;
        }
        try {
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // This service is both the preview listener and the error listener, so
            // onSurfaceChanged and onError are called back here.
            cameraController = new CameraController(this, this, null, prefs, expertMap);
            // The recorder starts in onSurfaceChanged, once the overlay's surface exists.
            if (!cameraController.prepareCameraForService(windowManager)
                    || !cameraController.createPreviewForService(windowManager)) {
                // On failure the service ends with reason 0, so no stopped notification is shown.
                finish(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
            AppUtils.showToast(this, e.getMessage(), 1);
            finish(0);
        }
    }

    /** The preview surface is ready (again): the next file starts unless one is running. */
    @Override
    public void onSurfaceChanged() {
        // Runs each time the surface changes. The checks keep a second recorder from starting
        // during a split or stop or while one records; after a split, its callback starts the next
        // file, not this method.
        if (!stopping && !splitting && (recorder == null || !recorder.isRecording())) {
            startRecorder();
        }
    }

    private void startRecorder() {
        ServicePreview preview = cameraController.getServicePreview();
        // A camera or overlay that has gone away ends the service without a stopped notification.
        if (cameraController.getCamera() == null || preview == null) {
            finish(0);
            return;
        }
        try {
            // Each file starts in the temporary records directory, and finishFile hands it on
            // after it ends.
            currentFile = storage.createFile(ExifWriter.TEMPORARY_RECORDS, 0);
            recorder = new VideoRecorderController(this);
            recorder.prepareVideoRecorder(cameraController.getCamera(), cameraController.getCameraId(),
                    cameraController.getParameters(), currentFile, prefs.getBoolean("prefRecordSound", true),
                    cameraController.getLensFacing(), cameraController.getPreviewFps(),
                    cameraController.getDisplayOrientation(), preview.getHolder().getSurface(),
                    size -> usedSize = size, expertMap);
            MediaRecorder mediaRecorder = recorder.getMediaRecorder();
            if (mediaRecorder != null) {
                // Reaching the maximum file size splits the file, like the time-based split; other
                // info codes are ignored.
                mediaRecorder.setOnInfoListener((mr, what, extra) -> {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                        split();
                    }
                });
                mediaRecorder.setOnErrorListener((mr, what, extra) -> stopRecording(STOP_BY_MEDIA_RECORDER));
            }
            // The recorder must be prepared before it starts; a failure in either step lands in
            // the catch below.
            recorder.prepareRecorder();
            recorder.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
            // Releases a half-prepared recorder before finish shows the MediaRecorder-error
            // notification.
            if (recorder != null) {
                recorder.releaseRecorder();
            }
            finish(STOP_BY_MEDIA_RECORDER);
            return;
        }
        // removeCallbacks before posting makes sure a tick left from an earlier file cannot run
        // alongside the new one.
        elapsedSeconds = 0;
        handler.removeCallbacks(monitor);
        handler.postDelayed(monitor, 1000L);
        // The recording notification, with its stop button, replaces the starting one.
        ForegroundHelper.startForeground(this, NOTIFICATION_ID, notificationHelper.buildRecordingNotification(false, false, 0,
                serviceIntent(ACTION_STOP), null, null, null, mainIntent(),
                new CameraSettingsVideo(cameraController.getCameraId(), prefs.getString("prefCameraType", "1"),
                        usedSize, false),
                prefs.getString("prefTimelapse", "1"), prefs.getBoolean("prefRecordSound", true), 0),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST);
        // The started broadcast goes out for the first file only; files started after a split send
        // none.
        if (!announced) {
            announced = true;
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BROADCAST_STARTED));
        }
        AppUtils.writeLogFile(TAG, "Background recording started.", 7);
    }

    /** Once a second: storage, battery, the free-version limits and the file split. */
    private void onTick() {
        // Counts before the checks: the first tick, one second after the file starts, makes
        // elapsedSeconds 1.
        elapsedSeconds++;
        long freeSpace = StorageUtils.getFreeSpace(this, storage.getPathRawDir());
        if (freeSpace < MIN_FREE_SPACE) {
            AppUtils.writeLogFile(TAG, "No space left on device. Free space: " + freeSpace, 7);
            notificationHelper.showNoFreeSpaceNotification(mainIntent());
            // Reason 0, because the no-space notification has already been shown.
            stopRecording(0);
            return;
        }
        int batteryLevel = AppUtils.getBatteryLevel(this);
        if (batteryLevel <= prefs.getLowBattery()) {
            AppUtils.writeLogFile(TAG, "Battery: " + batteryLevel + " <= " + prefs.getLowBattery(), 7);
            notificationHelper.showLowBattery(prefs.getLowBattery());
            stopRecording(0);
            return;
        }
        // Example: at tick 60 without hasC2OrHigher, a shortcut recording with time-lapse "1" gets
        // trialLimitShortcut and stops, while a record-screen recording gets limit 0 and keeps
        // going.
        if (elapsedSeconds >= TRIAL_LIMIT_SECONDS && !DashCamTravel.hasC2OrHigher()) {
            int limit = 0;
            // Any time-lapse value other than "1" picks the time-lapse text, whoever launched the
            // recording.
            if (!prefs.getString("prefTimelapse", "1").equalsIgnoreCase("1")) {
                limit = R.string.trialLimitTimelapse;
            } else if (LAUNCH_AUTOSTART.equals(launchedBy)) {
                limit = R.string.trialLimitAutostart;
            } else if (LAUNCH_SHORTCUT.equals(launchedBy)) {
                limit = R.string.trialLimitShortcut;
            } else if (LAUNCH_WIDGET.equals(launchedBy)) {
                limit = R.string.trialLimitWidget;
            }
            if (limit != 0) {
                AppUtils.writeLogFile(TAG, "Trial limit: more than 60s.", 7);
                notificationHelper.showPurchaseNotification(String.format(getString(R.string.trialLimit),
                        getString(limit)), "purch_level_c2_v2");
                stopRecording(0);
                return;
            }
        }
        int splitMinutes = prefs.getInt("prefSplitVideo", 0);
        // Example: prefSplitVideo 5 splits when elapsedSeconds reaches 300, and 0 turns splitting
        // off. Because elapsedSeconds restarts with every file, each file runs about that long.
        if (splitMinutes != 0 && elapsedSeconds >= splitMinutes * 60) {
            AppUtils.writeLogFile(TAG, "Split file now.", 7);
            split();
            // No repost here: split cancels the monitor, and startRecorder posts a fresh one for
            // the next file.
            return;
        }
        handler.postDelayed(monitor, 1000L);
    }

    /** Ends the current file and starts the next one on the same camera. */
    private void split() {
        // Ignored during a stop, during a split already running, or before any recorder exists.
        if (stopping || splitting || recorder == null) {
            return;
        }
        splitting = true;
        handler.removeCallbacks(monitor);
        // Captured now, because startRecorder in the callback overwrites currentFile and resets
        // elapsedSeconds.
        final int seconds = elapsedSeconds;
        final Object file = currentFile;
        // Once the old file is closed it is handed on and the next file starts, unless a stop
        // began in the meantime.
        recorder.stopRecordingAsync(() -> {
            finishFile(file, seconds);
            splitting = false;
            if (!stopping) {
                startRecorder();
            }
        });
    }

    /**
     * Ends the recording, saves the last file and ends the service. stopReason 3, 4 or 5 shows
     * the stopped notification; 0 shows none (the caller showed its own).
     */
    private void stopRecording(final int stopReason) {
        // Makes a second stop do nothing, for example the error listener firing after a user stop.
        if (stopping) {
            return;
        }
        stopping = true;
        handler.removeCallbacks(monitor);
        // With no running recorder, such as a stop before the surface appeared, finish runs at
        // once and nothing is saved.
        if (recorder != null && recorder.isRecording()) {
            final int seconds = elapsedSeconds;
            final Object file = currentFile;
            // finish runs only after finishFile, so the last file is handed over before the camera
            // is released and the service stops itself.
            recorder.stopRecordingAsync(() -> {
                finishFile(file, seconds);
                finish(stopReason);
            });
        } else {
            finish(stopReason);
        }
    }

    /** Hands a finished file to RecordingFinisher, like the record screen does. */
    private void finishFile(Object file, int seconds) {
        // Null when no file was ever created for this recording.
        if (file == null) {
            return;
        }
        VideoMeta videoMeta = new VideoMeta();
        videoMeta.getVideo().setTypeOfRec(RecordType.BACKGROUND);
        try {
            // A non-numeric time-lapse setting leaves the VideoMeta default in place.
            videoMeta.getVideo().setTimelapse(Integer.parseInt(prefs.getString("prefTimelapse", "1")));
        } catch (NumberFormatException ignored) {
        }
        new RecordingFinisher(this, prefs, false, storage, file, videoMeta, false, false,
                prefs.getMaxNumberOfRecords(), seconds, new GeoJsonFeature(), null, expertMap,
                CameraUtils.sizeToString(usedSize), analytics).scheduleAfterStop();
    }

    private void finish(int stopReason) {
        // Callers also reach finish directly when startup fails, so it sets stopping and cancels
        // the monitor itself.
        stopping = true;
        handler.removeCallbacks(monitor);
        releaseCamera();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BROADCAST_STOPPED));
        // Removes the recording notification before the stopped one is shown.
        stopForeground(true);
        if (stopReason != 0) {
            notificationHelper.showStoppedNotification(null, mainIntent(), stopReason);
        }
        AppUtils.writeLogFile(TAG, "Background recording stopped: " + stopReason, 7);
        stopSelf();
    }

    private void releaseCamera() {
        // Null when startRecording ended before the camera controller was created.
        if (cameraController != null) {
            cameraController.releaseCameraFromService(windowManager);
        }
    }

    @Override
    public void onError(String message) {
        // Messages that are null are skipped rather than shown as an empty toast.
        if (message != null) {
            AppUtils.showToast(this, message, 1);
        }
    }

    /**
     * With request code 0 and FLAG_UPDATE_CURRENT, each call returns the same PendingIntent for
     * the main screen, and FLAG_IMMUTABLE keeps receivers from changing it.
     */
    private PendingIntent mainIntent() {
        return PendingIntent.getActivity(this, 0, new Intent(this, ActivityMain.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent serviceIntent(String action) {
        // Request code 1 keeps this service PendingIntent apart from the activity one built with
        // code 0.
        return PendingIntent.getService(this, 1, new Intent(this, ServiceRecord.class).setAction(action),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}

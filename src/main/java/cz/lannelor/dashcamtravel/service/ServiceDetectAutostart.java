/*
 * Watches for the user's chosen auto-start conditions in a foreground service and, once every
 * chosen condition holds, starts recording in the configured mode. A start intent whose
 * detect_autostart extra is 1 posts DetectionTask on the main handler, and the task re-runs itself
 * every 5 s. On each run it re-checks the static canAutostart gate, matches connected Bluetooth
 * devices, reads power and internet state, and gives up after maxDuringTime. Meanwhile
 * LocationTracker callbacks set overspeedDetected. Depending on prefAutostartAction, the service
 * then shows a notification, starts background recording, or opens an overlay dialog whose
 * CountdownTask launches ActivityNoUI unless the user cancels or postpones; an extra value of 2
 * cancels detection and stops the service.
 */
package cz.lannelor.dashcamtravel.service;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cz.lannelor.dashcamtravel.ActivityMain;
import cz.lannelor.dashcamtravel.ActivityNoUI;
import cz.lannelor.dashcamtravel.R;
import cz.lannelor.dashcamtravel.exception.StorageException;

import java.time.Instant;
import java.time.ZoneId;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import unnamed.DialogBuilder;
import unnamed.EventLog;
import unnamed.LocationTracker;
import unnamed.Notifier;
import unnamed.Permissions;
import unnamed.PrefStore;
import unnamed.RecordStorage;
import unnamed.StorageUtils;
import unnamed.Utils;
import unnamed.Analytics;

/**
 * All state lives in public fields that are read and written by the handler tasks, the dialog
 * callbacks, the Bluetooth listener and the location callback.
 */
public class ServiceDetectAutostart extends Service implements LocationTracker.Listener {

    public static final String TAG = ServiceDetectAutostart.class.getSimpleName();

    //region BLUETOOTH VARIABLES
    public BluetoothAdapter bluetoothAdapter;
    /**
     * These proxies arrive asynchronously through profileListener after DetectionTask requests
     * them. While both are null, the Bluetooth condition cannot be met and selectedDevice is
     * cleared.
     */
    public BluetoothA2dp a2dpProfile;
    public BluetoothHeadset headsetProfile;
    /**
     * On connect, each proxy is stored by its profile type. On disconnect, that proxy is closed
     * and its field cleared, so DetectionTask requests proxies again once both fields are null.
     */
    public final BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.A2DP) {
                a2dpProfile = (BluetoothA2dp) proxy;
            } else if (profile == BluetoothProfile.HEADSET) {
                headsetProfile = (BluetoothHeadset) proxy;
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.A2DP && bluetoothAdapter != null && a2dpProfile != null) {
                bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, a2dpProfile);
                a2dpProfile = null;
            } else if (profile == BluetoothProfile.HEADSET && bluetoothAdapter != null && headsetProfile != null) {
                bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headsetProfile);
                headsetProfile = null;
            }
        }
    };
    //endregion

    public final LocalBinder binder = new LocalBinder();
    /**
     * Built with no looper argument, so it uses the looper of the thread that creates the service;
     * both DetectionTask and CountdownTask run on that thread one after another.
     */
    public final Handler handler = new Handler();

    public Analytics analytics;

    public PendingIntent serviceIntent;
    public PendingIntent activityIntent;

    public Context context;
    public Notification notification;
    public Notifier notifier;

    public DetectionTask detectionTask;
    public CountdownTask countdownTask;

    /**
     * Set by every start command with action 1. DetectionTask gives up once maxDuringTime ms have
     * passed since this time, so a repeated start widens the window.
     */
    public long lastStartTime = 0;
    /**
     * Detection window in ms, taken from the max_during_time extra when it is positive and
     * otherwise 30000.
     */
    public int maxDuringTime;

    /**
     * Stays null if its constructor throws in onCreate; DetectionTask then skips the free-space
     * check.
     */
    public RecordStorage storageManager = null;

    /**
     * Only ever assigned true, so once overspeed is reached it counts as met for the rest of this
     * service instance.
     */
    public boolean overspeedDetected = false;
    /**
     * Keeps repeated start commands from posting a second DetectionTask chain.
     */
    public boolean started = false;
    public LocationTracker locationListener = null;
    /**
     * Time of the previous location reading; fast readings only count if they arrive less than 3 s
     * after it.
     */
    public long lastSpeedTime = 0;
    /**
     * Run of consecutive fast, timely readings; any slow or late reading resets it to zero.
     */
    public int slowSpeedCount = 0;

    public TextView countdownText = null;
    public Button continueButton = null;
    public Dialog dialog = null;

    /**
     * Action handed to ActivityNoUI when the countdown ends. Modes "4" and "3" overwrite it before
     * the dialog is shown.
     */
    public String actionName = "cz.example.dashcamtravel.intent.action.autostart.start_normal_rec";

    /**
     * First selected Bluetooth id found among the connected devices. Once set, it is kept until
     * both profile proxies are null.
     */
    public String selectedDevice = null;

    /**
     * Checks if autostart can be started with current user settings, etc.
     *
     * @param context  Context.
     * @param notifier Notifier.
     * @return True if autostart can be started, otherwise False.
     */
    public static boolean canAutostart(Context context, Notifier notifier) {
        // The checks run in a fixed order and the first failing one returns false; most failures
        // also add an event log entry naming the reason.
        if (context == null || notifier == null) {
            return false;
        }

        Set<String> conditions = Utils.getStringSet(context,
                "prefAutostartConditions", new HashSet<String>());
        // An empty condition set means auto-start is switched off.
        if (conditions.isEmpty()) {
            return false;
        }

        long delayedTo = Utils.getLong(context, "prefAutostartDelayedTo", 0L);
        // pauseDetection stores this epoch-millisecond time, and every attempt fails until it has
        // passed. Example: pressing "+ 5 minutes" at time T stores T + 300000.
        if (System.currentTimeMillis() < delayedTo) {
            String dateString = Instant.ofEpochMilli(delayedTo).atZone(
                    ZoneId.systemDefault()).format(Utils.DATE_TIME_FORMAT);
            EventLog.Companion.add(context, "Auto-Start skipped. Delayed by user to: " + dateString + ".");
            return false;
        }

        if (Utils.isServiceRunning(ServiceRecord.class, context)) {
            EventLog.Companion.add(context, "Auto-Start skipped. The background recording is running.");
            return false;
        }

        if (!Utils.isAppInBackground()) {
            EventLog.Companion.add(context, "Auto-Start skipped. DashCam is displayed in the foreground.");
            return false;
        }

        // Notifier ids 3 and 8 block auto-start for as long as their notifications are visible, as
        // the log messages state.
        if (notifier.isShown(3)) {
            EventLog.Companion.add(context, "Auto-Start skipped. Recording was stopped by user. Remove the notification.");
            return false;
        }

        if (notifier.isShown(8)) {
            EventLog.Companion.add(context, "Auto-Start skipped. Trial limit expired. See the PRO screen in application menu.");
            return false;
        }

        String startAction = Utils.getString(context,
                "prefAutostartAction", "1");
        // Action "1", which is also the default, is notification-only. Only in that mode does a
        // visible notification 9 block another attempt, and DetectionTask cancels notification 9
        // before acting.
        boolean notificationOnly = startAction.equalsIgnoreCase("1");
        if (notifier.isShown(9) && notificationOnly) {
            EventLog.Companion.add(context, "Auto-Start skipped. Auto-Start notification already exists.");
            return false;
        }

        // The overspeed condition "20" needs fine location, background location from Android 10
        // (Q) on, and GPS switched on. A missing permission also shows notifier id 4 or 5.
        if (conditions.contains("20")) {
            if (!Permissions.isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                notifier.show(4, null);
                EventLog.Companion.add(context, "Auto-Start [by Overspeed] skipped. Location permission is not granted.");
                return false;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    !Permissions.isGranted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                notifier.show(5, null);
                EventLog.Companion.add(context,
                        "Auto-Start [by Overspeed] skipped. Location \"Allow all the time\" permission is not granted.");
                return false;
            } else if (!LocationTracker.isGpsEnabled(context)) {
                EventLog.Companion.add(context, "Auto-Start [by Overspeed] skipped. GPS is Off.");
                return false;
            }
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        boolean btEnabled = adapter != null && adapter.isEnabled();
        Set<String> selectedBtDevices = Utils.getStringSet(context,
                "prefSelectedBluetoothDevice", new HashSet<String>());

        // The Bluetooth condition "50" fails early when the adapter is off or no device is
        // selected, because DetectionTask could never match a device then.
        if (conditions.contains("50")) {
            if (!btEnabled) {
                EventLog.Companion.add(context, "Auto-Start skipped. Bluetooth is Off.");
                return false;
            } else if (selectedBtDevices.isEmpty()) {
                EventLog.Companion.add(context, "Auto-Start skipped. No bluetooth device selected.");
                return false;
            }
        }

        return true;
    }

    /**
     * onCreate installs this for the whole process. It logs and reports the throwable, then ends
     * the process with exit status 0.
     */
    private void handleUncaughtException(Thread thread, Throwable t) {
        Utils.log(getApplicationContext(), TAG,
                "Uncaught exception in ServiceDetectAutoStart", Log.ASSERT);

        t.printStackTrace();
        Utils.reportError(getApplicationContext(), "1", t);

        System.exit(0);
    }

    /**
     * Runs on every dismissal: countdown end, cancel, Back or a postpone button. Each of these
     * therefore stops the pending countdown and the service.
     */
    private void onDialogDismissed(DialogInterface dialog) {
        handler.removeCallbacks(countdownTask);
        stopSelf();
    }

    /**
     * Back is consumed by returning true and cancels the auto-start. Other keys return false, so
     * the dialog handles them normally.
     */
    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Utils.log(context, TAG, "Auto-Start canceled by user.", Log.ASSERT);
            dismissDialog();
            return true;
        }
        return false;
    }

    private void onCancelClicked(View v) {
        Utils.log(context, TAG, "Auto-Start canceled by user.", Log.ASSERT);
        dismissDialog();

        analytics.logDialogAction("Cancel");
    }

    /**
     * Each postpone button stores a delay through pauseDetection; the dismissal that follows also
     * stops the service.
     */
    private void onAddTwoMinutesClicked(View v) {
        pauseDetection(120000);

        analytics.logDialogAction("+ 2 minutes");
    }

    private void onAddFiveMinutesClicked(View v) {
        pauseDetection(300000);

        analytics.logDialogAction("+ 5 minutes");
    }

    private void onAddTenMinutesClicked(View v) {
        pauseDetection(600000);

        analytics.logDialogAction("+ 10 minutes");
    }

    /**
     * Zeroing the count makes the next CountdownTask run, at most about 1 s later, dismiss the
     * dialog and launch recording.
     */
    private void onRunNowClicked(View v) {
        countdownTask.skipToEnd();

        analytics.logDialogAction("run immediately");
    }

    /**
     * Exceptions from dismiss are caught and printed, so teardown callers such as onDestroy carry
     * on. A successful dismissal fires onDialogDismissed.
     */
    public final void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: millis 120000 at time T writes T + 120000 to prefAutostartDelayedTo, and
     * canAutostart rejects every attempt until then. Dismissing the dialog also stops this
     * service.
     */
    public final void pauseDetection(int millis) {
        Utils.log(context, TAG, "pauseAutostartDetection + " + millis + " ms", Log.ASSERT);
        long stopTime = System.currentTimeMillis() + millis;
        PrefStore.Companion.putLong(this,
                "prefAutostartDelayedTo", stopTime);

        dismissDialog();
    }

    /**
     * Builds the overlay countdown dialog. Callers check canDrawOverlays first because the window
     * type set below needs that permission. If the window is null, it returns without showing the
     * dialog or binding buttons; any exception is reported and the dialog dismissed.
     */
    public final void showDialog() {
        try {
            setTheme(2131951626);

            DialogBuilder dialogBuilder = new DialogBuilder(this);
            dialogBuilder.setView(2131558461);
            // Not cancelable, so only the buttons, Back through the key listener, or the countdown
            // can close it.
            dialogBuilder.setCancelable(false);
            dialogBuilder.setOnDismissListener(dialogInterface -> onDialogDismissed(dialogInterface));
            dialogBuilder.setOnCancelListener(dialogInterface -> dialogInterface.cancel());

            dialogBuilder.setOnKeyListener((dialogInterface, keyCode, event) ->
                    onDialogKey(dialogInterface, keyCode, event));

            dialog = dialogBuilder.create();
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow == null) {
                return;
            }

            // Shown from a service, so the dialog needs an overlay window type
            dialogWindow.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

            dialog.show();

            // Kept in fields because CountdownTask updates the text every second and enables the
            // continue button on its first run.
            countdownText = dialog.findViewById(R.id.tvCountdown);
            continueButton = dialog.findViewById(R.id.btnAutostartContinue);

            Button cancelButton = dialog.findViewById(R.id.btnAutostartCancel);
            if (cancelButton != null) {
                cancelButton.setOnClickListener(view -> onCancelClicked(view));
            }

            Button twoMinButton = dialog.findViewById(R.id.btnTwoMinutes);
            if (twoMinButton != null) {
                twoMinButton.setOnClickListener(view -> onAddTwoMinutesClicked(view));
            }

            Button fiveMinButton = dialog.findViewById(R.id.btnFiveMinutes);
            if (fiveMinButton != null) {
                fiveMinButton.setOnClickListener(view -> onAddFiveMinutesClicked(view));
            }

            Button tenMinButton = dialog.findViewById(R.id.btnTenMinutes);
            if (tenMinButton != null) {
                tenMinButton.setOnClickListener(view -> onAddTenMinutesClicked(view));
            }

            if (continueButton != null) {
                continueButton.setOnClickListener(view -> onRunNowClicked(view));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.reportError(context, "1", e);
            dismissDialog();
        }
    }

    /**
     * Creating a LocationTracker with this service as listener is what starts the speed callbacks;
     * the null check stops a repeat call from creating a second tracker.
     */
    public final void startLocationTracking() {
        if (locationListener == null) {
            locationListener = new LocationTracker(this);
        }
    }

    /**
     * Stops the tracker and drops the reference, so a later startLocationTracking creates a fresh
     * one.
     */
    public final void stopLocationTracking() {
        if (locationListener != null) {
            locationListener.stop();
            locationListener = null;
        }
    }

    @Override
    public void onLocationChanged(float speed, double lat, double lon, double accu, double alt) {
        // Overspeed is detected after more than 5 fast readings, each within 3 s of the previous one
        if (speed > 2.8F && System.currentTimeMillis() - lastSpeedTime < 3000) {
            slowSpeedCount++;
            if (slowSpeedCount > 5) {
                overspeedDetected = true;
            }
        } else {
            slowSpeedCount = 0;
        }

        // Updated on every reading, fast or slow, so the 3 s gap is measured from the previous
        // reading of any speed. Example: fast readings at 0 to 6 s. The first is not counted,
        // because lastSpeedTime still holds 0. Those at 1 to 6 s bring the count to 1 through 6,
        // and the sixth sets the flag.
        lastSpeedTime = System.currentTimeMillis();
    }

    @Override
    public void onLocationError(LocationTracker.ErrorType errorCode) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Replaces the default handler for every thread in the process, not just this service's
        // threads.
        Thread.setDefaultUncaughtExceptionHandler(
                (thread, exception) -> handleUncaughtException(thread, exception));

        notifier = new Notifier(this);

        activityIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, ActivityMain.class), PendingIntent.FLAG_UPDATE_CURRENT);

        // The service PendingIntent carries the value 2, so using it from the detection
        // notification reaches the cancel branch of onStartCommand.
        Intent intent = new Intent(this, ServiceDetectAutostart.class);
        intent.putExtra("cz.example.dashcamtravel.intent.detect_autostart",
                2);
        serviceIntent = PendingIntent.getService(this, 2,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // From Android 8 (O) on, the service goes to the foreground with id 1. On older versions
        // the notification stays null and is never posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = notifier.createDetectionNotification(serviceIntent, activityIntent);
            startForeground(1, notification);
        }

        // The service itself; later code uses it for preferences, logging, notifications and
        // starting activities.
        context = this;

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        analytics = new Analytics(context);

        detectionTask = new DetectionTask();
        countdownTask = new CountdownTask();

        try {
            storageManager = new RecordStorage(getApplicationContext());
        } catch (StorageException se) {
            se.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Utils.reportError(this, "1", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopLocationTracking();

        if (bluetoothAdapter != null && a2dpProfile != null) {
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, a2dpProfile);
        }

        if (bluetoothAdapter != null && headsetProfile != null) {
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headsetProfile);
        }

        // Removing both runnables ends the 5 s detection loop and the 1 s countdown, so neither
        // runs against a destroyed service.
        handler.removeCallbacks(detectionTask);
        handler.removeCallbacks(countdownTask);

        dismissDialog();

        if (locationListener != null) {
            locationListener.destroy();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which START_STICKY restarts can deliver, or missing extras leaves all
        // state unchanged.
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                int autoStartAction = extras.getInt("cz.example.dashcamtravel.intent.detect_autostart",
                        -1);

                switch (autoStartAction) {
                    case 1:
                        // Repeats startForeground with the notification built in onCreate.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForeground(1, notification);
                        }

                        if (!started) {
                            Set<String> conditions = Utils.getStringSet(context,
                                    "prefAutostartConditions", new HashSet<String>());
                            // Location tracking starts only when the overspeed condition is
                            // selected at the moment of starting.
                            if (conditions.contains("20")) {
                                startLocationTracking();
                            }

                            handler.post(detectionTask);
                            started = true;
                        }

                        // Reset even when detection is already running, which restarts the expiry
                        // window.
                        lastStartTime = System.currentTimeMillis();
                        break;

                    case 2:
                        // Handles the cancel sent from the detection notification's service
                        // intent, then ends the service.
                        Utils.onAutostartCanceled(context);

                        stopSelf();
                        break;
                }

                // Read after the switch, so it applies to every action value. Example: a missing
                // extra yields -1, which gives 30000 ms.
                int newMaxTimeMillis = extras.getInt("cz.example.dashcamtravel.intent.max_during_time", -1);
                if (newMaxTimeMillis > 0) {
                    maxDuringTime = newMaxTimeMillis;
                } else {
                    maxDuringTime = 30000;
                }
            }
        }

        // Asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    /**
     * Runs on the main handler and re-posts itself every 5 s until it expires, fails canAutostart,
     * or acts on met conditions.
     */
    public class DetectionTask implements Runnable {

        /**
         * Detects autostart conditions and starts autostart if all selected conditions are met.
         */
        @Override
        public void run() {
            // Proxies are requested only when neither is present. They connect asynchronously, so
            // the device match below first sees them on a later run.
            if (a2dpProfile == null && headsetProfile == null) {
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.getProfileProxy(context, profileListener,
                            BluetoothProfile.A2DP);
                    bluetoothAdapter.getProfileProxy(context, profileListener,
                            BluetoothProfile.HEADSET);
                }
            }

            boolean powerConnected = Utils.isPowerConnected(context);
            boolean internetConnected = Utils.isInternetConnected(context);

            Set<String> conditions = Utils.getStringSet(getApplicationContext(),
                    "prefAutostartConditions", new HashSet<String>());

            // Example: with maxDuringTime 30000, runs at about 0 to 25 s test the conditions, and
            // the run near 30 s logs each unmet selected condition and stops.
            long timeElapsed = System.currentTimeMillis() - lastStartTime;
            if (timeElapsed >= maxDuringTime) {
                if (conditions.contains("20") && !overspeedDetected) {
                    EventLog.Companion.add(context, "Auto-Start [by Overspeed] expired. Speed was too slow or zero.");
                }

                if (conditions.contains("30") && !powerConnected) {
                    EventLog.Companion.add(context, "Auto-Start [by Power supply] expired. Power was not connected.");
                }

                if (conditions.contains("40") && !internetConnected) {
                    EventLog.Companion.add(context, "Auto-Start [by Internet] expired. Internet was not connected.");
                }

                if (conditions.contains("50") &&
                        selectedDevice == null) {
                    EventLog.Companion.add(context, "Auto-Start [by Bluetooth] expired. No selected bluetooth devices were connected.");
                }

                stopSelf();
                return;
            }

            try {
                // Re-evaluated on every run, so the app reaching the foreground, a recording
                // starting, or the user postponing ends detection at the next run.
                if (!canAutostart(context, notifier)) {
                    stopSelf();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.reportError(context, "1", e);

                stopSelf();
                return;
            }

            if (a2dpProfile != null || headsetProfile != null) {
                Set<String> prefSelectedValue = Utils.getStringSet(context,
                        "prefSelectedBluetoothDevice", new HashSet<String>());
                Set<String> selectedDevices = Utils.toDeviceIds(prefSelectedValue);

                // Matching happens only while no device is chosen. The first selected id that is
                // connected wins, in HashSet iteration order, which is unspecified.
                if (selectedDevice == null && selectedDevices.size() != 0) {
                    Set<String> connectedDevices = new HashSet<>();

                    if (a2dpProfile != null) {
                        connectedDevices.addAll(Utils.getDeviceIds(a2dpProfile.getConnectedDevices()));
                    }

                    if (headsetProfile != null) {
                        connectedDevices.addAll(Utils.getDeviceIds(headsetProfile.getConnectedDevices()));
                    }

                    EventLog.Companion.add(context, "Auto-Start [by Bluetooth]. Selected: " + selectedDevices +
                            ". Connected: " + connectedDevices);

                    Iterator<String> iter = selectedDevices.iterator();
                    String current;
                    while (iter.hasNext()) {
                        current = iter.next();
                        if (connectedDevices.contains(current)) {
                            selectedDevice = current;
                            break;
                        }
                    }
                }
            } else {
                selectedDevice = null;
            }

            if (conditions.isEmpty()) {
                handler.postDelayed(this, 5000);
                return;
            }

            // Every selected condition must hold, and unselected ones are ignored. Example: with
            // conditions {"30","50"}, power connected but no matched device fails, and the task
            // re-runs in 5 s until expiry.
            if (!(conditions.contains("20") && !overspeedDetected) &&
                    !(conditions.contains("30") && !powerConnected) &&
                    !(conditions.contains("40") && !internetConnected) &&
                    !(conditions.contains("50") && selectedDevice == null)) {
                // A battery level at or below prefLowBattery (default 4) blocks the start and
                // shows notifier id 2. The stopSelf after this chain then ends detection.
                if (Utils.getBatteryLevel(context) <= Utils.getInt(context,
                        "prefLowBattery", 4)) {
                    EventLog.Companion.add(context, "Auto-Start skipped. Current battery level <= min. battery level set in settings.");

                    PendingIntent intent = PendingIntent.getActivity(context, 0,
                            new Intent(context, ActivityMain.class), PendingIntent.FLAG_UPDATE_CURRENT);
                    notifier.show(2,
                            intent);
                } else if (storageManager != null && StorageUtils.getFreeBytes(storageManager.getDirectory().getPath()) < 262144000L) {
                    EventLog.Companion.add(context, "Auto-Start skipped. Storage is full.");

                    PendingIntent intent = PendingIntent.getActivity(context, 0,
                            new Intent(context, ActivityMain.class), PendingIntent.FLAG_UPDATE_CURRENT);
                    notifier.show(1,
                            intent);
                } else {
                    // Logs and reports every condition that is both selected and met, so one start
                    // can log several triggers.
                    if (conditions.contains("20") && overspeedDetected) {
                        analytics.logAutostartTrigger("Overspeed");
                        EventLog.Companion.add(context, "Auto-start detected [by Overspeed].");
                    }

                    if (conditions.contains("30") && powerConnected) {
                        analytics.logAutostartTrigger("Power connection");
                        EventLog.Companion.add(context, "Auto-start detected [by Power supply].");
                    }

                    if (conditions.contains("40") && internetConnected) {
                        analytics.logAutostartTrigger("Internet connection");
                        EventLog.Companion.add(context, "Auto-start detected [by Internet].");
                    }

                    if (conditions.contains("50") && selectedDevice != null) {
                        analytics.logAutostartTrigger("Bluetooth");
                        EventLog.Companion.add(context, "Auto-Start detected [by Bluetooth] by device: " + selectedDevice);
                    }

                    notifier.cancel(9);

                    // Started directly in background mode. In modes "4" and "3" it becomes the
                    // notification's PendingIntent when the overlay permission is missing.
                    Intent intent = new Intent(context, ActivityNoUI.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    String startAction = Utils.getString(context,
                            "prefAutostartAction", "1");
                    // Modes "4" and "3" show the countdown dialog with different actions and
                    // return without stopSelf; dismissing the dialog stops the service later. Mode
                    // "2" starts background recording at once, and any other value, "1" included,
                    // only shows a notification.
                    switch (startAction) {
                        case "4":
                            actionName = "cz.example.dashcamtravel.intent.action.autostart.start_graphics_rec";
                            if (!Utils.canDrawOverlays(context)) {
                                EventLog.Companion.add(context, "Auto-Start shows notification, because draw overlay permission missing.");

                                intent.setAction(actionName);
                                PendingIntent permissionIntent = PendingIntent.getActivity(context, 0, intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                notifier.show(3,
                                        permissionIntent);
                            } else {
                                EventLog.Companion.add(context, "Auto-Start starts foreground recording with graphics.");

                                analytics.logAutostartMode("Graphics");
                                showDialog();
                                handler.post(countdownTask);
                                return;
                            }
                            break;

                        case "2":
                            intent.setAction("cz.example.dashcamtravel.intent.action.autostart.start_background_rec");
                            if (!Utils.canDrawOverlays(context)) {
                                EventLog.Companion.add(context, "Auto-Start skipped. Draw overlay permission missing.");
                                notifier.show(3,
                                        null);
                            } else {
                                EventLog.Companion.add(context, "Auto-Start starts background recording.");
                                analytics.logAutostartMode("Background");

                                startActivity(intent);
                            }
                            break;

                        case "3":
                            actionName = "cz.example.dashcamtravel.intent.action.autostart.start_normal_rec";
                            if (!Utils.canDrawOverlays(context)) {
                                EventLog.Companion.add(context, "Auto-Start shows notification, because draw overlay permission missing.");

                                intent.setAction(actionName);
                                PendingIntent permissionIntent = PendingIntent.getActivity(context, 0, intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                notifier.show(3,
                                        permissionIntent);
                            } else {
                                EventLog.Companion.add(context, "Auto-Start starts foreground recording without graphics.");

                                analytics.logAutostartMode("Normal");
                                showDialog();
                                handler.post(countdownTask);
                                return;
                            }
                            break;

                        default:
                            analytics.logAutostartMode("Only noti");

                            notifier.showAutostart(activityIntent);

                            EventLog.Companion.add(context, "Auto-Start shows notification to user.");
                            break;
                    }

                    // Every branch that does not wait on the dialog ends the service after acting
                    // once.
                    stopSelf();
                    return;
                }

                stopSelf();
                return;
            }

            // No match yet: check again in 5 s.
            handler.postDelayed(this, 5000);
        }
    }

    /**
     * Drives the dialog: it shows the remaining seconds, then launches ActivityNoUI with
     * actionName.
     */
    public class CountdownTask implements Runnable {

        /**
         * Counts down from 9; skipToEnd sets it to 0.
         */
        public int secondsLeft = 9;

        /**
         * Skips count-down to end.
         */
        public void skipToEnd() {
            secondsLeft = 0;
        }

        @Override
        public void run() {
            // Only the first run sees 9, so the continue button is enabled then.
            if (secondsLeft == 9 && continueButton != null) {
                continueButton.setEnabled(true);
            }

            // Example: runs at about 0 to 8 s show 9 down to 1, and the run at about 9 s finds 0
            // and launches.
            if (secondsLeft > 0) {
                if (countdownText != null) {
                    countdownText.setText(String.valueOf(secondsLeft));
                }
                secondsLeft--;
                handler.postDelayed(this, 1000);
            } else {
                if (dialog != null) {
                    // Dismissing fires onDialogDismissed, which calls stopSelf. stopSelf only
                    // schedules destruction, so the launch below still runs.
                    dismissDialog();
                }

                if (context == null) {
                    return;
                }

                analytics.logDialogAction("Continue");

                Intent intent = new Intent(context, ActivityNoUI.class);
                intent.setAction(actionName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Lets clients bound in the same process get this service instance directly.
     */
    public class LocalBinder extends Binder {
        public ServiceDetectAutostart getService() {
            return ServiceDetectAutostart.this;
        }
    }
}

/*
 * Watches for the driving conditions chosen in the prefAutostartConditions preference: vehicle
 * activity, speed from location fixes, charger power, network, headset plug and selected Bluetooth
 * devices. When every selected one holds and a row of gates passes, it starts recording or posts a
 * notification. The Companion starts the service in the foreground with a mode extra, and
 * onStartCommand then registers sources for the selected conditions and starts a check loop that
 * repeats every minute on a main-thread Handler. Broadcasts, the internet observer, activity
 * events and location fixes all feed updateConditions, which stores flags in the shared
 * AutostartBy and, on a newly true selected condition, runs runAutostartChecks. That method
 * re-runs canStartAutostart and requires every selected flag. It then launches ActivityNoUI at
 * once, launches it after a five-second overlay countdown, or shows a notification;
 * updateConditions, runAutostartChecks and canStartAutostart synchronize on the service.
 */
package cz.lannelor.dashcamtravel.service;

import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.os.BaseBundle;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cz.lannelor.dashcamtravel.R;
import cz.lannelor.dashcamtravel.receiver.ServiceAutostartAlarm;
import cz.lannelor.dashcamtravel.screen.ActivityMain;
import cz.lannelor.dashcamtravel.screen.ActivityNoUI;
import cz.lannelor.dashcamtravel.screen.record.RecordActivity;

import java.time.Instant;
import java.time.ZoneId;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.ActivityEvent;
import unnamed.ActivityRecognizer;
import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.BaseService;
import unnamed.BluetoothHelper;
import kotlin.collections.CollectionsKt;
import unnamed.ConnectedDevice;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.DeviceHelper;
import androidx.appcompat.app.AlertDialog;
import unnamed.ExifWriter;
import unnamed.FileLogger;
import unnamed.ForegroundHelper;
import kotlin.jvm.functions.Function0;
import unnamed.GpsLocation;
import androidx.lifecycle.Observer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.LazyKt;
import unnamed.NotificationHelper;
import unnamed.NumberParser;
import unnamed.PermissionHelper;
import unnamed.PreferenceStore;
import androidx.core.content.ContextCompat;
import unnamed.ServiceTypeHelper;
import unnamed.SessionHelper;
import unnamed.StorageUtils;
import kotlin.text.StringsKt;
import unnamed.ThemeColor;
import unnamed.UiHelper;
import kotlin.Unit;

public final class ServiceAutostart extends BaseService implements NumberParser.Listener {

    public static final Companion Companion = new Companion(null);

    public static final String TAG = ServiceAutostart.class.getSimpleName();

    /**
     * Foreground service types asked for at start. ServiceTypeHelper.combineTypes turns this list
     * into the flag value passed to startForeground, both in onCreate and in the bind path of
     * startServiceDelayed.
     */
    public static final List<Integer> serviceTypes = CollectionsKt.listOf(ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA,
            ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);

    /**
     * Local binder handed out by onBind. startServiceDelayed binds only to reach this instance and
     * call startForeground on it; nothing else uses the binding here.
     */
    public final ServiceBinder binder = new ServiceBinder();

    /**
     * Non-null while a countdown dialog exists. showCountdownDialog returns early when it is set,
     * so at most one dialog is built at a time, and dismissCountdownDialog sets it back to null
     * after dismissing.
     */
    public Dialog countdownDialog;
    public TextView countdownView;
    public ExifWriter storage;
    /**
     * Acquired at most once per instance, because acquireWakeLock returns when this is already
     * set; it is released and cleared in onDestroy.
     */
    public PowerManager.WakeLock wakeLock;
    /**
     * Non-null only while a GPS sampling window runs. SpeedCheckRunnable creates it through
     * startGpsMonitor, and stopGpsMonitor stops it, nulls it and cancels the 20-second timeout.
     */
    public NumberParser gpsMonitor;
    public AnalyticsTracker analytics;
    /**
     * Set by the first start-mode command, so receivers and the wake lock are set up once per
     * instance while later commands only reset the check timer.
     */
    public boolean serviceStarted;

    public final Lazy<BluetoothHelper> bluetoothHelper = LazyKt.lazy(new Function0<BluetoothHelper>() {
        @Override
        public final BluetoothHelper invoke() {
            return new BluetoothHelper(ServiceAutostart.this);
        }
    });

    public final Lazy<ActivityRecognizer> activityRecognizer = LazyKt.lazy(new Function0<ActivityRecognizer>() {
        @Override
        public final ActivityRecognizer invoke() {
            return new ActivityRecognizer();
        }
    });

    public final StateReceiver stateReceiver = new StateReceiver();
    public Observer<Boolean> internetObserver;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final SpeedCheckRunnable speedCheckRunnable = new SpeedCheckRunnable();
    public final CountdownRunnable countdownRunnable = new CountdownRunnable();

    /**
     * Condition codes are read once, on first use, and cached for the life of this instance. A
     * later change to the preference is seen only after the service is recreated. An absent
     * preference gives an empty set, which means no condition is selected.
     */
    public final Lazy<Set<String>> autostartConditions = LazyKt.lazy(new Function0<Set<String>>() {

        @Override
        public final Set<String> invoke() {
            PreferenceStore sharedPref = getSharedPref();
            HashSet hashSet = new HashSet();
            Set<String> conditions = sharedPref.getStringSet("prefAutostartConditions", hashSet);
            return conditions;
        }
    });


    /**
     * Mask 63 is binary 111111, so all six flags take their default false. It holds the latest
     * known state of each condition, written through updateConditions (and the vehicle reset in
     * runAutostartChecks) and read in runAutostartChecks.
     */
    public final AutostartBy autostartBy = new AutostartBy(false, false, false, false, false, false, 63, null);

    public Context context;
    /**
     * Guards registerReceivers against a second registration and tells onDestroy whether
     * unregisterReceiver is needed.
     */
    public boolean receiverRegistered;
    /**
     * Counts consecutive qualifying location fixes in onLocationChanged. It is reset by a slow or
     * late fix and whenever startGpsMonitor creates a new monitor.
     */
    public int slowSpeedCount;
    /**
     * Wall-clock time of the previous fix. It starts at 0, so the first fix of the service always
     * counts as late and sets the counter to zero.
     */
    public long lastLocationTime;

    public final Lazy<SessionHelper> sessionHelper = LazyKt.lazy(new Function0<SessionHelper>() {

        @Override
        public final SessionHelper invoke() {
            return new SessionHelper(ServiceAutostart.this);
        }
    });

    /**
     * Holds "name / address" of the last selected device seen connecting, for the Bluetooth
     * detection log line in runAutostartChecks. A matching disconnect clears it to an empty
     * string.
     */
    public String lastBluetoothDevice = "";
    public PreferenceStore sharedPref;
    public final Lazy<NotificationHelper> notificationHelper = LazyKt.lazy(new Function0<NotificationHelper>() {
        @Override
        public final NotificationHelper invoke() {
            return new NotificationHelper();
        }
    });

    /**
     * Built by createStartIntent with the action of the chosen recording mode. The countdown, the
     * screen-off path and background mode all launch this same instance.
     */
    public Intent startIntent;
    /**
     * Opens ActivityMain from the driving notification and from the low-battery and full-storage
     * failure notifications. FLAG_IMMUTABLE is required for PendingIntents on Android 12 and
     * higher.
     */
    public final Lazy<PendingIntent> mainPendingIntent = LazyKt.lazy(new Function0<PendingIntent>() {
        @Override
        public final PendingIntent invoke() {
            return PendingIntent.getActivity(ServiceAutostart.this, 0, new Intent(ServiceAutostart.this, ActivityMain.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
    });

    public Notification serviceNotification;

    /**
     * Mutable holder of the six condition flags, with value equality and hash over all six fields.
     * The eight-argument constructor replaces an argument with false for each bit set in mask,
     * from bit 1 for inVehicle up to bit 32 for bluetooth.
     */
    public static final class AutostartBy {
        public boolean aux;
        public boolean bluetooth;
        public boolean inVehicle;
        public boolean internet;
        public boolean overspeed;
        public boolean power;

        public AutostartBy() {
            this(false, false, false, false, false, false, 63, null);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof AutostartBy)) {
                return false;
            }
            AutostartBy autostartBy = (AutostartBy) other;
            if (this.inVehicle == autostartBy.inVehicle) {
                if (this.overspeed == autostartBy.overspeed) {
                    if (this.power == autostartBy.power) {
                        if (this.internet == autostartBy.internet) {
                            if (this.aux == autostartBy.aux) {
                                return this.bluetooth == autostartBy.bluetooth;
                            }
                            return false;
                        }
                        return false;
                    }
                    return false;
                }
                return false;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return ((((Boolean.hashCode(this.inVehicle) * 31 + Boolean.hashCode(this.overspeed)) * 31
                    + Boolean.hashCode(this.power)) * 31 + Boolean.hashCode(this.internet)) * 31
                    + Boolean.hashCode(this.aux)) * 31 + Boolean.hashCode(this.bluetooth);
        }

        @Override
        public String toString() {
            return "AutostartBy(inVehicle=" + this.inVehicle + ", overspeed=" + this.overspeed + ", power=" + this.power + ", internet=" + this.internet + ", aux=" + this.aux + ", bluetooth=" + this.bluetooth + ')';
        }

        public AutostartBy(boolean inVehicle, boolean overspeed, boolean power, boolean internet, boolean aux, boolean bluetooth) {
            this.inVehicle = inVehicle;
            this.overspeed = overspeed;
            this.power = power;
            this.internet = internet;
            this.aux = aux;
            this.bluetooth = bluetooth;
        }

        public AutostartBy(boolean inVehicle, boolean overspeed, boolean power, boolean internet, boolean aux, boolean bluetooth, int mask, DefaultConstructorMarker marker) {
            // Example: mask 5 (bits 1 and 4) forces inVehicle and power to false and keeps the
            // other four arguments as passed.
            this((mask & 1) != 0 ? false : inVehicle, (mask & 2) != 0 ? false : overspeed, (mask & 4) != 0 ? false : power, (mask & 8) != 0 ? false : internet, (mask & 16) != 0 ? false : aux, (mask & 32) != 0 ? false : bluetooth);
        }

        public final boolean getAux() {
            return this.aux;
        }

        public final boolean getBluetooth() {
            return this.bluetooth;
        }

        public final boolean getInVehicle() {
            return this.inVehicle;
        }

        public final boolean getInternet() {
            return this.internet;
        }

        public final boolean getOverspeed() {
            return this.overspeed;
        }

        public final boolean getPower() {
            return this.power;
        }

        public final void setAux(boolean z) {
            this.aux = z;
        }

        public final void setBluetooth(boolean z) {
            this.bluetooth = z;
        }

        public final void setInVehicle(boolean z) {
            this.inVehicle = z;
        }

        public final void setInternet(boolean z) {
            this.internet = z;
        }

        public final void setOverspeed(boolean z) {
            this.overspeed = z;
        }

        public final void setPower(boolean z) {
            this.power = z;
        }
    }

    /**
     * Runs the countdown dialog on the main handler, one tick per second, and launches the start
     * intent when it reaches zero. Traced after reset: ticks at about 0, 1, 2, 3 and 4 s show 5,
     * 4, 3, 2 and 1, and the tick at about 5 s finds 0 and launches.
     */
    public final class CountdownRunnable implements Runnable {
        public int secondsLeft = 5;

        public final void reset() {
            this.secondsLeft = 5;
        }

        /**
         * Sets the counter to zero so that the next tick already queued, at most one second later,
         * launches instead of showing a number. It posts nothing itself, so it has an effect only
         * while the tick chain runs.
         */
        public final void runNow() {
            this.secondsLeft = 0;
        }

        @Override
        public void run() {
            // Zero reached. The dialog is dismissed first so it does not stay over the activity
            // being started. The service context can start it because createStartIntent adds
            // FLAG_ACTIVITY_NEW_TASK.
            if (this.secondsLeft <= 0) {
                dismissCountdownDialog();
                getAnalytics().sendAutostartDialog("Continue");
                Context context = ServiceAutostart.this.context;
                if (context != null) {
                    context.startActivity(ServiceAutostart.this.getStartIntentOrCreate());
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("ctx");
                    throw null;
                }
            }
            // If a recording screen is already active, the countdown ends here without launching
            // anything and without posting another tick.
            if (RecordActivity.Companion.isActive()) {
                ServiceAutostart.this.handler.removeCallbacks(this);
                dismissCountdownDialog();
                return;
            }
            if (countdownView != null) {
                countdownView.setText(String.valueOf(this.secondsLeft));
            }
            // The number is shown before the decrement, then the tick reposts itself. The chain
            // lives only through this postDelayed, so removing countdownRunnable from the handler
            // stops it.
            this.secondsLeft--;
            ServiceAutostart.this.handler.postDelayed(this, 1000L);
        }
    }

    /**
     * Static entry points for other components. The service_autostart extra carries the mode that
     * onStartCommand reads: 2 starts the checks and 1 stops the service.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Intent createIntent(Context context) {
            Intent intent = new Intent(context, ServiceAutostart.class);
            intent.putExtra("cz.lannelor.dashcamtravel.intent.service_autostart", 2);
            return intent;
        }

        /**
         * Delay 0 adds no delay extra, so onStartCommand uses its 2000 ms default and the first
         * check runs about two seconds after the start command.
         */
        public final void startService(Context context) {
            Intrinsics.checkNotNullParameter(context, "ctx");
            startServiceDelayed(context, 0L);
        }

        public final void startServiceDelayed(final Context context, long delay) {
            Intrinsics.checkNotNullParameter(context, "ctx");
            // scheduleNext is called before any start attempt, so it happens even if both start
            // paths below throw.
            ServiceAutostartAlarm.Companion.scheduleNext(context);
            final Intent intentA = createIntent(context);
            // Only positive delays are stored. For example, 30000 makes the first check run 30 s
            // after onStartCommand, while 0 or a negative value leaves the 2000 ms default.
            if (delay > 0L) {
                intentA.putExtra("cz.lannelor.dashcamtravel.intent.service_autostart_delay", delay);
            }
            try {
                final NotificationHelper notificationHelper = new NotificationHelper();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // BIND_AUTO_CREATE makes binding create the instance that
                    // startForeground is then called on. If bindService throws, the plain
                    // startForegroundService below is used instead.
                    try {
                        // Once bound, the service is promoted to the foreground right after being started
                        context.bindService(intentA, new ServiceConnection() {

                            @Override
                            public void onServiceConnected(ComponentName name, IBinder service) {
                                Intrinsics.checkNotNullParameter(name, "name");
                                Intrinsics.checkNotNullParameter(service, "service");
                                // The cast holds because the binder comes from onBind of this
                                // class in the same process. startForeground uses notification id
                                // 1, the id onCreate also uses and onDestroy cancels.
                                ServiceAutostart autostart = ((ServiceAutostart.ServiceBinder) service).getService();
                                ContextCompat.startForegroundService(context, intentA);
                                ForegroundHelper.startForeground(autostart, 1, notificationHelper.buildAutostartNotification(), ServiceTypeHelper.combineTypes(autostart, serviceTypes));
                                // Unbinds at once, because the binding only served to reach the
                                // instance; the start request sent just before keeps the service
                                // running after the unbind.
                                context.unbindService(this);
                            }

                            @Override
                            public void onServiceDisconnected(ComponentName name) {
                                Intrinsics.checkNotNullParameter(name, "name");
                            }

                            public void onBindingDied(ComponentName name) {
                                Intrinsics.checkNotNullParameter(name, "name");
                            }

                            public void onNullBinding(ComponentName name) {
                                Intrinsics.checkNotNullParameter(name, "name");
                            }
                        }, Context.BIND_AUTO_CREATE);
                        // Returning here skips the plain start below, which is reached only when
                        // bindService threw or the API level is below 26.
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ContextCompat.startForegroundService(context, intentA);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        /**
         * Stops the service, which leads to onDestroy, and then cancels what ServiceAutostartAlarm
         * scheduled, so the alarm does not start it again.
         */
        public final void stopService(Context context) {
            Intrinsics.checkNotNullParameter(context, "ctx");
            Intent intent = new Intent(context, ServiceAutostart.class);
            intent.putExtra("cz.lannelor.dashcamtravel.intent.service_autostart", 1);
            context.stopService(intent);
            ServiceAutostartAlarm.Companion.cancel(context);
        }
    }

    public final class ServiceBinder extends Binder {

        public final ServiceAutostart getService() {
            return ServiceAutostart.this;
        }
    }

    /**
     * The periodic check loop on the main handler. Every run queues the next one 60 s later,
     * whether or not the gates pass. With overspeed selected, a run only opens a 20-second GPS
     * sampling window; otherwise it evaluates the conditions directly.
     */
    public final class SpeedCheckRunnable implements Runnable {

        /**
         * Ends a sampling window that saw no overspeed. It stops the monitor and logs the expiry;
         * the overspeed flag stays false.
         */
        private void onOverspeedTimeout(ServiceAutostart autostart) {
            autostart.stopGpsMonitor();
            Context context = autostart.context;
            if (context == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ctx");
                throw null;
            }
            FileLogger.INSTANCE.logDetectionFrom(context, TAG, "Auto-Start [by Overspeed] expired. Speed was too slow or zero.");
        }

        @Override
        public void run() {
            if (ServiceAutostart.this.canStartAutostart()) {
                // Overspeed path: sampling starts, a timeout tagged with token 1 stops it after 20
                // s, and the reschedule keeps the monitor running. The detection itself comes from
                // onLocationChanged through updateConditions.
                if (ServiceAutostart.this.getAutostartConditions().contains("20")) {
                    startGpsMonitor();
                    // Token 1 lets stopGpsMonitor() cancel this timeout
                    handler.postAtTime(new Runnable() {

                        @Override
                        public final void run() {
                            onOverspeedTimeout(ServiceAutostart.this);
                        }
                    }, 1, SystemClock.uptimeMillis() + 20000L);
                    scheduleSpeedCheck(60000L, true);
                    return;
                }
                // True tells runAutostartChecks to skip canStartAutostart, which this run has just
                // passed.
                ServiceAutostart.this.runAutostartChecks(true);
            }
            // Also reached when canStartAutostart fails, so a skipped check is tried again a
            // minute later; false here stops any monitor that is still running.
            ServiceAutostart.this.scheduleSpeedCheck(60000L, false);
        }
    }

    /**
     * Maps system broadcasts onto updateConditions flags; only the actions added in
     * registerReceivers arrive. The switch on hashCode narrows the action and equals confirms it,
     * so another string with the same hash does nothing.
     */
    public final class StateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            Intrinsics.checkNotNullParameter(ctx, "ctx");
            Intrinsics.checkNotNullParameter(intent, "intent");
            String action = intent.getAction();
            if (action != null) {
                switch (action.hashCode()) {
                    case -1886648615:
                        if (action.equals("android.intent.action.ACTION_POWER_DISCONNECTED")) {
                            // A FALSE value only stores the new state, because updateConditions
                            // runs the checks for TRUE values alone.
                            ServiceAutostart.this.updateConditions(null, null, Boolean.FALSE, null, null, null);
                            return;
                        }
                        return;
                    case -1676458352:
                        if (action.equals("android.intent.action.HEADSET_PLUG")) {
                            // State 0 means unplugged and 1 means plugged. The default -1 for a
                            // missing extra, or any other value, changes nothing.
                            int state = intent.getIntExtra("state", -1);
                            if (state == 0) {
                                ServiceAutostart.this.updateConditions(null, null, null, null, Boolean.FALSE, null);
                                return;
                            } else if (state == 1) {
                                ServiceAutostart.this.updateConditions(null, null, null, null, Boolean.TRUE, null);
                                return;
                            }
                        }
                        return;
                    case -511271086:
                        if (action.equals("android.location.MODE_CHANGED")) {
                            // Location settings changed: current sampling is dropped, and if
                            // location is on, a check runs at once instead of at the next minute.
                            // If it is off, the check already queued stays in place, since
                            // stopGpsMonitor does not remove speedCheckRunnable.
                            stopGpsMonitor();
                            NumberParser.Companion locationMonitor = NumberParser.Companion;
                            if (locationMonitor.isLocationEnabled(ctx)) {
                                scheduleSpeedCheck(0L, false);
                                return;
                            }
                            return;
                        }
                        return;
                    case -301431627:
                        // Only connections of a device in prefSelectedBluetoothDevice count; on a
                        // match, matchesBluetoothIntent also records the device name for the log.
                        if (action.equals("android.bluetooth.device.action.ACL_CONNECTED") && matchesBluetoothIntent(intent)) {
                            updateConditions(null, null, null, null, null, Boolean.TRUE);
                            return;
                        }
                        return;
                    case 1019184907:
                        if (action.equals("android.intent.action.ACTION_POWER_CONNECTED")) {
                            updateConditions(null, null, Boolean.TRUE, null, null, null);
                            return;
                        }
                        return;
                    case 1821585647:
                        if (action.equals("android.bluetooth.device.action.ACL_DISCONNECTED") && ServiceAutostart.this.matchesBluetoothIntent(intent)) {
                            ServiceAutostart.this.updateConditions(null, null, null, null, null, Boolean.FALSE);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Dismisses and forgets the dialog only while it is showing; a dialog that was created but
     * never shown stays in countdownDialog. Exceptions from dismiss are printed and not passed on.
     */
    private final void dismissCountdownDialog() {
        try {
            Dialog dialog = countdownDialog;
            if (dialog == null ? false : dialog.isShowing()) {
                Dialog dialog2 = countdownDialog;
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
                countdownDialog = (Dialog) null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void startService(Context context) {
        Companion.startService(context);
    }

    public static final void startServiceDelayed(Context context, long delay) {
        Companion.startServiceDelayed(context, delay);
    }

    public static final void stopService(Context context) {
        Companion.stopService(context);
    }

    /**
     * Installed in onCreate as the default handler for every thread. It logs, reports the error
     * and ends the process with status 0. System.exit does not return, so the throw after it is
     * never reached.
     */
    public static final void handleUncaughtException(Thread thread, Throwable e) {
        Intrinsics.checkNotNullParameter(e, "e");
        AppUtils.writeLogFile(TAG, "Uncaught exception in ServiceAutostart", 7);
        e.printStackTrace();
        AppUtils.reportError("1", e);
        System.exit(0);
        throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because the helpers below and most later methods throw
        // UninitializedPropertyAccessException when context is null.
        this.context = (Context) this;
        AppUtils.writeLogFile(TAG, "onCreate(): Thread: " + Thread.currentThread().getName(), 5);
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handleUncaughtException(thread, throwable));
        // On API 26 and higher, a service started with startForegroundService must call
        // startForeground soon after starting, so it is done at creation as well as in the bind
        // path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.serviceNotification = getNotificationHelper().buildAutostartNotification();
            int foregroundTypes = ServiceTypeHelper.combineTypes(this, serviceTypes);
            Notification noti = this.serviceNotification;
            if (noti == null) {
                Intrinsics.throwUninitializedPropertyAccessException("serviceAutostartNoti");
                throw null;
            }
            ForegroundHelper.startForeground(this, 1, noti, foregroundTypes);
        }
        UiHelper.runInBackground(false, new Function0<Unit>() {
            @Override
            public final Unit invoke() {
                // prepare runs off the main thread. getStorage throws if storage was not set by
                // the time this runs.
                getStorage().prepare();
                return Unit.INSTANCE;
            }
        }, 1, null);
        // Seeds the current power, network and Bluetooth state, since the receivers only report
        // later changes. Each call goes through updateConditions, so a true value for a selected
        // condition can already start the checks during onCreate; that also needs sharedPref to be
        // set, as the condition set is read from it.
        updatePowerState();
        updateInternetStateFromNetwork();
        checkConnectedBluetoothDevices();
    }

    @Override
    public void onDestroy() {
        AppUtils.writeLogFile(TAG, "onDestroy()", 7);
        // Teardown mirrors setup. The receiver is unregistered only if registerReceivers ran, and
        // an exception from unregisterReceiver is ignored so the rest of the teardown still runs.
        if (receiverRegistered) {
            try {
                unregisterReceiver(stateReceiver);
            } catch (Exception ignored) {
            }
            receiverRegistered = false;
        }
        if (internetObserver != null) {
            getSessionHelper().removeObserver(internetObserver);
        }
        getActivityRecognizer().stop();
        // A null token clears every pending speed check, countdown tick and overspeed timeout, so
        // none of them runs against the destroyed service.
        handler.removeCallbacksAndMessages(null);
        dismissCountdownDialog();
        stopGpsMonitor();
        PowerManager.WakeLock wakeLock = this.wakeLock;
        if (wakeLock != null) {
            wakeLock.release();
        }
        this.wakeLock = (PowerManager.WakeLock) null;
        // Id 1 is the foreground notification posted in onCreate and in the bind path.
        getNotificationHelper().cancelNotification(1);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppUtils.writeLogFile(TAG, "onStartCommand()", 7);
        if (intent != null && intent.getExtras() != null) {
            BaseBundle extras = intent.getExtras();
            Intrinsics.checkNotNull(extras);
            // Integer.MIN_VALUE marks a missing mode. It matches neither 1 nor 2, so such a
            // command does nothing but still returns START_REDELIVER_INTENT.
            int extra = extras.getInt("cz.lannelor.dashcamtravel.intent.service_autostart", Integer.MIN_VALUE);
            if (extra != 1) {
                if (extra == 2) {
                    // Setup happens once per instance; repeated start commands only reset the
                    // speed check timer below.
                    if (!serviceStarted) {
                        // A partial wake lock with no timeout is held only when overspeed is
                        // selected, keeping the CPU running for the minute-by-minute GPS sampling;
                        // onDestroy releases it.
                        if (getAutostartConditions().contains("20")) {
                            acquireWakeLock(null);
                        }
                        serviceStarted = true;
                        registerReceivers();
                    }
                    // The delay comes from the intent, or is 2000 ms when absent. False also stops
                    // any running monitor before the first check.
                    scheduleSpeedCheck(extras.getLong("cz.lannelor.dashcamtravel.intent.service_autostart_delay", 2000L), false);
                }
            } else {
                stopSelf();
            }
            // If the process is killed, the last intent and its
            // extras are delivered again, so the service resumes in the same mode.
            return START_REDELIVER_INTENT;
        }
        AppUtils.writeLogFile(TAG, "onStartCommand() intent or intent.extras is NULL => destroy service", 7);
        stopSelf();
        // Without extras there is no mode to run in, so the service is not
        // recreated.
        return START_NOT_STICKY;
    }

    @Override
    public void onLocationChanged(float speed, GpsLocation latLonAlt, double timestamp) {
        Intrinsics.checkNotNullParameter(latLonAlt, "latLonAlt");
        // A fix counts only if its speed is above 2.8 and it came less than 3000 ms after the
        // previous one; anything else resets the count. Traced with fixes 1 s apart at speed 3.0:
        // the first resets (lastLocationTime is 0), the next six count 1 to 6, and the seventh,
        // about 6 s in, fires.
        if (speed > 2.8f && System.currentTimeMillis() - lastLocationTime < 3000L) {
            if (++slowSpeedCount > 5) {
                // TRUE runs runAutostartChecks(false) if overspeed is selected. Sampling then
                // stops, which also cancels the 20-second timeout, and the flag is set back to
                // FALSE at once, so the next detection needs a fresh run of counted fixes.
                updateConditions(null, Boolean.TRUE, null, null, null, null);
                stopGpsMonitor();
                updateConditions(null, Boolean.FALSE, null, null, null, null);
            }
        } else {
            slowSpeedCount = 0;
        }
        lastLocationTime = System.currentTimeMillis();
    }

    @Override
    public void onStatusChanged(NumberParser.Status status) {
        Intrinsics.checkNotNullParameter(status, "status");
    }

    /**
     * Creates a monitor only when none is running, so a repeated call within one window keeps the
     * same monitor and its count; a new monitor starts with the count at zero.
     */
    public final void startGpsMonitor() {
        if (this.gpsMonitor == null) {
            slowSpeedCount = 0;
            gpsMonitor = new NumberParser(this, (NumberParser.Listener) this);
        }
    }

    /**
     * Also removes every handler message and callback posted with token 1, which is the 20-second
     * overspeed timeout. It can be called when no monitor is running.
     */
    public final void stopGpsMonitor() {
        NumberParser locationMonitor = this.gpsMonitor;
        if (locationMonitor != null) {
            locationMonitor.stop();
        }
        gpsMonitor = (NumberParser) null;
        handler.removeCallbacksAndMessages(1);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        return binder;
    }

    /**
     * Merges a partial update, where null leaves a flag unchanged. It synchronizes on the service
     * like runAutostartChecks and canStartAutostart, so updates from receivers, observers and the
     * recognizer do not interleave with a running check.
     */
    public final synchronized void updateConditions(Boolean inVehicle, Boolean overspeed, Boolean boolPower, Boolean internet, Boolean isPlugged, Boolean isConnected) {
        if (inVehicle != null) {
            autostartBy.setInVehicle(inVehicle);
        }
        if (overspeed != null) {
            autostartBy.setOverspeed(overspeed);
        }
        if (boolPower != null) {
            autostartBy.setPower(boolPower);
        }
        if (internet != null) {
            autostartBy.setInternet(internet);
        }
        if (isPlugged != null) {
            autostartBy.setAux(isPlugged);
        }
        if (isConnected != null) {
            autostartBy.setBluetooth(isConnected);
        }

        // Checks run only when an argument of this call is TRUE and its code is selected. Example:
        // with {"30","50"} selected, TRUE for power runs them, while FALSE or TRUE for an
        // unselected code only stores the value.
        if (Intrinsics.areEqual(inVehicle, Boolean.TRUE) && getAutostartConditions().contains("70") || Intrinsics.areEqual(overspeed, Boolean.TRUE) && getAutostartConditions().contains("20") || Intrinsics.areEqual(boolPower, Boolean.TRUE) && getAutostartConditions().contains("30") || Intrinsics.areEqual(internet, Boolean.TRUE) && getAutostartConditions().contains("40") || Intrinsics.areEqual(isPlugged, Boolean.TRUE) && getAutostartConditions().contains("60") || Intrinsics.areEqual(isConnected, Boolean.TRUE) && getAutostartConditions().contains("50")) {
            runAutostartChecks(false);
        }
    }

    /**
     * Stores now plus delay in prefAutostartDelayedTo, which canStartAutostart compares against.
     * Example: delay 120000 at time T blocks checks until T + 120000 ms, and the next check is
     * queued for about that moment. Dismissing the dialog stops the countdown through its
     * onDismiss listener.
     */
    public final void delayAutostart(long delay) {
        long currentTimeMillis = System.currentTimeMillis() + delay;
        getSharedPref().putLong("prefAutostartDelayedTo", currentTimeMillis);
        scheduleSpeedCheck(delay, false);
        dismissCountdownDialog();
    }

    // Condition codes: 70 vehicle activity, 20 overspeed, 30 power, 40 internet, 60 AUX, 50 Bluetooth
    public final synchronized void runAutostartChecks(boolean needGpsChecks) {
        // True for needGpsChecks comes only from SpeedCheckRunnable, which has already called
        // canStartAutostart. Every selected condition must be true, checked in the order below;
        // the first false one logs its expiry and returns without acting. Analytics for conditions
        // already passed are sent even when a later one fails, and with no condition selected
        // every check is skipped and the action runs.
        if (!needGpsChecks && !canStartAutostart()) {
            return;
        }
        int autostartNotificationId = 9;
        if (getAutostartConditions().contains("70")) {
            if (!autostartBy.getInVehicle()) {
                FileLogger.INSTANCE.logDetectionFrom(this.context, TAG, "Auto-Start [by activity: vehicle] expired. Activity not recognized.");
                return;
            }
            getAnalytics().sendAutostartDetectedBy("inVehicle");
            FileLogger.INSTANCE.logDetectionFrom(this.context, TAG, "Auto-start detected [by activity: vehicle].");
        }
        if (getAutostartConditions().contains("20")) {
            if (!autostartBy.getOverspeed()) {
                FileLogger.INSTANCE.logDetectionFrom(this.context, TAG, "Auto-Start [by Overspeed] expired. Speed was too slow or zero.");
                return;
            }
            getAnalytics().sendAutostartDetectedBy("Overspeed");
            FileLogger.INSTANCE.logDetectionFrom(this.context, TAG, "Auto-start detected [by Overspeed].");
        }
        if (getAutostartConditions().contains("30")) {
            if (!autostartBy.getPower()) {
                FileLogger.INSTANCE.logDetectionFrom(this.context, TAG, "Auto-Start [by Power supply] expired. Power wasn't connected.");
                return;
            }
            getAnalytics().sendAutostartDetectedBy("Power connection");
            FileLogger.INSTANCE.logDetectionFrom(this.context, TAG, "Auto-start detected [by Power supply].");
        }
        if (getAutostartConditions().contains("40")) {
            if (!autostartBy.getInternet()) {
                FileLogger.INSTANCE.logDetectionFrom(this.context, TAG, "Auto-Start [by Internet] expired. Internet wasn't connected.");
                return;
            }
            getAnalytics().sendAutostartDetectedBy("Internet connection");
            FileLogger.INSTANCE.logDetectionFrom(this.context, TAG, "Auto-start detected [by Internet].");
        }
        if (getAutostartConditions().contains("60")) {
            if (!autostartBy.getAux()) {
                FileLogger.INSTANCE.logDetectionFrom(this.context, TAG, "Auto-Start [by AUX] expired. AUX wasn't connected.");
                return;
            }
            getAnalytics().sendAutostartDetectedBy("AUX connection");
            FileLogger.INSTANCE.logDetectionFrom(this.context, TAG, "Auto-start detected [by AUX].");
        }
        if (getAutostartConditions().contains("50")) {
            if (!autostartBy.getBluetooth()) {
                FileLogger.INSTANCE.logDetectionFrom(this.context, TAG, "Auto-Start [by Bluetooth] expired. No selected bluetooth devices were connected.");
                return;
            }
            getAnalytics().sendAutostartDetectedBy("Bluetooth");
            FileLogger.INSTANCE.logDetectionFrom(this.context, TAG, "Auto-Start detected [by Bluetooth] by device: " + this.lastBluetoothDevice);
        }
        // Id 9 is the notification canStartAutostart tests for the notification-only action; it is
        // cancelled before the chosen action runs.
        getNotificationHelper().cancelNotification(autostartNotificationId);
        // "2" starts background recording at once, "3" and "4" start normal and graphics recording
        // behind the countdown dialog, and any other value, including the default "1", only shows
        // a notification. Modes 2 to 4 need overlay permission; without it the screen turns on and
        // showAutostartFailure is called with 3, carrying a tap target for modes 3 and 4.
        String action = getSharedPref().getString("prefAutostartAction", "1");
        switch (action) {
            case "2":
                createStartIntent("cz.lannelor.dashcamtravel.intent.action.autostart.start_background_rec");
                if (!AppUtils.canDrawOverlay(this.context)) {
                    FileLogger.INSTANCE.logDetectionFrom(this.context, TAG, "Auto-Start skipped. Draw overlay permission missing.");
                    DeviceHelper.INSTANCE.turnScreenOn(getApplicationContext(), 5000L);
                    getNotificationHelper().showAutostartFailure(3, null);
                    break;
                }
                FileLogger.INSTANCE.logDetectionFrom(this.context, TAG, "Auto-Start starts background recording.");
                getAnalytics().sendAutostartAction("Background");
                startActivity(getStartIntentOrCreate());
                break;
            case "3":
                createStartIntent("cz.lannelor.dashcamtravel.intent.action.autostart.start_normal_rec");
                if (!AppUtils.canDrawOverlay(this.context)) {
                    FileLogger.INSTANCE.logDetectionFrom(this.context, TAG, "Auto-Start shows notification, because draw overlay permission missing.");
                    PendingIntent pendingIntentGetActivity = PendingIntent.getActivity(this.context, 0, getStartIntentOrCreate(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    DeviceHelper.INSTANCE.turnScreenOn(getApplicationContext(), 5000L);
                    getNotificationHelper().showAutostartFailure(3, pendingIntentGetActivity);
                    break;
                }
                FileLogger.INSTANCE.logDetectionFrom(this.context, TAG, "Auto-Start starts foreground recording without graphics.");
                getAnalytics().sendAutostartAction("Normal");
                showCountdownDialog();
                break;
            case "4":
                createStartIntent("cz.lannelor.dashcamtravel.intent.action.autostart.start_graphics_rec");
                if (!AppUtils.canDrawOverlay(this.context)) {
                    FileLogger.INSTANCE.logDetectionFrom(this.context, TAG, "Auto-Start shows notification, because draw overlay permission missing.");
                    PendingIntent pendingIntentGetActivity2 = PendingIntent.getActivity(this.context, 0, getStartIntentOrCreate(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    DeviceHelper.INSTANCE.turnScreenOn(getApplicationContext(), 5000L);
                    getNotificationHelper().showAutostartFailure(3, pendingIntentGetActivity2);
                    break;
                }
                FileLogger.INSTANCE.logDetectionFrom(this.context, TAG, "Auto-Start starts foreground recording with graphics.");
                getAnalytics().sendAutostartAction("Graphics");
                showCountdownDialog();
                break;
            default:
                getAnalytics().sendAutostartAction("Only noti");
                DeviceHelper.INSTANCE.turnScreenOn(getApplicationContext(), 5000L);
                getNotificationHelper().showDrivingNotification(getMainPendingIntent());
                FileLogger.INSTANCE.logDetectionFrom(this.context, TAG, "Auto-Start shows notification to user.");
                break;
        }
        // The vehicle flag is cleared after every run that reaches an action, so the next start by
        // activity needs a new enter-vehicle event; the other flags keep their last reported
        // values.
        autostartBy.setInVehicle(false);
    }

    public final Set<String> getAutostartConditions() {
        return (Set) autostartConditions.getValue();
    }

    public final ActivityRecognizer getActivityRecognizer() {
        return (ActivityRecognizer) activityRecognizer.getValue();
    }

    public final BluetoothHelper getBluetoothHelper() {
        return (BluetoothHelper) bluetoothHelper.getValue();
    }

    /**
     * Throws UninitializedPropertyAccessException when analytics is null, as getSharedPref and
     * getStorage do for their fields.
     */
    public final AnalyticsTracker getAnalytics() {
        AnalyticsTracker analyticsTracker = this.analytics;
        if (analyticsTracker != null) {
            return analyticsTracker;
        }
        Intrinsics.throwUninitializedPropertyAccessException("fa");
        throw null;
    }

    /**
     * Falls back to the normal-recording action when no intent exists yet; otherwise returns the
     * intent from the last createStartIntent call, whatever mode it was built for.
     */
    public final Intent getStartIntentOrCreate() {
        if (startIntent == null) {
            createStartIntent("cz.lannelor.dashcamtravel.intent.action.autostart.start_normal_rec");
        }
        Intent intent = startIntent;
        Intrinsics.checkNotNull(intent);
        return intent;
    }

    public final SessionHelper getSessionHelper() {
        return (SessionHelper) sessionHelper.getValue();
    }

    public final NotificationHelper getNotificationHelper() {
        return (NotificationHelper) notificationHelper.getValue();
    }

    public final PendingIntent getMainPendingIntent() {
        Object value = mainPendingIntent.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "getValue(...)");
        return (PendingIntent) value;
    }

    public final PreferenceStore getSharedPref() {
        PreferenceStore preferenceStore = sharedPref;
        if (preferenceStore != null) {
            return preferenceStore;
        }
        Intrinsics.throwUninitializedPropertyAccessException("sharedPref");
        throw null;
    }

    public final ExifWriter getStorage() {
        ExifWriter exifWriter = storage;
        if (exifWriter != null) {
            return exifWriter;
        }
        Intrinsics.throwUninitializedPropertyAccessException("storage");
        throw null;
    }

    /**
     * Reports devices already connected when the service starts, since ACL_CONNECTED arrives only
     * for later connections. Each matching device sets the Bluetooth flag to TRUE, and nothing
     * happens while Bluetooth is off. The HEALTH profile is queried only on API 28 and lower.
     */
    public final void checkConnectedBluetoothDevices() {
        if (!getBluetoothHelper().isEnabled()) {
            return;
        }
        List<Integer> filters = CollectionsKt.mutableListOf(BluetoothProfile.HEADSET, BluetoothProfile.A2DP,
                BluetoothProfile.GATT, BluetoothProfile.GATT_SERVER, BluetoothProfile.SAP);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            filters.add(BluetoothProfile.HEALTH);
        }
        getBluetoothHelper().getConnectedDevices(filters, new BluetoothHelper.Listener() {

            @Override
            public void onConnectedDevices(List<ConnectedDevice> btConnectedDevicesList) {
                Intrinsics.checkNotNullParameter(btConnectedDevicesList, "btConnectedDevicesList");

                for (ConnectedDevice connectedDevice : btConnectedDevicesList) {
                    // The connect action is passed so that a match also stores the device name for
                    // the detection log.
                    if (checkBluetoothAddress("android.bluetooth.device.action.ACL_CONNECTED", connectedDevice.getAddress())) {
                        updateConditions(null, null, null, null, null, Boolean.TRUE);
                    }
                }
            }
        });
    }

    public final void updateInternetStateFromNetwork() {
        Context context = this.context;
        if (context != null) {
            // Seeds the internet flag from the current network; a true result runs the checks when
            // "40" is selected.
            updateConditions(null, null, null, AppUtils.hasNetwork(context), null, null);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("ctx");
            throw null;
        }
    }

    public final void updatePowerState() {
        Context context = this.context;
        if (context != null) {
            // Seeds the power flag from the current plug state; a true result runs the checks when
            // "30" is selected.
            updateConditions(null, null, AppUtils.isPluggedIn(context), null, null, null);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("ctx");
            throw null;
        }
    }

    /**
     * Builds a fresh intent on every call, replacing the previous one. NEW_TASK is needed to start
     * an activity from the service context, and CLEAR_TOP clears activities above an existing
     * ActivityNoUI. The action carries the recording mode chosen in runAutostartChecks.
     */
    public final void createStartIntent(String action) {
        Context context = this.context;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ctx");
            throw null;
        }
        this.startIntent = new Intent(context, ActivityNoUI.class);
        this.startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent intent = this.startIntent;
        if (intent != null) {
            intent.setAction(action);
        }
    }

    /**
     * Applies the gates in a fixed order and returns false at the first one that fails, logging
     * the reason. Several failures also turn the screen on and post a failure notification. Any
     * exception counts as a failure and is reported.
     */
    public final synchronized boolean canStartAutostart() {
        try {
            long delayedTo = getSharedPref().getLong("prefAutostartDelayedTo", 0L);
            // Example: after "+ 5 minutes" pressed at T, every check before T + 300000 ms stops
            // here.
            if (System.currentTimeMillis() < delayedTo) {
                String datetime = Instant.ofEpochMilli(delayedTo).atZone(ZoneId.systemDefault()).format(AppUtils.dateTimeFormatter);
                FileLogger.INSTANCE.logDetectionFrom(this.context, TAG, "Auto-Start skipped. Delayed by user to: " + datetime + '.');
                return false;
            }
            Context context = this.context;
            if (context == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ctx");
                throw null;
            }
            if (AppUtils.isServiceRunning(ServiceRecord.class, context)) {
                FileLogger.INSTANCE.logDetectionFrom(this.context, TAG, "Auto-Start skipped. The background recording is running.");
                return false;
            }
            if (!AppUtils.isAppIdle()) {
                FileLogger.INSTANCE.logDetectionFrom(this.context, TAG, "Auto-Start skipped. DashCam is displayed in the foreground.");
                return false;
            }
            if (getNotificationHelper().isNotificationActive(3)) {
                FileLogger.INSTANCE.logDetectionFrom(this.context, TAG, "Auto-Start skipped. Recording was stopped by user. Remove the notification.");
                return false;
            }
            if (getNotificationHelper().isNotificationActive(8)) {
                FileLogger.INSTANCE.logDetectionFrom(this.context, TAG, "Auto-Start skipped. Trial limit expired. See the PRO screen in application menu.");
                return false;
            }
            boolean onlyNotification = StringsKt.equals(getSharedPref().getString("prefAutostartAction", "1"), "1", true);
            // Applies only to the notification-only action "1": an autostart notification already
            // showing is not posted again, while other actions go ahead.
            if (getNotificationHelper().isNotificationActive(9) && onlyNotification) {
                FileLogger.INSTANCE.logDetectionFrom(this.context, TAG, "Auto-Start skipped. Auto-Start notification already exists.");
                return false;
            }
            // Equality counts as too low: with the default 4, a battery level of exactly 4 already
            // blocks.
            if (AppUtils.getBatteryLevel(context) <= getSharedPref().getInt("prefLowBattery", 4)) {
                FileLogger.INSTANCE.logDetectionFrom(this.context, TAG, "Auto-Start skipped. Current battery level <= min. battery level set in settings.");
                DeviceHelper.INSTANCE.turnScreenOn(getApplicationContext(), 5000L);
                getNotificationHelper().showAutostartFailure(2, getMainPendingIntent());
                return false;
            }
            // Starts at Long.MAX_VALUE so that a failing free-space query lets the storage gate
            // pass instead of blocking it.
            long freeSpace = Long.MAX_VALUE;
            try {
                freeSpace = StorageUtils.getFreeSpace(context, getStorage().getPathRawDir());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 250 MB
            if (freeSpace < 262144000L) {
                FileLogger.INSTANCE.logDetectionFrom(this.context, TAG, "Auto-Start skipped. Storage is full.");
                DeviceHelper.INSTANCE.turnScreenOn(getApplicationContext(), 5000L);
                getNotificationHelper().showAutostartFailure(1, getMainPendingIntent());
                return false;
            }
            // Activity recognition permission is checked only on API 29 and higher, where it is a
            // runtime permission.
            if (getAutostartConditions().contains("70") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                PermissionHelper.Companion companion = PermissionHelper.Companion;
                if (!companion.isGranted(context, "android.permission.ACTIVITY_RECOGNITION")) {
                    DeviceHelper.INSTANCE.turnScreenOn(getApplicationContext(), 5000L);
                    getNotificationHelper().showAutostartFailure(6, null);
                    FileLogger.INSTANCE.logDetectionFrom(this.context, TAG, "Auto-Start [by activity: vehicle] skipped. Physical activity permission is not granted.");
                    return false;
                }
            }
            // Overspeed needs fine location, on API 29 and higher background location too, and GPS
            // switched on. Missing permissions post a failure notification, while GPS off is only
            // logged.
            if (getAutostartConditions().contains("20")) {
                PermissionHelper.Companion companion2 = PermissionHelper.Companion;
                if (!companion2.isGranted(context, "android.permission.ACCESS_FINE_LOCATION")) {
                    DeviceHelper.INSTANCE.turnScreenOn(getApplicationContext(), 5000L);
                    getNotificationHelper().showAutostartFailure(4, null);
                    FileLogger.INSTANCE.logDetectionFrom(this.context, TAG, "Auto-Start [by Overspeed] skipped. Location permission is not granted.");
                    return false;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (!companion2.isGranted(context, "android.permission.ACCESS_BACKGROUND_LOCATION")) {
                        DeviceHelper.INSTANCE.turnScreenOn(getApplicationContext(), 5000L);
                        getNotificationHelper().showAutostartFailure(5, null);
                        FileLogger.INSTANCE.logDetectionFrom(this.context, TAG, "Auto-Start [by Overspeed] skipped. Location \"Allow all the time\" permission is not granted.");
                        return false;
                    }
                }
                NumberParser.Companion locationMonitor = NumberParser.Companion;
                if (!locationMonitor.isGpsEnabled(context)) {
                    FileLogger.INSTANCE.logDetectionFrom(this.context, TAG, "Auto-Start [by Overspeed] skipped. GPS is Off.");
                    return false;
                }
            }
            // Bluetooth needs its permission, the adapter on and at least one selected device.
            if (getAutostartConditions().contains("50")) {
                if (!getBluetoothHelper().hasPermission()) {
                    DeviceHelper.INSTANCE.turnScreenOn(getApplicationContext(), 5000L);
                    getNotificationHelper().showAutostartFailure(7, null);
                    FileLogger.INSTANCE.logDetectionFrom(this.context, TAG, "Auto-Start [by Bluetooth] skipped. Bluetooth permission is not granted.");
                    return false;
                }
                if (!getBluetoothHelper().isEnabled()) {
                    FileLogger.INSTANCE.logDetectionFrom(this.context, TAG, "Auto-Start [by Bluetooth] skipped. Bluetooth is Off.");
                    return false;
                }
                PreferenceStore preferenceStore = getSharedPref();
                HashSet hashSet = new HashSet();
                if (preferenceStore.getStringSet("prefSelectedBluetoothDevice", hashSet).isEmpty()) {
                    FileLogger.INSTANCE.logDetectionFrom(this.context, TAG, "Auto-Start [by Bluetooth] skipped. No bluetooth device selected.");
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
            return false;
        }
    }

    /**
     * API 33 and higher use the typed getParcelableExtra; older releases read the extra untyped
     * and keep it only if it is a BluetoothDevice. A missing device is passed on as a null
     * address.
     */
    public final boolean matchesBluetoothIntent(Intent intent) {
        BluetoothDevice bluetoothDevice;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bluetoothDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE", BluetoothDevice.class);
        } else {
            Parcelable parcelableExtra = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            bluetoothDevice = parcelableExtra instanceof BluetoothDevice ? (BluetoothDevice) parcelableExtra : null;
        }

        String str = null;
        if (bluetoothDevice != null) {
            str = bluetoothDevice.getAddress();
        }
        return checkBluetoothAddress(intent.getAction(), str);
    }

    /**
     * Compares case-insensitively against the addresses that AppUtils.getEntryValues takes from
     * the selected-device set, so two addresses differing only in letter case match. On a match, a
     * connect action records "name / address", with an empty name when findEntryKey finds none,
     * and any other action clears the record; either way it returns true.
     */
    public final boolean checkBluetoothAddress(String action, String connectedBluetoothAddress) {
        PreferenceStore preferenceStore = getSharedPref();
        HashSet hashSet = new HashSet();
        Set selectedDevices = preferenceStore.getStringSet("prefSelectedBluetoothDevice", hashSet);
        String str = "";
        Set setExtractSecondParts = AppUtils.getEntryValues(selectedDevices);
        Iterator it = setExtractSecondParts.iterator();
        while (it.hasNext()) {
            String btAddress = (String) it.next();
            if (StringsKt.equals(connectedBluetoothAddress, btAddress, true)) {
                if (Intrinsics.areEqual(action, "android.bluetooth.device.action.ACL_CONNECTED")) {
                    String deviceName = str;
                    FileLogger.INSTANCE.logDetectionFrom(this.context, TAG, "Auto-Start [by Bluetooth]. Selected: " + setExtractSecondParts + ". Connected: " + connectedBluetoothAddress + '.');
                    String strFindNameContaining = AppUtils.findEntryKey(btAddress, selectedDevices);
                    if (strFindNameContaining != null) {
                        deviceName = strFindNameContaining;
                    }
                    this.lastBluetoothDevice = deviceName + " / " + btAddress;
                } else {
                    this.lastBluetoothDevice = str;
                }
                return true;
            }
        }
        // Connections of unselected devices are logged with the selected list to help check the
        // setting; other actions with no match return false silently.
        if (Intrinsics.areEqual(action, "android.bluetooth.device.action.ACL_CONNECTED")) {
            FileLogger.INSTANCE.logDetectionFrom(this.context, TAG, "Auto-Start [by Bluetooth]. Selected: " + setExtractSecondParts + ". Connected: " + connectedBluetoothAddress + ". Did you select the right device?");
        }
        return false;
    }

    /**
     * Subscribes only to sources for selected conditions: broadcasts through stateReceiver,
     * internet through an observer on SessionHelper, and vehicle activity through
     * ActivityRecognizer. It runs once per instance, and onDestroy undoes each part.
     */
    public final void registerReceivers() {
        if (receiverRegistered) {
            return;
        }
        receiverRegistered = true;
        IntentFilter intentFilter = new IntentFilter();
        if (getAutostartConditions().contains("20")) {
            intentFilter.addAction("android.location.MODE_CHANGED");
        }
        if (getAutostartConditions().contains("30")) {
            intentFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
            intentFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
        }
        if (getAutostartConditions().contains("60")) {
            intentFilter.addAction("android.intent.action.HEADSET_PLUG");
        }
        if (getAutostartConditions().contains("50")) {
            intentFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
            intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        }
        // The receiver is registered even when the filter has no actions; onDestroy unregisters it
        // whenever receiverRegistered is set.
        registerReceiver(stateReceiver, intentFilter);
        if (getAutostartConditions().contains("40")) {
            // The observer is kept in a field because onDestroy needs the same instance to remove
            // it.
            internetObserver = connected -> updateConditions(null, null, null, (Boolean) connected, null, null);
            SessionHelper sessionHelper = getSessionHelper();
            Observer<Boolean> internetObserver = this.internetObserver;
            if (internetObserver == null) {
                Intrinsics.throwUninitializedPropertyAccessException("observerInternetConnection");
                throw null;
            }
            sessionHelper.observeForever(internetObserver);
        }
        if (getAutostartConditions().contains("70")) {
            getActivityRecognizer().start(new ActivityRecognizer.Listener() {

                @Override
                public void onActivityEvent(ActivityEvent event) {
                    Intrinsics.checkNotNullParameter(event, "event");
                    // Activity type 0: in vehicle; transition 0: enter, 1: exit
                    if (event.getActivityType() == 0) {
                        if (event.getTransitionType() == 0) {
                            updateConditions(Boolean.TRUE, null, null, null, null, null);
                        } else if (event.getTransitionType() == 1) {
                            updateConditions(Boolean.FALSE, null, null, null, null, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Resets the counter to 5 and posts the first tick at once, so 5 is displayed as soon as the
     * dialog view exists.
     */
    public final void startCountdown() {
        countdownRunnable.reset();
        handler.post(countdownRunnable);
    }

    /**
     * Removing first keeps at most one pending check, so calls from receivers, delayAutostart and
     * the loop replace each other instead of stacking. Example: scheduleSpeedCheck(0, false) on a
     * location change replaces a check due in 40 s with one that runs now.
     */
    public final void scheduleSpeedCheck(long delay, boolean keepGpsMonitorRunning) {
        handler.removeCallbacks(speedCheckRunnable);
        if (!keepGpsMonitorRunning) {
            stopGpsMonitor();
        }
        handler.postDelayed(speedCheckRunnable, delay);
    }

    /**
     * A null timeout holds the lock until onDestroy releases it; a value acquires it for that many
     * milliseconds. Failures are reported and leave the service running without a lock.
     */
    public final void acquireWakeLock(Long timeout) {
        if (this.wakeLock != null) {
            return;
        }
        try {
            PowerManager systemService = (PowerManager) getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock lock;
            if (systemService != null) {
                lock = systemService.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DashCam:ServiceAutostartWakeLockTag");
            } else {
                lock = null;
            }
            this.wakeLock = lock;
            if (timeout != null) {
                long longValue = timeout.longValue();
                PowerManager.WakeLock wakeLock = this.wakeLock;
                if (wakeLock != null) {
                    wakeLock.acquire(longValue);
                }
            } else {
                PowerManager.WakeLock wakeLock2 = this.wakeLock;
                if (wakeLock2 != null) {
                    wakeLock2.acquire();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    /**
     * Synchronized, and returns when a dialog already exists. With the screen off, the dialog is
     * skipped and the start intent is launched at once.
     */
    private final void showCountdownDialog() {
        Unit unit;
        synchronized (this) {
            if (this.countdownDialog != null) {
                return;
            }
            DeviceHelper.DeviceInfo deviceInfo = DeviceHelper.INSTANCE;
            Context context = this.context;
            if (context == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ctx");
                throw null;
            }
            if (!deviceInfo.isScreenOn(context)) {
                getAnalytics().sendAutostartDialog("Device !isInteractive => skip dialog");
                context.startActivity(getStartIntentOrCreate());
            } else {
                // The countdown starts before the dialog is built. Closing the dialog, through its
                // onDismiss listener, stops it, and so does a dialog that cannot be shown.
                startCountdown();
                try {
                    PreferenceStore preferenceStore = this.getSharedPref();
                    ThemeColor themeColor = ThemeColor.DEFAULT;
                    // The theme from preferences is applied to the service so that the dialog
                    // built from this context uses it; DEFAULT is used when the preference holds
                    // nothing.
                    ThemeColor themeColor2 = (ThemeColor) preferenceStore.findByPrefKey("prefAppThemeColoredDark", ThemeColor.class);
                    if (themeColor2 != null) {
                        themeColor = themeColor2;
                    }
                    setTheme(themeColor.getThemeResId());
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setView(R.layout.dialog_autostart_countdown);
                    // Not cancelable, so the back key goes to the key listener below, which logs
                    // and dismisses; the dismissal stops the countdown through onDismiss.
                    builder.setCancelable(false);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public final void onDismiss(DialogInterface dialogInterface) {
                            handler.removeCallbacks(countdownRunnable);
                            dismissCountdownDialog();
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            Intrinsics.checkNotNullParameter(dialog, "dialog");
                            dialog.cancel();
                        }
                    });
                    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public final boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
                            if (keyCode != KeyEvent.KEYCODE_BACK) {
                                return false;
                            }
                            AppUtils.writeLogFile(TAG, "Auto-Start canceled by user.", 7);
                            dismissCountdownDialog();
                            return true;
                        }
                    });
                    countdownDialog = builder.create();
                    Dialog dialog = countdownDialog;
                    Window window = dialog == null ? null : dialog.getWindow();
                    if (window == null) {
                        unit = null;
                    } else {
                        // A service has no activity window, so the dialog is shown as an overlay
                        // window; runAutostartChecks reaches this only after canDrawOverlay
                        // passed. API 26 and higher use TYPE_APPLICATION_OVERLAY, older releases
                        // TYPE_SYSTEM_ALERT.
                        window.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        unit = Unit.INSTANCE;
                    }
                    // Null means the dialog had no window; then the countdown is stopped and the
                    // field cleared without showing anything.
                    if (unit != null) {
                        Dialog dialog2 = countdownDialog;
                        if (dialog2 != null) {
                            dialog2.show();
                        }
                        Dialog dialog3 = countdownDialog;
                        // Views are looked up after show(), since the layout given to setView is
                        // inflated only when the dialog is shown. A missing view or button is
                        // skipped.
                        countdownView = dialog3 == null ? null : (TextView) dialog3.findViewById(R.id.countdown);
                        Dialog dialog4 = countdownDialog;
                        Button button = dialog4 == null ? null : (Button) dialog4.findViewById(R.id.cancel);
                        if (button != null) {
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View view) {
                                    AppUtils.writeLogFile(TAG, "Auto-Start canceled by user.", 7);
                                    dismissCountdownDialog();
                                    getAnalytics().sendAutostartDialog("Cancel");
                                }
                            });
                        }
                        Dialog dialog5 = countdownDialog;
                        Button button2 = dialog5 == null ? null : (Button) dialog5.findViewById(R.id.pause2minutes);
                        if (button2 != null) {
                            button2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View view) {
                                    // The pause buttons pass 120000, 300000 and 600000 ms, which
                                    // are 2, 5 and 10 minutes, to delayAutostart.
                                    delayAutostart(120000L);
                                    getAnalytics().sendAutostartDialog("+ 2 minutes");
                                }
                            });
                        }
                        Dialog dialog6 = countdownDialog;
                        Button button3 = dialog6 == null ? null : (Button) dialog6.findViewById(R.id.pause5minutes);
                        if (button3 != null) {
                            button3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View view) {
                                    delayAutostart(300000L);
                                    getAnalytics().sendAutostartDialog("+ 5 minutes");
                                }
                            });
                        }
                        Dialog dialog7 = countdownDialog;
                        Button button4 = dialog7 == null ? null : (Button) dialog7.findViewById(R.id.pause10minutes);
                        if (button4 != null) {
                            button4.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View view) {
                                    delayAutostart(600000L);
                                    getAnalytics().sendAutostartDialog("+ 10 minutes");
                                }
                            });
                        }
                        Dialog dialog8 = countdownDialog;
                        Button button5 = dialog8 == null ? null : (Button) dialog8.findViewById(R.id.runImmediately);
                        if (button5 != null) {
                            button5.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View view) {
                                    // Does not dismiss the dialog itself; the next tick finds
                                    // zero, dismisses it and launches.
                                    countdownRunnable.runNow();
                                    getAnalytics().sendAutostartDialog("run immediately");
                                }
                            });
                            return;
                        }
                        return;
                    }
                    handler.removeCallbacks(countdownRunnable);
                    countdownDialog = null;
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.reportError("1", e);
                    // The countdown was started before the dialog was built, so without removing
                    // the tick it would still launch the recording five seconds later after a
                    // failed build.
                    handler.removeCallbacks(countdownRunnable);
                    dismissCountdownDialog();
                    countdownDialog = null;
                }
            }
        }
    }
}

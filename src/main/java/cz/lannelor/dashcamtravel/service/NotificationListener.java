/*
 * Watches status-bar notifications from a fixed table of navigation apps and uses them to start or
 * stop dashcam recording automatically. onNotificationPosted passes each posted notification
 * through a 10-second throttle, the app table and a chain of preference, state, battery and
 * storage checks, then posts autostartNavigation 500 ms later on the main-looper handler.
 * Depending on the stored action, autostartNavigation launches ActivityNoUI at once, shows a
 * notification, or opens an overlay countdown dialog. In that dialog, AutostartCountdown launches
 * recording at zero unless a button, the back key or a running RecordActivity stops it first.
 * Removing a matching notification tears the countdown down and broadcasts an auto-stop action
 * in-process. The handler, dialog, countdown and autostartAction fields are the state these paths
 * share.
 */
package cz.lannelor.dashcamtravel.service;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cz.lannelor.dashcamtravel.R;
import cz.lannelor.dashcamtravel.screen.ActivityMain;
import cz.lannelor.dashcamtravel.screen.ActivityNoUI;
import cz.lannelor.dashcamtravel.screen.record.RecordActivity;
import cz.lannelor.dashcamtravel.service.NotificationListener.Companion.NotiData;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;

import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.BaseNotificationListener;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.DeviceHelper;
import androidx.appcompat.app.AlertDialog;
import unnamed.FileLogger;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import unnamed.NotificationHelper;
import unnamed.PreferenceStore;
import unnamed.ExifWriter;
import unnamed.StorageUtils;
import kotlin.text.StringsKt;
import unnamed.ThemeColor;
import unnamed.UiHelper;
import kotlin.Unit;

public final class NotificationListener extends BaseNotificationListener {
    public static final Companion Companion = new Companion();
    public static final String TAG = NotificationListener.class.getSimpleName();
    /**
     * Static tables of NotiData, filled once by the static initializer; isNavigationNotification
     * merges the maps, navigator and other lists on every call, and thirdPartyApps is not
     * consulted there.
     */
    public static ArrayList mapsApps = new ArrayList();
    public static ArrayList navigatorApps = new ArrayList();
    public static ArrayList otherApps = new ArrayList();
    public static ArrayList thirdPartyApps = new ArrayList();
    public final NotificationHelper autostartController = new NotificationHelper();
    /**
     * Runs the delayed autostart call and every countdown tick; onDestroy drops all pending
     * callbacks on it at once.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single countdown instance is reused for every autostart; autostartNavigation resets its
     * seconds before each first post.
     */
    public AutostartCountdown countdown = new AutostartCountdown();
    public ExifWriter storage;
    public PreferenceStore preferences;
    public AnalyticsTracker analytics;
    public Context appContext;
    public PendingIntent mainActivityIntent;
    /**
     * Action put on the launch intent when the countdown ends; only actions "3" and "4" reassign
     * it, so it keeps its last value between autostarts.
     */
    public String autostartAction = "cz.lannelor.dashcamtravel.intent.action.autostart.start_normal_rec";
    public Dialog countdownDialog;
    public TextView countdownView;
    /**
     * Wall-clock mark for the 10-second throttle; starting at 0 lets the first navigation
     * notification through, and onNotificationPosted can move it into the future.
     */
    public long lastNotificationTime;

    /**
     * These static bridges let the lambdas registered on the handler, dialog and buttons call into
     * one specific listener instance.
     */
    public static final void runAutostart(NotificationListener listener) {
        listener.autostartNavigation();
    }

    /**
     * Runs on every dismissal, whatever caused it, so stopping the countdown here is what keeps
     * the pause and cancel buttons, the back key and onDestroy from still launching recording.
     */
    public static final void onCountdownDismissed(NotificationListener listener, DialogInterface dialog) {
        listener.countdown.cancel();
        listener.dismissCountdown();
    }

    public static final void onCountdownCanceled(DialogInterface dialog) {
        dialog.cancel();
    }

    /**
     * Consumes only the back key, so the non-cancelable dialog can still be closed with it; the
     * dismissal then stops the countdown through onCountdownDismissed. Returning false leaves
     * other keys to default handling.
     */
    public static final boolean onCountdownKey(NotificationListener listener, DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        if (i == KeyEvent.KEYCODE_BACK) {
            AppUtils.writeLogFile(TAG, "Auto-start canceled by user.", 7);
            listener.dismissCountdown();
            return true;
        }

        return false;
    }

    public static final void onCancelClicked(NotificationListener listener, View v) {
        AppUtils.writeLogFile(TAG, "Auto-start canceled by user.", 7);
        listener.dismissCountdown();

        AnalyticsTracker analytics = listener.getAnalytics();
        String analyticsSelectedContent = "Cancel";
        analytics.sendAutostartDialog(analyticsSelectedContent);
    }

    /**
     * Each pause handler stores an absolute resume time and closes the dialog; the three differ
     * only in duration and analytics label.
     */
    public static final void onPause2MinutesClicked(NotificationListener listener, View v) {
        listener.pauseAutostartDetection(120000L);

        AnalyticsTracker analytics = listener.getAnalytics();
        String analyticsSelectedContent = "+ 2 minutes";
        analytics.sendAutostartDialog(analyticsSelectedContent);
    }

    public static final void onPause5MinutesClicked(NotificationListener listener, View v) {
        listener.pauseAutostartDetection(300000L);

        AnalyticsTracker analytics = listener.getAnalytics();
        String analyticsSelectedContent = "+ 5 minutes";
        analytics.sendAutostartDialog(analyticsSelectedContent);
    }

    public static final void onPause10MinutesClicked(NotificationListener listener, View v) {
        listener.pauseAutostartDetection(600000L);

        AnalyticsTracker analytics = listener.getAnalytics();
        String analyticsSelectedContent = "+ 10 minutes";
        analytics.sendAutostartDialog(analyticsSelectedContent);
    }

    /**
     * Zeroes the count instead of launching directly, so the already scheduled tick launches
     * recording and closes the dialog on its next run, at most a second later.
     */
    public static final void onRunImmediatelyClicked(NotificationListener listener, View v) {
        listener.countdown.skipToEnd();

        AnalyticsTracker analytics = listener.getAnalytics();
        String analyticsSelectedContent = "run immediately";
        analytics.sendAutostartDialog(analyticsSelectedContent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The service itself serves as the context for intents, logs and the battery and storage
        // queries.
        this.appContext = this;
        Intent openActivityMain = new Intent(this, ActivityMain.class);
        // Content intent for the failure and driving notifications; FLAG_IMMUTABLE declares the
        // mutability that recent Android releases demand of every PendingIntent.
        this.mainActivityIntent = PendingIntent.getActivity(this, 0, openActivityMain,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // StorageInitAction is handed to UiHelper.runInBackground; its invoke prepares the storage
        // object that the free-space check later reads through getStorage.
        UiHelper.runInBackground(false, new StorageInitAction(), 1, null);
    }

    @Override
    public void onDestroy() {
        // Pending autostart calls and countdown ticks are removed first so none runs after
        // destruction; closing the dialog then also fires its dismiss listener.
        this.handler.removeCallbacksAndMessages(null);
        this.dismissCountdown();

        super.onDestroy();
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification statusBarNotification) {
        if (statusBarNotification == null) {
            return;
        }

        // Ignores notifications that come shortly after the last handled one
        if (System.currentTimeMillis() - this.lastNotificationTime < 10000L) {
            return;
        }

        if (!this.isNavigationNotification(statusBarNotification)) {
            return;
        }
        // The mark is refreshed only for navigation notifications, so unrelated ones do not
        // restart the 10 s window.
        this.lastNotificationTime = System.currentTimeMillis();

        // Check required conditions
        PreferenceStore listOfConditions = this.getPreferences();
        String prefKey = "prefAutostartIndependentConditions";
        // Proceeds only if the stored condition set contains "20"; a missing preference yields an
        // empty set, so the method returns.
        if (!listOfConditions.getStringSet(prefKey, new HashSet()).contains("20")) {
            return;
        }

        // Absolute end of a user pause written by pauseAutostartDetection, 0 when unset. Example:
        // a 5-minute pause chosen at time T stores T + 300000, and every notification before then
        // is logged with that time and dropped.
        long delayedTo = this.getPreferences().getLong("prefAutostartDelayedTo", 0L);
        long currentTimeMillis = System.currentTimeMillis();
        // checking if is delayed
        if (currentTimeMillis < delayedTo) {
            Instant delayedInstant = Instant.ofEpochMilli(delayedTo);
            String delayedToTimeString = delayedInstant.atZone(ZoneId.systemDefault()).format(AppUtils.dateTimeFormatter);
            String messageReplica = "Auto-Start [by Navigation] skipped. Delayed by user to: " + delayedToTimeString + ".";
            FileLogger.logDetection(this.appContext, messageReplica);
            return;
        }

        // Checking already running service
        if (AppUtils.isServiceRunning(ServiceRecord.class, this)) {
            String messageReplica = "Auto-Start [by Navigation] skipped. The background recording is running.";
            FileLogger.logDetection(this, messageReplica);
            return;
        }

        // Checking if DashCam is in foreground
        if (!AppUtils.isAppIdle()) {
            String messageReplica = "Auto-Start [by Navigation] skipped. DashCam is in the foreground.";
            FileLogger.logDetection(this, messageReplica);
            return;
        }

        // While notification 3 or 8 is shown, auto-start is refused outright, as the logged
        // reasons state.
        if (this.autostartController.isNotificationActive(3)) {
            String messageReplica = "Auto-Start [by Navigation] skipped. Recording was stopped by user. Remove the notification.";
            FileLogger.logDetection(this, messageReplica);
            return;
        }

        // Checking trial limit
        if (this.autostartController.isNotificationActive(8)) {
            Context context = this.appContext;
            String messageReplica = "Auto-Start skipped. Trial limit expired. See the PRO screen in application menu.";
            FileLogger.logDetection(context, messageReplica);
            return;
        }

        listOfConditions = this.getPreferences();
        prefKey = "prefAutostartAction";
        // Case-insensitive comparison against "1", with "1" as the default, so an unset preference
        // counts as the notification-only action.
        boolean onlyNotification = StringsKt.equals(listOfConditions.getString(prefKey, "1"), "1", true);
        // check if "Only notification" AutostartAction is selected
        if (this.autostartController.isNotificationActive(9) && onlyNotification) {
            Context context = this.appContext;
            String messageReplica = "Auto-Start skipped. Auto-Start notification already exists.";
            FileLogger.logDetection(context, messageReplica);
            return;
        }

        // Checking min. battery level
        int currentBatteryLevel = AppUtils.getBatteryLevel(this.appContext);
        // The threshold defaults to 4 and the comparison is inclusive: at battery level 4 with the
        // default, auto-start is skipped.
        if (currentBatteryLevel <= this.getPreferences().getInt("prefLowBattery", 4)) {
            String messageReplica = "Auto-Start [by Navigation] skipped. Current battery level <= min. battery level set in settings.";
            FileLogger.logDetection(this, messageReplica);

            // The wake-up and failure notification are skipped while notification 10 is active;
            // the method returns either way.
            if (!this.autostartController.isNotificationActive(10)) {
                DeviceHelper.INSTANCE.wakeUp(this.getApplicationContext(), 5000L);
                this.autostartController.showAutostartFailure(2, this.mainActivityIntent);
            }
            return;
        }

        long freeSpace;
        try {
            freeSpace = StorageUtils.getFreeSpace(this.appContext, getStorage().getPathRawDir());
        } catch (Exception exception) {
            exception.printStackTrace();

            // A failed free-space query counts as unlimited space, so the check below passes and
            // auto-start continues.
            freeSpace = Long.MAX_VALUE;
        }

        // Below 262144000 as reported by StorageUtils.getFreeSpace, the storage failure path runs
        // with the same notification-10 guard as the battery check.
        if (freeSpace < 262144000L) {
            String messageReplica = "Auto-Start [by Navigation] skipped. Storage is full.";
            FileLogger.logDetection(this, messageReplica);

            if (!this.autostartController.isNotificationActive(10)) {
                DeviceHelper.INSTANCE.wakeUp(this.getApplicationContext(), 5000L);
                this.autostartController.showAutostartFailure(1, this.mainActivityIntent);
            }
            return;
        }

        // Moving the mark 13.5 s ahead widens the throttle: a notification at time t is ignored
        // while t − mark < 10000, so with the mark at now + 13500 the next one accepted must
        // arrive at now + 23500 or later.
        this.lastNotificationTime = System.currentTimeMillis() + 13500L;
        NotificationListener listener = this;
        // Posting on the main-looper handler delays the autostart by 500 ms and keeps it
        // cancellable by onDestroy's removeCallbacksAndMessages.
        this.handler.postDelayed(() -> runAutostart(listener), 500L);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification statusBarNotification) {
        if (statusBarNotification == null) {
            return;
        }

        // Removal has no throttle; every matching removal goes on to the condition check, which
        // needs "10" in the stored auto-stop set.
        if (!this.isNavigationNotification(statusBarNotification)) {
            return;
        }

        // Check required conditions
        if (!this.getPreferences().getStringSet("prefAutostopIndependentConditions", new HashSet()).contains("10")) {
            return;
        }

        // Stops any countdown and removes notification 9 before broadcasting, so an auto-stop does
        // not race a pending auto-start; LocalBroadcastManager delivers only to receivers in this
        // process.
        this.dismissCountdown();
        this.countdown.cancel();
        this.autostartController.cancelNotification(9);
        this.sendAutostopDetectNavi();
    }

    /**
     * Writes the absolute resume time that onNotificationPosted compares with the clock; closing
     * the dialog fires onCountdownDismissed, which cancels the countdown. Example: pauseMillis
     * 600000 at time T stores T + 600000.
     */
    private final void pauseAutostartDetection(long pauseMillis) {
        AppUtils.writeLogFile(TAG, "pauseAutostartDetection + " + pauseMillis + " ms", 7);
        long delayedTo = System.currentTimeMillis() + pauseMillis;
        this.getPreferences().putLong("prefAutostartDelayedTo", delayedTo);
        this.dismissCountdown();
    }

    /**
     * Builds and shows the countdown overlay and wires its buttons. The stored theme, or
     * ThemeColor.DEFAULT when none is found, is applied to the service first because the builder
     * styles the dialog from this context. Any exception is reported and the dialog closed; when
     * no window exists the method returns without showing it.
     */
    private final void showCountdownDialog() {
        Button button;

        try {
            NotificationListener notificationListener = this;
            ThemeColor themeColor = (ThemeColor) notificationListener.getPreferences().findByPrefKey("prefAppThemeColoredDark", ThemeColor.class);
            if (themeColor == null) {
                themeColor = ThemeColor.DEFAULT;
            }

            notificationListener.setTheme(themeColor.getThemeResId());

            // Creates the dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(R.layout.dialog_autostart_countdown);
            // A non-cancelable dialog ignores the default back press and outside touches, which is
            // why the key listener handles the back key itself.
            builder.setCancelable(false);

            builder.setOnDismissListener(dialog -> onCountdownDismissed(notificationListener, dialog));
            builder.setOnCancelListener(dialog -> onCountdownCanceled(dialog));
            builder.setOnKeyListener((dialogInterface, i, keyEvent) -> onCountdownKey(notificationListener, dialogInterface, i, keyEvent));

            this.countdownDialog = builder.create();

            Window window = null;

            if (this.countdownDialog != null) {
                window = this.countdownDialog.getWindow();
            }

            if (window == null) {
                return;
            }

            // Overlay window type, so the dialog can be shown from a service
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // TYPE_APPLICATION_OVERLAY is required from API 26; older releases use
                // TYPE_SYSTEM_ALERT. Both need the draw-overlay permission that
                // autostartNavigation checks before calling here.
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }

            // Button and text lookups come after show(), since the dialog's content view is
            // created when it is first shown and findViewById finds nothing before that.
            if (this.countdownDialog != null) {
                this.countdownDialog.show();
            }
            // Kept so each countdown tick can write the remaining seconds into it; if the view is
            // missing, ticks still run but show nothing.
            this.countdownView = this.countdownDialog != null
                    ? (TextView) this.countdownDialog.findViewById(R.id.countdown)
                    : null;

            if (this.countdownDialog != null) {
                button = (Button) this.countdownDialog.findViewById(R.id.cancel);
                if (button != null) {
                    button.setOnClickListener(v -> onCancelClicked(notificationListener, v));
                }
            }

            if (this.countdownDialog != null) {
                button = (Button) this.countdownDialog.findViewById(R.id.pause2minutes);
                if (button != null) {
                    button.setOnClickListener(v -> onPause2MinutesClicked(notificationListener, v));
                }
            }

            if (this.countdownDialog != null) {
                button = (Button) this.countdownDialog.findViewById(R.id.pause5minutes);
                if (button != null) {
                    button.setOnClickListener(v -> onPause5MinutesClicked(notificationListener, v));
                }
            }

            if (this.countdownDialog != null) {
                button = (Button) this.countdownDialog.findViewById(R.id.pause10minutes);
                if (button != null) {
                    button.setOnClickListener(v -> onPause10MinutesClicked(notificationListener, v));
                }
            }

            if (this.countdownDialog != null) {
                button = (Button) this.countdownDialog.findViewById(R.id.runImmediately);
                if (button != null) {
                    button.setOnClickListener(v -> onRunImmediatelyClicked(notificationListener, v));
                }
            }

            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            AppUtils.reportError("1", exception);
            this.dismissCountdown();
        }
    }

    /**
     * Closes the dialog only while it is showing, so repeated calls do nothing; any exception
     * during dismissal is printed and swallowed.
     */
    private final void dismissCountdown() {
        try {
            if (this.countdownDialog != null && this.countdownDialog.isShowing()) {
                if (this.countdownDialog != null) {
                    this.countdownDialog.dismiss();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Carries out the stored auto-start action once onNotificationPosted's checks pass. "2"
     * launches ActivityNoUI for background recording at once; "3" and "4" set autostartAction and
     * start the countdown dialog; any other value, including the default "1", shows a driving
     * notification. The first three need the draw-overlay permission and otherwise fall back to a
     * failure notification.
     */
    public final void autostartNavigation() {
        String messageReplica;

        AnalyticsTracker analytics = this.getAnalytics();
        String analyticsEvent = "DetectNavi";
        analytics.sendAutostartDetectedBy(analyticsEvent);

        Intent intent = new Intent(this.appContext, ActivityNoUI.class);
        // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP removes
        // activities above an existing ActivityNoUI in that task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PreferenceStore autostartActionText = this.getPreferences();
        String selectedAction = autostartActionText.getString("prefAutostartAction", "1");

        switch (selectedAction) {
            case "2":
                intent.setAction("cz.lannelor.dashcamtravel.intent.action.autostart.start_background_rec");

                if (AppUtils.canDrawOverlay(this.appContext)) {
                    Context context = this.appContext;
                    messageReplica = "Auto-Start [by Navigation] starts background recording.";
                    FileLogger.logDetection(context, messageReplica);

                    AnalyticsTracker analytics3 = this.getAnalytics();
                    String analyticsSelectedContent = "Background";
                    analytics3.sendAutostartAction(analyticsSelectedContent);

                    this.startActivity(intent);
                    break;
                } else {
                    Context context = this.appContext;
                    messageReplica = "Auto-Start [by Navigation] skipped. Draw overlay permission missing.";
                    FileLogger.logDetection(context, messageReplica);
                    DeviceHelper.INSTANCE.wakeUp(this.getApplicationContext(), 5000L);
                    // Without overlay permission background recording is not started, and the
                    // failure notification gets no intent.
                    this.autostartController.showAutostartFailure(3, null);
                }
                break;

            case "3":
                this.autostartAction = "cz.lannelor.dashcamtravel.intent.action.autostart.start_normal_rec";
                if (AppUtils.canDrawOverlay(this.appContext)) {
                    Context context = this.appContext;
                    messageReplica = "Auto-Start [by Navigation] starts foreground recording without graphics.";
                    FileLogger.logDetection(context, messageReplica);

                    AnalyticsTracker analytics3 = this.getAnalytics();
                    String analyticsSelectedContent = "Normal";
                    analytics3.sendAutostartAction(analyticsSelectedContent);

                    this.showCountdownDialog();

                    // Resetting before the first post restarts the count at 5 whatever an earlier
                    // run left; the undelayed post shows 5 right away.
                    this.countdown.resetSeconds();
                    this.handler.post(this.countdown);
                    break;
                } else {
                    Context context = this.appContext;
                    messageReplica = "Auto-Start [by Navigation] shows notification, because draw overlay permission missing.";
                    FileLogger.logDetection(context, messageReplica);

                    // The fallback hands the failure notification a PendingIntent for ActivityNoUI
                    // carrying the action the countdown would have used.
                    intent.setAction(this.autostartAction);
                    PendingIntent startPlayActivityIntent = PendingIntent.getActivity(
                            this.appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    DeviceHelper.INSTANCE.wakeUp(this.getApplicationContext(), 5000L);
                    this.autostartController.showAutostartFailure(3, startPlayActivityIntent);
                }
                break;
            case "4":
                this.autostartAction = "cz.lannelor.dashcamtravel.intent.action.autostart.start_graphics_rec";
                if (AppUtils.canDrawOverlay(this.appContext)) {
                    Context context = this.appContext;
                    messageReplica = "Auto-Start [by Navigation] starts foreground recording with graphics.";
                    FileLogger.logDetection(context, messageReplica);

                    AnalyticsTracker analytics3 = this.getAnalytics();
                    String analyticsSelectedContent = "Graphics";
                    analytics3.sendAutostartAction(analyticsSelectedContent);

                    this.showCountdownDialog();

                    this.countdown.resetSeconds();
                    this.handler.post(this.countdown);
                    break;
                } else {
                    Context context = this.appContext;
                    messageReplica = "Auto-Start [by Navigation] shows notification, because draw overlay permission missing.";
                    FileLogger.logDetection(context, messageReplica);

                    intent.setAction(this.autostartAction);

                    PendingIntent startPlayActivityIntent = PendingIntent.getActivity(
                            this.appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    DeviceHelper.INSTANCE.wakeUp(this.getApplicationContext(), 5000L);
                    this.autostartController.showAutostartFailure(3, startPlayActivityIntent);
                }
                break;
            // Covers "1" and every unrecognized stored value; this branch needs no overlay
            // permission.
            default:
                AnalyticsTracker analytics2 = this.getAnalytics();
                String analyticsSelectedContent = "Only noti";
                analytics2.sendAutostartAction(analyticsSelectedContent);
                DeviceHelper.INSTANCE.wakeUp(this.getApplicationContext(), 5000L);
                NotificationHelper autostartController = this.autostartController;
                PendingIntent pIntentOpenActivityMain = this.mainActivityIntent;
                autostartController.showDrivingNotification(pIntentOpenActivityMain);
                Context context = this.appContext;
                messageReplica = "Auto-Start [by Navigation] shows notification.";
                FileLogger.logDetection(context, messageReplica);
        }
    }

    public final void sendAutostopDetectNavi() {
        Intent intent = new Intent("cz.lannelor.dashcamtravel.broadcastAction.autostopDetectNavi");
        LocalBroadcastManager broadcastHelper = LocalBroadcastManager.getInstance(this);
        broadcastHelper.sendBroadcast(intent);
    }

    /**
     * Builds a fresh merged list of the maps, navigator and other tables on each call and returns
     * true at the first entry whose package matches case-insensitively and whose id list holds the
     * notification's id. Example: an entry listed with ids 100 and 1005 matches a notification
     * with id 1005 but not one with id 1.
     */
    public final boolean isNavigationNotification(StatusBarNotification statusBarNotification) {
        if (statusBarNotification == null) {
            return false;
        }

        String packageName = statusBarNotification.getPackageName();
        int statusBarNotiId = statusBarNotification.getId();
        ArrayList navigationApps = new ArrayList();
        navigationApps.addAll(mapsApps);
        navigationApps.addAll(navigatorApps);
        navigationApps.addAll(otherApps);

        Iterator appIterator = navigationApps.iterator();

        while (appIterator.hasNext()) {
            NotiData notiData = (NotiData) appIterator.next();

            if (StringsKt.equals(packageName, notiData.getPackageName(), true)) {
                Iterator idIterator = notiData.getNotiIds().iterator();

                while (idIterator.hasNext()) {
                    Integer notiId = (Integer) idIterator.next();

                    // Null ids are skipped, and notiId is unboxed for the int comparison only
                    // after that check.
                    if (notiId != null && statusBarNotiId == notiId) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public final ExifWriter getStorage() {
        return this.storage;
    }

    public final PreferenceStore getPreferences() {
        return this.preferences;
    }

    public final AnalyticsTracker getAnalytics() {
        return this.analytics;
    }

    /**
     * The getters return the static lists themselves, so changes made through them change what
     * isNavigationNotification matches.
     */
    public static final class Companion {
        private Companion() {
        }

        public final ArrayList getMapsApps() {
            return mapsApps;
        }

        public final ArrayList getNavigatorApps() {
            return navigatorApps;
        }

        public final ArrayList getOtherApps() {
            return otherApps;
        }

        public final ArrayList getThirdPartyApps() {
            return thirdPartyApps;
        }

        /**
         * Value type pairing a package name and display name with the notification ids that count
         * for it; equality covers all three fields.
         */
        public static final class NotiData {
            public final String name;
            public final String packageName;
            public final ArrayList notiIds;

            public NotiData(String packageName, String name, ArrayList notiIds) {
                this.packageName = packageName;
                this.name = name;
                this.notiIds = notiIds;
            }

            public final String getName() {
                return this.name;
            }

            public final String getPackageName() {
                return this.packageName;
            }

            public final ArrayList getNotiIds() {
                return this.notiIds;
            }

            @Override
            public boolean equals(Object other) {
                if (this == other) {
                    return true;
                } else if (!(other instanceof NotiData)) {
                    return false;
                } else {
                    NotiData otherData = (NotiData) other;
                    if (!Objects.equals(this.packageName, otherData.packageName)) {
                        return false;
                    } else if (!Objects.equals(this.name, otherData.name)) {
                        return false;
                    } else {
                        return Objects.equals(this.notiIds, otherData.notiIds);
                    }
                }
            }

            @Override
            public int hashCode() {
                // Combines the field hashes with multiplier 31 over the same three fields that
                // equals compares.
                return (this.packageName.hashCode() * 31 + this.name.hashCode()) * 31 + this.notiIds.hashCode();
            }

            @Override
            public String toString() {
                return "NotiDataOfApplications(packageName=" + this.packageName + ", name=" + this.name + ", notiIds=" + this.notiIds + ")";
            }
        }
    }

    static {
        // Map applications
        ArrayList apps = mapsApps;
        // The tables are filled once at class load. Each entry gets its own id list; the navigator
        // table's first entry holds two ids because firstIds points at the new list before the
        // second add.
        Integer notiId = 1;

        ArrayList firstIds = new ArrayList();
        firstIds.add(notiId);

        NotiData mapsApps1 = new NotiData("com.google.android.apps.maps", "Google Maps", firstIds);
        apps.add(mapsApps1);

        apps = mapsApps;
        ArrayList ids = new ArrayList();
        ids.add(notiId);
        ids.add(1001);

        NotiData mapsApps2 = new NotiData("com.google.android.apps.navlite", "Google Maps Go", ids);
        apps.add(mapsApps2);

        apps = mapsApps;
        ids = new ArrayList();
        ids.add(3);

        NotiData mapsApps3 = new NotiData("cz.seznam.mapy", "Mapy.cz", ids);
        apps.add(mapsApps3);

        apps = mapsApps;
        notiId = 5678;

        ids = new ArrayList();
        ids.add(notiId);

        NotiData mapsApps4 = new NotiData("com.virtualmaze.offlinemapnavigationtracker", "Offline Map Navigation", ids);
        apps.add(mapsApps4);

        apps = mapsApps;
        notiId = 4277;

        ids = new ArrayList();
        ids.add(notiId);

        NotiData mapsApps5 = new NotiData("com.navigation.offlinemaps.gps", "Offline Maps & Navigation", ids);
        apps.add(mapsApps5);

        apps = mapsApps;
        ids = new ArrayList();
        ids.add(100);
        ids.add(1005);

        NotiData mapsApps6 = new NotiData("net.osmand", "OsmAnd", ids);
        apps.add(mapsApps6);

        apps = mapsApps;
        notiId = 101;

        ids = new ArrayList();
        ids.add(notiId);

        NotiData mapsApps7 = new NotiData("com.maps.voice.navigation.traffic.gps.location.route.driving.directions", "GPS, Maps, Voice Navigation & Directions", ids);
        apps.add(mapsApps7);

        apps = mapsApps;
        notiId = 5678;

        ids = new ArrayList();
        ids.add(notiId);

        NotiData mapsApps8 = new NotiData("com.live.voice.navigation.driving.directions.gps.maps", "GPS, Maps Driving Directions", ids);
        apps.add(mapsApps8);

        apps = mapsApps;
        notiId = 1;

        ids = new ArrayList();
        ids.add(notiId);

        NotiData mapsApps9 = new NotiData("com.nhn.android.nmap", "NAVER Map", ids);
        apps.add(mapsApps9);

        apps = mapsApps;
        notiId = 1;

        ids = new ArrayList();
        ids.add(notiId);

        NotiData mapsApps10 = new NotiData("com.here.app.maps", "HERE WeGo", ids);
        apps.add(mapsApps10);

        apps = mapsApps;
        notiId = 1000;

        ids = new ArrayList();
        ids.add(notiId);

        NotiData mapsApps11 = new NotiData("com.huawei.maps.app", "Petal Maps", ids);
        apps.add(mapsApps11);

        // Navigation applications
        apps = navigatorApps;
        notiId = 4277;

        ids = new ArrayList();
        ids.add(notiId);
        firstIds = ids;
        notiId = 31319;

        firstIds.add(notiId);

        NotiData naviApps1 = new NotiData("com.sygic.aura", "Sygic GPS", firstIds);
        apps.add(naviApps1);

        apps = navigatorApps;
        notiId = 4275;

        ids = new ArrayList();
        ids.add(notiId);

        NotiData naviApps2 = new NotiData("com.sygic.truck", "Sygic GPS Truck", ids);
        apps.add(naviApps2);

        apps = navigatorApps;
        notiId = 20;

        ids = new ArrayList();
        ids.add(notiId);

        NotiData naviApps3 = new NotiData("com.sygic.incar", "Sygic Car Connected", ids);
        apps.add(naviApps3);

        apps = navigatorApps;
        notiId = 4275;

        ids = new ArrayList();
        ids.add(notiId);

        NotiData naviApps4 = new NotiData("com.sygic.fleet", "Sygic Navigation", ids);
        apps.add(naviApps4);

        apps = navigatorApps;
        notiId = 1;

        ids = new ArrayList();
        ids.add(notiId);

        NotiData naviApps5 = new NotiData("com.tomtom.gplay.navapp", "TomTom GO", ids);
        apps.add(naviApps5);

        apps = navigatorApps;
        notiId = 42;

        ids = new ArrayList();
        ids.add(notiId);

        NotiData naviApps6 = new NotiData("com.mapfactor.navigator", "MapFactor", ids);
        apps.add(naviApps6);

        apps = navigatorApps;
        notiId = 101;

        ids = new ArrayList();
        ids.add(notiId);

        NotiData naviApps7 = new NotiData("com.tomtom.speedcams.android.map", "TomTom AmiGO", ids);
        apps.add(naviApps7);

        // Other applications
        apps = otherApps;
        notiId = 4343;

        ids = new ArrayList();
        ids.add(notiId);

        NotiData otherApps1 = new NotiData("com.gps.navigation.maps.route.directions", "Offline GPS", ids);
        apps.add(otherApps1);

        apps = otherApps;
        notiId = 1;

        ids = new ArrayList();
        ids.add(notiId);

        NotiData otherApps2 = new NotiData("com.waze", "Waze", ids);
        apps.add(otherApps2);

        apps = otherApps;
        notiId = 2147483515;

        ids = new ArrayList();
        ids.add(notiId);

        NotiData otherApps3 = new NotiData("com.kartatech.karta.gps", "Karta GPS", ids);
        apps.add(otherApps3);

        apps = otherApps;
        notiId = 2;

        ids = new ArrayList();
        ids.add(notiId);

        NotiData otherApps4 = new NotiData("com.nng.igo.primong.igoworld", "iGO", ids);
        apps.add(otherApps4);

        apps = otherApps;
        notiId = 307;

        ids = new ArrayList();
        ids.add(notiId);

        NotiData otherApps5 = new NotiData("com.generalmagic.magicearth", "Magic Earth", ids);
        apps.add(otherApps5);

        apps = otherApps;
        notiId = 77;

        ids = new ArrayList();
        ids.add(notiId);

        NotiData otherApps6 = new NotiData("com.skobbler.forevermapng", "GPS - Scout", ids);
        apps.add(otherApps6);

        apps = otherApps;
        notiId = 31319;

        ids = new ArrayList();
        ids.add(notiId);

        NotiData otherApps7 = new NotiData("com.roadlords.android", "ROADLORDS Truck GPS", ids);
        apps.add(otherApps7);

        // Third-party applications, not used for detection
        apps = thirdPartyApps;
        notiId = -1;

        ids = new ArrayList();
        ids.add(notiId);

        NotiData thirdPartyApps1 = new NotiData("com.viamichelin.android.viamichelinmobile", "ViaMichelin GPS", ids);
        apps.add(thirdPartyApps1);

        apps = thirdPartyApps;
        notiId = -1;

        ids = new ArrayList();
        ids.add(notiId);

        NotiData thirdPartyApps2 = new NotiData("com.mapswithme.maps.pro", "MAPS.ME", ids);
        apps.add(thirdPartyApps2);

        apps = thirdPartyApps;
        notiId = -1;

        ids = new ArrayList();
        ids.add(notiId);

        NotiData thirdPartyApps3 = new NotiData("com.truck.gps.navigation.truck.driving.maps", "Truck route planner", ids);
        apps.add(thirdPartyApps3);

        apps = thirdPartyApps;
        notiId = -1;

        ids = new ArrayList();
        ids.add(notiId);

        NotiData thirdPartyApps4 = new NotiData("com.daum.android.map", "KakaoMap", ids);
        apps.add(thirdPartyApps4);

        apps = thirdPartyApps;
        notiId = -1;

        ids = new ArrayList();
        ids.add(notiId);

        NotiData thirdPartyApps5 = new NotiData("ru.yandex.yandexnavi", "Yandex Navigator", ids);
        apps.add(thirdPartyApps5);

    }

    /**
     * Ticks once a second on the shared handler, counting down from 5. Example: posted at second 0
     * it shows 5, 4, 3, 2, 1 at seconds 0 to 4 and launches at second 5. cancel removes pending
     * ticks and resets to 5; skipToEnd makes the next tick launch.
     */
    public final class AutostartCountdown implements Runnable {
        public int secondsLeft = 5;

        public final void resetSeconds() {
            this.secondsLeft = 5;
        }

        public final void skipToEnd() {
            this.secondsLeft = 0;
        }

        public final void cancel() {
            NotificationListener.this.handler.removeCallbacks(this);
            this.resetSeconds();
        }

        public void run() {
            // At zero the dialog is closed, whose dismiss listener resets the count, and
            // ActivityNoUI is started with the current autostartAction; no further tick is posted.
            if (this.secondsLeft <= 0) {
                if (NotificationListener.this.countdownDialog != null) {
                    NotificationListener.this.dismissCountdown();
                }

                AnalyticsTracker analytics = NotificationListener.this.getAnalytics();
                String analyticsSelectedContent = "Continue";
                analytics.sendAutostartDialog(analyticsSelectedContent);
                Intent intent = new Intent(NotificationListener.this.appContext, ActivityNoUI.class);
                intent.setAction(NotificationListener.this.autostartAction);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                NotificationListener.this.appContext.startActivity(intent);
                return;
            }

            // When RecordActivity reports it is running, the countdown ends without launching and
            // the dialog closes.
            if (RecordActivity.Companion.isRunning()) {
                NotificationListener.this.handler.removeCallbacks(this);
                NotificationListener.this.dismissCountdown();
            } else {
                TextView view = NotificationListener.this.countdownView;

                if (view != null) {
                    view.setText(String.valueOf(this.secondsLeft));
                }

                // The count drops after it is displayed, so the shown values run from 5 down to 1
                // before the launching tick.
                --this.secondsLeft;
                NotificationListener.this.handler.postDelayed(this, 1000L);
            }
        }

    }

    /**
     * Kotlin Function0 of arity 0, as passed to Lambda; invoke prepares the storage and returns
     * Unit.INSTANCE, which Function0 callers expect.
     */
    private final class StorageInitAction extends Lambda implements Function0 {
        StorageInitAction() {
            super(0);
        }

        public Object invoke() {
            this.invokeStorage();
            return Unit.INSTANCE;
        }

        public void invokeStorage() {
            NotificationListener.this.getStorage().prepare();
        }

    }

}

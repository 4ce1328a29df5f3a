/*
 * Broadcast receiver fired by an exact alarm, which restarts the autostart service when autostart
 * conditions are configured. onReceive reads the prefAutostartConditions set. When the set is
 * non-empty and ServiceAutostart is not running, it logs the event and starts the service; when
 * the service is already running, it books the next alarm an hour ahead. The Companion builds the
 * one PendingIntent that schedule and cancel both use, so a cancel matches an alarm set earlier.
 */
package cz.lannelor.dashcamtravel.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.lannelor.dashcamtravel.DashCamTravel;
import cz.lannelor.dashcamtravel.service.ServiceAutostart;

import java.util.Collection;
import java.util.HashSet;

import unnamed.AlarmHelper;
import unnamed.AppComponent;
import unnamed.AppUtils;
import unnamed.ComponentLocator;
import unnamed.FileLogger;
import unnamed.PreferenceStore;

/**
 * Watchdog alarm for service auto start
 */
public final class ServiceAutostartAlarm extends BroadcastReceiver {

    public static final String TAG = ServiceAutostartAlarm.class.getSimpleName();

    public final AppComponent appComponent;
    public final DashCamTravel app;
    public final PreferenceStore prefs;

    /**
     * Dependencies are resolved when the system instantiates the receiver, so the DashCamTravel
     * instance must already be reachable through its Companion at that moment.
     */
    public ServiceAutostartAlarm() {
        this.appComponent = ComponentLocator.get(DashCamTravel.Companion.getInstance(), AppComponent.class);
        this.app = appComponent.getApp();
        this.prefs = app.getPreferences();
    }

    public static final class Companion {

        private Companion() {
        }

        public final PendingIntent createPendingIntent(@NonNull Context context) {
            // Request code 1 with the same target component gives an equal PendingIntent on every
            // call, which is what lets cancel remove the alarm that schedule set. FLAG_IMMUTABLE
            // prevents the intent from being changed once it is sent.
            PendingIntent pending = PendingIntent.getBroadcast(context, 1,
                    new Intent(context, ServiceAutostartAlarm.class),
                    PendingIntent.FLAG_IMMUTABLE);
            return pending;
        }

        public final void scheduleNext(@Nullable Context context) {
            schedule(context, AlarmManager.INTERVAL_HOUR);
        }

        public final void schedule(@Nullable Context context, long delayMs) {
            if (context == null) return;
            AlarmManager alm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alm != null) {
                PendingIntent pending = createPendingIntent(context);
                // Without exact-alarm permission nothing is scheduled at all. Otherwise the alarm
                // uses wall-clock time and wakes the device even in idle; with INTERVAL_HOUR it
                // fires 3,600,000 ms after now.
                if (AlarmHelper.canScheduleExactAlarms(alm))
                    alm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs, pending);
            }
        }

        public final void cancel(@Nullable Context context) {
            if (context == null) return;
            AlarmManager alm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alm != null) {
                alm.cancel(createPendingIntent(context));
            }
        }

    }

    public static final ServiceAutostartAlarm.Companion Companion = new ServiceAutostartAlarm.Companion();

    @Override
    public void onReceive(@Nullable Context context, @Nullable Intent intent) {
        if (context == null) return;
        Context ctx = context.getApplicationContext();
        // An empty or missing conditions set means nothing is started and no further alarm is
        // booked from this receiver.
        if (!((Collection) this.prefs.getStringSet("prefAutostartConditions", new HashSet<>())).isEmpty()) {
            if (!AppUtils.isServiceRunning(ServiceAutostart.class, ctx)) {
                String tag = TAG;
                FileLogger.logDetectionFrom(context, tag, "Auto-Start service starts by alarm.");
                ServiceAutostart.Companion serviceCompanion = ServiceAutostart.Companion;
                serviceCompanion.startService(ctx);
            }
            else {
                Companion.scheduleNext(ctx);
            }
        }
    }
}

/*
 * Shows the app-rating notification when the stored recordings count reaches one of a fixed set of
 * thresholds. Companion.schedule enqueues the worker as unique periodic work. Each run calls
 * showRatingIfNeeded, which reads three preferences and writes back the count it notified at, so
 * the same threshold is not shown twice. getWorkState and isScheduled query the same unique work
 * name, and cancel removes it.
 */
package cz.lannelor.dashcamtravel.work;

import android.content.Context;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.WorkerParameters;
import androidx.work.Worker;

import cz.lannelor.dashcamtravel.DashCamTravel;

import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import unnamed.AppComponent;
import unnamed.AppUtils;
import unnamed.ComponentLocator;
import unnamed.NotificationHelper;
import unnamed.PreferenceStore;

/**
 * Background worker that shows the rating notification
 */
public final class ShowNotiRatingWorker extends Worker {
    public static final Companion Companion = new Companion(null);
    public static final String TAG = ShowNotiRatingWorker.class.getSimpleName();

    public final AppComponent component;
    public final DashCamTravel app;
    public final PreferenceStore preferences;
    public final NotificationHelper notifier;

    public ShowNotiRatingWorker(final Context ctx, final WorkerParameters params) {
        super(ctx, params);
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(params, "params");

        // Resolves the app and its preference store through the AppComponent entry point, so the
        // application instance must exist before WorkManager builds the worker.
        final Object entryPoint = ComponentLocator.get(DashCamTravel.Companion.getInstance(), AppComponent.class);
        Intrinsics.checkNotNullExpressionValue(entryPoint, "get(...)");
        this.component = (AppComponent) entryPoint;
        this.app = this.component.getApp();
        this.preferences = this.app.getPreferences();
        this.notifier = new NotificationHelper();
    }

    public static final String getTag() {
        return TAG;
    }

    public static final void cancel(final Context context) {
        // A static shortcut that forwards to Companion.cancel.
        Companion.cancel(context);
    }

    @Override
    public Result doWork() {
        AppUtils.logDebug(TAG, "doWork()");
        this.showRatingIfNeeded();
        // Success is returned even when showRatingIfNeeded failed, because that method catches its
        // own exceptions. The periodic work therefore keeps its schedule.
        final Result result = Result.success();
        Intrinsics.checkNotNullExpressionValue(result, "success(...)");
        return result;
    }

    public final void showRatingIfNeeded() {
        try {
            final boolean noLongerShow = preferences.getBoolean("prefNotiRatingNoLongerShow", false); // skip if the user asked not to see it again
            if (!noLongerShow) {
                final int recordingsSum = preferences.getInt("prefNotiRatingRecordingsSum", 0);
                // The default of -1 stands for "never notified", so the first matching threshold,
                // 15, passes the check below.
                final int showedWhenSum = preferences.getInt("prefNotiRatingShowedWhenSum", -1);
                AppUtils.logDebug(TAG, "recordingsSum: " + recordingsSum + " > showedWhenSum: " + showedWhenSum);
                // Only an exact match with a listed count does anything. For example, a sum of 30
                // falls through the switch and this run does nothing.
                switch(recordingsSum) {
                    case 15:
                    case 25:
                    case 40:
                    case 60:
                    case 80:
                    case 110:
                    case 140:
                    case 200:
                    case 250:
                    case 300:
                    case 350:
                    case 400:
                    case 500:
                    case 600:
                    case 700:
                    case 800:
                    case 900:
                    case 1000:
                        // Example: a sum of 25 with showedWhenSum 15 shows the notification and
                        // stores 25. A later run still at 25 finds that 25 > 25 is false and stays
                        // silent.
                        if (recordingsSum > showedWhenSum) {
                            notifier.showRatingNotification();
                            preferences.putInt("prefNotiRatingShowedWhenSum", recordingsSum); // save current sum to avoid duplicate notification
                        }
                        break;
                }
            }
        }
        catch (final Exception ex) {
            // Errors from the preferences or the notification are only printed, so they never
            // reach doWork.
            ex.printStackTrace();
        }
    }

    // Companion
    public static final class Companion {
        private Companion() {
        }

        public final void schedule(final Context ctx) {
            Intrinsics.checkNotNullParameter(ctx, "ctx");
            AppUtils.logDebug(ShowNotiRatingWorker.getTag(), "schedule()");
            // The work repeats every 360 minutes, and its first run comes after a 180-minute
            // delay.
            final WorkRequest.Builder builder = new PeriodicWorkRequest.Builder(ShowNotiRatingWorker.class, 360L, TimeUnit.MINUTES);
            builder.setInitialDelay(180L, TimeUnit.MINUTES);
            final PeriodicWorkRequest request = (PeriodicWorkRequest) builder.build();
            // KEEP leaves any existing schedule under this name as it is, so calling schedule
            // again neither duplicates nor restarts the work.
            WorkManager.getInstance(ctx).enqueueUniquePeriodicWork("ShowNotiRatingWorker", ExistingPeriodicWorkPolicy.KEEP, request);
        }

        public final WorkInfo.State getWorkState(final Context context) {
            WorkInfo.State state = null;
            try {
                // get() blocks the calling thread until WorkManager answers. Only the first
                // WorkInfo for the name is read, and an empty list or any other failure leaves the
                // state null.
                state = ((WorkInfo) ((List) WorkManager.getInstance(context).getWorkInfosForUniqueWork("ShowNotiRatingWorker").get()).get(0)).getState();
            } catch (Exception ignored) {
                // no work info available
            }
            return state;
        }

        public final boolean isScheduled(final Context ctx) {
            Intrinsics.checkNotNullParameter(ctx, "ctx");
            try {
                final WorkInfo.State workState = getWorkState(ctx);
                // ENQUEUED, RUNNING and BLOCKED count as scheduled. A null state from getWorkState
                // gives false, and so do SUCCEEDED, FAILED and CANCELLED.
                return workState == WorkInfo.State.ENQUEUED || workState == WorkInfo.State.RUNNING || workState == WorkInfo.State.BLOCKED;
            }
            catch (final Exception ex) {
                return false;
            }
        }

        public final void cancel(final Context ctx) {
            Intrinsics.checkNotNullParameter(ctx, "ctx");
            AppUtils.logDebug(ShowNotiRatingWorker.getTag(), "cancel()");
            // Cancels by the same unique name that schedule uses, so only this worker's periodic
            // work is removed.
            WorkManager.getInstance(ctx).cancelUniqueWork("ShowNotiRatingWorker");
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}

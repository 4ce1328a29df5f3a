/*
 * Turns Play services activity-transition results into listener calls, for a vehicle being entered
 * or left. start registers a runtime broadcast receiver and then asks the Activity Recognition
 * client to deliver the transitions through a PendingIntent aimed at that receiver. stop undoes
 * both. The two methods share the receiver and pendingIntent fields and are synchronized, so a
 * restart cannot interleave with a stop.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;

import cz.lannelor.dashcamtravel.DashCamTravel;

import java.util.Arrays;

/**
 * Delivers activity transitions (entering or leaving a vehicle) to a listener between
 * {@link #start} and {@link #stop}: Play services' Activity Recognition sends them to a
 * PendingIntent of the app-internal broadcast {@link #ACTION_TRANSITION}.
 */
public final class ActivityRecognizer {

    /**
     * The same string is used for the IntentFilter and for the PendingIntent's Intent; changing
     * one without the other means no broadcast is ever received.
     */
    public static final String ACTION_TRANSITION = "cz.lannelor.dashcamtravel.broadcastAction.activityTransition";

    public interface Listener {
        void onActivityEvent(ActivityEvent event);
    }

    /**
     * Non-null exactly between a start and the next stop. stop uses it as the "is running" flag.
     */
    private BroadcastReceiver receiver;
    private PendingIntent pendingIntent;

    public ActivityRecognizer() {
    }

    /**
     * Calling stop first makes a second start replace the earlier receiver and request instead of
     * registering twice. Without a handler argument, registerReceiver runs onReceive on the main
     * thread, so the listener is called there.
     */
    public synchronized void start(final Listener listener) {
        stop();
        Context context = DashCamTravel.Companion.getInstance();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // Broadcasts on this action that carry no transition result are ignored.
                if (!ActivityTransitionResult.hasResult(intent)) {
                    return;
                }
                // A single broadcast can hold several events; the listener gets one call per
                // event, in the order Play services listed them.
                for (ActivityTransitionEvent event : ActivityTransitionResult.extractResult(intent).getTransitionEvents()) {
                    listener.onActivityEvent(new ActivityEvent(event.getActivityType(), event.getTransitionType()));
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_TRANSITION);
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so other apps cannot
        // deliver to it. Older versions have no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        // Play services adds the result to the intent, so the PendingIntent stays mutable.
        pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_TRANSITION).setPackage(context.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0));
        // Requests exactly two transitions, IN_VEHICLE enter and IN_VEHICLE exit. Other activity
        // types never reach the listener.
        ActivityRecognition.getClient(context).requestActivityTransitionUpdates(new ActivityTransitionRequest(Arrays.asList(
                new ActivityTransition.Builder().setActivityType(DetectedActivity.IN_VEHICLE)
                        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER).build(),
                new ActivityTransition.Builder().setActivityType(DetectedActivity.IN_VEHICLE)
                        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT).build())), pendingIntent);
    }

    public synchronized void stop() {
        // Returns early without starting, so stop is a no-op before any start or after a previous
        // stop.
        if (receiver == null) {
            return;
        }
        // Removing updates and unregistering share one try. If the first call throws, the second
        // is skipped, and the exception is only printed.
        try {
            ActivityRecognition.getClient(DashCamTravel.Companion.getInstance()).removeActivityTransitionUpdates(pendingIntent);
            DashCamTravel.Companion.getInstance().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even after a failure, so the next start proceeds as if stopped.
        receiver = null;
    }
}

package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import cz.lannelor.dashcamtravel.DashCamTravel;

/**
 * Delivers activity transitions (entering or leaving a vehicle, …) to a listener between
 * {@link #start} and {@link #stop}. Transitions arrive as the app-internal broadcast
 * {@link #ACTION_TRANSITION} with the extras {@link #EXTRA_ACTIVITY_TYPE} and
 * {@link #EXTRA_TRANSITION_TYPE}; the device's activity-recognition service (Google Play services,
 * absent on this build) is what sends them on a phone.
 */
public final class ActivityRecognizer {

    public static final String ACTION_TRANSITION = "cz.lannelor.dashcamtravel.broadcastAction.activityTransition";
    public static final String EXTRA_ACTIVITY_TYPE = "cz.lannelor.dashcamtravel.extra.activityType";
    public static final String EXTRA_TRANSITION_TYPE = "cz.lannelor.dashcamtravel.extra.transitionType";

    public interface Listener {
        void onActivityEvent(ActivityEvent event);
    }

    private BroadcastReceiver receiver;

    public ActivityRecognizer() {
    }

    public synchronized void start(final Listener listener) {
        stop();
        Context context = DashCamTravel.Companion.getInstance();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                if (!intent.hasExtra(EXTRA_ACTIVITY_TYPE) || !intent.hasExtra(EXTRA_TRANSITION_TYPE)) {
                    return;
                }
                listener.onActivityEvent(new ActivityEvent(
                        intent.getIntExtra(EXTRA_ACTIVITY_TYPE, -1),
                        intent.getIntExtra(EXTRA_TRANSITION_TYPE, -1),
                        SystemClock.elapsedRealtimeNanos()));
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_TRANSITION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public synchronized void stop() {
        if (receiver == null) {
            return;
        }
        try {
            DashCamTravel.Companion.getInstance().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        receiver = null;
    }
}

package unnamed;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import cz.lannelor.dashcamtravel.DashCamTravel;

/** Locks and unlocks an activity's screen orientation, and tells its state. */
public final class ActivityState {

    private ActivityState() {
    }

    /** Keeps the activity in its current orientation, e.g. while a picture is being saved. */
    public static void lock(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    /** Lets the activity follow the device orientation again. */
    public static void unlock(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /** True when the activity is finishing, so no dialog should be shown on it. */
    public static boolean isFinishing(Activity activity) {
        return activity.isFinishing();
    }

    /** True when the activity is finishing or already destroyed. */
    public static boolean isFinishingOrDestroyed(Activity activity) {
        return activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Locks the orientation when it follows the device, unlocks it otherwise; paired calls around
     * a long task keep the screen from rotating meanwhile.
     */
    public static void toggleScreenLock(Activity activity) {
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LOCKED) {
            unlock(activity);
        } else {
            lock(activity);
        }
    }

    /** True when the app's level hides the ads. */
    public static boolean isAdFree(Activity activity) {
        return DashCamTravel.isAdFree();
    }
}

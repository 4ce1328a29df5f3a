package unnamed;

import android.app.Activity;

/** Checks on an activity's state that decide whether views may still be added to it. */
public final class Flags {

    private Flags() {
    }

    /** True when the activity is finishing or destroyed, so no camera preview is added to it. */
    public static boolean shouldSkipPreview(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}

package unnamed;

import android.content.Context;

/** Wakes the screen before the background recording opens the camera. */
public final class ScreenAwake {

    private static final long WAKE_MILLIS = 5000L;

    private ScreenAwake() {
    }

    /** Turns the screen on for a few seconds when it is off; does nothing while it is on. */
    public static void keepAwake(Context context) {
        if (!DeviceHelper.INSTANCE.isScreenOn(context)) {
            DeviceHelper.INSTANCE.wakeUp(context, WAKE_MILLIS);
        }
    }
}

/*
 * Gives one short haptic pulse per call. It goes through the view when one is given and otherwise
 * through the system vibrator. Each Type carries the values both paths need.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.view.View;

/** Short vibrations confirming a long press. */
public final class HapticFeedback {

    /**
     * CLICK_LONG lasts 60 ms on the vibrator path and uses the long-press constant on the view
     * path.
     */
    public enum Type {
        CLICK_LONG(60L, HapticFeedbackConstants.LONG_PRESS);

        public final long millis;
        public final int viewConstant;

        Type(final long millis, final int viewConstant) {
            this.millis = millis;
            this.viewConstant = viewConstant;
        }
    }

    private HapticFeedback() {
    }

    /** Through the view's haptic feedback when a view is given, else through the vibrator. */
    @SuppressWarnings("deprecation")
    public static void perform(final Context context, final View view, final Type type) {
        try {
            // The boolean result of performHapticFeedback is ignored, so the vibrator is never
            // tried once a view is given.
            if (view != null) {
                view.performHapticFeedback(type.viewConstant);
                return;
            }
            final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator == null || !vibrator.hasVibrator()) {
                return;
            }
            // Android O and later take a one-shot effect at default amplitude; older versions use
            // the deprecated duration-only call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(type.millis, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(type.millis);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}

package unnamed;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Size;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kotlin.jvm.functions.Function0;

/**
 * Runs blocks of work off the calling thread.
 */
public final class UiHelper {

    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    private UiHelper() {
    }

    /**
     * Runs block on a background thread. wait (default false) makes the caller block until it has
     * finished. Bit 1 of mask means "wait not given": the default is used (the call form of a
     * Kotlin function with a default argument). An exception from block is printed and reported,
     * never thrown to the caller.
     */
    public static void runInBackground(boolean wait, Function0<?> block, int mask, Object unused) {
        if ((mask & 1) != 0) {
            wait = false;
        }
        Future<?> future = BACKGROUND.submit(() -> {
            try {
                block.invoke();
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.reportError("1", e);
            }
        });
        if (wait) {
            try {
                future.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs block later on a background thread and returns at once, like runInBackground without
     * waiting.
     */
    public static void runOnFinish(Function0<?> block) {
        runInBackground(false, block, 1, null);
    }

    /**
     * Runs block now on the calling thread. An exception from block is printed and reported,
     * never thrown to the caller.
     */
    public static void execute(Function0<?> block) {
        try {
            block.invoke();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    /** The size of the activity's display area in pixels. */
    @SuppressWarnings("deprecation")
    public static Size getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }
}

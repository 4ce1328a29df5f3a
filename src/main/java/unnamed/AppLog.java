package unnamed;

import android.util.Log;

import com.google.common.base.Splitter;

/** Log helpers: level check, debug lines, and long messages cut into pieces that logcat keeps whole. */
public class AppLog {
    public static final String TAG = "DashCamTravel";

    /** Cuts a message into pieces of at most 4000 characters. */
    public static final Splitter chunker = Splitter.fixedLength(4000);

    public static boolean isLoggable(int level) {
        return Log.isLoggable(TAG, level);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}

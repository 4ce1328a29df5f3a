/*
 * Every message goes to logcat at error priority under the single tag "Ads".
 */
package unnamed;

import android.util.Log;

/** Writes errors to the log. */
public final class ErrorReporter {
    public static final String TAG = "Ads";

    private ErrorReporter() {
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }
}

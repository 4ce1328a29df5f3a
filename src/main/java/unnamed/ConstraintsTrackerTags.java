/*
 * Holds one log tag built by Logger.tagWithPrefix and returns it.
 */
package unnamed;

import androidx.work.Logger;

public abstract class ConstraintsTrackerTags {
    public static final String TAG = Logger.tagWithPrefix("BrdcstRcvrCnstrntTrckr");

    public static String getTag() {
        return TAG;
    }
}

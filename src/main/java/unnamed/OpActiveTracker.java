package unnamed;

/** Keeps when an app-op became active (see {@link AppOpActiveListener}). */
public class OpActiveTracker {
    private long activeStartTime;

    public static void setActiveStartTime(OpActiveTracker tracker, long time) {
        tracker.activeStartTime = time;
    }

    public static long getActiveStartTime(OpActiveTracker tracker) {
        return tracker.activeStartTime;
    }

    public static void setActive(OpActiveTracker tracker, boolean active) {
    }

    public static void recordActiveDuration(OpActiveTracker tracker, long duration) {
    }
}

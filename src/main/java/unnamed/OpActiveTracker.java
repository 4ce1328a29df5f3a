package unnamed;

/** Tracks when an app-op is active and for how long in total (see {@link AppOpActiveListener}). */
public class OpActiveTracker {
    private long activeStartTime;
    private boolean active;
    private long totalActiveDuration;

    public static void setActiveStartTime(OpActiveTracker tracker, long time) {
        tracker.activeStartTime = time;
    }

    public static long getActiveStartTime(OpActiveTracker tracker) {
        return tracker.activeStartTime;
    }

    public static void setActive(OpActiveTracker tracker, boolean active) {
        tracker.active = active;
    }

    public static void recordActiveDuration(OpActiveTracker tracker, long duration) {
        tracker.totalActiveDuration += duration;
    }
}

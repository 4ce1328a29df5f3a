package unnamed;

/**
 * Feedback patterns the app's notifications use.
 */
public final class AnalyticsHelper {

    private AnalyticsHelper() {
    }

    /**
     * Vibration patterns in the form of {@link android.app.NotificationChannel#setVibrationPattern}:
     * off/on durations in ms, starting with a pause.
     */
    public enum Vibration {
        SILENT(new long[]{0L}),
        NOTI_INCOMES(new long[]{0L, 250L, 250L, 250L}),
        NOTI_REC_BACKGROUND_STARTED(new long[]{0L, 150L}),
        NOTI_REC_BACKGROUND_STOPPED(new long[]{0L, 150L, 150L, 150L, 150L, 150L}),
        ERROR(new long[]{0L, 500L, 250L, 500L});

        private final long[] pattern;

        Vibration(long[] pattern) {
            this.pattern = pattern;
        }

        public long[] getPattern() {
            return pattern.clone();
        }
    }
}

package unnamed;

import android.app.AlarmManager;
import android.os.Build;

/**
 * Exact-alarm helpers.
 */
public final class AlarmHelper {

    private AlarmHelper() {
    }

    /**
     * From Android 12 (API 31) exact alarms need the user's or the manifest's permission
     * (SCHEDULE_EXACT_ALARM / USE_EXACT_ALARM); before that they are always allowed.
     */
    public static boolean canScheduleExactAlarms(AlarmManager alarmManager) {
        if (alarmManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return alarmManager.canScheduleExactAlarms();
        }
        return true;
    }
}

/*
 * Groups device checks and actions behind static helpers, a DeviceInfo instance and a Companion.
 * The report text combines getDeviceName, the Android release and SDK, the locale and the root
 * check. The theme checks read "prefTheme" from a PreferenceStore before falling back to the
 * system night mode. The screen helpers ask PowerManager whether the device is interactive and
 * wake it with a timed wake lock.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.Locale;

/**
 * Device facts and device actions: root detection, dark/coloured theme, screen state and wake-up,
 * and the device description used in reports.
 */
public final class DeviceHelper {

    /**
     * Shared DeviceInfo that Companion.isThemeColored delegates to.
     */
    public static final DeviceInfo INSTANCE = new DeviceInfo();
    public static final Companion Companion = new Companion();

    /**
     * Each path is checked only for existence, so finding any one of them counts as rooted.
     */
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/su/bin/su", "/system/app/Superuser.apk"
    };

    private DeviceHelper() {
    }

    /** True when a test-keys build or an su binary is found. */
    public static boolean isDeviceRooted() {
        // A null Build.TAGS skips this check and goes on to the path scan.
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** Text describing the device, put into support e-mails. */
    public static String getReportMessage() {
        // Starts with two newlines and a separator so the text can be appended after the user's
        // own message.
        return "\n\n---\n"
                + "Device: " + DeviceInfo.getDeviceName() + "\n"
                + "Android: " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")\n"
                + "Language: " + Locale.getDefault() + "\n"
                + "Rooted: " + isDeviceRooted() + "\n";
    }

    public static final class DeviceInfo {

        /**
         * "prefTheme": "2" light, "3" dark, anything else follows the system night mode.
         */
        public boolean isDarkTheme(Context context, PreferenceStore prefs) {
            // A null store behaves like "1", which matches neither branch and so follows the
            // system night mode.
            String theme = prefs != null ? prefs.getString("prefTheme", "1") : "1";
            if ("2".equals(theme)) {
                return false;
            }
            if ("3".equals(theme)) {
                return true;
            }
            // The mask isolates the night bits of uiMode, so only UI_MODE_NIGHT_YES yields dark;
            // "not set" counts as light.
            int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            return night == Configuration.UI_MODE_NIGHT_YES;
        }

        public boolean isScreenOn(Context context) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A missing PowerManager is treated as screen on.
            return pm == null || pm.isInteractive();
        }

        /** Turns the screen on for the given time, when it is off. */
        @SuppressWarnings("deprecation")
        public void wakeUp(Context context, long timeoutMs) {
            try {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // An already interactive device returns early, so no lock is taken.
                if (pm == null || pm.isInteractive()) {
                    return;
                }
                // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and ON_AFTER_RELEASE keeps
                // it lit briefly after release.
                PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "dashcamtravel:wakeUp");
                // The timed acquire releases the lock by itself after timeoutMs, so nothing holds
                // or releases it here.
                lock.acquire(timeoutMs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void turnScreenOn(Context context, long timeoutMs) {
            wakeUp(context, timeoutMs);
        }

        /** Manufacturer and model, e.g. "Samsung SM-G991B"; the model alone when it starts with the maker. */
        public static String getDeviceName() {
            String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
            String model = Build.MODEL == null ? "" : Build.MODEL;
            // E.g. "Google" with "Pixel 7" gives "Google Pixel 7", while "OnePlus" with "OnePlus
            // 9" gives "OnePlus 9". An empty manufacturer always matches, so the model alone is
            // returned.
            if (model.toLowerCase(Locale.ROOT).startsWith(manufacturer.toLowerCase(Locale.ROOT))) {
                return capitalize(model);
            }
            return capitalize(manufacturer) + " " + model;
        }

        public static int getDensityDpi(Resources resources) {
            return resources.getDisplayMetrics().densityDpi;
        }

        /**
         * Thresholds are inclusive upper bounds, e.g. 420 dpi is above 320 and at most 480, giving
         * "XXHDPI". Anything above 640 gives "Unknown".
         */
        public static String densityName(int densityDpi) {
            if (densityDpi <= DisplayMetrics.DENSITY_LOW) {
                return "LDPI";
            } else if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
                return "MDPI";
            } else if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
                return "HDPI";
            } else if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
                return "XHDPI";
            } else if (densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
                return "XXHDPI";
            } else if (densityDpi <= DisplayMetrics.DENSITY_XXXHIGH) {
                return "XXXHDPI";
            }
            return "Unknown";
        }

        private static String capitalize(String s) {
            if (s == null || s.isEmpty()) {
                return "";
            }
            // Only the first character changes, e.g. "samsung" becomes "Samsung".
            return Character.toUpperCase(s.charAt(0)) + s.substring(1);
        }
    }

    public static final class Companion {

        /** The coloured dark theme applies only while the app is dark. */
        public boolean isThemeColored(Context context, PreferenceStore prefs) {
            // Gives exactly the same result as isDarkTheme for the same context and store.
            return INSTANCE.isDarkTheme(context, prefs);
        }
    }
}

/*
 * Static helpers shared across the app's screens and services. They turn raw numbers such as
 * milliseconds, metres, metres per second, byte counts and altitudes into display strings. They
 * also read device state (network, battery, power saving, overlay and notification-listener
 * permissions), transform bitmaps, adjust activity windows for the lock screen and brightness, and
 * build plain-text debug reports. Most helpers stand alone, but some delegate: formatSpeed uses
 * convertSpeed, formatFileSize uses truncateDecimal, hasNetwork uses getNetworkType, and the
 * report builders use getDeviceInfo and buildSettingsInfo. Failures are mostly caught and passed
 * to reportError, which forwards only exceptions that carry a message. The bitmap transforms
 * recycle their input, so callers must keep only the returned bitmap.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import cz.lannelor.dashcamtravel.DashCamTravel;
import cz.lannelor.dashcamtravel.screen.ActivityGoogleMaps;
import cz.lannelor.dashcamtravel.screen.ActivityHelp;
import cz.lannelor.dashcamtravel.screen.ActivityMain;
import cz.lannelor.dashcamtravel.screen.ActivityPlayDir;
import cz.lannelor.dashcamtravel.screen.ActivityPlayVideo;
import cz.lannelor.dashcamtravel.screen.ActivityPro;
import cz.lannelor.dashcamtravel.screen.preferences.ActivityPreferences;
import cz.lannelor.dashcamtravel.screen.record.RecordActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.Buffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class AppUtils {

    public static final DateTimeFormatter primaryFormatter = DateTimeFormatter.ofPattern("");

    public static final DateTimeFormatter secondaryFormatter = DateTimeFormatter.ofPattern("");

    /**
     * This pattern is shared with displayDateTimeFormatter and logDateTimeFormatter, so text
     * written with one parses with the others; the hour field is the 24-hour clock.
     */
    public static final DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static final DateTimeFormatter displayDateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static final DateTimeFormatter logDateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Colon-separated date with a space before the time, the layout the EXIF DateTime tag uses, so
     * formatted values fit image metadata directly.
     */
    public static final DateTimeFormatter exifDateTimeFormatter = DateTimeFormatter.ofPattern("yyyy:MM:dd HH:mm:ss");

    public static final DateTimeFormatter utcFormatter = DateTimeFormatter.ofPattern("");

    /**
     * Same layout as the ISO local date that LocalDate.parse reads without a formatter.
     */
    public static final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /** Reads a time out of a stored "yyyy-MM-dd HH:mm:ss" and writes a time alone as "HH:mm:ss". */
    public static final DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("[yyyy-MM-dd ]HH:mm[:ss]");

    public static final DateTimeFormatter auxiliaryFormatter = DateTimeFormatter.ofPattern("");

    public static final DateTimeFormatter supplementaryFormatter = DateTimeFormatter.ofPattern("");

    public static final DateTimeFormatter additionalFormatter = DateTimeFormatter.ofPattern("");

    public static final DateTimeFormatter extraFormatter = DateTimeFormatter.ofPattern("");

    public static final DateTimeFormatter spareFormatter = DateTimeFormatter.ofPattern("");

    public static final Character dollarSign = '$';

    // Once a large current value is seen, readings are treated as microamperes.
    public static boolean useKiloUnits = false;

    private AppUtils() {
    }

    /**
     * Entries are expected as "key#@#value". The set is scanned in its own iteration order and the
     * key of the first entry containing s is returned, so with a HashSet and several matches the
     * winner is not fixed. Returns null when nothing contains s.
     */
    public static String findEntryKey(String s, Set set) {
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            String next = (String) iterator.next();
            if (next.contains(s)) {
                // The substring test covers the whole entry, so a match found only in the value
                // half still returns the key half.
                return next.split("#@#")[0];
            }
        }
        return null;
    }

    /**
     * Formats a duration as "HH:mm", rounding leftover seconds above 30 up to the next minute.
     * Example: 5,431,000 ms is 5431 s, which is 1 h with 1831 s left; 1831 / 60 gives 30 min with
     * 31 s over, so the result is "01:31".
     */
    public static String formatHoursMinutes(long millis) {
        String sb;
        try {
            long j2 = 1000;
            long j3 = millis / j2;
            long j4 = j3 / 3600;
            long j5 = 3600;
            long j6 = (j3 - (j4 * j5)) / 60;
            // The remainder is the seconds not covered by whole hours and minutes; exactly 30 does
            // not round up, so 30 s over keeps the minute count.
            if ((j3 - ((j6 * 60) + (j4 * j5))) > 30) {
                j6++;
            }
            String valueOf = String.valueOf(j4);
            String valueOf2 = String.valueOf(j6);
            StringBuilder sb2 = new StringBuilder();
            // Values under 10 get one leading zero; hours of 100 or more print all their digits,
            // so the string can be wider than five characters.
            sb2.append(j4 < 10 ? "0" + valueOf : valueOf);
            sb2.append(":");
            sb2.append(j6 < 10 ? "0" + valueOf2 : valueOf2);
            sb = sb2.toString();
        } catch (Exception e) {
            e.printStackTrace();
            sb = "";
        }
        return sb;
    }

    /**
     * Formats a duration as "HH:mm:ss" with no rounding; partial seconds are dropped by the
     * integer division. Example: 3,725,999 ms is 3725 s, which is 1 h, 2 min and 5 s, giving
     * "01:02:05".
     */
    public static String formatHoursMinutesSeconds(long millis) {
        String sb;
        try {
            long j2 = 1000;
            long j3 = millis / j2;
            long j4 = j3 / 3600;
            long j5 = 3600;
            long j6 = (j3 - (j4 * j5)) / 60;
            long j7 = j3 - ((j6 * 60) + (j4 * j5));
            String valueOf = String.valueOf(j4);
            String valueOf2 = String.valueOf(j6);
            String valueOf3 = String.valueOf(j7);
            StringBuilder sb2 = new StringBuilder();
            sb2.append(j4 < 10 ? "0" + valueOf : valueOf);
            sb2.append(":");
            sb2.append(j6 < 10 ? "0" + valueOf2 : valueOf2);
            sb2.append(":");
            sb2.append(j7 < 10 ? "0" + valueOf3 : valueOf3);
            sb = sb2.toString();
        } catch (Exception e) {
            e.printStackTrace();
            sb = "";
        }
        return sb;
    }

    /**
     * Reads a name that begins "yyyy-MM-dd_HH-mm-ss" and returns "yyyy-MM-dd HH:mm:ss", so the
     * result parses with dateTimeFormatter. Month, day and hour may have one digit. Anything may
     * follow the seconds, such as an extension. A name that does not match returns null.
     */
    public static String extractDateTime(String s) {
        Matcher matcher = Pattern.compile("^(\\d{4}-(0?[1-9]|1[012])-(0?[1-9]|[12][0-9]|3[01]))_(([0-1]?[0-9]|2[0-3])-[0-5][0-9]-[0-5][0-9]).*$").matcher(s);
        // Group 1 is the whole date and groups 2 and 3 are its month and day, so the whole time is
        // group 4. Only its hyphens become colons.
        return matcher.matches() ? matcher.group(1) + " " + matcher.group(4).replace('-', ':') : null;
    }

    /**
     * Negative distances count as 0. The value is rounded to whole units, at 1609.344 m per mile
     * or 1000 m per km. Example: 2500 m gives "3 km", or "2 mi" since 2500 / 1609.344 is about
     * 1.55. The unit text is supplied by the caller.
     */
    public static String formatDistance(int meters, boolean imperial, String kmUnit, String miUnit) {
        int i2 = meters < 0 ? 0 : meters;
        if (imperial) {
            return Math.round(i2 / 1609.344f) + " " + miUnit;
        }
        return Math.round(i2 / 1000.0f) + " " + kmUnit;
    }

    /**
     * Negative speeds count as 0. convertSpeed turns metres per second into km/h or mph, and the
     * result is rounded to a whole number. Example: 25 m/s gives "90 km/h", or "56 mph" from 55.9.
     */
    public static String formatSpeed(int metersPerSecond, boolean imperial, String kmhUnit, String mphUnit) {
        int i2 = metersPerSecond < 0 ? 0 : metersPerSecond;
        StringBuilder sb = new StringBuilder();
        sb.append(Math.round(convertSpeed(i2, imperial)));
        sb.append("");
        String sb2 = sb.toString();
        return imperial ? sb2 + " " + mphUnit : sb2 + " " + kmhUnit;
    }

    /**
     * Returns only the number, picking the largest binary unit the value reaches. Gigabytes keep
     * one truncated decimal, while megabytes and kilobytes are cut to whole numbers. Example:
     * 1,610,612,736 bytes gives "1.5"; 5,767,168 bytes is 5.5 MiB and gives "5". The caller must
     * add the unit, which it can only infer by applying the same thresholds.
     */
    public static String formatFileSize(long bytes) {
        if (bytes < 0) {
            bytes = 0;
        }
        if (bytes >= 1073741824) {
            // The long goes through float first, so very large sizes lose low digits before
            // dividing; at one decimal of gigabytes this does not show.
            return truncateDecimal(((double) ((float) bytes)) / 1.073741824E9d, 1) + "";
        }
        if (bytes >= 1048576) {
            return ((int) truncateDecimal(((double) ((float) bytes)) / 1048576.0d, 1)) + "";
        }
        if (bytes >= 1024) {
            return ((int) truncateDecimal(((double) ((float) bytes)) / 1024.0d, 1)) + "";
        }
        return bytes + "";
    }

    /**
     * Like formatFileSize, but the caller fixes the divisor: 1024, 1048576 or 1073741824. Only the
     * gigabyte case keeps a decimal. Any other unit value returns the raw byte count.
     */
    public static String formatSizeWithUnit(long bytes, int unit) {
        if (bytes < 0) {
            bytes = 0;
        }
        long j2 = (long) unit;
        return j2 != 1024 ? j2 != 1048576 ? j2 != 1073741824 ? bytes + "" : truncateDecimal(((double) ((float) bytes)) / 1.073741824E9d, 1) + "" : ((int) truncateDecimal(((double) ((float) bytes)) / 1048576.0d, 1)) + "" : ((int) truncateDecimal(((double) ((float) bytes)) / 1024.0d, 1)) + "";
    }

    /**
     * Returns {longer side, shorter side, long/short ratio} in pixels, so the ratio is always at
     * least 1 whatever the orientation. Without a context or window manager it falls back to 1280
     * × 720 with ratio 16:9.
     */
    public static double[] getScreenSize(Context context) {
        double[] dArr = {1280.0d, 720.0d, 1.7777777777777777d};
        if (context == null) {
            return dArr;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return dArr;
        }
        // Real metrics include the system bars, so this is the full physical display, not the area
        // left to the app.
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        int i = displayMetrics.widthPixels;
        int i2 = displayMetrics.heightPixels;
        dArr[2] = ((double) i) / ((double) i2);
        dArr[0] = (double) i;
        dArr[1] = (double) i2;
        // In portrait the width is the shorter side, so the values are swapped into landscape
        // order.
        if (i < i2) {
            dArr[2] = ((double) i2) / ((double) i);
            dArr[0] = (double) i2;
            dArr[1] = (double) i;
        }
        return dArr;
    }

    /**
     * Collects the value half of each "key#@#value" entry. Entries without the separator are
     * skipped. Any text after a second separator is dropped, and duplicate values collapse in the
     * set.
     */
    public static Set getEntryValues(Set set) {
        HashSet hashSet = new HashSet();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            String[] split = ((String) it.next()).split("#@#");
            if (split.length < 2) {
                continue;
            } else {
                hashSet.add(split[1]);
            }
        }
        return hashSet;
    }

    /**
     * Formats a duration as "mm:ss" after discarding whole hours, so hours do not show. Example:
     * 3,725,000 ms is 3725 s; removing 3600 s leaves 2 min 5 s, so the result is "02:05".
     */
    public static String formatMinutesSeconds(long millis) {
        String sb;
        try {
            long j2 = millis / 1000;
            // The integer division runs first, so this is the seconds in whole hours, not the
            // original seconds.
            long j3 = j2 / 3600 * 3600;
            long j4 = (j2 - j3) / 60;
            long j5 = j2 - (j3 + (j4 * 60));
            String valueOf = String.valueOf(j4);
            String valueOf2 = String.valueOf(j5);
            StringBuilder sb2 = new StringBuilder();
            sb2.append(j4 < 10 ? "0" + valueOf : valueOf);
            sb2.append(":");
            sb2.append(j5 < 10 ? "0" + valueOf2 : valueOf2);
            sb = sb2.toString();
        } catch (Exception e) {
            e.printStackTrace();
            sb = "";
        }
        return sb;
    }

    /**
     * Builds a readable trace: the exception line, one line per frame with prefix in front, then
     * each suppressed exception and the cause, each rendered by a recursive call with the same
     * prefix.
     */
    public static String getStackTraceString(Throwable throwable, String prefix) {
        StringBuilder sb = new StringBuilder();
        // Removes the package prefix of the app's own exception classes from the header, so only
        // their simple names appear in reports.
        sb.append(throwable.toString().replace("cz.lannelor.dashcamtravel.exception.", ""));
        sb.append("\n");
        for (StackTraceElement stackTraceElement : throwable.getStackTrace()) {
            sb.append(prefix);
            sb.append("");
            sb.append(stackTraceElement.toString());
            sb.append("\n");
        }
        // Suppressed exceptions come before the cause, and each nested trace carries its own
        // suppressed and cause sections.
        for (Throwable th2 : throwable.getSuppressed()) {
            sb.append(prefix);
            sb.append("\nSuppressed: ");
            sb.append(getStackTraceString(th2, prefix));
        }
        Throwable cause = throwable.getCause();
        if (cause != null) {
            sb.append(prefix);
            sb.append("\nCaused by: ");
            sb.append(getStackTraceString(cause, prefix));
        }
        return sb.toString();
    }

    /**
     * Negative times are clamped to the epoch. The instant is shown at UTC offset, not local time,
     * so the result does not depend on the device's time zone.
     */
    public static String formatUtcTimestamp(long millis) {
        return Instant.ofEpochMilli(millis < 0 ? 0 : millis).atOffset(ZoneOffset.UTC).format(utcFormatter);
    }

    /**
     * Returns 0 for cellular, 1 for Wi-Fi, 2 for Bluetooth, 3 for Ethernet and -1 when none of
     * these is active or the state cannot be read. hasNetwork treats any value other than -1 as
     * online.
     */
    public static int getNetworkType(Context context) {
        if (context == null) {
            return -1;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return -1;
        }
        try {
            // Capabilities exist from API 23 on; older devices, and networks whose transport
            // matches none of the four checks, fall through to the NetworkInfo query below.
            NetworkCapabilities networkCapabilities = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork()) : null;
            if (networkCapabilities != null) {
                // Cellular is tested first, so a network that reports both cellular and Wi-Fi
                // transport returns 0.
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return 0;
                }
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return 1;
                }
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                    return 2;
                }
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    return 3;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Older query, used on devices below API 23 and whenever the capability path found no
        // answer or threw.
        try {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return 0;
                }
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return 1;
                }
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH) {
                    return 2;
                }
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    return 3;
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return -1;
    }

    /**
     * Derives a stable UUID string for this device. The high half comes from the hash of "23" plus
     * six digits, each the length of a build field mod 10. The low half is the hash of the Secure
     * ANDROID_ID. The same hardware and system ID always give the same value.
     */
    public static String getDeviceId(Context context) {
        String str = "23" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);
        String string;
        if (context != null) {
            try {
                string = Settings.Secure.getString(context.getContentResolver(), "android_id");
            } catch (Exception e) {
                e.printStackTrace();
                string = "";
            }
        } else {
            string = null;
        }
        // A missing context or ID becomes the empty string, so the low half is still computed and
        // no null reaches hashCode.
        if (string == null) {
            string = "";
        }
        // Both halves come from 32-bit String hashes widened to long, so each 64-bit half holds at
        // most 32 bits of variation.
        return new UUID((long) str.hashCode(), (long) string.hashCode()).toString();
    }

    /**
     * Walks the tree depth-first and collects every descendant whose tag, as text, contains
     * tagPart. The group passed in is not itself tested. Tags are compared through toString, so
     * non-String tags can match too.
     */
    public static ArrayList findViewsWithTagContaining(ViewGroup viewGroup, String tagPart) {
        ArrayList arrayList = new ArrayList();
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = viewGroup.getChildAt(i);
            if (childAt instanceof ViewGroup) {
                // A child's own matching descendants are added before the child itself, so nested
                // matches come ahead of their parents in the list.
                arrayList.addAll(findViewsWithTagContaining((ViewGroup) childAt, tagPart));
            }
            Object tag = childAt.getTag();
            if (tag != null && tag.toString().contains(tagPart)) {
                arrayList.add(childAt);
            }
        }
        return arrayList;
    }

    public static ArrayList findViewsWithTag(ViewGroup viewGroup, String wantedTag) {
        ArrayList arrayList = new ArrayList();
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = viewGroup.getChildAt(i);
            if (childAt instanceof ViewGroup) {
                arrayList.addAll(findViewsWithTagContaining((ViewGroup) childAt, wantedTag));
            }
            Object tag = childAt.getTag();
            // equals against a String, so at this level a tag matches only when it is a String
            // with exactly this text.
            if (tag != null && tag.equals(wantedTag)) {
                arrayList.add(childAt);
            }
        }
        return arrayList;
    }

    /**
     * Views tagged "targetApi_N", where N is an API level, are set to GONE on devices below that
     * level. Example: "targetApi_26" hides the view on API 25 and keeps it on 26. Any exception is
     * only printed.
     */
    public static void hideUnsupportedViews(ViewGroup viewGroup) {
        try {
            for (Object item : findViewsWithTagContaining(viewGroup, "targetApi_")) {
                View view = (View) item;
                if (Build.VERSION.SDK_INT < Integer.parseInt(view.getTag().toString().replace("targetApi_", ""))) {
                    view.setVisibility(View.GONE);
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Answers true when at least one activity can handle the intent with default matching. A
     * missing context or intent, or a failed query, also answers true, so callers go ahead and
     * launch.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        boolean z = true;
        if (context == null || intent == null) {
            return true;
        }
        try {
            if (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() <= 0) {
                z = false;
            }
            return z;
        } catch (Exception e) {
            e.printStackTrace();
            reportError("1", e);
            return true;
        }
    }

    /**
     * Compares the current wall-clock time in epoch milliseconds with the fixed value of
     * getExpirationMillis.
     */
    public static boolean isExpired() {
        return isAfterExpiration(0);
    }

    /**
     * True once more than getExpirationMillis() milliseconds separate j from now; isExpired passes
     * 0, making the fixed value an absolute epoch time.
     */
    public static boolean isAfterExpiration(long j) {
        return System.currentTimeMillis() - j > getExpirationMillis();
    }

    /**
     * Looks the named package up by name; only NameNotFoundException counts as missing, so any
     * other failure propagates to the caller.
     */
    public static boolean isGoogleMapsInstalled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo("com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    /**
     * Checks two ways whether this app is an enabled notification listener. First it searches the
     * compat list of listener packages for the app's fixed package name. Failing that, it parses
     * the Secure setting, a colon-separated list of flattened component names, and compares each
     * entry's package with the running package name.
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        boolean z = false;
        if (context == null) {
            return false;
        }
        try {
            // Any exception from this lookup is swallowed, so the settings parse below is always
            // the fallback.
            Set<String> enabledNotificationListenerPackages = NotificationManagerCompat.getEnabledListenerPackages(context);
            if (enabledNotificationListenerPackages != null) {
                Iterator<String> it = enabledNotificationListenerPackages.iterator();
                while (it.hasNext()) {
                    if (it.next().equals("cz.lannelor.dashcamtravel")) {
                        return true;
                    }
                }
            }
        } catch (Exception unused) {
        }
        String packageName = context.getPackageName();
        String string2 = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(string2)) {
            String[] split = string2.split(":");
            int length = split.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                }
                ComponentName unflattenFromString = ComponentName.unflattenFromString(split[i]);
                // Entries that do not unflatten to a component give null and are skipped instead
                // of ending the scan.
                if (unflattenFromString != null && TextUtils.equals(packageName, unflattenFromString.getPackageName())) {
                    z = true;
                    break;
                }
                i++;
            }
        }
        return z;
    }

    public static boolean hasNetwork(Context context) {
        return getNetworkType(context) != -1;
    }

    /**
     * True only when the charger type is AC, USB or wireless. A missing context, no sticky battery
     * broadcast or a failure answers true, so callers assume external power. Other plug types,
     * such as dock, count as not plugged in.
     */
    public static boolean isPluggedIn(Context context) {
        if (context == null) {
            return true;
        }
        try {
            // Registering a null receiver registers nothing; it only returns the last sticky
            // battery intent.
            Intent intent = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"), Context.RECEIVER_NOT_EXPORTED);
            if (intent == null) {
                return true;
            }
            int intExtra = intent.getIntExtra("plugged", -1);
            return intExtra == BatteryManager.BATTERY_PLUGGED_AC || intExtra == BatteryManager.BATTERY_PLUGGED_USB || intExtra == BatteryManager.BATTERY_PLUGGED_WIRELESS;
        } catch (Exception e) {
            e.printStackTrace();
            reportError("1", e);
            return true;
        }
    }

    /**
     * Compares the class name with each running service's component class. Only the class name is
     * compared, not the package.
     */
    public static boolean isServiceRunning(Class<?> cls, Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        Iterator it = activityManager.getRunningServices(Integer.MAX_VALUE).iterator();
        while (it.hasNext()) {
            if (cls.getName().equals(((ActivityManager.RunningServiceInfo) it.next()).service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when none of the listed screens reports itself visible or resumed. It reads the
     * static flags those classes keep, so it is only as current as their lifecycle updates.
     */
    public static boolean isAppIdle() {
        return !ActivityGoogleMaps.isVisible && !ActivityHelp.isVisible && !ActivityMain.isVisible && !ActivityPlayDir.isResumed && !ActivityPlayVideo.isResumed && !ActivityPreferences.isResumed && !ActivityPro.resumed && !RecordActivity.Companion.isActive();
    }

    /**
     * The name must be an ISO date (yyyy-MM-dd) that, formatted again with pattern, gives back
     * exactly the same text. Any mismatch, parse error or bad pattern becomes a ParseException
     * with error offset -1.
     */
    public static void validateFileName(String pattern, String fileName) throws ParseException {
        try {
            if (!fileName.equals(DateTimeFormatter.ofPattern(pattern).format(LocalDate.parse(fileName)))) {
                throw new Exception();
            }
        } catch (Exception unused) {
            throw new ParseException("Wrong file name. Did you rename file or folder?", -1);
        }
    }

    /**
     * Replaces every pixel whose full ARGB int equals fromColor; near colours and other alpha
     * values are left alone. It buffers width × height ints, and setPixels needs a mutable bitmap.
     */
    public static void replaceColor(Bitmap bitmap, int fromColor, int toColor) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        int[] iArr = new int[(height * width)];
        bitmap.getPixels(iArr, 0, width, 0, 0, width, height);
        for (int i3 = 0; i3 < iArr.length; i3++) {
            if (iArr[i3] == fromColor) {
                iArr[i3] = toColor;
            }
        }
        bitmap.setPixels(iArr, 0, width, 0, 0, width, height);
    }

    public static void logDebug(String tag, String message) {
    }

    /**
     * right and bottom are insets from the far edges, not coordinates. Example: 100 × 80 with left
     * 10, top 5, right 20 and bottom 15 gives a 70 × 60 bitmap starting at (10, 5).
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int left, int top, int right, int bottom) {
        Bitmap createBitmap = Bitmap.createBitmap(bitmap, left, top, (bitmap.getWidth() - right) - left, (bitmap.getHeight() - bottom) - top);
        // The source is recycled once a separate bitmap exists; createBitmap may hand back the
        // source itself when nothing is cut, and then it stays usable.
        if (createBitmap != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return createBitmap;
    }

    /**
     * Null tags and null or empty messages are dropped before reaching FileLogger.
     */
    public static void writeLogFile(String tag, String message, int level) {
        if (tag == null || message == null || message.isEmpty()) {
            return;
        }
        FileLogger.log(tag, message, level);
    }

    /**
     * Draws bitmap onto a new bitmap of its size using configSource's pixel config, then draws
     * overlay at (left, top) with the given opacity. Neither input is recycled. Example: alpha 0.5
     * gives paint alpha 127; values outside 0..1 are clamped first.
     */
    public static Bitmap overlayBitmapWithAlpha(Bitmap bitmap, Bitmap overlay, Bitmap configSource, float left, float top, float alpha) {
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), configSource.getConfig());
        Canvas canvas = new Canvas(createBitmap);
        canvas.drawBitmap(bitmap, new Matrix(), null);
        if (alpha < 0.0f) {
            alpha = 0.0f;
        }
        if (alpha > 1.0f) {
            alpha = 1.0f;
        }
        Paint paint = new Paint();
        paint.setAlpha((int) (alpha * 255.0f));
        canvas.drawBitmap(overlay, left, top, paint);
        return createBitmap;
    }

    /**
     * Negative speeds count as 0. The factor is 3.6 for km/h and 2.237 for mph. Example: 10 m/s
     * gives 36 km/h or 22.37 mph.
     */
    public static float convertSpeed(int metersPerSecond, boolean imperial) {
        int i2 = metersPerSecond < 0 ? 0 : metersPerSecond;
        return imperial ? ((float) i2) * 2.237f : ((float) i2) * 3.6f;
    }

    /**
     * Scales uniformly to the target box. With fill the larger factor is used, so the result
     * covers the box and may overhang one side; otherwise the smaller factor is used, so it fits
     * inside. Example: 1920 × 1080 to 640 × 640 gives 640 × 360 to fit and 1138 × 640 to fill.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int targetWidth, int targetHeight, boolean fill) {
        float width = (float) bitmap.getWidth();
        float height = (float) bitmap.getHeight();
        float min;
        float f2 = ((float) targetWidth) / width;
        float f3 = ((float) targetHeight) / height;
        if (fill) {
            min = Math.max(f2, f3);
        } else {
            min = Math.min(f2, f3);
        }
        int round = Math.round(width * min);
        int round2 = Math.round(min * height);
        Matrix matrix = new Matrix();
        // START keeps the top-left corner in place; nothing is cropped, so a filled result keeps
        // its overhang.
        matrix.setRectToRect(new RectF(0.0f, 0.0f, width, height), new RectF(0.0f, 0.0f, (float) round, (float) round2), Matrix.ScaleToFit.START);
        Bitmap createBitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);
        // Recycles the source unless createBitmap returned it unchanged, so callers must switch to
        // the returned bitmap.
        if (createBitmap != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return createBitmap;
    }

    /**
     * Both ends are inclusive: min 3 and max 5 can return 3, 4 or 5. max must be at least min,
     * because nextInt rejects a bound of zero or less.
     */
    public static int randomInRange(int min, int max) {
        return new Random().nextInt((max - min) + 1) + min;
    }

    public static Bitmap scaleBitmapFill(Bitmap bitmap, int targetWidth, int targetHeight) {
        return scaleBitmap(bitmap, targetWidth, targetHeight, true);
    }

    /**
     * Null or empty text gives "". A null or empty suffix leaves the text as it is. Only one
     * trailing occurrence is removed, so "clip.mp4.mp4" minus ".mp4" gives "clip.mp4".
     */
    public static String removeSuffix(String text, String suffix) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        if (suffix != null && !suffix.isEmpty()) {
            int length = suffix.length();
            int length2 = text.length();
            if (text.length() >= length && text.substring(length2 - length).equals(suffix)) {
                text = text.substring(0, length2 - length);
            }
            return text;
        }
        return text;
    }

    public static Bitmap scaleBitmapFit(Bitmap bitmap, int targetWidth, int targetHeight) {
        return scaleBitmap(bitmap, targetWidth, targetHeight, false);
    }

    /**
     * Starts the activity from IntentBuilder through the fragment, so the result arrives in that
     * fragment's onActivityResult with requestCode. A missing target activity is only printed;
     * other failures are also reported.
     */
    public static void openSettingsForResult(Fragment fragment, Context context, int requestCode) {
        if (fragment == null || context == null) {
            return;
        }
        try {
            fragment.startActivityForResult(new IntentBuilder(context).build(), requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
            reportError("1", e2);
        }
    }

    /**
     * Returns a rotated copy; at 90 or 270 degrees width and height swap, and other angles enlarge
     * the bounds to hold the rotated corners. The input is recycled, and so is the intermediate
     * same-size copy whenever the calls created separate bitmaps.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap createScaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
        Bitmap createBitmap = Bitmap.createBitmap(createScaledBitmap, 0, 0, createScaledBitmap.getWidth(), createScaledBitmap.getHeight(), matrix, true);
        if (createScaledBitmap != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (createBitmap != createScaledBitmap && !createScaledBitmap.isRecycled()) {
            createScaledBitmap.recycle();
        }
        return createBitmap;
    }

    /**
     * Rounds half up to the given number of decimals; a negative count returns the value
     * unchanged. Example: 1.25 with 1 decimal gives 1.3. BigDecimal takes the exact binary value
     * of the double, so a decimal that is stored slightly low can round down.
     */
    public static double roundDouble(double value, int decimals) {
        return decimals < 0 ? value : new BigDecimal(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * From API 28 on, the settings answer is used as it is. Below that a false answer is
     * double-checked by actually adding and removing an invisible 0 × 0 overlay window; if that
     * works, the permission counts as granted.
     */
    public static boolean canDrawOverlay(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Settings.canDrawOverlays(context);
        }
        if (Settings.canDrawOverlays(context)) {
            return true;
        }
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) {
                return false;
            }
            // The test view can neither take focus nor take touches, so the brief window does not
            // disturb the user.
            View view = new View(context);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(0, 0,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSPARENT);
            view.setLayoutParams(layoutParams);
            windowManager.addView(view, layoutParams);
            windowManager.removeView(view);
            return true;
        } catch (Exception unused) {
            return false;
        }
    }

    /**
     * Does nothing when the app already ignores battery optimisation. Otherwise it opens the
     * activity from IntentBuilder from the service.
     */
    public static void requestIgnoreBatteryOptimization(Service service) {
        if (service == null) {
            return;
        }
        try {
            if (isIgnoringBatteryOptimizations(service)) {
                return;
            }
            Intent intent = new IntentBuilder(service).build();
            // A service is not an activity, so starting an activity from it needs a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
            reportError("1", e2);
        }
    }

    /**
     * A missing context or power manager, or a failure, answers true, so callers take the app as
     * already exempt and show no prompt.
     */
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        if (context == null) {
            return true;
        }
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
            }
        } catch (Exception e) {
            e.printStackTrace();
            reportError("1", e);
        }
        return true;
    }

    /**
     * Moves elements shift places toward the end, in place. The last shift values are dropped and
     * the first shift slots keep their old contents. Example: [1,2,3,4,5] with shift 2 becomes
     * [1,2,1,2,3]. A shift below 1, or at least the array length, changes nothing.
     */
    public static void shiftArrayRight(int[] array, int shift) {
        if (shift < 1) {
            return;
        }
        // Copying from the end backward reads each source before any write reaches it; copying
        // forward would repeat the first values along the array.
        for (int length = (array.length - 1) - shift; length >= 0; length--) {
            array[shift + length] = array[length];
        }
    }

    /**
     * Returns a new array with the first array's files followed by the second's, in their original
     * order.
     */
    public static File[] concatFiles(File[] fileArr, File[] fileArr2) {
        ArrayList arrayList = new ArrayList();
        for (File file : fileArr) {
            arrayList.add(file);
        }
        for (File file2 : fileArr2) {
            arrayList.add(file2);
        }
        return (File[]) arrayList.toArray(new File[0]);
    }

    /**
     * Shows a toast only from the main thread and only for a context that is not a finishing or
     * destroyed activity. It returns the shown toast so the caller can cancel it, or null when
     * nothing was shown.
     */
    public static Toast showToast(Context context, String text, int duration) {
        if (context == null || text == null || ((context instanceof Activity) && ActivityState.isFinishingOrDestroyed((Activity) context))) {
            return null;
        }
        try {
            // A call from another thread is reported with code "1" and returns null instead of
            // showing the toast.
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                throw new Exception("ShowToast is not in UI Thread.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            reportError("1", e);
            return null;
        }
        Toast makeText = Toast.makeText(context, text, duration);
        try {
            makeText.show();
            return makeText;
        } catch (Exception e) {
            e.printStackTrace();
            reportError("2", e);
            return null;
        }
    }

    public static Bitmap convertToMutable(Context context, Bitmap bitmap) {
        try {
            File file = new File(context.getCacheDir(), "bitmapConvertToMutable.tmp");
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "");
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Bitmap.Config config = bitmap.getConfig();
            FileChannel channel = randomAccessFile.getChannel();
            Buffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, (long) bitmap.getRowBytes() * height);
            bitmap.copyPixelsToBuffer(map);
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            System.gc();
            bitmap = Bitmap.createBitmap(width, height, config);
            map.position(0);
            bitmap.copyPixelsFromBuffer(map);
            channel.close();
            randomAccessFile.close();
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Zips two lists of Strings into key/value entries and sorts them by key. Collections.sort is
     * stable, so equal keys keep their input order. Lists of different lengths throw.
     */
    public static List sortPairs(List list, List list2) throws Exception {
        if (list.size() == list2.size()) {
            ArrayList arrayList = new ArrayList();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                arrayList.add(new KeyValueEntry((String) list.get(i), (String) list2.get(i)));
            }
            Collections.sort(arrayList);
            return arrayList;
        }
        throw new Exception("Lists have not same size.");
    }

    public static String decryptDes(Context context, String str) {
        String str2;
        try {
            SecretKey generateSecret = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("".getBytes(StandardCharsets.UTF_8)));
            byte[] decode = Base64.decode(str, 0);
            Cipher instance = Cipher.getInstance("DES");
            instance.init(2, generateSecret);
            str2 = new String(instance.doFinal(decode), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            if (context != null) {
                reportError("1", e);
            }
            str2 = "";
        }
        return str2;
    }

    /**
     * format receives one Float: the time in seconds rounded half up to one decimal. Example: 1250
     * ms becomes 1.25 and then 1.3, so "%.1f s" gives "1.3 s". Negative times count as 0.
     */
    public static String formatSecondsWithFormat(long millis, String format) {
        if (millis < 0) {
            millis = 0;
        }
        // The division is done in float and then widened for roundDouble, so very long durations
        // lose precision before rounding.
        return String.format(format, Float.valueOf((float) roundDouble(millis / 1000.0f, 1)));
    }

    /**
     * The disabled state is kept by the package manager across restarts until enableComponent
     * reverses it. DONT_KILL_APP keeps the running process alive while the change applies.
     */
    public static void disableComponent(Context context, Class cls) {
        if (context == null || cls == null) {
            return;
        }
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, cls), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Lets the activity turn the screen on, keep it on and appear over the lock screen. Below API
     * 26 window flags do this. From 26 the keyguard is asked to dismiss. From 27 the activity's
     * own show-when-locked and turn-screen-on switches are set.
     */
    public static void showOverLockScreen(Window window, Activity activity) {
        if (window == null || activity == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        int i = Build.VERSION.SDK_INT;
        if (i < Build.VERSION_CODES.O) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        if (i >= Build.VERSION_CODES.O) {
            KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null) {
                // On a secure lock screen this asks the user to unlock; the null callback means
                // the outcome is not observed.
                keyguardManager.requestDismissKeyguard(activity, null);
            }
        }
        if (i >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(true);
            activity.setTurnScreenOn(true);
        }
    }

    public static void enableComponent(Context context, Class cls) {
        if (context == null || cls == null) {
            return;
        }
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, cls), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Forwards to the crash logger only when the throwable has a non-empty message, so null
     * throwables and exceptions without a message are dropped silently.
     */
    public static void reportError(String code, Throwable throwable) {
        String str2;
        if (throwable == null || (str2 = throwable.getMessage()) == null) {
            str2 = "";
        }
        if (!str2.isEmpty()) {
            CrashLogger.Companion.getInstance().logException(code, throwable);
        }
    }

    /**
     * Cuts extra digits instead of rounding, toward zero, by scaling, casting to int and scaling
     * back. Example: 5.79 with 1 decimal gives 57 / 10 = 5.7, and -5.79 gives -5.7.
     */
    public static float truncateDecimal(double value, int decimals) {
        double pow = Math.pow(10.0d, (double) (decimals <= 0 ? 1 : decimals));
        return (float) (((double) ((int) (value * pow))) / pow);
    }

    /**
     * Uppercases only the first character, using the default locale; the rest stays as given. Null
     * or empty text gives "".
     */
    public static String capitalize(String text) {
        return text != null && !text.isEmpty() ? text.substring(0, 1).toUpperCase() + text.substring(1) : "";
    }

    /**
     * Metres are shown as given; feet are metres × 3.28084, rounded. Example: 100 m gives 328 ft.
     * Both format strings receive one Integer, so they need an integer conversion such as %d.
     */
    public static String formatAltitude(int meters, boolean imperial, String metersFormat, String feetFormat) {
        if (imperial) {
            return String.format(feetFormat, Integer.valueOf(Math.round(((float) meters) * 3.28084f)));
        }
        return String.format(metersFormat, Integer.valueOf(meters));
    }

    /**
     * Assembles the support report: application facts, then the device block from getDeviceInfo,
     * multi-window state, then the licence flags from buildSettingsInfo. If a step throws, the
     * text built up to that point is still returned.
     */
    public static StringBuilder buildAppDebugInfo(Context context, DashCamTravel dashCamTravel) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("--------- Application ---------\n");
            sb.append("VersionCode: ");
            sb.append(235);
            sb.append("\n");
            sb.append("VersionName: ");
            sb.append("");
            sb.append("\n");
            sb.append("Rooted: ");
            sb.append(DeviceHelper.isDeviceRooted());
            sb.append("\n");
            sb.append("Expert file enabled: ");
            // Reads the app's preferences directly, so dashCamTravel must already hold them.
            sb.append(dashCamTravel.preferences.getBoolean("prefEnableExpertSettings", false));
            sb.append("\n");
            sb.append(getDeviceInfo());
            sb.append("\n");
            // Multi-window state belongs to an activity, so other contexts leave only the line
            // break.
            if (context instanceof Activity) {
                sb.append("isInMultiWindowMode: ");
                sb.append(((Activity) context).isInMultiWindowMode());
            }
            sb.append("\n");
            sb.append(buildSettingsInfo(dashCamTravel));
            sb.append("\n");
            sb.append("");
        } catch (Exception e) {
            e.printStackTrace();
            if (context != null) {
                reportError("1", e);
            }
        }
        return sb;
    }

    /**
     * Appends five 0/1 flags in a fixed order: pro, promo, subscription, lifetime and trial.
     * Anything that parses the text depends on that order.
     */
    public static StringBuilder buildSettingsInfo(DashCamTravel dashCamTravel) {
        StringBuilder sb = new StringBuilder();
        try {
            int intValue = dashCamTravel.hasProLicense() ? 1 : 0;
            int intValue2 = dashCamTravel.hasPromoLicense() ? 1 : 0;
            int intValue3 = dashCamTravel.hasSubscription() ? 1 : 0;
            int intValue4 = dashCamTravel.hasLifetimeLicense() ? 1 : 0;
            int intValue5 = dashCamTravel.hasTrialLicense() ? 1 : 0;
            sb.append("");
            sb.append(intValue);
            sb.append("");
            sb.append(intValue2);
            sb.append("");
            sb.append(intValue3);
            sb.append("");
            sb.append(intValue4);
            sb.append("");
            sb.append(intValue5);
        } catch (Exception e) {
            e.printStackTrace();
            if (dashCamTravel.getApplicationContext() != null) {
                reportError("1", e);
            }
        }
        return sb;
    }

    /**
     * Returns the instantaneous battery current: positive while charging or full, negative
     * otherwise. The value is divided by 1000 once useKiloUnits is set. Example: -850000 after the
     * switch becomes -850. A missing context, service or broadcast gives 0.
     */
    public static int getBatteryCurrent(Context context) {
        int i = 0;
        if (context == null) {
            return 0;
        }
        try {
            Intent intent = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"), Context.RECEIVER_NOT_EXPORTED);
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            if (intent != null && batteryManager != null) {
                int i2 = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
                // 0 and the two int extremes stand for an unsupported reading and are normalised
                // to 0 before the sign is applied.
                if (i2 == 0 || i2 == Integer.MIN_VALUE || i2 == Integer.MAX_VALUE) {
                    i2 = 0;
                }
                // Drivers differ in the sign they report, so the sign is rebuilt from the charging
                // status instead of being trusted.
                int abs = Math.abs(i2) * -1;
                int intExtra = intent.getIntExtra("status", -1);
                if (intExtra == BatteryManager.BATTERY_STATUS_CHARGING || intExtra == BatteryManager.BATTERY_STATUS_FULL) {
                    abs = Math.abs(i2);
                }
                // Magnitudes up to 5000 leave the flag alone, so devices that report small values
                // keep them unchanged.
                if (!useKiloUnits && Math.abs(abs) > 5000) {
                    useKiloUnits = true;
                }
                i = useKiloUnits ? abs / 1000 : abs;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Percentage from the sticky battery broadcast: level / scale × 100, truncated. Example: level
     * 37 of scale 50 gives 74. A device without a battery reports 100. A missing or incomplete
     * broadcast falls back to the battery manager's capacity property.
     */
    public static int getBatteryLevel(Context context) {
        int i;
        if (context == null) {
            return 100;
        }
        try {
            Intent intent = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"), Context.RECEIVER_NOT_EXPORTED);
            if (intent == null) {
                throw new Exception();
            } else if (!intent.getBooleanExtra("present", true)) {
                return 100;
            } else {
                int intExtra = intent.getIntExtra("level", -1);
                int intExtra2 = intent.getIntExtra("scale", -1);
                if (intExtra != -1) {
                    if (intExtra2 != -1) {
                        i = (int) ((((float) intExtra) / ((float) intExtra2)) * 100.0f);
                        return i;
                    }
                }
                throw new Exception("BatteryIntent.getIntExtra failed.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            if (batteryManager == null) {
                return 100;
            }
            i = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            // Readings outside 0..100, including the negative value of an unsupported property,
            // become 100.
            if (i < 0 || i > 100) {
                return 100;
            }
            return i;
        }
    }

    /**
     * The broadcast gives temperature in tenths of a degree Celsius. Example: 315 becomes "31.5".
     * A missing extra gives "0.0", and a missing context or broadcast gives null.
     */
    public static String getBatteryTemperature(Context context) {
        if (context == null) {
            return null;
        }
        try {
            Intent intent = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"), Context.RECEIVER_NOT_EXPORTED);
            if (intent == null) {
                return null;
            }
            return String.valueOf(((float) intent.getIntExtra("temperature", 0)) / 10.0f);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getPlaceholder() {
        return "";
    }

    public static long getExpirationMillis() {
        return 1725148740000L;
    }

    /** Bluetooth addresses of the devices (record screen, auto-stop by Bluetooth). */
    public static Set<String> getDeviceAddresses(List<android.bluetooth.BluetoothDevice> devices) {
        HashSet<String> addresses = new HashSet<>();
        // A null list gives an empty set; an address seen twice is stored once.
        if (devices != null) {
            for (android.bluetooth.BluetoothDevice device : devices) {
                addresses.add(device.getAddress());
            }
        }
        return addresses;
    }

    /** Configuration.UI_MODE_NIGHT_YES, _NO or _UNDEFINED of the context. */
    public static int getNightMode(Context context) {
        return context.getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK;
    }

    /** Diagonal of the display in inches. */
    public static double getScreenInches(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        double[] size = getScreenSize(context);
        // Pixels divided by dots per inch give inches on each axis, and hypot turns the two sides
        // into the diagonal.
        return Math.hypot(size[0] / metrics.xdpi, size[1] / metrics.ydpi);
    }

    /** Current local time for the log, e.g. "2024-05-01 14:03:07.123". */
    public static String getTimestamp() {
        // A new formatter on each call keeps concurrent callers apart, since SimpleDateFormat
        // holds mutable state. The fixed US locale keeps the digits Western.
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", java.util.Locale.US).format(new java.util.Date());
    }

    /**
     * Window flags must change on the UI thread, so this can be called from any thread; the flag
     * lasts while the window is shown or until releaseScreenOn.
     */
    public static void keepScreenOn(Activity activity) {
        activity.runOnUiThread(() -> activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
    }

    /**
     * Undoes keepScreenOn on the UI thread; the normal screen timeout applies again.
     */
    public static void releaseScreenOn(Activity activity) {
        activity.runOnUiThread(() -> activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
    }

    /** Camera sound: 1 recording started, 2 recording stopped, 3 shutter. */
    public static void playSound(Context context, int sound) {
        try {
            // Any value other than 1 or 2 plays the shutter click. Failures are only printed.
            int actionSound = sound == 1 ? android.media.MediaActionSound.START_VIDEO_RECORDING
                    : sound == 2 ? android.media.MediaActionSound.STOP_VIDEO_RECORDING
                    : android.media.MediaActionSound.SHUTTER_CLICK;
            new android.media.MediaActionSound().play(actionSound);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "Screen off" of an activity: its window goes to the lowest brightness while recording goes
     * on. Returns false when the context is no activity.
     */
    public static boolean turnScreenOff(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Brightness 0 for this window only; the screen stays on, so the activity keeps running.
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
        window.setAttributes(params);
        return true;
    }

    /** Gives the window of the activity the system brightness again. */
    public static void restoreScreen(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Drops the window's override, so the system or user brightness applies again.
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        window.setAttributes(params);
    }

    /**
     * Lets the snackbar text wrap to several lines and keeps the snackbar within the width of the
     * given view (0 when not measured yet).
     */
    public static void styleSnackbar(Context context, com.google.android.material.snackbar.Snackbar snackbar, int viewWidth, int viewHeight) {
        View view = snackbar.getView();
        android.widget.TextView text = view.findViewById(com.google.android.material.R.id.snackbar_text);
        if (text != null) {
            // The material default shows fewer lines; up to five lets longer messages show in
            // full.
            text.setMaxLines(5);
        }
        if (viewWidth > 0) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // A negative width is MATCH_PARENT or WRAP_CONTENT; that, or any width above the
            // view's, is replaced by the exact view width.
            if (params != null && (params.width < 0 || params.width > viewWidth)) {
                params.width = viewWidth;
                view.setLayoutParams(params);
            }
        }
    }

    /**
     * Plain-text block of build facts for the support report and the log. The chipset line exists
     * only from API 31, where the SoC fields were added; the line break after it is written on
     * every version.
     */
    public static StringBuilder getDeviceInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("--------- Device ---------\n");
        sb.append("Brand: " + Build.BRAND);
        sb.append("\n");
        sb.append("Device: " + Build.DEVICE);
        sb.append("\n");
        sb.append("Model: " + Build.MODEL);
        sb.append("\n");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            sb.append("Chipset: " + Build.SOC_MANUFACTURER + ": " + Build.SOC_MODEL);
        }
        sb.append("\n");
        sb.append("" + Build.ID);
        sb.append("\n");
        sb.append("Product: " + Build.PRODUCT);
        sb.append("\n");
        sb.append("");
        sb.append("--------- Firmware ---------\n");
        sb.append("SDK: " + Build.VERSION.SDK_INT);
        sb.append("\n");
        sb.append("Release: " + Build.VERSION.RELEASE);
        sb.append("\n");
        sb.append("Incremental: " + Build.VERSION.INCREMENTAL);
        sb.append("\n");
        sb.append("Display (custom rom): " + Build.DISPLAY);
        sb.append("\n");
        sb.append("");
        return sb;
    }

    // ---- Start-up of the main screen (screen.ActivityMain) ----

    /** Marks the start of a session in the log, so the lines of each launch can be told apart. */
    public static void init(Context context) {
        writeLogFile("AppUtils", "---------- Session start: " + context.getPackageName() + " ----------", 7);
    }

    /** Large and extra-large screens count as tablets. */
    public static boolean isTablet(Context context) {
        // Only the size bits of screenLayout are compared, so LARGE and XLARGE both pass.
        int size = context.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Creates the default storage folder for recordings (first run), off the main thread. */
    public static void initDefaultStorage(Context context) {
        // The application context outlives the calling activity, so the worker thread does not
        // keep the activity alive.
        final Context appContext = context.getApplicationContext();
        new Thread(() -> {
            try {
                // The application context must be the DashCamTravel application; otherwise the
                // cast fails inside the try and is reported, not thrown.
                new ExifWriter(appContext, ((DashCamTravel) appContext).getPreferences()).prepare();
            } catch (Exception e) {
                e.printStackTrace();
                reportError("1", e);
            }
        }, "initDefaultStorage").start();
    }

    /**
     * Lets the system create the app's folders on every storage volume (an SD card too), so they
     * can be offered as storage.
     */
    public static void initSecondaryStorage(Context context) {
        try {
            // The returned array is not needed; the call is made only for its effect of creating
            // the folders.
            context.getExternalFilesDirs(null);
        } catch (Exception e) {
            e.printStackTrace();
            reportError("1", e);
        }
    }

    /**
     * Makers whose power manager ("protected apps", auto-start) stops apps in the background and
     * is checked by the main screen; after an update their users are asked again.
     */
    public static boolean needsProtectedAppRecheck() {
        // A missing manufacturer becomes "", and the lower case uses the root locale, so locale
        // rules cannot change the match.
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(java.util.Locale.ROOT);
        for (String m : new String[]{"xiaomi", "redmi", "poco", "letv", "huawei", "honor", "oppo", "realme",
                "oneplus", "vivo", "iqoo", "samsung", "htc", "asus"}) {
            // Substring match against fourteen maker names, so a manufacturer string that contains
            // one of them also counts.
            if (maker.contains(m)) {
                return true;
            }
        }
        return false;
    }

    /** The order id of the purchase stored on this device ("prefOrderId"), or null. */
    public static String getOrderId(Context context) {
        String orderId = ((DashCamTravel) context.getApplicationContext()).getPreferences().getString("prefOrderId", null);
        // An empty stored value is treated like a missing one, so callers only need a null check.
        return orderId == null || orderId.isEmpty() ? null : orderId;
    }

    /** Writes the device description into the log, which the support mails carry. */
    public static void saveDeviceInfo(Context context) {
        writeLogFile("AppUtils", getDeviceInfo().toString(), 7);
    }

    /**
     * Pair used by sortPairs; entries are ordered by key alone, and the value plays no part in
     * comparison.
     */
    public static class KeyValueEntry implements Comparable {
        public String key;
        public String value;

        public KeyValueEntry(String str, String str2) {
            this.key = str;
            this.value = str2;
        }

        @Override
        public int compareTo(Object obj) {
            // The raw Comparable entry point casts and delegates, so comparing with anything but a
            // KeyValueEntry throws ClassCastException.
            return compareTo((KeyValueEntry) obj);
        }

        /**
         * String's compareTo can return any magnitude; this narrows it to -1, 0 or 1. Equal keys
         * give 0 whatever the values are.
         */
        public int compareTo(KeyValueEntry keyValueEntry) {
            if (this.key.compareTo(keyValueEntry.key) < 0) {
                return -1;
            }
            return this.key.compareTo(keyValueEntry.key) > 0 ? 1 : 0;
        }
    }
}

package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cz.lannelor.dashcamtravel.DashCamTravel;

/**
 * Device and account facts used by the screens.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /** Height covered at the top of the screen: status bar plus action bar, in pixels. */
    public static int getTopOffset(Context context) {
        int offset = 0;
        int statusBarId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarId > 0) {
            offset += context.getResources().getDimensionPixelSize(statusBarId);
        }
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            offset += TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return offset;
    }

    /** The user's Google account chosen in the app (prefYTAccount), or null when none is chosen. */
    public static String getUserAccount(Context context) {
        String account = ((DashCamTravel) context.getApplicationContext()).getPreferences().getString("prefYTAccount", null);
        return account == null || account.isEmpty() ? null : account;
    }

    /** Records that a promo code was accepted for this device (analytics user properties). */
    public static void registerPromotion(Context context) {
        AnalyticsTracker tracker = ((DashCamTravel) context.getApplicationContext()).getAnalyticsTracker();
        tracker.setFirebaseUserProperty("PromotionPromoCodeState", "promoCode registered");
        tracker.setFirebaseUserProperty("PromotionPromoCodeStateDate", LocalDateTime.now().format(AppUtils.dateFormatter));
        tracker.sendPromotionState("promoCode registered");
    }
    /** Banners are shown unless the app is ad-free (a level is bought or unlocked). */
    public static boolean areAdsEnabled(Context context) {
        return !DashCamTravel.isAdFree();
    }

    /** Sets up the Firebase services the app reports to. */
    public static void initServices(Context context) {
        try {
            FirebaseApp.initializeApp(context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    /**
     * True when Google Play services are available. Otherwise, when showDialog is set and the user
     * can fix it, the Play services dialog is shown (and kept in dialogs under dialogCode);
     * otherwise the activity is closed, because the app cannot work without them.
     */
    public static boolean checkPlayServices(Activity activity, boolean showDialog, HashMap<Integer, Dialog> dialogs,
                                            int dialogCode, int requestCode) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int result = availability.isGooglePlayServicesAvailable(activity);
        if (result == ConnectionResult.SUCCESS) {
            return true;
        }
        if (availability.isUserResolvableError(result)) {
            if (showDialog && !activity.isFinishing()) {
                Dialog dialog = availability.getErrorDialog(activity, result, requestCode);
                if (dialog != null) {
                    dialog.show();
                    dialogs.put(dialogCode, dialog);
                }
            }
        } else {
            AppUtils.writeLogFile("DeviceUtils", "Google Play services not supported: " + result, 7);
            activity.finish();
        }
        return false;
    }

    /**
     * The makers' power-manager screens ("protected apps", auto-start) that exist on this device;
     * apps not allowed there are stopped in the background.
     */
    public static List<Intent> getProtectedAppIntents(Context context) {
        String[][] components = {
                {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
                {"com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"},
                {"com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
                {"com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
                {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
                {"com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"},
                {"com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"},
                {"com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"},
                {"com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"},
                {"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
                {"com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"},
                {"com.htc.pitroad", "com.htc.pitroad.landingpage.activity.LandingPageActivity"},
                {"com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity"},
        };
        List<Intent> intents = new ArrayList<>();
        for (String[] component : components) {
            Intent intent = new Intent().setComponent(new ComponentName(component[0], component[1]));
            if (AppUtils.canResolveIntent(context, intent)) {
                intents.add(intent);
            }
        }
        return intents;
    }
}

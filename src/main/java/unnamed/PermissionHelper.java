/*
 * Answers runtime permission questions in two ways: isGranted checks one permission against the
 * given context, and getPermissions reads the app's own package info, taken from the app instance,
 * and keeps the requested permissions whose grant bit is set. Companion only forwards to the
 * static check.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import cz.lannelor.dashcamtravel.DashCamTravel;

/**
 * Runtime permission checks.
 */
public final class PermissionHelper {

    public static final Companion Companion = new Companion();

    private PermissionHelper() {
    }

    public static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The permissions the app holds now: those its manifest requests that are granted, in manifest
     * order, e.g. "android.permission.CAMERA". Empty when they cannot be read.
     */
    public static ArrayList<String> getPermissions() {
        ArrayList<String> granted = new ArrayList<>();
        try {
            Context context = DashCamTravel.Companion.getInstance();
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] requested = info.requestedPermissions;
            int[] flags = info.requestedPermissionsFlags;
            if (requested != null && flags != null) {
                // Stops at the shorter array, so with three names and two flags only the first two
                // names are checked and no index runs past either end.
                for (int i = 0; i < requested.length && i < flags.length; i++) {
                    // Each flag entry is a bitmask; only the grant bit decides, and other bits are
                    // ignored.
                    if ((flags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                        granted.add(requested[i]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return granted;
    }

    public static final class Companion {

        private Companion() {
        }

        public boolean isGranted(Context context, String permission) {
            return PermissionHelper.isGranted(context, permission);
        }
    }
}

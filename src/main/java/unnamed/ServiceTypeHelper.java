package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Build;

import java.util.List;

/**
 * Foreground service types a service may claim right now.
 */
public final class ServiceTypeHelper {

    private ServiceTypeHelper() {
    }

    /**
     * ORs the wanted types, leaving out camera, microphone and location while their runtime
     * permission is not granted (from Android 14 claiming such a type without it throws). Below
     * Android Q the types are not used and 0 is returned.
     */
    public static int combineTypes(Context context, List<Integer> types) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || types == null) {
            return 0;
        }
        int combined = 0;
        for (Integer type : types) {
            if (type == null) {
                continue;
            }
            if (isAllowed(context, type)) {
                combined |= type;
            }
        }
        return combined;
    }

    private static boolean isAllowed(Context context, int type) {
        switch (type) {
            case ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA:
                return PermissionHelper.isGranted(context, Manifest.permission.CAMERA);
            case ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE:
                return PermissionHelper.isGranted(context, Manifest.permission.RECORD_AUDIO);
            case ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION:
                return PermissionHelper.isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        || PermissionHelper.isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            default:
                return true;
        }
    }
}

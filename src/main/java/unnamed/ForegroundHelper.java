package unnamed;

import android.app.Notification;
import android.app.Service;
import android.os.Build;

/**
 * Promotes a service to the foreground with the given foreground service types.
 */
public final class ForegroundHelper {

    private ForegroundHelper() {
    }

    /**
     * From Android Q the types are passed to the platform. A type of 0 (none of the wanted types
     * allowed) and older versions use the plain call, which takes the types from the manifest.
     */
    public static void startForeground(Service service, int id, Notification notification, int foregroundServiceType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && foregroundServiceType != 0) {
            service.startForeground(id, notification, foregroundServiceType);
        } else {
            service.startForeground(id, notification);
        }
    }
}

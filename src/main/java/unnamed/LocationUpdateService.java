/*
 * Binder interface that registers a PendingIntent with a LocationRequestData and later removes it;
 * each call also takes a StatusCallback.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.IInterface;

public interface LocationUpdateService extends IInterface {
    void requestLocationUpdates(LocationRequestData request, PendingIntent intent, StatusCallback callbacks);

    void removeLocationUpdates(PendingIntent intent, StatusCallback callbacks);
}

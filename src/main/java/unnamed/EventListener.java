/*
 * Binder callback interface (it extends IInterface) that receives either an event with an id, a
 * name and Bundle parameters, or a plain text message.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;

public interface EventListener extends IInterface {
    void onEvent(String eventId, String eventName, Bundle params);

    void onMessage(String message);
}

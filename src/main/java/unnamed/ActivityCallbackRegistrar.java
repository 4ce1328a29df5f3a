/*
 * An abstraction over anything that accepts Application.ActivityLifecycleCallbacks for
 * registration.
 */
package unnamed;

import android.app.Application;

/**
 * Registers activity lifecycle callbacks.
 */
public interface ActivityCallbackRegistrar {

    void registerCallbacks(Application.ActivityLifecycleCallbacks callbacks);
}

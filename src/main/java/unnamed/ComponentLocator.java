/*
 * Returns the app's AppComponent from any Context by resolving it to the DashCamTravel application
 * and wrapping that in a lambda component.
 */
package unnamed;

import android.content.Context;

import cz.lannelor.dashcamtravel.DashCamTravel;

/**
 * Hands out the app's entry point ({@link AppComponent}) from any context of the app.
 */
public final class ComponentLocator {

    private ComponentLocator() {
    }

    public static <T> T get(Context context, Class<T> entryPoint) {
        // The application itself is used directly; any other context must have DashCamTravel as
        // its application context, or the cast throws.
        final DashCamTravel app = context instanceof DashCamTravel
                ? (DashCamTravel) context
                : (DashCamTravel) context.getApplicationContext();
        if (app == null) {
            throw new IllegalStateException("The application is not created yet");
        }
        final AppComponent component = () -> app;
        // Class.cast throws ClassCastException unless entryPoint is a type the lambda implements.
        return entryPoint.cast(component);
    }

    public static Object getEntryPoint(Context context, Class<?> entryPoint) {
        return get(context, entryPoint);
    }
}

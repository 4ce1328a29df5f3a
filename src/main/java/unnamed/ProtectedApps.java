/*
 * Turns the settings intents DeviceUtils reports for this device into label and intent pairs a
 * screen can list, so the user can open each power manager and allow the app to run in the
 * background.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The makers' power-manager apps on this device that stop apps in the background unless the user
 * allows them there.
 */
public final class ProtectedApps {

    /**
     * One list entry: the name shown to the user and the intent that opens that app's settings.
     */
    public static final class App {
        private final String label;
        private final Intent settingsIntent;

        App(String label, Intent settingsIntent) {
            this.label = label;
            this.settingsIntent = settingsIntent;
        }

        public String getLabel() {
            return label;
        }

        public Intent getSettingsIntent() {
            return settingsIntent;
        }
    }

    private ProtectedApps() {
    }

    /**
     * Gives one App per intent, in the order DeviceUtils returns them, and an empty list when
     * there are none.
     */
    public static List<App> findProtectedApps(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<App> apps = new ArrayList<>();
        for (Intent intent : DeviceUtils.getProtectedAppIntents(context)) {
            // Each intent is expected to name an explicit component, whose package is the one the
            // label is looked up for.
            String packageName = intent.getComponent().getPackageName();
            String label;
            try {
                label = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
            } catch (PackageManager.NameNotFoundException e) {
                // A package the manager cannot resolve is still listed, shown under its package
                // name.
                label = packageName;
            }
            apps.add(new App(label, intent));
        }
        return apps;
    }
}

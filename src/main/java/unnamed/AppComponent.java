package unnamed;

import cz.lannelor.dashcamtravel.DashCamTravel;

/**
 * Entry point to the app-wide objects, for classes Android creates itself (services, workers,
 * receivers) and app-wide helpers. Obtained with {@link ComponentLocator#get}.
 */
public interface AppComponent {

    DashCamTravel app();

    default DashCamTravel getApp() {
        return app();
    }

    default AnalyticsTracker analyticsTracker() {
        return app().getAnalyticsTracker();
    }

    default PreferenceStore preferenceStore() {
        return app().getPreferences();
    }

    default DataModule dataModule() {
        return this::preferenceStore;
    }

    /** The stored data of the app: its preferences. */
    interface DataModule {
        PreferenceStore preferenceStore();
    }
}

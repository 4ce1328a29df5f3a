package unnamed;

import android.service.notification.NotificationListenerService;

import cz.lannelor.dashcamtravel.service.NotificationListener;

/**
 * Base of {@link NotificationListener}: fills its dependencies from the app component when the
 * service is created, before the service's own onCreate body runs.
 */
public abstract class BaseNotificationListener extends NotificationListenerService {

    @Override
    public void onCreate() {
        inject();
        super.onCreate();
    }

    protected void inject() {
        final AppComponent component = ComponentLocator.get(this, AppComponent.class);
        final NotificationListener listener = (NotificationListener) this;
        listener.analytics = component.analyticsTracker();
        listener.preferences = component.preferenceStore();
        listener.storage = new ExifWriter(getApplicationContext(), listener.preferences);
    }
}

package unnamed;

import android.app.Service;

import cz.lannelor.dashcamtravel.service.ServiceAutostart;

/**
 * Base of {@link ServiceAutostart}: fills its dependencies from the app component when the service
 * is created, before the service's own onCreate body runs.
 */
public abstract class BaseService extends Service {

    @Override
    public void onCreate() {
        inject();
        super.onCreate();
    }

    protected void inject() {
        final AppComponent component = ComponentLocator.get(this, AppComponent.class);
        final ServiceAutostart service = (ServiceAutostart) this;
        service.analytics = component.analyticsTracker();
        service.sharedPref = component.preferenceStore();
        service.storage = new ExifWriter(getApplicationContext(), service.sharedPref);
    }
}

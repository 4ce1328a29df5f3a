/*
 * Configures the GmsServiceClient base for the AppSet service. It supplies the binder interface
 * descriptor, the start action, the minimum APK version and the required feature list. It also
 * turns the service's binder into an AppSetService proxy. requiresSignIn and supportsTelemetry
 * both return true.
 */
package unnamed;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

/**
 * Client for the GMS AppSet service.
 */
public final class AppSetClient extends GmsServiceClient {

    @Override
    public final String getServiceDescriptor() {
        return "com.google.android.gms.appset.internal.IAppSetService";
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.appset.service.START";
    }

    @Override
    public final boolean requiresSignIn() {
        return true;
    }

    @Override
    public final boolean supportsTelemetry() {
        return true;
    }

    @Override
    public final int getMinApkVersion() {
        return 212800000;
    }

    @Override
    public final IInterface asInterface(IBinder binder) {
        // A null binder yields null instead of a proxy.
        if (binder == null) {
            return (IInterface)null;
        } else {
            // When the binder lives in the same process, its local AppSetService is returned as
            // is; otherwise a new AppSetService wraps the remote binder.
            IInterface local = binder.queryLocalInterface("com.google.android.gms.appset.internal.IAppSetService");
            AppSetService service;
            if (local instanceof AppSetService) {
                service = (AppSetService)local;
            } else {
                service = new AppSetService(binder);
            }

            return (IInterface)service;
        }
    }

    @Override
    public final ApiFeature[] getRequiredFeatures() {
        return AppSetFeatures.FEATURES;
    }

    public AppSetClient(Context context, Looper looper, ClientSetup setup, ConnectionCallback connectionCallback, ConnectionFailureCallback failureCallback) {
        // Passes 300 to the base constructor together with the setup and both callbacks.
        super(context, looper, 300, setup, connectionCallback, failureCallback);
    }
}

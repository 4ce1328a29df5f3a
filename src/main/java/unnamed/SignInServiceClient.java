/*
 * Configures a Google Play services client for the sign-in service, supplying the service
 * descriptor, the start action and the minimum APK version that the GmsClient base class uses to
 * connect. The constructor builds the GoogleSignInOptions once from the caller's options, the
 * default scope and the allowed scopes in the client settings. The result is exposed through
 * getSignInOptions.
 */
package unnamed;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import java.util.Set;

public final class SignInServiceClient extends GmsClient {
    public final GoogleSignInOptions signInOptions;

    @Override
    public final String getServiceDescriptor() {
        return "com.google.android.gms.auth.api.signin.internal.ISignInService";
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.auth.api.signin.service.START";
    }

    @Override
    public final int getMinApkVersion() {
        return 12451000;
    }

    public final GoogleSignInOptions getSignInOptions() {
        return this.signInOptions;
    }

    @Override
    public final IInterface createServiceInterface(IBinder iBinder) {
        SignInService signInService;
        // A null binder yields null. Otherwise queryLocalInterface returns the local
        // implementation when the service lives in the same process, and a remote binder is
        // wrapped in a new SignInService.
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.auth.api.signin.internal.ISignInService");
        if (queryLocalInterface instanceof SignInService) {
            signInService = (SignInService) queryLocalInterface;
        } else {
            signInService = new SignInService(iBinder);
        }
        return signInService;
    }

    public SignInServiceClient(Context context, Looper looper, ClientSettings clientSettings, GoogleSignInOptions googleSignInOptions,
            com.google.android.gms.common.api.c.a connectionCallbacks, com.google.android.gms.common.api.c.b connectionFailedListener) {
        super(context, looper, 91, clientSettings, connectionCallbacks, connectionFailedListener);
        // The builder starts from the caller's options, or empty when they are null. The default
        // scope is passed to it first, then each allowed scope from the client settings; an empty
        // set skips the loop.
        GoogleSignInOptions.a builder;
        if (googleSignInOptions != null) {
            builder = new GoogleSignInOptions.a(googleSignInOptions);
        } else {
            builder = new GoogleSignInOptions.a();
        }
        builder.e(QuantityDefaults.getDefaultScope());
        if (!clientSettings.getAllowedScopes().isEmpty()) {
            for (Scope scope : (Set<Scope>) clientSettings.getAllowedScopes()) {
                builder.d(scope);
            }
        }
        this.signInOptions = builder.a();
    }
}

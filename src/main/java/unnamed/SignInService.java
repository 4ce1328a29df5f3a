/*
 * Handles sign-in service calls that only Google Play services may make. Each entry point first
 * checks the calling UID and throws SecurityException for any other caller. revokeAccess revokes a
 * saved account's access, or signs out when no account is saved, and clearSignInState clears the
 * stored sign-in state.
 */
package unnamed;

import android.content.Context;
import android.os.Binder;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class SignInService extends SignInServiceStub {
    public final Context context;

    public SignInService(Context context) {
        this.context = context;
    }

    @Override
    public final void revokeAccess() {
        enforceGooglePlayCaller();
        SignInStorage helper = SignInStorage.getInstance(context);
        GoogleSignInAccount account = helper.getSavedAccount();
        // Default options apply when no account is saved; otherwise the saved options build the
        // client.
        GoogleSignInOptions options = GoogleSignInOptions.z;
        if (account != null) {
            options = helper.getSavedOptions();
        }
        SignInClient client = com.google.android.gms.auth.api.signin.a.a(context, options);
        if (account != null) {
            client.revoke();
        } else {
            client.signOut();
        }

    }

    @Override
    public final void clearSignInState() {
        enforceGooglePlayCaller();
        SignInStateStore.getInstance(context).clear();
    }

    public final void enforceGooglePlayCaller() {
        if (!UidVerifier.isGooglePlayServicesUid(context, Binder.getCallingUid())){
            throw new SecurityException("Calling UID "+ Binder.getCallingUid() +" is not " +
                    "Google Play services.");
        }

    }
}

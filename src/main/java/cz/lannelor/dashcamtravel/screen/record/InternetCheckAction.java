/*
 * Opens ActivityPro with the stored intent action when a network is reported. Otherwise it marks
 * connectivity as requested on the RecordActivity and tries to open the system internet
 * connectivity panel, falling back to a plain snackbar. invoke delegates to invokeInternal and
 * returns Unit, so the object can be passed wherever a no-argument Kotlin function is expected.
 */
package cz.lannelor.dashcamtravel.screen.record;

import android.content.Intent;
import android.os.Build;

import cz.lannelor.dashcamtravel.R;
import cz.lannelor.dashcamtravel.screen.ActivityPro;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import unnamed.SnackbarDuration;
import unnamed.AppUtils;
import unnamed.SnackbarUtils;

/**
 * Opens ActivityPro with the given action when a network is available; otherwise asks
 * the user to enable an internet connection.
 */
public final class InternetCheckAction extends Lambda implements Function0 {
    public final RecordActivity activity;
    public final String action;
    public final int messageResId;

    @Override
    public Object invoke() {
        invokeInternal();
        return Unit.INSTANCE;
    }

    public InternetCheckAction(RecordActivity activity, String intentAction, int message){
        // Arity 0 matches Function0, the no-argument function type this object implements.
        super(0);
        this.activity = activity;
        this.action = intentAction;
        this.messageResId  = message;
    }

    public final void invokeInternal() {
        if (AppUtils.hasNetwork(activity.getContext())) {
            Intent intent = new Intent(activity.getContext(), ActivityPro.class);
            intent.setAction(action);
            activity.startActivity(intent);
        } else {
            RecordActivity.setConnectivityRequested(activity, true);
            // enable internet connection
            boolean openedSettings = false;
            // The connectivity panel action is only tried on API 29 and later, so older devices go
            // straight to the fallback snackbar.
            if (Build.VERSION.SDK_INT >= 29) {
                Intent panel = new Intent("android.settings.panel.action.INTERNET_CONNECTIVITY");
                // Checking resolveActivity skips the panel on devices with no handler, where
                // startActivity would throw.
                if (panel.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(panel);
                    openedSettings = true;
                    activity.showActionSnackbar(messageResId, SnackbarDuration.LENGTH_INDEFINITE, action, false);
                }
            }

            // Reached when the panel was not started, either on an older API level or because
            // nothing resolved it.
            if (!openedSettings) {
                SnackbarUtils.showSnackbar(activity, activity.getString(R.string.noInternetConnection), SnackbarDuration.LENGTH_SECOND_5, true, false, 8, null);
            }
        }
    }
}

/*
 * Dialog callback that, on a confirmed answer, requests ACCESS_BACKGROUND_LOCATION from
 * ActivityMain; a declined answer does nothing.
 */
package cz.lannelor.dashcamtravel.screen;

import android.Manifest;

import unnamed.DialogBuilder;

public final class PermissionCallback implements DialogBuilder.Listener.Callback {
    public final ActivityMain activity;

    public PermissionCallback(ActivityMain activity) {
        this.activity = activity;
    }

    // On confirmation, asks for background location access
    @Override
    public void onResult(boolean confirmed) {
        if (confirmed) {
            // The system delivers the answer to the activity's onRequestPermissionsResult with
            // this request code, which is taken from ActivityMain.
            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                    ActivityMain.getBackgroundLocationRequestCode(activity));
        }
    }

}

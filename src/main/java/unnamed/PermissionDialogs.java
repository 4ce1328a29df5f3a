package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import cz.lannelor.dashcamtravel.R;

/**
 * The dialogs that explain a permission or a setting before the settings screen asks for it.
 */
public final class PermissionDialogs {

    private PermissionDialogs() {
    }

    /**
     * Navigation is detected from its notification: OK opens the notification access settings
     * for the fragment's result with the request code.
     */
    public static Dialog createNotificationListenerDialog(Activity activity, Fragment fragment, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.notificationAccessTitle)
                .setMessage(R.string.notificationAccessMessage)
                .setPositiveButton(R.string.settings, (dialog, which) -> fragment.startActivityForResult(
                        new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), requestCode))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /** Tells which navigation apps are detected. */
    public static Dialog createDetectNaviInfoDialog(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.prefAutostartIndependentConditionsDetectNavi)
                .setMessage(R.string.detectNaviInfo)
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    /** Warns that recording through CameraX is experimental. */
    public static Dialog createCameraXExperimentalDialog(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.cameraXExperimentalTitle)
                .setMessage(R.string.cameraXExperimentalMessage)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}

/*
 * Shows either a diagnostics fragment or the preferences fragment, depending on the intent action.
 * It also offers static helpers that build per-camera preference keys and add preferences to a
 * category. Each key helper puts the camera id into a fixed pattern; for example, id "0" gives
 * "prefCameraX0Focus". The diagnostics fragment replaces the content on every creation, while the
 * preferences fragment is added only when there is no saved state. A static resumed flag follows
 * onResume and onPause.
 */
package cz.lannelor.dashcamtravel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceCategory;

import cz.lannelor.dashcamtravel.helpers.AppUtils;

import unnamed.BaseActivity;

public class ActivityPreferences
        extends BaseActivity {

    public final static String TAG = ActivityPreferences.class.getSimpleName();
    /**
     * Static and shared by all instances: true between onResume and onPause.
     */
    public static boolean resumed = false;

    public static String cameraFpsKey(final String cameraId) {
        // For camera id "1" this returns "prefCameraX1FPS60".
        return String.format("prefCameraX%sFPS60", cameraId);
    }

    public static String cameraFocusKey(final String cameraId) {
        return String.format("prefCameraX%sFocus", cameraId);
    }

    public static String cameraSceneKey(final String cameraId) {
        return String.format("prefCameraX%sScene", cameraId);
    }

    public static String cameraStabilizationKey(final String cameraId) {
        return String.format("prefCameraX%sStabilization", cameraId);
    }

    /**
     * Key of the per-camera video resolution preference.
     */
    public static String cameraVideoResolutionKey(final String cameraId) {
        return String.format("prefCameraX%sVideoResolutionV3", cameraId);
    }

    public static String cameraScreenResolutionKey(final String cameraId) {
        return String.format("prefCameraX%sVideoScreenResolution", cameraId);
    }

    /**
     * Builds a CheckBoxPreference from key and title, adds it to preferenceCategory, and returns
     * it so the caller can configure it further.
     */
    public static CheckBoxPreference createCheckBoxPreference(final Context context,
                                                             PreferenceCategory preferenceCategory,
                                                             final String key,
                                                             final String title) {
        CheckBoxPreference checkBoxPreference = new CheckBoxPreference(context);
        checkBoxPreference.y0(key);
        checkBoxPreference.H0(title);
        checkBoxPreference.I0(false);

        checkBoxPreference.P0(false);
        preferenceCategory.P0(checkBoxPreference);

        return checkBoxPreference;
    }

    /**
     * Builds a ListPreference from key and title, adds it to preferenceCategory and returns it.
     * The title is passed to two setters, and the "%s" string is passed unchanged.
     */
    public static ListPreference createListPreference(final Context context,
                                                      final PreferenceCategory preferenceCategory,
                                                      final String key,
                                                      final String title) {
        ListPreference listPreference = new ListPreference(context);
        listPreference.y0(key);
        listPreference.H0(title);
        listPreference.U0(title);
        listPreference.E0("%s");
        listPreference.I0(false);

        preferenceCategory.P0(listPreference);
        return listPreference;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.log(this, TAG, "onCreate()", 7);

        final Intent currentIntent = getIntent();
        final String intentAction = currentIntent.getAction();
        if (intentAction != null) {
            switch (intentAction) {
                // Both actions open the same diagnostics fragment, and the return skips adding the
                // preferences fragment.
                case "com.example.dashcamtravel.intent.action.preferences.show_detection_log":
                case "com.example.dashcamtravel.intent.action.preferences.show_app_diag":
                    final DiagnosticsFragment diagnosticsFragment = new DiagnosticsFragment();
                    getFragments().beginTransaction()
                        .replace(android.R.id.content, diagnosticsFragment)
                        .commit();
                    return;
                default:
                    break;
            }
        }
        // On recreation with saved state, no second preferences fragment is added.
        if (savedInstanceState == null) {
            final PreferencesFragment preferencesFragment = new PreferencesFragment();
            getFragments().beginTransaction()
                .replace(android.R.id.content, preferencesFragment)
                .commit();
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.log(this, TAG, "onDestroy()", 7);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.log(this, TAG, "onResume()", 7);

        resumed = true;
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        AppUtils.log(this, TAG, "onStop()", 7);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.log(this, TAG, "onPause()", 7);

        resumed = false;
    }
}

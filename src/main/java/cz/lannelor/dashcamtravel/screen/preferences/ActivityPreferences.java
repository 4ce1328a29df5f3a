package cz.lannelor.dashcamtravel.screen.preferences;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceCategory;

import cz.lannelor.dashcamtravel.R;

import unnamed.BaseActivity;
import unnamed.MainPreferencesFragment;
import unnamed.AppUtils;
import unnamed.SettingsFragment;
import unnamed.ActivityPreferencesBinding;

/**
 * Activity hosting the preference fragments.
 */
public class ActivityPreferences extends BaseActivity<ActivityPreferencesBinding> {
    public static final String TAG = "ActivityPreferences";

    /**
     * This field is static, so it is shared by every instance. It is true only between onResume
     * and onPause of the latest instance to run them.
     */
    public static boolean isResumed = false;

    /**
     * Creates a check box preference with the given key and adds it to the category.
     *
     * Parameters
     * - context: Context.
     * - preferenceCategory: category the preference is added to.
     * - key: Preference key.
     * - title: Preference title.
     *
     * Returns
     * - checkBoxPreference: the created preference.
     */
    public static CheckBoxPreference createCheckBoxPreference(Context context, PreferenceCategory preferenceCategory, String key, String title) {
        // The preference is added to the category before it is returned, so the caller receives an
        // already attached instance.
        CheckBoxPreference checkBoxPreference = new CheckBoxPreference(context);
        checkBoxPreference.setKey(key);
        checkBoxPreference.setTitle(title);
        checkBoxPreference.setVisible(false);
        checkBoxPreference.setChecked(false);
        preferenceCategory.addPreference(checkBoxPreference);
        return checkBoxPreference;
    }

    /**
     * Creates a list preference with the given key and adds it to the category.
     *
     * Parameters
     * - context: Context.
     * - preferenceCategory: category the preference is added to.
     * - key: Preference key.
     * - title: Preference title.
     *
     * Returns
     * - listPreference: the created preference.
     */
    public static ListPreference createListPreference(Context context, PreferenceCategory preferenceCategory, String key, String title) {
        ListPreference listPreference = new ListPreference(context);
        listPreference.setKey(key);
        listPreference.setTitle(title);
        listPreference.setDialogTitle(title);
        // The literal "%s" is passed as given.
        listPreference.setSummary("%s");
        listPreference.setVisible(false);
        preferenceCategory.addPreference(listPreference);
        return listPreference;
    }

    /**
     * Returns the FPS60 preference key for the given value.
     */
    public static String getFps60Key(String value) {
        // The value goes between the fixed prefix and suffix, e.g. "1" gives "prefCameraX1FPS60".
        // Changing either part makes values stored under the old key unreachable.
        return "prefCameraX" + value + "FPS60";
    }

    /**
     * Returns the focus preference key for the given value.
     */
    public static String getFocusKey(String value) {
        return "prefCameraX" + value + "Focus";
    }

    /**
     * Returns the scene preference key for the given value.
     */
    public static String getSceneKey(String value) {
        return "prefCameraX" + value + "Scene";
    }

    /**
     * Returns the stabilization preference key for the given value.
     */
    public static String getStabilizationKey(String value) {
        return "prefCameraX" + value + "Stabilization";
    }

    /**
     * Returns the video resolution preference key for the given value.
     */
    public static String getVideoResolutionKey(String value) {
        // The suffix "V3" is part of the key, e.g. "1" gives "prefCameraX1VideoResolutionV3".
        return "prefCameraX" + value + "VideoResolutionV3";
    }

    /**
     * Returns the video screen resolution preference key for the given value.
     */
    public static String getVideoScreenResolutionKey(String value) {
        return "prefCameraX" + value + "VideoScreenResolution";
    }

    @Override
    public ActivityPreferencesBinding inflateBinding(LayoutInflater inflater) {
        return ActivityPreferencesBinding.inflate(inflater);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.writeLogFile(TAG, "onCreate()", 7);

        // handle intent action
        String action = getIntent().getAction();
        if (action != null) {
            // The switch on hashCode is guarded by equals, so a colliding string does not match.
            // Only show_detection_log changes behaviour; the other two actions fall through to the
            // default fragment.
            switch (action.hashCode()) {
                case -1005639245:
                    if (action.equals("cz.lannelor.dashcamtravel.intent.action.preferences.show_detection_log")) {
                        SettingsFragment settingsFragment = new SettingsFragment();
                        // It returns early, so MainPreferencesFragment is not added. This branch
                        // also runs when savedInstanceState is non-null.
                        getSupportFragmentManager().beginTransaction().replace(R.id.activityPreferencesMain, settingsFragment).commit();
                        return;
                    }
                    break;
                case -1572574108:
                    if (action.equals("cz.lannelor.dashcamtravel.intent.action.preferences.show_storage")) {
                        // This matches but is handled like having no action.
                        break;
                    }
                    break;
                case -425307978:
                    if (action.equals("cz.lannelor.dashcamtravel.intent.action.preferences.show_selected_bt_device")) {
                        // This matches but is handled like having no action.
                        break;
                    }
                    break;
            }
        }

        // The main fragment is added only on first creation. After a recreation, the fragment
        // manager's restored state is used instead.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.activityPreferencesMain, new MainPreferencesFragment()).commit();
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.writeLogFile(TAG, "onDestroy()", 7);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.writeLogFile(TAG, "onPause()", 7);

        this.isResumed = false;
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.writeLogFile(TAG, "onResume()", 7);

        this.isResumed = true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        AppUtils.writeLogFile(TAG, "onStop()", 7);
    }
}

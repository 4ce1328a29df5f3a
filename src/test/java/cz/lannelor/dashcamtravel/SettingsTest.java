package cz.lannelor.dashcamtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import cz.lannelor.dashcamtravel.screen.preferences.ActivityPreferences;
import cz.lannelor.dashcamtravel.service.ServiceAutostart;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.MainPreferencesFragment;
import unnamed.PreferenceStore;
import unnamed.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final DashCamTravel app = (DashCamTravel) RuntimeEnvironment.getApplication();
    private final PreferenceStore prefs = app.getPreferences();

    private ActivityPreferences open(String action) {
        ActivityPreferences activity = Robolectric.buildActivity(ActivityPreferences.class,
                new Intent(action).setClass(app, ActivityPreferences.class)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Fragment page(ActivityPreferences activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activityPreferencesMain);
    }

    private static Preference pref(ActivityPreferences activity, String key) {
        Preference preference = ((PreferenceFragmentCompat) page(activity)).findPreference(key);
        assertNotNull(key, preference);
        return preference;
    }

    private static SettingsFragment openOthers(ActivityPreferences activity) {
        pref(activity, "prefOthers").performClick();
        ShadowLooper.idleMainLooper();
        return (SettingsFragment) page(activity);
    }

    private static void choose(ListPreference preference, String value) {
        if (preference.callChangeListener(value)) preference.setValue(value);
    }

    private void assertScheduled(String uniqueWork) throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork(uniqueWork).get();
        assertEquals(uniqueWork, 1, infos.size());
        assertFalse(infos.get(0).getState().isFinished());
    }

    @Test
    public void othersEntryOpensSecondPageWithVersionAndWorkerStatus() {
        prefs.putInt("prefAutoDeleteOldFiles", 7);
        prefs.putString("prefLastRunWorkerAutoDeleteOldFiles", "2026-12-16 20:15:00");
        ActivityPreferences activity = open(null);
        assertTrue(page(activity) instanceof MainPreferencesFragment);

        openOthers(activity);

        assertTrue(page(activity) instanceof SettingsFragment);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        Preference scheduled = pref(activity, "prefScheduledTask");
        assertTrue(scheduled.isVisible());
        assertTrue(scheduled.getSummary().toString(), scheduled.getSummary().toString().contains("04:15"));
        assertTrue(pref(activity, "prefVersion").getSummary().length() > 0);
    }

    @Test
    public void themeChoiceIsStoredAndSwitchesNightMode() {
        ActivityPreferences activity = open(null);

        choose((ListPreference) pref(activity, "prefTheme"), "3");

        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("3", prefs.getString("prefTheme", "1"));
    }

    @Test
    public void autoDeleteDialogStoresDaysAndSchedulesWorker() throws Exception {
        ActivityPreferences activity = open(null);

        pref(activity, "prefAutoDeleteOldFiles").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(9);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(10, prefs.getInt("prefAutoDeleteOldFiles", 1));
        assertScheduled("AutoDeleteOldFilesWorker");
    }

    @Test
    public void loopRecordingDialogStoresSplitAndCount() {
        ActivityPreferences activity = open(null);

        pref(activity, "prefLoopVideoRec").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.splitVideoSeekBar)).setProgress(5);
        ((SeekBar) dialog.findViewById(R.id.maxNumberOfRecordsSeekBar)).setProgress(3);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(5, prefs.getInt("prefSplitVideo", 0));
        assertEquals(4, prefs.getInt("prefMaxNumberOfRecords", 1));
    }

    @Test
    public void autostartConditionStartsAutostartService() {
        // binding creates the service, as Android does
        ServiceAutostart service = Robolectric.buildService(ServiceAutostart.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ServiceAutostart.class), service.onBind(new Intent()));
        ActivityPreferences activity = open(null);
        MultiSelectListPreference conditions = (MultiSelectListPreference) pref(activity, "prefAutostartConditions");
        HashSet<String> power = new HashSet<>(Collections.singleton("30"));

        assertTrue(conditions.callChangeListener(power));
        conditions.setValues(power);
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(ServiceAutostart.class.getName(), started.getComponent().getClassName());
        assertEquals(power, prefs.getStringSet("prefAutostartConditions", new HashSet<>()));
        assertTrue(pref(activity, "prefAutostartAction").isEnabled());
    }

    @Test
    public void youTubeAutoUploadSchedulesWorker() throws Exception {
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        ActivityPreferences activity = open(null);
        openOthers(activity);
        Preference autoUpload = pref(activity, "prefYTAutoUpload");

        assertTrue(autoUpload.callChangeListener(true));
        ShadowLooper.idleMainLooper();

        assertScheduled("YouTubeAutoUploadWorker");
        // no account yet: the YouTube services agreement comes first
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void resetTipsShowsTipsAndGuidesAgain() {
        prefs.putBoolean("prefTipStopRecording", false);
        prefs.putBoolean("prefGuideActMainCarShown", true);
        ActivityPreferences activity = open(null);
        openOthers(activity);

        pref(activity, "prefResetTips").performClick();

        assertTrue(prefs.getBoolean("prefTipStopRecording", false));
        assertFalse(prefs.getBoolean("prefGuideActMainCarShown", true));
        assertEquals(activity.getString(R.string.ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detectionLogActionOpensOthersPageWithTheLog() {
        ActivityPreferences activity = open("cz.lannelor.dashcamtravel.intent.action.preferences.show_detection_log");
        assertTrue(page(activity) instanceof SettingsFragment);

        String title = unnamed.AppUtils.capitalize(activity.getString(R.string.prefDetection));
        for (int i = 0; i < 50 && !isShowingTitled(title); i++) {
            ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(isShowingTitled(title));
    }

    private static boolean isShowingTitled(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return false;
        TextView titleView = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return titleView != null && title.equals(titleView.getText().toString());
    }
}

/*
 * Robolectric tests that drive the app's preferences screen end to end and check what each setting
 * writes to the shared PreferenceStore, which work it schedules and which dialogs, activities or
 * services it starts. Each test seeds the store, opens ActivityPreferences through open, and
 * reaches second-page settings only after openOthers has swapped the fragment in the activity's
 * container. Choices are simulated the way the preference widgets do it: the change listener is
 * asked first, and the value is stored only if it agrees. Because the app posts work to the main
 * looper, tests idle it after clicks, and they poll it in bounded loops where results arrive from
 * background threads.
 */
package cz.lannelor.dashcamtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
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
import cz.lannelor.dashcamtravel.service.NotificationListener;
import cz.lannelor.dashcamtravel.service.ServiceAutostart;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import server.YouTubeUploadServer;
import unnamed.MainPreferencesFragment;
import unnamed.PreferenceStore;
import unnamed.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Robolectric's application instance, cast to the app class so tests can reach its preference
     * store and system-service shadows.
     */
    private final DashCamTravel app = (DashCamTravel) RuntimeEnvironment.getApplication();
    /**
     * The same store the screen reads and writes, so values put here before open are what the
     * screen shows, and assertions afterwards see what it saved.
     */
    private final PreferenceStore prefs = app.getPreferences();

    /**
     * Builds the activity with an explicit component and the given action (null for the plain main
     * page); setup drives it through creation to the resumed state.
     */
    private ActivityPreferences open(String action) {
        ActivityPreferences activity = Robolectric.buildActivity(ActivityPreferences.class,
                new Intent(action).setClass(app, ActivityPreferences.class)).setup().get();
        // Runs anything the activity posted during setup, so the fragment and its preferences
        // exist before the test looks them up.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * The visible settings page is whatever fragment currently fills the activityPreferencesMain
     * container; it changes after openOthers.
     */
    private static Fragment page(ActivityPreferences activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activityPreferencesMain);
    }

    /**
     * Works only while the current page is a PreferenceFragmentCompat; the key is passed as the
     * assertion message so a missing preference fails with its key named.
     */
    private static Preference pref(ActivityPreferences activity, String key) {
        Preference preference = ((PreferenceFragmentCompat) page(activity)).findPreference(key);
        assertNotNull(key, preference);
        return preference;
    }

    /**
     * Clicking the entry replaces the page with the second one; idling lets the fragment
     * transaction run, so the cast on the new page does not fail.
     */
    private static SettingsFragment openOthers(ActivityPreferences activity) {
        pref(activity, "prefOthers").performClick();
        ShadowLooper.idleMainLooper();
        return (SettingsFragment) page(activity);
    }

    /**
     * Mirrors what a ListPreference does on a user pick: the listener may veto, and only a true
     * answer stores the value.
     */
    private static void choose(ListPreference preference, String value) {
        if (preference.callChangeListener(value)) preference.setValue(value);
    }

    /**
     * Blocks on WorkManager's future and requires exactly one entry under the unique name that is
     * not yet succeeded, failed or cancelled, so that the work is queued or running.
     */
    private void assertScheduled(String uniqueWork) throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork(uniqueWork).get();
        assertEquals(uniqueWork, 1, infos.size());
        assertFalse(infos.get(0).getState().isFinished());
    }

    @Test
    public void othersEntryOpensSecondPageWithVersionAndWorkerStatus() {
        // Seeds a retention period and a last-run record so the scheduled-task row has something
        // to show.
        prefs.putInt("prefAutoDeleteOldFiles", 7);
        prefs.putString("prefLastRunWorkerAutoDeleteOldFiles", "2026-12-16 20:15:00");
        ActivityPreferences activity = open(null);
        assertTrue(page(activity) instanceof MainPreferencesFragment);

        openOthers(activity);

        assertTrue(page(activity) instanceof SettingsFragment);
        // One back-stack entry proves the second page was added as a replaceable transaction, so
        // Back returns to the main page.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        Preference scheduled = pref(activity, "prefScheduledTask");
        assertTrue(scheduled.isVisible());
        // The summary is passed as the message so a failure shows the whole text the screen built.
        assertTrue(scheduled.getSummary().toString(), scheduled.getSummary().toString().contains("04:15"));
        assertTrue(pref(activity, "prefVersion").getSummary().length() > 0);
    }

    @Test
    public void themeChoiceIsStoredAndSwitchesNightMode() {
        ActivityPreferences activity = open(null);

        // Value "3" is the choice the test expects to force dark mode; the store's default of "1"
        // in the check means a missing write fails the test.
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
        // Only the positive button commits the value; the idle afterwards lets the scheduling run.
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
        // The test expects split length to be stored as the raw progress (5 stays 5) while the
        // record count is stored as progress plus one (3 becomes 4).
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(5, prefs.getInt("prefSplitVideo", 0));
        assertEquals(4, prefs.getInt("prefMaxNumberOfRecords", 1));
    }

    @Test
    public void autostartConditionStartsAutostartService() {
        // binding creates the service, as Android does
        ServiceAutostart service = Robolectric.buildService(ServiceAutostart.class).create().get();
        // Registers the real service's binder for this component, so a bindService call from the
        // screen connects to it instead of doing nothing.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ServiceAutostart.class), service.onBind(new Intent()));
        ActivityPreferences activity = open(null);
        MultiSelectListPreference conditions = (MultiSelectListPreference) pref(activity, "prefAutostartConditions");
        HashSet<String> power = new HashSet<>(Collections.singleton("30"));

        // "30" must be accepted directly (the listener returns true); the test then stores it the
        // way the widget would.
        assertTrue(conditions.callChangeListener(power));
        conditions.setValues(power);
        ShadowLooper.idleMainLooper();

        // Starting the autostart service is the visible effect of a newly enabled condition; the
        // follow-up checks also require the action setting to become usable.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(ServiceAutostart.class.getName(), started.getComponent().getClassName());
        assertEquals(power, prefs.getStringSet("prefAutostartConditions", new HashSet<>()));
        assertTrue(pref(activity, "prefAutostartAction").isEnabled());
    }

    @Test
    public void youTubeAutoUploadSchedulesWorkerAndTurningItOffCancelsItEvenWhenBatteryOptimised() throws Exception {
        // The app is first marked as exempt from battery optimisation, so enabling upload is not
        // held up by that check.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        ActivityPreferences activity = open(null);
        openOthers(activity);
        Preference autoUpload = pref(activity, "prefYTAutoUpload");

        // Only the listener is called, not setChecked, so the test checks what the listener
        // schedules on its own.
        assertTrue(autoUpload.callChangeListener(true));
        ShadowLooper.idleMainLooper();

        assertScheduled("YouTubeAutoUploadWorker");
        // no account yet: the YouTube services agreement comes first
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Turning the exemption off before disabling shows that cancellation does not depend on
        // it.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), false);
        assertTrue(autoUpload.callChangeListener(false));
        // A cancelled unique work reports a finished state, which is what disabling is expected to
        // leave.
        assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork("YouTubeAutoUploadWorker").get().get(0).getState().isFinished());
    }

    @Test
    public void resetTipsShowsTipsAndGuidesAgain() {
        // Seeds the opposite of the reset state: a tip switched off and a guide marked as shown.
        prefs.putBoolean("prefTipStopRecording", false);
        prefs.putBoolean("prefGuideActMainCarShown", true);
        ActivityPreferences activity = open(null);
        openOthers(activity);

        pref(activity, "prefResetTips").performClick();

        assertTrue(prefs.getBoolean("prefTipStopRecording", false));
        assertFalse(prefs.getBoolean("prefGuideActMainCarShown", true));
        // The confirmation toast uses the shared ok string.
        assertEquals(activity.getString(R.string.ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detectionLogActionOpensOthersPageWithTheLog() {
        // This action is expected to open the activity straight on the second page and then show
        // the detection log dialog.
        ActivityPreferences activity = open("cz.lannelor.dashcamtravel.intent.action.preferences.show_detection_log");
        assertTrue(page(activity) instanceof SettingsFragment);

        // The dialog title is the capitalised detection string, built with the app's own helper so
        // the comparison matches character for character.
        String title = unnamed.AppUtils.capitalize(activity.getString(R.string.prefDetection));
        // Up to 50 polls of 100 ms each, about 5 seconds, for the log to load off the main thread
        // and its dialog to be posted back.
        for (int i = 0; i < 50 && !isShowingTitled(title); i++) {
            ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(isShowingTitled(title));
    }

    /**
     * Finds the Material snackbar text in the window; null means no snackbar is on screen.
     */
    private static String snackbarText(ActivityPreferences activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text != null ? text.getText().toString() : null;
    }

    @Test
    public void youTubeServicesAgreementLeadsToAccountChooser() {
        // GET_ACCOUNTS is granted up front, so accepting the agreement goes straight to the
        // account chooser instead of a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        ActivityPreferences activity = open(null);
        openOthers(activity);

        pref(activity, "prefYTServices").performClick();
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        agreement.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Accepting must record the agreement before the chooser starts; the chooser is started
        // for a result, so the next started activity for result is the check.
        assertTrue(prefs.getBoolean("prefYTAgree", false));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(chooser);
    }

    @Test
    public void sendLogsReportsToCrashReporter() {
        ActivityPreferences activity = open(null);
        openOthers(activity);

        pref(activity, "prefSendLogs").performClick();
        ShadowLooper.idleMainLooper();

        // The snackbar with the done message is the only observable sign that the logs were handed
        // to the crash reporter.
        assertEquals(activity.getString(R.string.sendErrorLogsDone), snackbarText(activity));
    }

    @Test
    public void temperatureAndStatisticsAreShown() {
        // The sticky battery broadcast carries temperature in tenths of a degree: 315 is 31.5 °C,
        // shown rounded as 32 °C, and 31.5 × 9/5 + 32 = 88.7 rounds to 89 °F.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
        // A seeded statistic that the statistics summary is expected to include.
        prefs.putInt("prefStatTotalVideo", 12);
        ActivityPreferences activity = open(null);
        openOthers(activity);

        String battery = String.format(activity.getString(R.string.prefTempBattery), "32\u00b0C / 89\u00b0F");
        Preference temperature = pref(activity, "prefTemperature");
        // The temperature summary fills in asynchronously, so the test polls for about 5 seconds
        // until the battery line appears; a null summary counts as not yet ready.
        for (int i = 0; i < 50 && (temperature.getSummary() == null || !temperature.getSummary().toString().contains(battery)); i++) {
            ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(String.valueOf(temperature.getSummary()), temperature.getSummary().toString().contains(battery));
        // Trimmed because the format may pad the text, while only containment within the summary
        // is checked.
        String videos = String.format(activity.getString(R.string.prefStatTotalVideo), 12).trim();
        assertTrue(pref(activity, "prefStatistics").getSummary().toString().contains(videos));
    }

    @Test
    public void shareAndTermsOpenChoosers() {
        ActivityPreferences activity = open(null);
        openOthers(activity);

        pref(activity, "prefShareApp").performClick();
        // Sharing goes through a system chooser that wraps the real text intent, which is
        // unwrapped from EXTRA_INTENT to check the store listing address in the text.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details"));

        pref(activity, "prefRules").performClick();
        AlertDialog rules = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first item in the rules list is expected to lead to the terms page, also through a
        // chooser.
        rules.getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        Intent terms = ((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));
        assertTrue(terms.getDataString().endsWith("terms.php"));
    }

    @Test
    public void rateOpensStoreAndTranslateWritesMail() {
        ActivityPreferences activity = open(null);
        openOthers(activity);

        pref(activity, "prefRating").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(store.getDataString().contains("play.google.com/store/apps/details"));

        pref(activity, "prefTranslate").performClick();
        // Translation help is expected to start a mail intent (ACTION_SENDTO) wrapped in a
        // chooser, with a fixed subject.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Help with translation", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void speedLimitOverlayNeedsSpeed() {
        ActivityPreferences activity = open(null);
        MultiSelectListPreference items = (MultiSelectListPreference) pref(activity, "prefDisplayGraphics");
        // Item "21" depends on a speed item; with only "4" beside it, the choice is expected to
        // lose "21".
        HashSet<String> chosen = new HashSet<>(java.util.Arrays.asList("4", "21"));

        // setValues would store "21" too, so finding it absent below means the listener returned
        // false and saved the trimmed set itself.
        if (items.callChangeListener(chosen)) items.setValues(chosen);
        ShadowLooper.idleMainLooper();

        assertFalse(prefs.getStringSet("prefDisplayGraphics", new HashSet<>()).contains("21"));
        // The snackbar explains why the item was dropped.
        assertEquals(activity.getString(R.string.speedLimitWithoutSpeed), snackbarText(activity));

        // With both geolocation items as well, the choice is refused whole.
        HashSet<String> withBoth = new HashSet<>(java.util.Arrays.asList("2", "15", "21"));
        // Here nothing of the new set is saved: the stored set stays the {"4"} from the first
        // step.
        assertFalse(items.callChangeListener(withBoth));
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singleton("4"), prefs.getStringSet("prefDisplayGraphics", new HashSet<>()));
    }

    @Test
    public void itemsListLeavesOutSaveWithOneRecordAndGeolocationWithoutGeocoder() {
        // Without a geocoder, the geolocation-based item is expected to drop out of the list.
        ShadowGeocoder.setIsPresent(false);
        // A single record is expected to hide item "7" from the list.
        prefs.putInt("prefMaxNumberOfRecords", 1);
        ActivityPreferences activity = open(null);
        MultiSelectListPreference items = (MultiSelectListPreference) pref(activity, "prefDisplayGraphics");

        ((PreferenceFragmentCompat) page(activity)).onDisplayPreferenceDialog(items);
        ShadowLooper.idleMainLooper();

        List<CharSequence> codes = java.util.Arrays.asList(items.getEntryValues());
        assertFalse(codes.contains("7"));
        assertFalse(codes.contains("21"));
        // Entries and values must be trimmed together, or labels would be paired with the wrong
        // codes.
        assertEquals(items.getEntries().length, codes.size());
    }

    @Test
    public void detectNavigationAsksForNotificationAccessThenEnablesListener() {
        ActivityPreferences activity = open(null);
        MultiSelectListPreference independent = (MultiSelectListPreference) pref(activity, "prefAutostartIndependentConditions");
        HashSet<String> navigation = new HashSet<>(Collections.singleton("20"));

        // "20" is refused at first because notification access is missing; the access dialog is
        // shown in its place.
        assertFalse(independent.callChangeListener(navigation));
        AlertDialog access = (AlertDialog) ShadowDialog.getLatestDialog();
        access.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Accepting opens the system notification-listener settings for a result, so the screen
        // can check again on return.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.getAction());

        ComponentName listener = new ComponentName(app, NotificationListener.class);
        // Android records enabled listeners in this secure setting as flattened component names;
        // writing it stands in for the user granting access.
        android.provider.Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                listener.flattenToString());
        // Delivering the result is what makes the screen re-check access and finally store the
        // condition and enable the listener component.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();

        assertEquals(navigation, prefs.getStringSet("prefAutostartIndependentConditions", new HashSet<>()));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(listener));
    }

    @Test
    public void customStorageFolderFromPickerIsStored() {
        ActivityPreferences activity = open(null);
        ListPreference storage = (ListPreference) pref(activity, "prefStorePath");

        // The placeholder value is refused and opens the folder picker instead; the real path is
        // stored only once a folder comes back.
        assertFalse(storage.callChangeListener("saf_not_set_yet"));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // A tree URI like the one the document-tree picker returns.
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADashCam");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        ShadowLooper.idleMainLooper();

        // The test expects the tree URI extended to point at the tree's root document, and that
        // document URI is what is stored.
        assertEquals("content://com.android.externalstorage.documents/tree/primary%3ADashCam/document/primary%3ADashCam",
                prefs.getString("prefStorePath", ""));
    }

    @Test
    public void bluetoothDevicesListPairedDevices() {
        // BLUETOOTH_CONNECT is granted so the screen can read bonded devices' names and addresses.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.enable();
        BluetoothDevice car = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(car).setName("Car");
        shadowOf(car).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singleton(car)));

        ActivityPreferences activity = open(null);
        MultiSelectListPreference devices = (MultiSelectListPreference) pref(activity, "prefSelectedBluetoothDevice");

        // Each value joins name and address with the "#@#" separator, while the label puts them on
        // two lines.
        assertEquals("Car#@#00:11:22:33:44:55", devices.getEntryValues()[0].toString());
        assertEquals("Car\n00:11:22:33:44:55", devices.getEntries()[0].toString());
    }

    @Test
    public void cameraXSwitchWarnsThatItIsExperimental() {
        ActivityPreferences activity = open(null);
        androidx.preference.SwitchPreference cameraX = (androidx.preference.SwitchPreference) pref(activity, "prefCameraX");

        // Enabling CameraX is allowed, yet it must raise a warning dialog with the experimental
        // title.
        assertTrue(cameraX.callChangeListener(true));
        cameraX.setChecked(true);

        assertTrue(isShowingTitled(activity.getString(R.string.cameraXExperimentalTitle)));
        assertTrue(prefs.getBoolean("prefCameraX", false));
    }

    @Test
    public void sdCardCheckIsUndoneWhenUserDoesNotKnow() {
        ActivityPreferences activity = open(null);

        // Clicking toggles the check and asks whether the card supports large files.
        pref(activity, "prefStorageSDcardOver4GBCompatible").performClick();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        // The negative answer is expected to undo the toggle, so the stored flag ends false
        // although the default read here is true.
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(prefs.getBoolean("prefStorageSDcardOver4GBCompatible", true));
    }

    @Test
    public void customTextIsLimitedTo50Characters() {
        ActivityPreferences activity = open(null);

        pref(activity, "prefCustomText").performClick();
        ShadowLooper.idleMainLooper();
        android.widget.EditText edit = ShadowDialog.getLatestDialog().findViewById(android.R.id.edit);
        // Seventy characters are typed; the field's input limit is expected to keep only 50.
        edit.setText("0123456789012345678901234567890123456789012345678901234567890123456789");

        assertEquals(50, edit.getText().length());
    }

    @Test
    public void expertSettingsFileIsGeneratedThenOpenedForEditing() {
        ActivityPreferences activity = open(null);
        openOthers(activity);

        pref(activity, "prefExpertSettingsGenerateFile").performClick();
        // Generating the file is confirmed with the ok toast before it can be edited.
        assertEquals(activity.getString(R.string.ok), ShadowToast.getTextOfLatestToast());
        pref(activity, "prefExpertSettingsEditFile").performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The snackbar text, if any, serves as the failure message when no editor chooser starts.
        assertNotNull(snackbarText(activity), chooser);
        assertEquals(Intent.ACTION_EDIT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void inVehicleAutostartAsksForActivityRecognitionFirst() {
        ServiceAutostart service = Robolectric.buildService(ServiceAutostart.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ServiceAutostart.class), service.onBind(new Intent()));
        ActivityPreferences activity = open(null);
        MultiSelectListPreference conditions = (MultiSelectListPreference) pref(activity, "prefAutostartConditions");
        HashSet<String> inVehicle = new HashSet<>(Collections.singleton("70"));

        // "70" is refused until activity recognition is granted, and no service may start while
        // the request is pending.
        assertFalse(conditions.callChangeListener(inVehicle));
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACTIVITY_RECOGNITION, request.requestedPermissions[0]);
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        // Delivering the grant to the activity's result callback is what makes it store the
        // condition and start the autostart service.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();

        assertEquals(inVehicle, prefs.getStringSet("prefAutostartConditions", new HashSet<>()));
        assertEquals(ServiceAutostart.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void cameraXShowsPerLensFocusWithInfinityFirst() {
        android.hardware.camera2.CameraCharacteristics lens =
                org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(lens).set(android.hardware.camera2.CameraCharacteristics.LENS_FACING,
                android.hardware.camera2.CameraCharacteristics.LENS_FACING_BACK);
        // The back lens offers two autofocus modes, which the focus list is built from.
        shadowOf(lens).set(android.hardware.camera2.CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[]{1, 3});
        shadowOf((android.hardware.camera2.CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", lens);
        // The per-lens focus setting is expected to be visible only with CameraX on.
        prefs.putBoolean("prefCameraX", true);

        ActivityPreferences activity = open(null);
        ListPreference focus = (ListPreference) pref(activity, ActivityPreferences.getFocusKey("0"));

        assertTrue(focus.isVisible());
        // Infinity is put first and also becomes the stored default, ahead of the lens's mode "3".
        assertEquals("cameraxCustomFocusInfinity", focus.getEntryValues()[0].toString());
        assertEquals("3", focus.getEntryValues()[1].toString());
        assertEquals("cameraxCustomFocusInfinity", prefs.getString("prefCameraX0Focus", ""));
    }

    @Test
    public void youTubeAccountAnsweredByAnErrorPageOrWithoutChannelIsClearedAndWithOneIsKept() throws Exception {
        YouTubeUploadServer server = new YouTubeUploadServer(0);
        // The YouTube root is a JVM-wide system property, so it is cleared in finally to keep it
        // from leaking into other tests.
        System.setProperty("dashcamtravel.youtube.rootUrl", server.getRootUrl());
        try {
            shadowOf(AccountManager.get(app)).addAccount(new Account("driver@example.com", "com.google"));
            shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
            // The agreement is pre-accepted, so clicking the account setting goes straight to the
            // chooser.
            prefs.putBoolean("prefYTAgree", true);
            ActivityPreferences activity = open(null);
            openOthers(activity);

            // An error page that is no JSON clears the account as well.
            System.setProperty("dashcamtravel.youtube.rootUrl", server.getRootUrl() + "gone/");
            pref(activity, "prefYTAccount").performClick();
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "driver@example.com"));
            // The chosen account is stored at once and cleared only after the check fails in the
            // background.
            assertEquals("driver@example.com", prefs.getString("prefYTAccount", ""));
            // Polls for about 5 seconds until the background check empties the account.
            for (int i = 0; i < 50 && !prefs.getString("prefYTAccount", "").isEmpty(); i++) {
                ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(100);
                ShadowLooper.idleMainLooper();
            }
            assertEquals("", prefs.getString("prefYTAccount", ""));
            System.setProperty("dashcamtravel.youtube.rootUrl", server.getRootUrl());

            pref(activity, "prefYTAccount").performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                    new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "driver@example.com"));
            String noChannel = activity.getString(R.string.YTNoChannel);
            // With the normal root but no channel, the account is expected to be cleared and a
            // no-channel message shown.
            for (int i = 0; i < 50 && !isShowingMessage(noChannel); i++) {
                ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(100);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(isShowingMessage(noChannel));
            assertEquals("", prefs.getString("prefYTAccount", ""));

            // Once the account has a channel allowed long uploads, it is kept and verified.
            server.addChannel("Road trips", "allowed");
            pref(activity, "prefYTAccount").performClick();
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "driver@example.com"));
            for (int i = 0; i < 50 && !prefs.getBoolean("prefYTverified", false); i++) {
                ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(100);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(prefs.getBoolean("prefYTverified", false));
            assertEquals("driver@example.com", prefs.getString("prefYTAccount", ""));
        } finally {
            System.clearProperty("dashcamtravel.youtube.rootUrl");
            server.stop();
        }
    }

    @Test
    public void bluetoothDevicesOfferToSwitchBluetoothOn() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().disable();
        ActivityPreferences activity = open(null);

        pref(activity, "prefSelectedBluetoothDevice").performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void batteryKillerSettingsOpenTheMakersPowerManager() {
        // A device maker's battery-settings activity is registered with the package manager, so
        // the app finds it installed.
        ComponentName powerManager = new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(powerManager);
        ActivityPreferences activity = open(null);
        openOthers(activity);

        pref(activity, "prefCheckProtectedApp").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Confirming the dialog must open exactly that registered component.
        assertEquals(powerManager, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    /**
     * Checks only the most recent dialog; a missing or dismissed dialog, or one without a message
     * view, counts as not showing.
     */
    private static boolean isShowingMessage(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView messageView = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return messageView != null && message.equals(messageView.getText().toString());
    }

    /**
     * Same check as isShowingMessage, but on the AppCompat alert title.
     */
    private static boolean isShowingTitled(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return false;
        TextView titleView = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return titleView != null && title.equals(titleView.getText().toString());
    }
}

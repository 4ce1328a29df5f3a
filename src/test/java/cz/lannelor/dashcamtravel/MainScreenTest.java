/*
 * Drives ActivityMain under Robolectric through the first run, an upgrade, the permission, overlay
 * and protected-apps start-up chain, the auto-start countdown, the buttons, intent extras, the
 * expiry snackbar and the broadcasts that change ads and the record icon. Each test seeds the
 * shared preference store, often through returningUser, starts the screen with start(), then moves
 * the paused main looper on with idle() so that delayed dialogs appear. It then reads the latest
 * dialog, started intents, toasts or notifications through the shadows. Static switches on Play
 * services, the app, billing, ProState and the remote config live for the whole process, so
 * tearDown puts each one back after every test.
 */
package cz.lannelor.dashcamtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import cz.lannelor.dashcamtravel.helpers.BillingHelper;
import cz.lannelor.dashcamtravel.screen.ActivityHelp;
import cz.lannelor.dashcamtravel.screen.ActivityMain;
import cz.lannelor.dashcamtravel.screen.ActivityPlayDir;
import cz.lannelor.dashcamtravel.screen.ActivityPro;
import cz.lannelor.dashcamtravel.screen.preferences.ActivityPreferences;
import cz.lannelor.dashcamtravel.screen.record.RecordActivity;
import cz.lannelor.dashcamtravel.service.ServiceAutostart;
import cz.lannelor.dashcamtravel.service.ServiceRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import unnamed.ExifWriter;
import unnamed.PermissionUtils;
import unnamed.PreferenceStore;
import unnamed.ProState;

/** The main screen's jobs, from its own start through the real screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The Robolectric application, cast to the app's own class so tests reach its preferences,
     * broadcasts and remote-config fetch.
     */
    private DashCamTravel app;
    private PreferenceStore prefs;
    /**
     * Kept after start() so later steps can deliver new intents to the running screen and drive
     * its lifecycle to destroy.
     */
    private ActivityController<ActivityMain> controller;

    @Before
    public void setUp() {
        // The cast holds because Robolectric builds the application class the manifest names;
        // prefs is the same store the screen reads.
        app = (DashCamTravel) RuntimeEnvironment.getApplication();
        prefs = app.getPreferences();
    }

    @After
    public void tearDown() {
        // Tests switch Play services to missing; putting back SUCCESS keeps later tests' buttons
        // opening screens instead of the dialog.
        GoogleApiAvailability.status = ConnectionResult.SUCCESS;
        DashCamTravel.setKrekPromotion(false);
        DashCamTravel.setLevelC1(false);
        BillingClient.clearTestData();
        // Clearing the ready flag makes the Pro button need a network again until a Pro screen has
        // had its billing answer.
        ProState.ready.set(false);
        // The remote plans and links are kept for the whole process: put back what a fresh install has.
        Map<String, Object> empty = new HashMap<>();
        // An empty icons flag keeps the social icons hidden for the next test.
        empty.put("socialSiteShowIcons", "");
        // Loading empty plans for every site and fetching replaces any plan a test loaded; the
        // default then goes back to the empty string.
        empty.put("websitePlanning", "{\"facebook\":{\"plan\":[]},\"instagram\":{\"plan\":[]},\"youtube\":{\"plan\":[]}}");
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(empty);
        app.fetchRemoteConfig();
        empty.put("websitePlanning", "");
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(empty);
        // Drops the link a fetched plan may have set, so the next fetch picks its link afresh.
        DashCamTravel.setFacebookLink(null);
    }

    /** A returning user who has granted everything. */
    private void returningUser() {
        // Without this the screen takes the first-run path with the legal notice.
        prefs.putBoolean("prefFirstRun", false);
        // Matches the value the upgrade test expects after migration, so the start is treated as
        // the same version and no migration dialog appears.
        prefs.putInt("prefVersionCode", 197);
        prefs.putBoolean("prefPermissionsInfoDialogShowed", true);
        // Granting exactly the list the app asks for lets the permission step pass without a
        // dialog.
        shadowOf(app).grantPermissions(PermissionUtils.getRequiredPermissions());
        // The overlay check passes too, so start-up reaches its end.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private ActivityMain start(Intent intent) {
        // setup() runs create, start, resume and makes the screen visible; idle(0) then runs what
        // the screen posted while starting.
        controller = Robolectric.buildActivity(ActivityMain.class, intent).setup();
        idle(0);
        return controller.get();
    }

    private ActivityMain start() {
        return start(new Intent(app, ActivityMain.class));
    }

    /**
     * Paused-looper helper: idleFor moves the clock on by millis, running each task that comes
     * due, then idle() runs what is due now. idle(2500) lets dialogs posted up to 2.5 s late
     * appear.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when no dialog was made or the latest one is dismissed, so tests can assert
     * that nothing is on screen; the cast expects every dialog shown here to be an AlertDialog.
     */
    private static AlertDialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /**
     * android.R.id.message is the view AlertDialog puts its message text in.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Listing ServiceRecord among the shadow ActivityManager's running services is how the screen
     * is made to see background recording in progress.
     */
    private void backgroundRecordingRunning() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, ServiceRecord.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
    }

    private Intent nextStarted() {
        // Takes the oldest started intent off the shadow's queue, so each call returns a different
        // one and null once none are left.
        return shadowOf(app).getNextStartedActivity();
    }

    // ---- first run

    @Test
    public void firstRunAgreeStoresDefaultsAndGoesOnToThePermissions() throws InterruptedException {
        // Nothing in prefs says first run is done, so the screen shows its legal notice.
        ActivityMain main = start();
        // The default video resolution is written during start-up, before the notice is answered.
        assertNotEquals("-1", prefs.getString("prefCameraVideoResolution", "-1"));
        // The default storage folder is made on a thread named initDefaultStorage; joining it
        // keeps the directory check below from racing it.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("initDefaultStorage".equals(thread.getName())) thread.join();
        }
        assertTrue(ExifWriter.getDefaultDir(app).isDirectory());

        // The positive button agrees to the notice.
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 2.5 s covers the delay before the permission info dialog is posted.
        idle(2500);

        assertFalse(prefs.getBoolean("prefFirstRun", true));
        assertEquals(main.getString(R.string.permissionsInfoMessage), message(shownDialog()));
    }

    @Test
    public void firstRunBackOnLegalNoticeClosesTheApp() {
        ActivityMain main = start();
        // Back on the notice means not agreeing, which closes the screen.
        shownDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    // ---- upgrade

    @Test
    public void upgradeMigratesPreferencesAndOffersStorageSettings() {
        returningUser();
        // 150 is below the 197 the screen writes, so the upgrade path runs.
        prefs.putInt("prefVersionCode", 150);
        prefs.putString("prefStorePath", "/old");
        ActivityMain main = start();

        assertEquals(197, prefs.getInt("prefVersionCode", 0));
        // Migration clears the old storage path to the empty string.
        assertEquals("", prefs.getString("prefStorePath", null));
        // Migration adds these graphic entries to the displayed set.
        assertTrue(prefs.getStringSet("prefDisplayGraphics", new HashSet<>())
                .containsAll(java.util.Arrays.asList("14", "17", "18", "19", "20")));
        AlertDialog storage = shownDialog();
        assertEquals(main.getString(R.string.storageChangedAndroid11Message), message(storage));

        // The neutral button leads to the storage part of the preferences screen.
        storage.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(0);
        Intent settings = nextStarted();
        assertEquals(ActivityPreferences.class.getName(), settings.getComponent().getClassName());
        assertEquals("cz.lannelor.dashcamtravel.intent.action.preferences.show_storage", settings.getAction());
    }

    // ---- start-up chain

    @Test
    public void deniedPermissionsOfferSettingsAndRetry() {
        // Permissions are left ungranted, so start-up stops at the permission info dialog.
        prefs.putBoolean("prefFirstRun", false);
        prefs.putInt("prefVersionCode", 197);
        ActivityMain main = start();
        idle(2500);
        // Confirming the info dialog requests permissions with request code 0 and remembers the
        // dialog was shown.
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertTrue(prefs.getBoolean("prefPermissionsInfoDialogShowed", false));

        String[] asked = request.requestedPermissions;
        int[] denied = new int[asked.length];
        // -1 is PackageManager.PERMISSION_DENIED, so every asked permission is refused.
        java.util.Arrays.fill(denied, -1);
        // With a rationale allowed for the first permission, the result dialog lists the refused
        // permissions, camera among them.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], true);
        main.onRequestPermissionsResult(0, asked, denied);
        AlertDialog dialog = shownDialog();
        assertTrue(message(dialog).contains(main.getString(R.string.permCamera)));

        // Positive asks again, so a new request is recorded.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertNotNull(shadowOf(main).getLastRequestedPermission());
        // Neutral opens this app's details page in system settings with request code 2.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(0);
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(2, settings.requestCode);
    }

    @Test
    public void overlayThenProtectedAppsDialogThenStartUpFinishes() {
        returningUser();
        // Overlay refused here, so the chain stops at the overlay settings page.
        ShadowSettings.setCanDrawOverlays(false);
        ComponentName samsung = new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity");
        // Registering the vendor battery activity makes the protected-apps step find a screen to
        // open.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(samsung);
        ActivityMain main = start();
        idle(2500);

        ShadowActivity.IntentForResult overlay = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals(1, overlay.requestCode);
        // Grant before delivering the result: the screen checks the permission again on return,
        // and -1 is Activity.RESULT_OK.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(overlay.intent, -1, null);
        idle(0);

        AlertDialog protectedApps = shownDialog();
        assertEquals(main.getString(R.string.alertAndroidSettingsPwrMan), message(protectedApps));
        // The "don't show again" box is found by walking the dialog's view tree.
        CheckBox dontShowAgain = findCheckBox(protectedApps.getWindow().getDecorView());
        // Ticking the box stores the skip flag at once, before the dialog is answered.
        dontShowAgain.performClick();
        assertTrue(prefs.getBoolean("prefSkipCheckProtectedApp", false));
        protectedApps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // Positive opens the registered vendor activity with request code 3.
        ShadowActivity.IntentForResult oem = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(samsung, oem.intent.getComponent());
        assertEquals(3, oem.requestCode);
    }

    @Test
    public void overlayStillRefusedClosesTheScreen() {
        returningUser();
        ShadowSettings.setCanDrawOverlays(false);
        ActivityMain main = start();
        idle(2500);
        ShadowActivity.IntentForResult overlay = shadowOf(main).getNextStartedActivityForResult();
        // Result 0 is RESULT_CANCELED and overlay stays refused, so the screen finishes.
        shadowOf(main).receiveResult(overlay.intent, 0, null);
        assertTrue(main.isFinishing());
    }

    /**
     * Depth-first search that returns the first CheckBox under view, or null if there is none.
     */
    private static CheckBox findCheckBox(View view) {
        if (view instanceof CheckBox) return (CheckBox) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                CheckBox found = findCheckBox(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    // ---- auto-start on opening the app

    private void autostartOnOpen(String action) {
        returningUser();
        // This condition set makes opening the app start the auto-start countdown; action chooses
        // what happens when it ends.
        prefs.putStringSet("prefAutostartIndependentConditions", new HashSet<>(Collections.singleton("10")));
        prefs.putString("prefAutostartAction", action);
    }

    @Test
    public void autostartCountdownOpensTheRecordScreenWithGraphics() {
        // Action "4" ends the countdown by starting the record screen with graphics recording.
        autostartOnOpen("4");
        ActivityMain main = start();
        idle(2500);
        AlertDialog countdown = shownDialog();
        // The countdown view must show a value while the dialog is up.
        assertFalse(((TextView) countdown.findViewById(R.id.countdown)).getText().toString().isEmpty());

        // 6 s is long enough for the countdown to run out and dismiss the dialog.
        idle(6000);
        assertFalse(countdown.isShowing());
        Intent record = nextStarted();
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("com.example.dashcamtravel.intent.action.autostart.start_graphics_rec", record.getAction());
    }

    @Test
    public void autostartPauseStoresTheDelayAndStartsNothing() {
        // Action "3", with pause or cancel pressed, must start nothing.
        autostartOnOpen("3");
        start();
        idle(2500);
        AlertDialog countdown = shownDialog();
        // Taken before the tap, so the stored time has to be at least this plus five minutes.
        long before = System.currentTimeMillis();
        countdown.findViewById(R.id.pause5minutes).performClick();
        idle(6000);

        assertFalse(countdown.isShowing());
        assertTrue(prefs.getLong("prefAutostartDelayedTo", 0L) >= before + 5 * 60_000L);
        assertNull(nextStarted());
    }

    @Test
    public void autostartCancelStartsNothing() {
        autostartOnOpen("3");
        start();
        idle(2500);
        AlertDialog countdown = shownDialog();
        countdown.findViewById(R.id.cancel).performClick();
        idle(6000);

        assertFalse(countdown.isShowing());
        // Cancel stores no delay, so the default 0 comes back.
        assertEquals(0L, prefs.getLong("prefAutostartDelayedTo", 0L));
        assertNull(nextStarted());
    }

    @Test
    public void autostartRunNowInBackgroundStartsServiceRecord() {
        // Action "2" records in the background; runImmediately skips the countdown.
        autostartOnOpen("2");
        ActivityMain main = start();
        idle(2500);
        shownDialog().findViewById(R.id.runImmediately).performClick();
        idle(1000);

        // The service gets the from-autostart start action, and the screen closes itself.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ServiceRecord.class.getName(), service.getComponent().getClassName());
        assertEquals("com.example.dashcamtravel.intent.action.service_record.start_from_autostart", service.getAction());
        assertTrue(main.isFinishing());
    }

    @Test
    public void autostartWithOtherActionOnlyNotifies() {
        autostartOnOpen("1");
        start();
        idle(2500);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Action "1" only posts notification 9 and opens nothing.
        assertNotNull(shadowOf(manager).getNotification(9));
    }

    @Test
    public void autostartServiceStartsOnLaunchWhenConditionsAreSet() {
        returningUser();
        // Ordinary auto-start conditions make the screen start ServiceAutostart instead of a
        // countdown.
        prefs.putStringSet("prefAutostartConditions", new HashSet<>(Collections.singleton("1")));
        ServiceAutostart service = Robolectric.buildService(ServiceAutostart.class).create().get();
        // Binding to ServiceAutostart gets the binder of this real service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ServiceAutostart.class), service.onBind(new Intent()));
        start();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceAutostart.class.getName(), started.getComponent().getClassName());
        // The service is told to wait 2000 ms before acting.
        assertEquals(2000L, started.getLongExtra("cz.lannelor.dashcamtravel.intent.service_autostart_delay", 0));
    }

    // ---- buttons

    private Intent clickAndGetStarted(ActivityMain main, int layoutId) {
        // Taps closer than 150 ms are ignored by the screen; the test taps faster than a user.
        main.lastClickTime = 0;
        // Each tap starts at most one intent, which nextStarted takes off the queue.
        main.findViewById(layoutId).performClick();
        idle(500);
        return nextStarted();
    }

    @Test
    public void buttonsOpenTheirScreens() {
        returningUser();
        ActivityMain main = start();
        idle(2500);
        // The queue is read after every tap, so each assertion sees only that button's screen.
        assertEquals(RecordActivity.class.getName(), clickAndGetStarted(main, R.id.recordLayout).getComponent().getClassName());
        assertEquals(ActivityPlayDir.class.getName(), clickAndGetStarted(main, R.id.playLayout).getComponent().getClassName());
        assertEquals(ActivityPreferences.class.getName(), clickAndGetStarted(main, R.id.settingsLayout).getComponent().getClassName());
        assertEquals(ActivityHelp.class.getName(), clickAndGetStarted(main, R.id.helpLayout).getComponent().getClassName());
        assertEquals(ActivityPro.class.getName(), clickAndGetStarted(main, R.id.proLayout).getComponent().getClassName());
    }

    @Test
    public void buttonsWithoutPlayServicesShowTheirDialogInstead() {
        returningUser();
        ActivityMain main = start();
        idle(2500);
        // Set after start-up, so only the button taps see Play services as missing.
        GoogleApiAvailability.status = ConnectionResult.SERVICE_MISSING;
        assertNull(clickAndGetStarted(main, R.id.recordLayout));
        // The screen keeps its dialogs by DialogType code; the play-services one is the one shown.
        assertTrue(main.dialogs.get(ActivityMain.DialogType.PLAY_SERVICES.getCode()).isShowing());
    }

    @Test
    public void proNeedsANetworkUntilItsStateIsReady() {
        returningUser();
        ActivityMain main = start();
        idle(2500);
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be put back for the online step.
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        assertNull(clickAndGetStarted(main, R.id.proLayout));
        // Offline before the Pro state is ready, the button only shows a toast.
        assertEquals(main.getString(R.string.noInternetConnection), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Once the Pro screen, opened online from its button, has had the billing answer, it opens offline.
        shadowOf(network).setActiveNetworkInfo(online);
        // Starting the Pro screen from the intent the button sent, then idling, lets billing
        // answer and mark the Pro state ready.
        Robolectric.buildActivity(ActivityPro.class, clickAndGetStarted(main, R.id.proLayout)).setup();
        idle(500);
        shadowOf(network).setActiveNetworkInfo(null);
        assertEquals(ActivityPro.class.getName(), clickAndGetStarted(main, R.id.proLayout).getComponent().getClassName());
    }

    @Test
    public void recordWhileBackgroundRecordingSaysAlreadyRunning() {
        returningUser();
        ActivityMain main = start();
        idle(2500);
        // Set after start-up so only the tap sees background recording.
        backgroundRecordingRunning();
        main.findViewById(R.id.recordLayout).performClick();
        idle(500);
        assertNull(nextStarted());
        assertEquals(main.getString(R.string.backgroundRecordingAlreadyRunning),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordLongPressStopsBackgroundRecordingUntilTheStoppedBroadcast() {
        returningUser();
        ActivityMain main = start();
        idle(2500);
        backgroundRecordingRunning();
        // Long press asks the background service to stop and shows a progress dialog meanwhile.
        main.findViewById(R.id.recordLayout).performLongClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(ServiceRecord.ACTION_STOP, stop.getAction());

        // Running the service with the stop intent makes it announce it has stopped, which closes
        // the progress dialog.
        Robolectric.buildService(ServiceRecord.class, stop).create().startCommand(0, 1);
        idle(0);
        assertFalse(progress.isShowing());
    }

    @Test
    public void socialIconsFromTheRemotePlansShowTheirNewDotAndOpenTheLink() {
        returningUser();
        ActivityMain main = start();
        idle(2500);
        Map<String, Object> remote = new HashMap<>();
        remote.put("socialSiteShowIcons", "true");
        // One plan whose start is already past, so it counts as valid now.
        remote.put("websitePlanning", "{\"facebook\":{\"plan\":[{\"validFrom\":\"2021-01-01 00:00\",\"url\":\"https://facebook.com/plan\"}]},"
                + "\"instagram\":{\"plan\":[]},\"youtube\":{\"plan\":[]}}");
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(remote);
        DashCamTravel.setFacebookLink(null);
        // Fetching reads the defaults just set as the remote values.
        app.fetchRemoteConfig();
        idle(0);

        View dot = main.findViewById(R.id.icFbNoti);
        // The icon row (the dot's parent) and the new-content dot both become visible.
        assertEquals(View.VISIBLE, ((View) dot.getParent()).getVisibility());
        assertEquals(View.VISIBLE, dot.getVisibility());
        // The clock is read before and after the tap, so a minute change between them still
        // passes.
        String before = ZonedDateTime.now(ZoneId.of("Europe/Prague")).format(main.dateFormat);
        main.onBtnFacebook(null);
        String after = ZonedDateTime.now(ZoneId.of("Europe/Prague")).format(main.dateFormat);
        assertEquals(View.GONE, dot.getVisibility());
        // Stored as Prague time, the zone the plans are read in.
        String shown = prefs.getString("prefWebsiteFBLastShow", "");
        assertTrue(shown, shown.equals(before) || shown.equals(after));
        // The link opens through a chooser that wraps a view intent for the plan's URL.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://facebook.com/plan",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    // ---- intent extras

    @Test
    public void fcmIntentForwardsToPro() {
        returningUser();
        // An "fcm" intent forwards to the Pro screen and passes the promo code on.
        Intent intent = new Intent(app, ActivityMain.class).putExtra("intent", "fcm").putExtra("promoCode", "X1");
        start(intent);
        Intent pro = nextStarted();
        assertEquals(ActivityPro.class.getName(), pro.getComponent().getClassName());
        assertEquals("X1", pro.getStringExtra("promoCode"));
    }

    @Test
    public void exitExtraFinishesAndMessageExtraShowsErrorDialog() {
        returningUser();
        ActivityMain main = start();
        // newIntent reaches the running screen, which shows the message as an error dialog.
        controller.newIntent(new Intent(app, ActivityMain.class).putExtra("main_activity_intent_show_dialog_msg", "Disk full"));
        idle(0);
        assertEquals("Disk full", message(shownDialog()));

        controller.newIntent(new Intent(app, ActivityMain.class).putExtra("main_activity_intent_exit", true));
        assertTrue(main.isFinishing());
        // Destroying releases the screen the controller still holds.
        controller.pause().stop().destroy();
    }

    // ---- expiry, ads, broadcasts

    @Test
    public void expiredAppShowsSnackbarWhoseUpdateOpensTheStore() {
        returningUser();
        // The promotion flag makes the app count as expired at start.
        DashCamTravel.setKrekPromotion(true);
        ActivityMain main = start();
        Snackbar snackbar = main.snackbar;
        assertNotNull(snackbar);
        TextView text = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(main.getString(R.string.appExpired), text.getText().toString());
        snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // The snackbar's action opens the app's store page.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.dashcamtravel", nextStarted().getDataString());
    }

    static Purchase levelC1Purchase(Context context) throws Exception {
        // A purchase of the C1 level product, built from JSON for this package.
        return new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"" + context.getPackageName()
                + "\",\"productId\":\"purch_level_c1_v1\",\"purchaseState\":1,\"purchaseToken\":\"t\"}", "sig");
    }

    /** What the app's purchases listener does with the owned purchases: set the levels, then tell the screens. */
    static void levelBoughtAndAnnounced(DashCamTravel app) throws Exception {
        // An OK billing result with the owned purchase sets the levels.
        BillingHelper.processor.process(app, "test", BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(levelC1Purchase(app)), app.getAnalytics());
        // The screens learn of the new levels only from this broadcast; idle() delivers it.
        app.sendLocalBroadcast("com.example.broadcastAction.levelsinitialized");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void boughtLevelHidesTheAdBanner() throws Exception {
        returningUser();
        // Added before start so the start-up purchase query already finds the level.
        BillingClient.addTestPurchase(levelC1Purchase(app));
        ActivityMain main = start();
        assertEquals(View.GONE, main.findViewById(R.id.adViewContainer).getVisibility());
    }

    @Test
    public void broadcastsWhileResumedChangeTheRecordIconAndTheAds() throws Exception {
        returningUser();
        ActivityMain main = start();
        // Without a purchase the ad banner shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.adViewContainer).getVisibility());
        levelBoughtAndAnnounced(app);
        assertEquals(View.GONE, main.findViewById(R.id.adViewContainer).getVisibility());
        android.widget.ImageView icon = main.findViewById(R.id.recordIcon);
        // The recording-started broadcast switches the record icon to its disabled drawable.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(ServiceRecord.BROADCAST_STARTED));
        idle(0);
        assertEquals(R.drawable.act_record_btn_start_rec_background_disabled,
                shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}

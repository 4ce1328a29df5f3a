/*
 * Drives the auto-start service under Robolectric. Most tests store condition codes and an action
 * code in preferences, start the service with the start extra set to 2, then fire the broadcast,
 * activity transition or GPS fixes under test and check the result. Results are read from active
 * notifications by id, from the next started activity, dialog or service, and from the detection
 * log file. Notification 9 is the prompt whose title assertDriving checks, and 10 carries failure
 * texts. The last two tests call the alarm receiver, once with the service dead and once with it
 * listed as running.
 */
package cz.lannelor.dashcamtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;

import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.DetectedActivity;

import cz.lannelor.dashcamtravel.receiver.ServiceAutostartAlarm;
import cz.lannelor.dashcamtravel.screen.ActivityNoUI;
import cz.lannelor.dashcamtravel.service.ServiceAutostart;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;

import unnamed.ExifWriter;
import unnamed.PreferenceStore;

/** Auto-start detection: each condition and action of ServiceAutostart, its gate, and the hourly alarm. */
@RunWith(RobolectricTestRunner.class)
public class AutostartTest {

    /**
     * Intent extra key. start() passes 2 under it, and the alarm test expects the service the
     * receiver starts to get 2 as well.
     */
    private static final String START = "cz.lannelor.dashcamtravel.intent.service_autostart";
    private DashCamTravel app;
    private PreferenceStore prefs;
    /**
     * Default uncaught-exception handler captured in setUp and put back in tearDown, so one test's
     * service can't change how later tests treat uncaught exceptions.
     */
    private Thread.UncaughtExceptionHandler handler;
    /**
     * Set only by start(). tearDown destroys it, so no service created in one test stays alive
     * into the next.
     */
    private ServiceController<ServiceAutostart> service;

    /** No screen of the app is in front: a test that opened one may have left its flag set. */
    static void noScreenInFront() {
        // These static flags outlive a single test in the same process, so each is cleared
        // explicitly instead of relying on a screen's lifecycle.
        cz.lannelor.dashcamtravel.screen.ActivityMain.isVisible = false;
        cz.lannelor.dashcamtravel.screen.ActivityHelp.isVisible = false;
        cz.lannelor.dashcamtravel.screen.ActivityGoogleMaps.isVisible = false;
        cz.lannelor.dashcamtravel.screen.ActivityPlayDir.isResumed = false;
        cz.lannelor.dashcamtravel.screen.ActivityPlayVideo.isResumed = false;
        cz.lannelor.dashcamtravel.screen.preferences.ActivityPreferences.isResumed = false;
        cz.lannelor.dashcamtravel.screen.ActivityPro.resumed = false;
        cz.lannelor.dashcamtravel.screen.record.RecordActivity.isResumed = false;
    }

    @Before
    public void setUp() {
        noScreenInFront();
        // Captured before any test starts the service, so tearDown restores the handler the runner
        // had.
        handler = Thread.getDefaultUncaughtExceptionHandler();
        app = (DashCamTravel) RuntimeEnvironment.getApplication();
        prefs = app.getPreferences();
        // Baseline battery of 80 out of 100 and unplugged. lowBatteryBlocksAndPostsFailure sends a
        // lower level before it starts the service.
        battery(80, 0);
        // Overlay drawing is allowed by default.
        // withoutOverlayPermissionCountdownActionPostsFailureWithRecordButton turns it off before
        // starting.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        // Tests that never call start() leave service null.
        if (service != null) service.destroy();
        // ServiceAutostart makes every uncaught exception end the process.
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    private void battery(int level, int plugged) {
        // Sticky, so the last battery state sent is still returned to a receiver registered after
        // it. The test and the service can therefore run in either order.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra("scale", 100).putExtra("plugged", plugged));
    }

    private ServiceAutostart start(String action, String... conditions) {
        // Replaces any earlier set, so each test runs with exactly the condition codes it passes.
        prefs.putStringSet("prefAutostartConditions", new HashSet<>(Arrays.asList(conditions)));
        prefs.putString("prefAutostartAction", action);
        // Builds the service with an explicit intent carrying the start extra, then runs onCreate
        // and onStartCommand with flags 0 and start id 1.
        service = Robolectric.buildService(ServiceAutostart.class, new Intent(app, ServiceAutostart.class).putExtra(START, 2))
                .create().startCommand(0, 1);
        // Runs what the service posted to the main looper while starting, before the test sends
        // its first event.
        ShadowLooper.idleMainLooper();
        return service.get();
    }

    private Notification notification(int id) {
        // Returns the first active notification with this id. null means none is showing, which
        // several tests assert for id 9.
        for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            if (n.getId() == id) return n.getNotification();
        }
        return null;
    }

    private void assertDriving() {
        Notification driving = notification(9);
        assertNotNull(driving);
        // Only the end of the title is compared, so any text placed before the question still
        // passes.
        assertTrue(driving.extras.getString(Notification.EXTRA_TITLE).endsWith(app.getString(R.string.notiAreYouDriving)));
    }

    private void assertStarted(String action) {
        // Takes the next recorded start off the queue, so a second call would see a later start,
        // or null.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityNoUI.class.getName(), started.getComponent().getClassName());
        assertEquals(action, started.getAction());
    }

    @Test
    public void powerConnectedShowsDrivingNotification() throws Exception {
        // The prompt must not exist before the power event. Otherwise the later assertDriving
        // would prove nothing.
        start("1", "30");
        assertNull(notification(9));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        ShadowLooper.idleMainLooper();
        assertDriving();

        // Two more connections are skipped while it shows: the repeated last row gets the new time, the row before stays.
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
            ShadowLooper.idleMainLooper();
        }
        // The log file sits in the app's main directory. The loop polls every 20 ms for up to 500
        // rounds (about 10 s) until the file exists and holds the arrow. Past that, the test fails
        // on the assertion below.
        Path log = ((File) ExifWriter.getMainDir(app)).toPath().resolve("logDetection");
        for (int i = 0; i < 500 && !(Files.exists(log) && Files.readString(log).contains(" -> ")); i++) {
            Thread.sleep(20);
        }
        String text = Files.readString(log);
        // The log text is passed as the message, so a failure prints the whole file.
        assertTrue(text, text.contains(" -> ") && text.contains("Auto-Start shows notification to user."));
    }

    @Test
    public void auxPluggedStartsBackgroundRecording() {
        start("2", "60");
        // Headset plug with state 1, the platform's plugged-in value.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        ShadowLooper.idleMainLooper();
        assertStarted("cz.lannelor.dashcamtravel.intent.action.autostart.start_background_rec");
    }

    @Test
    public void selectedBluetoothDeviceShowsCountdownThenNormalRecording() {
        // Permission and an enabled adapter are set before start(), while the service sets itself
        // up.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = app.getSystemService(android.bluetooth.BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // The stored entry joins a name and an address with "#@#". The address equals the one of
        // the device sent in the ACL broadcast below.
        prefs.putStringSet("prefSelectedBluetoothDevice", Collections.singleton("Car#@#00:11:22:33:44:55"));
        start("3", "50");
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        ShadowLooper.idleMainLooper();
        // At first only a dialog shows and no activity has started. The recording activity appears
        // only after six seconds of main-looper time.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Advances the main looper's clock, so delayed posts within six seconds run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertStarted("cz.lannelor.dashcamtravel.intent.action.autostart.start_normal_rec");
    }

    @Test
    public void internetConnectedRunsCountdownForGraphicsRecording() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // No active network before start(), so no dialog may show at startup.
        shadowOf(cm).setActiveNetworkInfo(null);
        start("4", "40");
        assertNull(ShadowDialog.getLatestDialog());
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Makes a connected Wi-Fi network active, and attaches Wi-Fi capabilities to it on the
        // next line.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        // Calls onAvailable on every callback registered with the manager. This is how the service
        // learns of the network in this test.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
        ShadowLooper.idleMainLooper();
        // Tapping runImmediately ends the countdown dialog, so one second of idle is enough for
        // the start.
        ShadowDialog.getLatestDialog().findViewById(R.id.runImmediately).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertStarted("cz.lannelor.dashcamtravel.intent.action.autostart.start_graphics_rec");
    }

    @Test
    public void inVehicleActivityShowsDrivingNotification() throws Exception {
        // Activity-recognition permission is granted here, unlike the next test.
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        start("1", "70");
        // Delivers an enter transition into a vehicle, stamped with the current elapsed-realtime
        // clock.
        ActivityRecognitionClient.sendTestTransition(new ActivityTransitionEvent(DetectedActivity.IN_VEHICLE,
                ActivityTransition.ACTIVITY_TRANSITION_ENTER, SystemClock.elapsedRealtimeNanos()));
        ShadowLooper.idleMainLooper();
        assertDriving();
    }

    @Test
    public void inVehicleWithoutActivityPermissionPostsPermissionFailure() throws Exception {
        // The same event without the permission: no prompt appears, and a failure notification
        // names the missing activity permission.
        start("1", "70");
        ActivityRecognitionClient.sendTestTransition(new ActivityTransitionEvent(DetectedActivity.IN_VEHICLE,
                ActivityTransition.ACTIVITY_TRANSITION_ENTER, SystemClock.elapsedRealtimeNanos()));
        ShadowLooper.idleMainLooper();
        assertNull(notification(9));
        assertTrue(notification(10).extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(String.format(
                app.getString(R.string.thisPermissionNotAllowed), app.getString(R.string.missingPermissionPhysicalActivity))));
    }

    @Test
    public void sixFastGpsFixesInTheWindowShowDrivingNotification() {
        // Fine and background location are granted, and location and the GPS provider are turned
        // on before start().
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        start("1", "20");
        // Two seconds of main-looper time pass after start() before the first fix arrives.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Seven fixes at 10 m/s, one second apart. The check at i == 5 runs after six fixes and
        // expects no prompt yet. The prompt must show only after the seventh.
        for (int i = 0; i < 7; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setSpeed(10f);
            // Wall-clock and elapsed-realtime stamps are both set to now, so each fix reads as
            // fresh on either clock.
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(fix);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (i == 5) assertNull(notification(9));
        }
        assertDriving();
    }

    @Test
    public void withoutOverlayPermissionCountdownActionPostsFailureWithRecordButton() {
        // Turns off overlay drawing before start(), unlike the setUp default.
        ShadowSettings.setCanDrawOverlays(false);
        start("3", "30");
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        ShadowLooper.idleMainLooper();
        Notification failure = notification(10);
        assertTrue(failure.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(app.getString(R.string.autoStartNoOverlay)));
        // The failure carries exactly two actions, and no activity was started in its place.
        assertEquals(2, failure.actions.length);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void lowBatteryBlocksAndPostsFailure() {
        // Level 3 of a scale of 100, unplugged. The failure text must end with batteryLow
        // formatted with 4.
        battery(3, 0);
        start("1", "30");
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        ShadowLooper.idleMainLooper();
        assertNull(notification(9));
        assertTrue(notification(10).extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                .endsWith(String.format(app.getString(R.string.batteryLow), 4)));
    }

    @Test
    public void pausedByUserSkipsAttempt() {
        // A pause ending 120000 ms (two minutes) from now, so a power event sent now falls inside
        // it.
        prefs.putLong("prefAutostartDelayedTo", System.currentTimeMillis() + 120000L);
        start("1", "30");
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        ShadowLooper.idleMainLooper();
        assertNull(notification(9));
    }

    @Test
    public void alarmRestartsDeadServiceAndArmsNextHour() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Only conditions are stored. This test never calls start(), so the receiver alone decides
        // whether the service runs.
        prefs.putStringSet("prefAutostartConditions", Collections.singleton("30"));
        // Android creates the service when the alarm's start binds it.
        ServiceController<ServiceAutostart> bound = Robolectric.buildService(ServiceAutostart.class).create();
        // Routes a bind for the service's intent to the binder of the instance created above, so
        // the receiver's bind reaches a live service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ServiceAutostart.class),
                new ComponentName(app, ServiceAutostart.class), bound.get().binder);
        long now = System.currentTimeMillis();
        // now is read before the receiver runs. The alarm is expected about 3600000 ms (one hour)
        // after it, within one minute.
        new ServiceAutostartAlarm().onReceive(app, new Intent(app, ServiceAutostartAlarm.class));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceAutostart.class.getName(), started.getComponent().getClassName());
        // The receiver starts the service with the same start value, 2, that start() uses.
        assertEquals(2, started.getIntExtra(START, 0));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The next run is set as a wall-clock alarm that wakes the device.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(Math.abs(alarm.triggerAtTime - now - 3600000L) < 60000L);
        bound.destroy();
    }

    @Test
    public void alarmRearmsWhileServiceRuns() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        prefs.putStringSet("prefAutostartConditions", Collections.singleton("30"));
        // A running-service entry for ServiceAutostart makes the service look alive. The receiver
        // then starts nothing but still arms an alarm.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ServiceAutostart.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        new ServiceAutostartAlarm().onReceive(app, new Intent(app, ServiceAutostartAlarm.class));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }
}

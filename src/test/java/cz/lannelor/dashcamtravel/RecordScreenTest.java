/*
 * Robolectric tests of RecordActivity, the recording screen, with the hardware faked: one back
 * camera seen through both camera APIs, a sticky battery broadcast, simulated GPS fixes, a shadow
 * accelerometer, Bluetooth profile proxies and the notification manager. Most tests follow one
 * path: open lays out the preview surface, tap starts recording, encode puts bytes in the running
 * temp file, some event or timer stops or splits the recording, and await polls until saved finds
 * the file in today's folder. Saving and the recorder work on background threads while the
 * screen's monitor aligns to a wall clock that stands still, so await mixes simulated looper time
 * with real sleeps and tick spaces idle time to match the monitor. For the same reason tap and
 * several tests clear the screen's click and check timestamps by hand.
 */
package cz.lannelor.dashcamtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import androidx.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;

import cz.lannelor.dashcamtravel.screen.ActivityMain;
import cz.lannelor.dashcamtravel.screen.ActivityNoUI;
import cz.lannelor.dashcamtravel.screen.record.RecordActivity;
import cz.lannelor.dashcamtravel.service.ServiceRecord;
import cz.lannelor.dashcamtravel.service.ServiceRecordTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;

import unnamed.ExifWriter;
import unnamed.LocationDetector;
import unnamed.PermissionUtils;

/**
 * Record screen: normal and loop recording, saving, pictures, trial and storage limits; location,
 * speed, controls, auto-start, auto-stop and the phone call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceRecordTest.DeviceSurfaceView.class)
public class RecordScreenTest {

    private Application app;
    /**
     * Recordings root from ExifWriter.getDefaultDir: running files sit in its temporaryRecords
     * folder, saved ones in a folder named after today's date.
     */
    private File storage;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The device: one back camera (camera1 and camera2 views of it), a charged battery.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Sensor orientation 90 degrees, the value also given to camera2 below, so both APIs
        // describe the same camera.
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        // Camera2 id "0", the same back camera for code that goes through CameraManager.
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", characteristics);
        // Declares that the device has a camera, for code that checks the feature before opening
        // one.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // Sticky battery at 80 of 100, above the level of 3 a later test uses to force the
        // low-battery stop.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        storage = ExifWriter.getDefaultDir(app);
        // A fresh process: the screen's speed factor is static, and a test before may have switched it to mph.
        RecordActivity.speedFactor = 3.6F;
        // No recording runs (the flag is static, and a test before may have left it set).
        RecordActivity.recordingActive = false;
    }

    private RecordActivity open(Intent intent) {
        // setup runs the full start-up; the intent as given decides the launch, plain, shortcut or
        // auto-start.
        ActivityController<RecordActivity> controller = Robolectric.buildActivity(RecordActivity.class, intent).setup();
        RecordActivity activity = controller.get();
        // The system lays out the preview surface.
        ((ShadowSurfaceView.FakeSurfaceHolder) activity.cameraPreview.getHolder()).emitSurfaceChanged(PixelFormat.RGBA_8888, 1280, 720);
        return activity;
    }

    /**
     * Taps a control as the user would. The screen ignores a tap within 150 ms of the previous one by the wall
     * clock, which stands still under the looper's simulated time, so the time of the last tap is moved back.
     */
    private void tap(RecordActivity activity, int id) {
        activity.lastClickTime = 0L;
        activity.findViewById(id).performClick();
        // 300 ms of simulated time, twice the 150 ms guard, runs the work the click posts to the
        // main looper.
        idle(Duration.ofMillis(300));
        // Cleared again so a direct performClick or performLongClick right after this tap is not
        // dropped by the guard.
        activity.lastClickTime = 0L;
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Waits for the recorder's and the saver's background work, running the main thread meanwhile. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of 100 ms simulated time plus a 20 ms real sleep: up to 30 s on the
        // looper and about 6 s of real waiting; the sleep gives the background threads time while
        // the looper runs the results they post.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Checked once more, so a condition still false after the last round fails the test here.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Lets the 1-second monitor tick the given number of times. It aligns each tick to the wall clock, which
     * stands still under the looper's simulated time, so tick n comes n seconds after tick n-1.
     */
    private static void tick(int times) {
        // The sum 1 + 2 + … + n plus one second of margin: tick(2) idles 4 s, with tick 1 at 1 s
        // and tick 2 at 3 s; tick(7) idles 29 s and tick(60) idles 1831 s.
        idle(Duration.ofSeconds((long) times * (times + 1) / 2 + 1));
    }

    /** The encoder writes the running file. */
    private File encode(RecordActivity activity) throws Exception {
        // The screen's running temp file; null here means recording did not start.
        File file = (File) activity.currentTempFile;
        assertNotNull(file);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 4096 zero bytes give the file content, so the save step handles a non-empty file.
            out.write(new byte[4096]);
        }
        return file;
    }

    private File saved(File temp, String extension) {
        // replace swaps every ".mp4" in the name; for "a.mp4" with ".geojson" the result is
        // storage/<today>/.a.geojson, the only side file whose name starts with a dot.
        String name = temp.getName().replace(".mp4", extension);
        // LocalDate.now().toString() gives the ISO yyyy-MM-dd folder name the screen saves into.
        return new File(new File(storage, LocalDate.now().toString()), extension.equals(".geojson") ? "." + name : name);
    }

    @Test
    public void mainScreenRecordButtonOpensTheRecordScreen() {
        // Grants every permission the app lists as required, so none is missing when the main
        // screen starts.
        shadowOf(app).grantPermissions(PermissionUtils.getRequiredPermissions());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // One second lets the main screen's start-up work run before the click.
        idle(Duration.ofSeconds(1));
        main.findViewById(R.id.recordLayout).performClick();
        idle(Duration.ofSeconds(2));
        Intent started;
        // Other activities may have been started first; the loop drains the queue until one
        // targets RecordActivity, or ends at null, which the assertion rejects.
        do {
            started = shadowOf(main).getNextStartedActivity();
        } while (started != null && !RecordActivity.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull(started);
    }

    @Test
    public void normalRecordingStoppedByLongPressIsSavedWithSideFiles() throws Exception {
        // Location permission lets the simulated fix below reach the screen while it records.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RecordActivity activity = open(new Intent());
        tap(activity, R.id.startRecordNormal);
        // Recording state 1 after the start; 0, checked at the end, is the stopped state.
        assertEquals(1, activity.getRecordingState());
        File temp = encode(activity);
        // The running file lives in the temporaryRecords folder under the storage root until it is
        // saved.
        assertEquals(new File(storage, "temporaryRecords"), temp.getParentFile());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.08);
        fix.setLongitude(14.42);
        fix.setSpeed(10f);
        // 10 m/s at the test position, stamped with the wall-clock time.
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        idle(Duration.ofSeconds(2));

        // Cleared by hand because the long press below does not go through tap.
        activity.lastClickTime = 0L;
        activity.frameLayout.performLongClick();
        // The side files appear from background work; after them the video must be in today's
        // folder and the temp file gone.
        await(() -> saved(temp, ".meta").exists() && saved(temp, ".geojson").exists());
        assertTrue(saved(temp, ".mp4").exists());
        assertFalse(temp.exists());
        assertEquals(0, activity.getRecordingState());
    }

    @Test
    public void loopRecordingKeepsTheFileOnSecondTapOfSave() throws Exception {
        // commit() writes synchronously, so the screen reads a limit of 3 records and the graphics
        // set this test needs when it opens.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("prefMaxNumberOfRecords", 3)
                .putStringSet("prefDisplayGraphics", Set.of("7")).commit();
        RecordActivity activity = open(new Intent());
        tap(activity, R.id.startRecordNormal);
        File first = encode(activity);
        tap(activity, R.id.saveTempRecordWrap);
        // The first save tap only announces a delayed save with a toast.
        assertEquals(app.getString(R.string.tmpRecordSaveDelayed), ShadowToast.getTextOfLatestToast());
        tap(activity, R.id.saveTempRecordWrap);
        // The second tap saves the first file into today's folder while recording carries on in
        // state 1.
        await(() -> saved(first, ".mp4").exists() && activity.getRecordingState() == 1);
    }

    @Test
    public void recordingSplitsAfterTheSetMinutes() throws Exception {
        // A split after 1 minute, as the test name says.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("prefSplitVideo", 1).commit();
        RecordActivity activity = open(new Intent());
        tap(activity, R.id.startRecordNormal);
        File first = encode(activity);
        // 60 monitor ticks over 1831 s of simulated time pass the one-minute mark.
        tick(60);
        // After the split the first file is saved, recording continues and a new temp file is
        // running.
        await(() -> saved(first, ".mp4").exists() && activity.getRecordingState() == 1
                && activity.currentTempFile != null);
    }

    @Test
    public void pictureIsSavedAsJpegInTodaysFolder() throws Exception {
        // Only the graphics entry "4" is enabled, as in the other picture tests.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putStringSet("prefDisplayGraphics", Set.of("4")).commit();
        RecordActivity activity = open(new Intent());
        tap(activity, R.id.startRecordNormal);
        File temp = encode(activity);
        tap(activity, R.id.takePictureWrap);
        // The screen's camera1 object and the preview size from its parameters.
        Camera camera = activity.camera;
        Camera.Size size = activity.cameraParameters.getPreviewSize();
        // A preview frame of width × height × 3 / 2 bytes, the NV21 size of 12 bits per pixel;
        // after it a JPEG must appear.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        File day = new File(storage, LocalDate.now().toString());
        // listFiles returns null while the folder does not exist, so that is checked first;
        // exactly one JPEG is expected.
        await(() -> day.listFiles((dir, name) -> name.endsWith(".jpg")) != null
                && day.listFiles((dir, name) -> name.endsWith(".jpg")).length == 1);

        // After the stop, a picture writes nothing.
        activity.frameLayout.performLongClick();
        // Waits until the video is saved and the screen no longer marks the surface busy.
        await(() -> saved(temp, ".mp4").exists() && !activity.surfaceBusy);
        tap(activity, R.id.takePictureWrap);
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        await(() -> !activity.surfaceBusy);
        // Still one: the frame delivered after the stop added no JPEG.
        assertEquals(1, day.listFiles((dir, name) -> name.endsWith(".jpg")).length);
    }

    /** The camera is busy: it refuses every takePicture. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Every call fails with this message, which the test expects to see as the toast.
            throw new RuntimeException("takePicture failed");
        }
    }

    @Test
    @Config(shadows = {ServiceRecordTest.DeviceSurfaceView.class, BusyCamera.class})
    public void refusedPictureGivesTheControlsBackAndSaysWhy() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putStringSet("prefDisplayGraphics", Set.of("4")).commit();
        RecordActivity activity = open(new Intent());
        // With this parameter the picture tap reaches Camera.takePicture, as the toast carrying
        // BusyCamera's exception message shows.
        activity.cameraParameters.set("video-snapshot-supported", "true");
        tap(activity, R.id.takePictureWrap);
        // The failure must not leave the surface marked busy.
        assertFalse(activity.surfaceBusy);
        assertEquals("takePicture failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forcedRotationOfMoreThanAFullTurnStillRecords() throws Exception {
        RecordActivity activity = open(new Intent());
        // 450 degrees on the back camera: the same as 90.
        activity.expertParams.put("forcedVideoRecordingRotation", "450");
        tap(activity, R.id.startRecordNormal);
        // The recording starts despite the rotation above 360.
        assertEquals(1, activity.getRecordingState());
    }

    @Test
    public void shortcutLaunchStopsAfterSixtySecondsWithoutFullVersion() throws Exception {
        // Launched with the shortcut extra set to 1 and no full-version level.
        RecordActivity activity = open(new Intent()
                .putExtra("com.example.dashcamtravel.intent.record_activity_shortcut_action", 1));
        // Focus is given by hand, as Robolectric does not deliver it.
        activity.onWindowFocusChanged(true);
        // Seven simulated seconds pass before the recording state is checked.
        idle(Duration.ofSeconds(7));
        assertEquals(1, activity.getRecordingState());
        encode(activity);
        // 1831 s of ticks pass the 60-second limit.
        tick(60);
        // The screen stops recording and finishes itself.
        await(() -> activity.getRecordingState() == 0 && activity.isFinishing());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // get(0) is the first notification posted; its text must contain the trial-limit text
        // formatted with the shortcut wording.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertTrue(shadowOf(notification).getContentText().toString()
                .contains(String.format(app.getString(R.string.trialLimit), app.getString(R.string.trialLimitShortcut))));
    }

    @Test
    public void recordingStopsWhenTheStorageIsGone() throws Exception {
        RecordActivity activity = open(new Intent());
        tap(activity, R.id.startRecordNormal);
        encode(activity);
        // The memory card is removed: no space left where the recordings go.
        unnamed.StorageUtils.INSTANCE.deletePath(activity.storageHelper.getPathRawDir());
        // Two seconds for the screen to notice the missing folder.
        idle(Duration.ofSeconds(2));
        await(() -> activity.getRecordingState() == 0);
        // The user gets both a toast and a notification with the no-free-space text.
        assertEquals(app.getString(R.string.noFreeSpace), ShadowToast.getTextOfLatestToast());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertTrue(shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText().toString()
                .contains(app.getString(R.string.noFreeSpace)));
    }

    @Test
    public void lowBatteryStopsTheRecordingWithItsNotification() throws Exception {
        RecordActivity activity = open(new Intent());
        tap(activity, R.id.startRecordNormal);
        File temp = encode(activity);
        // Level 3 of 100; the notification text below is formatted with 4.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 3).putExtra("scale", 100));
        // tick(1) idles 2 s, so one monitor tick reads the new battery level.
        tick(1);
        // The recording is saved as it stops, not discarded.
        await(() -> activity.getRecordingState() == 0 && saved(temp, ".mp4").exists());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertTrue(shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText().toString()
                .contains(String.format(app.getString(R.string.batteryLow), 4)));
    }

    @Test
    public void expiredVersionIsToldAndLongPressWhenIdleExits() {
        RecordActivity activity = open(new Intent());
        // The demo deadline of this build has passed.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.appExpired)));
        activity.frameLayout.performLongClick();
        // With no recording running, the long press exits instead of stopping.
        assertEquals(app.getString(R.string.exiting), ShadowToast.getTextOfLatestToast());
        idle(Duration.ofMillis(100));
        // After 100 ms the screen is finishing.
        assertTrue(activity.isFinishing());
    }

    // Location, speed, controls, auto-start, auto-stop, phone call.

    private Location fix(float speed) {
        // A GPS fix at the test position, 50.08 and 14.42, with the given speed in m/s, stamped
        // with the wall-clock time.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.08);
        fix.setLongitude(14.42);
        fix.setSpeed(speed);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    @Test
    public void gpsFixShowsSpeedAndFixedIconAndSpeedTapSwitchesToMph() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putStringSet("prefDisplayGraphics", Set.of("5")).commit();
        RecordActivity activity = open(new Intent());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix(10f));
        idle(Duration.ofMillis(100));
        TextView speed = activity.findViewById(R.id.speed);
        // 10 m/s times the speed factor 3.6 gives 36 km/h, shown as "36".
        assertEquals(String.format(app.getString(R.string.speedKPH), "36"), speed.getText().toString());
        // The location view's tag holds the fix state's ordinal as a string; FIXED once a fix
        // arrives.
        assertEquals(String.valueOf(LocationDetector.FixState.FIXED.ordinal()), activity.findViewById(R.id.location).getTag());

        tap(activity, R.id.speed);
        // Tapping the speed stores units "1" and switches the display to mph.
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("prefUnits", null));
        idle(Duration.ofSeconds(2));
        Location next = fix(10f);
        // Two seconds later on both clocks, so the screen takes it as a newer fix.
        next.setTime(next.getTime() + 2000L);
        next.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(next);
        idle(Duration.ofMillis(100));
        // 10 m/s is 22.37 mph, shown as "22".
        assertEquals(String.format(app.getString(R.string.speedMPH), "22"), speed.getText().toString());
    }

    @Test
    public void locationIconWithGpsOffOpensTheLocationSettings() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // GPS disabled, so the icon's tag is the OFF ordinal.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        RecordActivity activity = open(new Intent());
        assertEquals(String.valueOf(LocationDetector.FixState.OFF.ordinal()), activity.findViewById(R.id.location).getTag());

        tap(activity, R.id.location);

        // The tap opens the system location source settings.
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** The geocoding service knows the street at the test position. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * Reports a geocoder as available, so the screen asks it for addresses.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Ignores the coordinates and maxResults and returns one US-locale address with only
         * street and city set.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setThoroughfare("Wenceslas Square");
            address.setLocality("Prague");
            return List.of(address);
        }
    }

    @Test
    @Config(shadows = {ServiceRecordTest.DeviceSurfaceView.class, StreetGeocoder.class})
    public void geolocationBarShowsTheStreetOfTheFix() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putStringSet("prefDisplayGraphics", Set.of("2")).commit();
        RecordActivity activity = open(new Intent());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix(10f));
        TextView name = activity.findViewById(R.id.geolocationName);
        // The address arrives from background work, so the bar is awaited; it must start with the
        // street, then the city.
        await(() -> name.getText().toString().startsWith("Wenceslas Square, Prague"));
    }

    @Test
    public void controlsStoreTheirSettingsAndScreenLockDisablesTheButtons() {
        // Record-audio permission for the microphone control.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("prefMaxNumberOfRecords", 3).commit();
        RecordActivity activity = open(new Intent());
        tap(activity, R.id.timeRecordingType);
        // Each control writes its new value to the default preferences; the time type moves to
        // "2".
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app).getString("prefTimeRecordingType", null));
        tap(activity, R.id.mic);
        // The microphone tap turns sound recording off.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("prefRecordSound", true));
        tap(activity, R.id.timelapse);
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app).getString("prefTimelapse", null));
        tap(activity, R.id.timelapse);
        // The timelapse control steps through values: "2" on the first tap, "5" on the second.
        assertEquals("5", PreferenceManager.getDefaultSharedPreferences(app).getString("prefTimelapse", null));
        tap(activity, R.id.screenLockWrap);
        // Screen lock disables the start button and a second tap enables it again.
        assertFalse(activity.findViewById(R.id.startRecordNormal).isEnabled());
        tap(activity, R.id.screenLockWrap);
        assertTrue(activity.findViewById(R.id.startRecordNormal).isEnabled());
    }

    @Test
    public void autostartLaunchCountsDownFiveSecondsThenRecords() {
        // Overlay drawing allowed for the auto-start path.
        ShadowSettings.setCanDrawOverlays(true);
        // Auto-start fires on a locked phone: ServiceAutostart opens ActivityNoUI, which opens this screen.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        ActivityNoUI noUi = Robolectric.buildActivity(ActivityNoUI.class,
                new Intent("cz.lannelor.dashcamtravel.intent.action.autostart.start_normal_rec")).setup().get();
        // The intent ActivityNoUI started is opened as the record screen, keeping its auto-start
        // action.
        RecordActivity activity = open(shadowOf(noUi).getNextStartedActivity());
        activity.onWindowFocusChanged(true);
        idle(Duration.ofMillis(10));
        // The countdown dialog is looked up in the screen's dialogs by its DialogId code; it
        // starts at "5" while nothing records.
        TextView countdown = activity.dialogs.get(RecordActivity.DialogId.AUTOSTART_COUNTDOWN.getCode()).findViewById(R.id.countdown);
        assertEquals("5", countdown.getText().toString());
        assertEquals(0, activity.getRecordingState());
        // Six seconds cover the five-second countdown; then recording runs.
        idle(Duration.ofSeconds(6));
        assertEquals(1, activity.getRecordingState());
    }

    @Test
    public void navigationEndStopsAndSavesTheRecording() throws Exception {
        RecordActivity activity = open(new Intent());
        tap(activity, R.id.startRecordNormal);
        File temp = encode(activity);
        // Sent through LocalBroadcastManager, so only receivers inside the app get it.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("cz.lannelor.dashcamtravel.broadcastAction.autostopDetectNavi"));
        // tick(2) idles 4 s, two monitor ticks to act on it.
        tick(2);
        // The recording is saved as it stops.
        await(() -> activity.getRecordingState() == 0 && saved(temp, ".mp4").exists());
    }

    @Test
    public void powerUnpluggedStopsWhenThatAutoStopIsChosen() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putStringSet("prefAutostopConditions", Set.of("30")).commit();
        // The recording starts on USB power.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100)
                .putExtra("plugged", BatteryManager.BATTERY_PLUGGED_USB));
        RecordActivity activity = open(new Intent());
        tap(activity, R.id.startRecordNormal);
        File temp = encode(activity);
        tick(2);
        // After two ticks on power, recording continues.
        assertEquals(1, activity.getRecordingState());
        // A new sticky battery intent without the plugged extra: the phone is now off power.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        // tick(4) idles 11 s for the monitor to see the change and stop.
        tick(4);
        await(() -> activity.getRecordingState() == 0 && saved(temp, ".mp4").exists());
    }

    @Test
    public void internetLostStopsWhenThatAutoStopIsChosen() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putStringSet("prefAutostopConditions", Set.of("40")).commit();
        // Network on before the screen opens, switched off once recording runs.
        BrowseTest.setNetwork(true);
        RecordActivity activity = open(new Intent());
        tap(activity, R.id.startRecordNormal);
        File temp = encode(activity);
        tick(2);
        assertEquals(1, activity.getRecordingState());
        BrowseTest.setNetwork(false);
        tick(4);
        await(() -> activity.getRecordingState() == 0 && saved(temp, ".mp4").exists());
    }

    @Test
    public void homeKeyClosesAShortcutLaunch() {
        RecordActivity activity = open(new Intent("com.example.dashcamtravel.intent.action.shortcut.start_normal_rec"));
        // The home key arrives as a close-system-dialogs broadcast with reason "homekey".
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(Duration.ofMillis(100));
        // A shortcut-launched screen finishes on it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void phoneCallContinuesTheRecordingInTheBackground() throws Exception {
        // Built directly rather than through open, to keep the controller for pause.
        ActivityController<RecordActivity> controller = Robolectric.buildActivity(RecordActivity.class, new Intent()).setup();
        RecordActivity activity = controller.get();
        ((ShadowSurfaceView.FakeSurfaceHolder) activity.cameraPreview.getHolder()).emitSurfaceChanged(PixelFormat.RGBA_8888, 1280, 720);
        tap(activity, R.id.startRecordNormal);
        encode(activity);
        // The screen is paused, as when a call takes over the display, and then the phone goes
        // off-hook.
        controller.pause();
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        idle(Duration.ofMillis(300));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ServiceRecord.class.getName(), service.getComponent().getClassName());
        // ServiceRecord is started with request extra 3 while the screen is paused.
        assertEquals(3, service.getIntExtra("record_service_intent_request", 0));
    }

    @Test
    public void mapFollowsThePositionAndTapTogglesItsSize() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        // A Google Maps package is installed before the screen opens; the map must then exist.
        shadowOf(app.getPackageManager()).installPackage(maps);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putStringSet("prefDisplayGraphics", Set.of("1")).commit();
        RecordActivity activity = open(new Intent());
        idle(Duration.ofMillis(100));
        assertNotNull(activity.googleMap);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix(10f));
        idle(Duration.ofMillis(100));
        // The map camera follows the fix to latitude 50.08.
        assertEquals(50.08, activity.googleMap.getCameraTarget().latitude, 1e-6);
        activity.googleMap.performMapClick(new LatLng(50.0, 14.0));
        // A map click stores map size 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("prefGoogleMapSize", 0));
    }

    @Test
    public void sportModeShowsTheGForceUntilItsTrialLimitTurnsItOff() throws Exception {
        // A shadow accelerometer is registered with the sensor manager before the screen opens.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = app.getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(accelerometer);
        RecordActivity activity = open(new Intent());
        // Two seconds pass before the first sample is sent.
        idle(Duration.ofSeconds(2));
        // Lying still: 100 ms of samples give the gravity.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.81f}).build());
        await(() -> activity.sensorCalibrated);
        // Then 0.3 g forward.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 2.943f, 9.81f}).build());
        // 2.943 is 0.3 × 9.81 m/s² along y, with gravity kept on z.
        idle(Duration.ofMillis(600));
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.gForceRow).getVisibility());
        // Shown as 0.3 g, formatted with Locale.US.
        assertEquals(String.format(Locale.US, app.getString(R.string.G), 0.3), activity.gForce.getText().toString());

        // Without the sport level, a measurement of 0.9 s turns sport mode off through its button.
        await(() -> !activity.sportMode);
        // The toast shows the trial-limit text for sport mode.
        assertEquals(String.format(app.getString(R.string.trialLimit), app.getString(R.string.trialLimitSportMode)),
                ShadowToast.getTextOfLatestToast());
        // Sport mode is also written off in the preferences.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("prefSport", true));
        idle(Duration.ofSeconds(3));
        // Three seconds later the g-force row is gone.
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.gForceRow).getVisibility());
    }

    @Test
    public void recorderErrorAfterSixSecondsRestartsTheScreenToRecordAgain() throws Exception {
        RecordActivity activity = open(new Intent());
        tap(activity, R.id.startRecordNormal);
        File temp = encode(activity);
        // tick(7) idles 29 s, well past six seconds of recording.
        tick(7);
        // The recorder reports an unknown error on its current MediaRecorder.
        activity.onError(activity.mediaRecorderHelper.getMediaRecorder(), android.media.MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
        // The running file is saved and the static surfaceChangedRestart flag is set.
        await(() -> saved(temp, ".mp4").exists() && RecordActivity.surfaceChangedRestart);
        // The camera has been released: the field is null.
        assertEquals(null, activity.camera);
    }

    // Scene, screen off, free space, tilt, sport times and braking, zero-speed stop, map.

    private int fixes;

    /** A GPS fix with the given speed arrives; each one comes 2 s after the previous on the fix clock. */
    private void at(float speed) {
        Location next = fix(speed);
        // Fix n is stamped now + n × 2 s on the elapsed clock: the first call is 2 s ahead, the
        // second 4 s, even when no simulated time passes between them.
        next.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + ++fixes * 2_000_000_000L);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(next);
        idle(Duration.ofMillis(100));
    }

    @Test
    public void sceneButtonSetsTheNextSupportedSceneOnTheCamera() {
        RecordActivity activity = open(new Intent());
        // The camera parameters list three scenes; the tap must pick landscape, the entry after
        // auto.
        activity.cameraParameters.set("scene-mode-values", "auto,landscape,night");
        tap(activity, R.id.scene);
        assertEquals("landscape", PreferenceManager.getDefaultSharedPreferences(app).getString("prefScene", null));
        // The scene is stored in preferences and set on the camera's parameters.
        assertEquals("landscape", activity.camera.getParameters().getSceneMode());
    }

    @Test
    public void screenOffDarkensTheWindowUntilTheScreenIsTouched() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putStringSet("prefDisplayGraphics", Set.of("3")).commit();
        RecordActivity activity = open(new Intent());
        tap(activity, R.id.screenOffWrap);
        // BRIGHTNESS_OVERRIDE_OFF is 0; tapping the frame restores NONE, -1, so the system
        // brightness applies again.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF, activity.getWindow().getAttributes().screenBrightness, 0f);
        tap(activity, R.id.frameLayout);
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void freeSpaceIsShownAndTappingItTellsIt() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putStringSet("prefDisplayGraphics", Set.of("6")).commit();
        RecordActivity activity = open(new Intent());
        TextView freeSpace = activity.findViewById(R.id.freeSpace);
        // Some free-space text is shown at start.
        assertFalse(freeSpace.getText().toString().isEmpty());
        tap(activity, R.id.freeSpace);
        // The tap repeats that text in a toast.
        assertEquals(String.format(app.getString(R.string.freeSpaceAvailable), freeSpace.getText()), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tiltAngleShowsTheDeviationFromTheNearestRightAngle() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putStringSet("prefDisplayGraphics", Set.of("8")).commit();
        RecordActivity activity = open(new Intent());
        // 93 degrees lies 3 from 90, the nearest right angle.
        activity.orientationListener.onOrientationChanged(93);
        idle(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.angle).getVisibility());
        // The angle view is rotated by that deviation, 3.
        assertEquals(3f, activity.findViewById(R.id.angle).getRotation(), 0.01f);
    }

    /**
     * Set by calibratedSportScreen; accelerate sends its samples to this sensor.
     */
    private Sensor accelerometer;

    /**
     * Sends one sample with gravity on z and the given forward value on y, in m/s².
     */
    private void accelerate(float forward) {
        shadowOf(app.getSystemService(SensorManager.class))
                .sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, forward, 9.81f}).build());
    }

    /** The record screen with sport mode on, its sensor calibrated while lying still, and a GPS fix. */
    private RecordActivity calibratedSportScreen() throws Exception {
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(accelerometer);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RecordActivity activity = open(new Intent());
        // Two seconds pass before the still sample.
        idle(Duration.ofSeconds(2));
        // A still sample, gravity only, for the calibration the next line waits for.
        accelerate(0f);
        await(() -> activity.sensorCalibrated);
        return activity;
    }

    @Test
    public void sportModeTimesTheAccelerationFromAStandstillToFiftyKmh() throws Exception {
        RecordActivity activity = calibratedSportScreen();
        // Standing still at 0 m/s, then accelerating at 0.3 g, starts the 0–50 km/h timing.
        at(0f);
        accelerate(2.943f);
        idle(Duration.ofMillis(600));
        // At 8 m/s the acceleration row must be showing.
        at(8f);
        assertEquals(View.VISIBLE, activity.accel050Row.getVisibility());
        // 15 m/s is reached 4.0 s after the start: 50 km/h (13.889 m/s) took 3.7 s.
        activity.accel050StartMillis = System.currentTimeMillis() - 4000L;
        at(15f);
        // 4.0 s × 13.889 / 15 ≈ 3.70 s, shown as 3.7.
        assertEquals(String.format(app.getString(R.string.s), 3.7f), activity.accel050Time.getText().toString());
    }

    @Test
    public void sportModeShowsTheBrakingDistanceWhenTheCarStops() throws Exception {
        RecordActivity activity = calibratedSportScreen();
        // Two fixes at 20 m/s, 72 km/h, before braking at 0.3 g and levelling out.
        at(20f);
        at(20f);
        accelerate(-2.943f);
        idle(Duration.ofMillis(600));
        accelerate(0f);
        idle(Duration.ofMillis(300));
        // The braking lasted 4 s: from 72 km/h at 5.0 m/s2 over 40.0 m.
        activity.accelerationDuration = 4000L;
        // The stop ends the braking measurement and shows its row.
        at(0f);
        assertEquals(View.VISIBLE, activity.decelerationRow.getVisibility());
        // 20 m/s over 4 s gives 20 / 4 = 5.0 m/s² and 20 × 4 / 2 = 40.0 m, formatted with
        // Locale.US.
        assertEquals(String.format(Locale.US, app.getString(R.string.decelerationCalc), 72, 5.0f, 40.0f),
                activity.decelerationText.getText().toString());
    }

    @Test
    public void zeroSpeedAfterDrivingStopsWhenThatAutoStopIsChosen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putStringSet("prefAutostopConditions", Set.of("20")).commit();
        RecordActivity activity = open(new Intent());
        tap(activity, R.id.startRecordNormal);
        File temp = encode(activity);
        // Driving over 10 km/h for more than 5 s (fixes a second apart on the wall clock), then standing for over 10 s.
        for (int i = 0; i < 6; i++) {
            // Cleared before each fix so each one passes the screen's wall-clock spacing.
            activity.lastOverspeedMillis = 0L;
            // 15 m/s is 54 km/h.
            at(15f);
        }
        // tick(2) idles 4 s and recording still runs.
        tick(2);
        assertEquals(1, activity.getRecordingState());
        for (int i = 0; i < 6; i++) {
            // The same for the zero-speed check's timestamp.
            activity.lastZeroCheckMillis = 0L;
            at(0f);
        }
        // tick(8) idles 37 s, past the standing time, so the monitor stops and saves.
        tick(8);
        await(() -> activity.getRecordingState() == 0 && saved(temp, ".mp4").exists());
    }

    @Test
    public void carBluetoothGoneStopsWhenThatAutoStopIsChosen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // The selected device is stored as name, "#@#", address.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putStringSet("prefAutostopConditions", Set.of("50"))
                .putStringSet("prefSelectedBluetoothDevice", Set.of("Car#@#00:11:22:33:44:55")).commit();
        // The car's audio is connected over Bluetooth.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The same address as the stored device.
        BluetoothDevice car = adapter.getRemoteDevice("00:11:22:33:44:55");
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        // The car is connected on A2DP; the headset proxy has no devices.
        shadowOf(a2dp).addDevice(car, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, Shadow.newInstanceOf(BluetoothHeadset.class));
        RecordActivity activity = open(new Intent());
        tap(activity, R.id.startRecordNormal);
        File temp = encode(activity);
        // tick(3) idles 7 s; by then the screen holds the A2DP proxy and still records.
        tick(3);
        assertNotNull(activity.bluetoothA2dp);
        assertEquals(1, activity.getRecordingState());
        // The car disconnects.
        shadowOf(a2dp).removeDevice(car);
        // tick(5) idles 16 s for the stop and the save.
        tick(5);
        await(() -> activity.getRecordingState() == 0 && saved(temp, ".mp4").exists());
    }

    /**
     * Opens the screen with Maps installed, location allowed and the given display-graphics
     * entries, and checks the map was created.
     */
    private RecordActivity mapScreen(String... graphics) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(app.getPackageManager()).installPackage(maps);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putStringSet("prefDisplayGraphics", Set.of(graphics)).commit();
        RecordActivity activity = open(new Intent());
        idle(Duration.ofMillis(100));
        assertNotNull(activity.googleMap);
        return activity;
    }

    @Test
    @Config(qualifiers = "night")
    public void mapUsesTheNightStyleInNightMode() {
        RecordActivity activity = mapScreen("1");
        // Under the night qualifier the map gets a style.
        assertNotNull(activity.googleMap.getMapStyle());
    }

    @Test
    public void pictureTakesTheMapSnapshotWithoutHidingTheMap() throws Exception {
        RecordActivity activity = mapScreen("1", "4");
        // A picture is saved while recording.
        tap(activity, R.id.startRecordNormal);
        encode(activity);
        tap(activity, R.id.takePictureWrap);
        // The snapshot path keeps the map on screen; without a loaded map it would be hidden for the picture.
        assertEquals(View.VISIBLE, activity.mapView.getVisibility());
        Camera.Size size = activity.cameraParameters.getPreviewSize();
        shadowOf(activity.camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        File day = new File(storage, LocalDate.now().toString());
        await(() -> day.listFiles((dir, name) -> name.endsWith(".jpg")) != null
                && day.listFiles((dir, name) -> name.endsWith(".jpg")).length == 1);
    }
}

/*
 * Tests ServiceRecord, the background camera recorder, as it is started from a widget intent, the
 * record screen, autostart, a shortcut or a bare request, and stopped by ACTION_STOP or by its own
 * limits. record() builds the service, finds its ServicePreview overlay in the window manager and
 * emits a surface change on it, which starts the recorder; stop() sends ACTION_STOP and waits for
 * the saved file. A local broadcast receiver records the service's started and stopped actions
 * into broadcasts, which the tests poll through waitFor while the main looper is idled. The
 * shadows declared here (DeviceEncoder and DeviceSurfaceView), deviceWithCamera and waitFor are
 * shared with GraphicsRecordingTest.
 */
package cz.lannelor.dashcamtravel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaRecorder;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.google.firebase.analytics.FirebaseAnalytics;

import cz.lannelor.dashcamtravel.R;
import cz.lannelor.dashcamtravel.screen.ActivityMain;
import cz.lannelor.dashcamtravel.screen.ActivityNoUI;
import cz.lannelor.dashcamtravel.screen.record.RecordActivity;
import unnamed.ExifWriter;
import unnamed.ServicePreview;

/** Background recording: the callers start ServiceRecord, it records the camera and saves the file. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ServiceRecordTest.DeviceEncoder.class, ServiceRecordTest.DeviceSurfaceView.class})
public class ServiceRecordTest {

    /** The device's encoder: its file holds data once it stops (Robolectric's writes nothing). */
    @Implements(MediaRecorder.class)
    public static class DeviceEncoder extends ShadowMediaRecorder {
        /**
         * Set by each start and not cleared between tests, so a test compares against the instance
         * it read right after its own start.
         */
        static DeviceEncoder last;

        @Implementation
        @Override
        protected void start() {
            // Kept before the super call, so the most recently started recorder can be reached
            // even if the base start fails.
            last = this;
            super.start();
        }

        @Implementation
        @Override
        protected void stop() {
            try {
                // Eight bytes are written to the recorder's output descriptor before the base
                // stop, so a stopped recording has a non-zero length, which recordings() in
                // GraphicsRecordingTest requires.
                new FileOutputStream(getOutputFileDescriptor()).write(new byte[] {0, 0, 0, 8, 'f', 't', 'y', 'p'});
            } catch (IOException e) {
                // Any write failure fails the test at stop time instead of leaving an empty file
                // unnoticed.
                throw new RuntimeException(e);
            }
            super.stop();
        }
    }

    /** The device's surface: a SurfaceView's holder has a surface, as on a device. */
    @Implements(SurfaceView.class)
    public static class DeviceSurfaceView extends ShadowSurfaceView {
        /**
         * One holder per view, so every call to getHolder returns the object whose callbacks
         * emitSurfaceChanged later notifies.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            // A real Surface on a SurfaceTexture gives the recorder or camera code a non-null
            // surface to draw to.
            private final Surface surface = new Surface(new SurfaceTexture(false));

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        /**
         * The same holder is returned here, so the test's emitSurfaceChanged reaches the callbacks
         * the app registered through getHolder.
         */
        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }
    }

    private Application app;
    // Synchronized, and it only records actions, so contains() checks ask whether an action
    // arrived at any point in the test.
    private final List<String> broadcasts = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        deviceWithCamera(app);
        // Registered before any service is started, so the STARTED broadcast from record() is not
        // missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter(ServiceRecord.BROADCAST_STARTED, ServiceRecord.BROADCAST_STOPPED));
    }

    @After
    public void tearDown() {
        // The analytics stand-in outlives this app: the next test's start must set "Storage" anew.
        FirebaseAnalytics.getInstance(app).setUserProperty("Storage", null);
    }

    /** A back camera, a charged battery. */
    static void deviceWithCamera(Application app) {
        // Camera support is declared in three places: the package feature, a camera2
        // characteristics entry and a legacy Camera info. Code using any of these APIs finds a
        // back camera with orientation 90.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", characteristics);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // A sticky broadcast at 80 of 100 is handed at once to any battery receiver registered
        // later, so the service starts with a charged battery.
        // lowBatteryEndsRecordingAndKeepsItsFile replaces it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
    }

    @Test
    public void widgetStartsBackgroundRecordingThatSavesItsFile() throws Exception {
        // The app's start resolves (and creates) the storage on another thread: let it finish first.
        waitFor(() -> "File".equals(FirebaseAnalytics.getInstance(app).getUserProperties().get("Storage")));
        // Clips started in each of the coming seconds are already kept: the new one must not replace any.
        File day = new File((File) ExifWriter.getMainDir(app), LocalDate.now().toString());
        // mkdirs must create the day folder here, so the app's start may create the main directory
        // but not today's folder.
        assertTrue(day.mkdirs());
        LocalDateTime now = LocalDateTime.now();
        // Ten empty clips are named for now through now + 9 seconds with the app's own file-name
        // format. A new recording that started within those seconds would clash with one of them,
        // so eleven files at the end proves it chose a name of its own.
        for (int i = 0; i < 10; i++) {
            assertTrue(new File(day, now.plusSeconds(i).format(ExifWriter.fileNameFormatter()) + ".mp4").createNewFile());
        }
        Robolectric.buildActivity(ActivityNoUI.class,
                new Intent("com.example.dashcamtravel.intent.action.widget.start_background_rec")).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceRecord.class.getName(), started.getComponent().getClassName());

        ServiceController<ServiceRecord> service = record(started);
        assertTrue(broadcasts.contains(ServiceRecord.BROADCAST_STARTED));
        stop(service);
        // savedRecordings counts the ten empty clips as well, hence 11.
        waitFor(() -> savedRecordings().length == 11);
    }

    @Test
    public void recordScreenBackgroundButtonHandsRecordingToService() throws Exception {
        ActivityController<RecordActivity> controller = Robolectric.buildActivity(RecordActivity.class).setup();
        // The 300 ms idle lets the click handler start the service and finish the screen.
        controller.get().findViewById(R.id.startBackgroundRecord).performClick();
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceRecord.class.getName(), started.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        // The screen is gone before the service records, so the recording must not depend on the
        // activity.
        controller.pause().stop().destroy();

        stop(record(started));
        assertEquals(1, savedRecordings().length);
    }

    @Test
    public void mainScreenLongPressStopsRunningRecording() throws Exception {
        // Autostart's action is used here, so this test also covers a start without the widget
        // path.
        ServiceController<ServiceRecord> service = record(new Intent(app, ServiceRecord.class)
                .setAction("com.example.dashcamtravel.intent.action.service_record.start_from_autostart"));
        // The main screen decides from ActivityManager's running services whether a recording is
        // running; without this, the long press would not send a stop.
        systemReportsRunning(ServiceRecord.class);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ShadowLooper.idleMainLooper();

        main.findViewById(R.id.recordLayout).performLongClick();
        // The progress dialog stays up until the STOPPED broadcast reaches the main screen.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Intent stopIntent = shadowOf(app).getNextStartedService();
        assertEquals(ServiceRecord.ACTION_STOP, stopIntent.getAction());

        // The stop intent the main screen built is delivered by hand with start id 2, as the
        // system would deliver a second command.
        service.withIntent(stopIntent).startCommand(0, 2);
        waitFor(() -> broadcasts.contains(ServiceRecord.BROADCAST_STOPPED));
        ShadowLooper.idleMainLooper();
        assertFalse(progress.isShowing());
        waitFor(() -> savedRecordings().length == 1);
    }

    @Test
    public void secondStartWhileRecordingKeepsTheRecordingNotification() throws Exception {
        // The same widget intent is used for both starts, so a repeat start is not told apart by
        // its action.
        Intent widget = new Intent(app, ServiceRecord.class)
                .setAction("com.example.dashcamtravel.intent.action.widget.start_background_rec");
        ServiceController<ServiceRecord> service = record(widget);
        Notification recording = shadowOf(service.get()).getLastForegroundNotification();
        // A second tap reaches the service before it shows as running.
        service.withIntent(widget).startCommand(0, 2);
        ShadowLooper.idleMainLooper();
        // The same Notification instance means the second command did not post a new foreground
        // notification.
        assertSame(recording, shadowOf(service.get()).getLastForegroundNotification());
        assertFalse(broadcasts.contains(ServiceRecord.BROADCAST_STOPPED));
        stop(service);
    }

    @Test
    public void runningServiceMakesWidgetShowAlreadyRunning() {
        systemReportsRunning(ServiceRecord.class);
        Robolectric.buildActivity(ActivityNoUI.class,
                new Intent("com.example.dashcamtravel.intent.action.widget.start_background_rec")).setup();
        // With the service already reported as running, the widget starts nothing and only shows
        // the alreadyRunning toast.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(app.getString(R.string.alreadyRunning), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freeVersionWidgetRecordingStopsAfterOneMinute() throws Exception {
        record(new Intent(app, ServiceRecord.class).setAction("com.example.dashcamtravel.intent.action.widget.start_background_rec"));
        // 61 s of main-looper time passes the free version's one-minute cap, so the service's
        // timer fires on its own.
        ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS);
        waitFor(() -> broadcasts.contains(ServiceRecord.BROADCAST_STOPPED));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The widget's trial text is built from the trialLimitWidget name, where the screen
        // recording uses trialLimitRecOverlay.
        String text = String.format(app.getString(R.string.trialLimit), app.getString(R.string.trialLimitWidget));
        assertTrue(shadowOf(notifications).getAllNotifications().stream().anyMatch(n ->
                String.valueOf(n.extras.getCharSequence("android.text")).endsWith(text)));
        waitFor(() -> savedRecordings().length == 1);
    }

    @Test
    public void lowBatteryEndsRecordingAndKeepsItsFile() throws Exception {
        record(new Intent(app, ServiceRecord.class).setAction("com.example.dashcamtravel.intent.action.shortcut.start_background_rec"));
        // A new sticky broadcast at 3 of 100 replaces the 80 from deviceWithCamera, and the
        // running service's receiver gets it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 3).putExtra("scale", 100));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // Both conditions are checked together, so a STOPPED broadcast sent before the file exists
        // does not end the wait.
        waitFor(() -> broadcasts.contains(ServiceRecord.BROADCAST_STOPPED) && savedRecordings().length == 1);
        // The expected notification is the batteryLow format filled with 4, and its text must end
        // with that string.
        String text = String.format(app.getString(R.string.batteryLow), 4);
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream().anyMatch(n ->
                String.valueOf(n.extras.getCharSequence("android.text")).endsWith(text)));
    }

    @Test
    public void recordingSplitsAtSetMinutesAndGoesOnInNewFileWithItsOwnSoundIcon() throws Exception {
        // A split of 1 minute, with sound off for the first file.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("prefSplitVideo", 1)
                .putBoolean("prefRecordSound", false).commit();
        ServiceController<ServiceRecord> service = record(new Intent(app, ServiceRecord.class).putExtra(ServiceRecord.EXTRA_REQUEST, 2));
        assertEquals(R.drawable.act_record_mic_off, micIcon(service));
        // Sound is turned on after the first file started, so the icon of the next file shows
        // whether each file reads the preference again.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefRecordSound", true).commit();
        DeviceEncoder first = DeviceEncoder.last;
        // 60 s reaches the 1-minute split; the first file is saved and a new encoder starts with
        // no STOPPED broadcast.
        ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.SECONDS);
        waitFor(() -> savedRecordings().length == 1 && DeviceEncoder.last != first);
        assertFalse(broadcasts.contains(ServiceRecord.BROADCAST_STOPPED));
        assertEquals(R.drawable.act_record_mic_on, micIcon(service));
    }

    private int micIcon(ServiceController<ServiceRecord> service) {
        // The expanded remote view of the last foreground notification is inflated into a
        // throwaway FrameLayout so its views can be inspected.
        View big = shadowOf(service.get()).getLastForegroundNotification().bigContentView.apply(app, new FrameLayout(app));
        // Returns the resource id the microphone drawable was loaded from, which tells mic on from
        // mic off.
        return shadowOf(((ImageView) big.findViewById(R.id.notiRecIconMicrophone)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void storageGoneStopsRecordingWithItsNotification() throws Exception {
        record(new Intent(app, ServiceRecord.class).putExtra(ServiceRecord.EXTRA_REQUEST, 2));
        // The memory card is removed: no space left where the recordings go.
        unnamed.StorageUtils.INSTANCE.deletePath(ExifWriter.getMainDir(app));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        waitFor(() -> broadcasts.contains(ServiceRecord.BROADCAST_STOPPED));
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream().anyMatch(n ->
                String.valueOf(n.extras.getCharSequence("android.text")).endsWith(app.getString(R.string.noFreeSpace))));
    }

    /** Starts the service with the caller's intent; the overlay's surface comes up, the recorder starts. */
    private ServiceController<ServiceRecord> record(Intent intent) {
        // Flags 0 and start id 1 mark the first command. The idle lets onStartCommand add the
        // preview overlay to the window manager.
        ServiceController<ServiceRecord> service = Robolectric.buildService(ServiceRecord.class, intent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        ServicePreview preview = null;
        // The last ServicePreview in the window manager's views is taken; the assertion below
        // fails if there is none.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
            if (view instanceof ServicePreview) {
                preview = (ServicePreview) view;
            }
        }
        assertNotNull("no camera overlay", preview);
        ((DeviceSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, 1, 1);
        ShadowLooper.idleMainLooper();
        // The service must already be in the foreground when the recorder is running.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        return service;
    }

    private void stop(ServiceController<ServiceRecord> service) throws InterruptedException {
        // Stop goes through onStartCommand with start id 2, as a second command would reach the
        // running service.
        service.withIntent(new Intent(app, ServiceRecord.class).setAction(ServiceRecord.ACTION_STOP)).startCommand(0, 2);
        // STOPPED alone is not enough, since saving finishes on another thread; at least one file
        // in today's folder must also exist.
        waitFor(() -> broadcasts.contains(ServiceRecord.BROADCAST_STOPPED) && savedRecordings().length > 0);
        // The service must stop itself after saving, not be stopped by the test.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    private File[] savedRecordings() {
        // Only today's folder is listed, so a recording still under another path is not counted.
        File dir = new File((File) ExifWriter.getMainDir(app), LocalDate.now().toString());
        File[] files = dir.listFiles((d, name) -> name.endsWith(".mp4"));
        // listFiles returns null when the folder does not exist, for example after the storage
        // test deletes it; an empty array keeps the length checks working.
        return files != null ? files : new File[0];
    }

    // Replaces the whole list of running services with this one entry.
    private void systemReportsRunning(Class<?> service) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, service);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
    }

    private static IntentFilter filter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        return filter;
    }

    /** Stopping and saving run on the app's coroutine threads; their results reach the main looper. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each wait may take up to 15 s of wall clock before the test fails with timed out.
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked before each idle, so a wait that is already met costs no looper
        // turn.
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Results posted to the main looper from the app's other threads are run here; without
            // this the broadcasts and saves would never arrive.
            ShadowLooper.idleMainLooper();
            // The 20 ms sleep gives background threads time to post their work before the next
            // check.
            Thread.sleep(20);
        }
    }
}

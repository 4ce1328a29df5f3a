/*
 * Drives RecordActivity through screen recording under Robolectric. A tap on the graphics button
 * asks for consent, the test answers it, then runs the ServiceMediaProjection the screen started
 * and reports it to the system as running. With consent granted, the screen builds a recorder
 * whose DeviceEncoder shadow is checked for its video source, maximum duration and info listener.
 * The tests fire that listener's events by hand and then check the files, toasts, notifications
 * and stopped services that follow. Static consent state on RecordActivity and the billing test
 * purchases are reset before each test, and the activity is torn down after each one.
 */
package cz.lannelor.dashcamtravel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.IBinder;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import android.app.ActivityManager;
import android.content.ComponentName;

import cz.lannelor.dashcamtravel.R;
import cz.lannelor.dashcamtravel.helpers.BillingHelper;
import cz.lannelor.dashcamtravel.screen.record.RecordActivity;
import unnamed.ExifWriter;

/** Screen recording: consent, the media-projection service, the recorder's file, the trial limit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ServiceRecordTest.DeviceEncoder.class, ServiceRecordTest.DeviceSurfaceView.class})
public class GraphicsRecordingTest {

    /** The system's projection behind the consent the user gave. */
    static class GrantedProjection extends IMediaProjection.Default {
        private final Binder binder = new Binder();

        GrantedProjection() {
            // Attaching this object under the IMediaProjection descriptor makes
            // queryLocalInterface on the binder return it, so code that turns the consent result's
            // binder back into an IMediaProjection gets this object in-process, with no remote
            // call.
            binder.attachInterface(this, "android.media.projection.IMediaProjection");
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }

        /**
         * Both checks answer true, so a projection built from the consent result counts as live
         * and able to capture video.
         */
        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public boolean canProjectVideo() {
            return true;
        }
    }

    private Application app;
    private ActivityController<RecordActivity> controller;
    private RecordActivity screen;

    @Before
    public void setUp() {
        // Each test gets a fresh Application, so the camera, battery and static state must be set
        // up again here.
        app = RuntimeEnvironment.getApplication();
        ServiceRecordTest.deviceWithCamera(app);
        // Consent and projection live for the process; each test starts as a new one.
        RecordActivity.projectionIntent = null;
        RecordActivity.projectionResultCode = 0;
        RecordActivity.mediaProjection = null;
        // Without the purchased overlay level, the free-version limits apply; the purchase test
        // turns it on through billing after this reset.
        cz.lannelor.dashcamtravel.DashCamTravel.setLevelC2Overlay(false);
        BillingClient.clearTestData();
        // setup() runs the activity through create, start and resume, so its buttons are ready to
        // click.
        controller = Robolectric.buildActivity(RecordActivity.class).setup();
        screen = controller.get();
    }

    @After
    public void leaveScreen() {
        // The screen is paused, stopped and destroyed after each test, so its recorder and
        // listeners do not carry over to the next one.
        controller.pause().stop().destroy();
    }

    @Test
    public void consentStartsProjectionServiceAndScreenIsRecordedToFile() throws Exception {
        startGraphicsRecording();
        // SURFACE means the encoder takes its frames from a surface fed by the projection, not
        // from the camera.
        assertEquals(MediaRecorder.VideoSource.SURFACE, ServiceRecordTest.DeviceEncoder.last.getVideoSource());

        // A long press lasts longer than the screen's guard against double taps (wall clock).
        ServiceRecordTest.waitFor(() -> System.currentTimeMillis() - screen.lastClickTime >= 150);
        // The long press on the frame layout ends the recording. The stopped recorder's file then
        // gets data from DeviceEncoder.stop, and the projection service is expected to be the next
        // stopped service.
        screen.findViewById(R.id.frameLayout).performLongClick();
        ServiceRecordTest.waitFor(() -> recordings() == 1);
        assertEquals(ServiceMediaProjection.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void freeVersionStopsScreenRecordingAfterOneMinute() throws Exception {
        startGraphicsRecording();
        // 60000 ms is the one-minute cap of the free version, set on the recorder before it
        // starts.
        assertEquals(60000, ServiceRecordTest.DeviceEncoder.last.getMaxDuration());

        // The event is fired with a null recorder, so the app's handler must not depend on that
        // argument.
        ServiceRecordTest.DeviceEncoder.last.getInfoListener()
                .onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        ShadowLooper.idleMainLooper();
        // The same text is expected as a toast and as the tail of a notification's text, so both
        // are built from the trialLimit format and the overlay's name.
        String limit = String.format(app.getString(R.string.trialLimit), app.getString(R.string.trialLimitRecOverlay));
        assertEquals(limit, ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .anyMatch(n -> String.valueOf(n.extras.getCharSequence("android.text")).endsWith(limit)));
        // Passes whether the screen dropped its recorder or kept it in a stopped state.
        assertFalse(screen.screenRecorder != null && screen.screenRecorder.isRecording());
        ServiceRecordTest.waitFor(() -> recordings() == 1);
        assertEquals(ServiceMediaProjection.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void fullFileContinuesInNewFileWithProjectionServiceKept() throws Exception {
        startGraphicsRecording();
        ServiceRecordTest.DeviceEncoder first = ServiceRecordTest.DeviceEncoder.last;
        ServiceRecordTest.waitFor(() -> System.currentTimeMillis() - screen.lastClickTime >= 150);

        // A full file must roll over: within 1.5 s a new encoder is started (last changes), the
        // screen keeps recording and no service is stopped. The closed first file is the one
        // recording counted.
        first.getInfoListener().onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED, 0);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(screen.screenRecorder.isRecording());
        assertTrue(first != ServiceRecordTest.DeviceEncoder.last);
        assertEquals(null, shadowOf(app).getNextStoppedService());
        ServiceRecordTest.waitFor(() -> recordings() == 1);
    }

    @Test
    public void ownedOverlayLevelSplitsAtSetMinutesIntoNewFile() throws Exception {
        // The purchase for the overlay product is added as Play Billing test data. It then goes
        // through the same query and processing path as a real purchase, which turns on the paid
        // level before recording starts.
        BillingClient.addTestPurchase(new Purchase("{\"orderId\":\"GPA.2\",\"packageName\":\"" + app.getPackageName()
                + "\",\"productId\":\"purch_level_c2_overlay_v1\",\"purchaseState\":1,\"purchaseToken\":\"t2\"}", "sig"));
        new BillingHelper(app, "test").queryPurchases(new BillingHelper.PurchasesListener() {
            @Override
            public void onPurchasesFetched(BillingResult result, List<? extends Purchase> owned) {
                BillingHelper.processor.process(app, "test", result, owned, null);
            }
        });
        // Lets the main looper run the purchase processing before the preference is set and
        // recording begins.
        ShadowLooper.idleMainLooper();
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("prefSplitVideo", 5).commit();
        startGraphicsRecording();
        ServiceRecordTest.DeviceEncoder first = ServiceRecordTest.DeviceEncoder.last;
        // With the level owned, the split preference of 5 minutes gives the cap: 5 × 60000 =
        // 300000 ms, instead of the free 60000.
        assertEquals(300000, first.getMaxDuration());
        ServiceRecordTest.waitFor(() -> System.currentTimeMillis() - screen.lastClickTime >= 150);

        // The same duration event that ends a free recording must here start a new file and keep
        // recording.
        first.getInfoListener().onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(screen.screenRecorder.isRecording());
        assertTrue(first != ServiceRecordTest.DeviceEncoder.last);
        ServiceRecordTest.waitFor(() -> recordings() == 1);
    }

    @Test
    public void refusedConsentRecordsNothingAndStopsProjectionService() {
        // A refused consent comes back with no data intent. answerConsent still finds and runs the
        // projection service, which the screen must then stop without ever building a recorder.
        answerConsent(Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        assertEquals(null, screen.screenRecorder);
        assertEquals(ServiceMediaProjection.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** The user taps the graphics button and gives consent; the projection service comes up. */
    private void startGraphicsRecording() {
        // The result's data carries the projection's binder under the standard extra, as the
        // consent screen would return it.
        answerConsent(Activity.RESULT_OK,
                new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new GrantedProjection().asBinder()));
        // The service's broadcast brings the screen back to its recording, which starts a second later.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        // recordingActive is static on RecordActivity, so setUp does not reset it; this check only
        // holds after this test's own start.
        assertTrue(screen.screenRecorder.isRecording());
        assertTrue(RecordActivity.recordingActive);
    }

    /** The user taps the graphics button and answers the consent; the projection service comes up. */
    private void answerConsent(int result, Intent data) {
        // The 300 ms idle lets the click handler launch the consent request before the test looks
        // for it.
        screen.findViewById(R.id.startRecordGraphics).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ShadowActivity.IntentForResult consent = shadowOf(screen).getNextStartedActivityForResult();
        // The consent result is matched by request code 1, so the screen's handler only reacts to
        // this code.
        assertEquals(1, consent.requestCode);
        // Delivering the result runs the screen's onActivityResult, which must start
        // ServiceMediaProjection whatever the answer.
        shadowOf(screen).receiveResult(consent.intent, result, data);

        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(ServiceMediaProjection.class.getName(), serviceIntent.getComponent().getClassName());
        // The service is built from the very intent the screen sent, so any extras the screen
        // added reach onStartCommand.
        ServiceController<ServiceMediaProjection> service =
                Robolectric.buildService(ServiceMediaProjection.class, serviceIntent).create().startCommand(0, 1);
        // The screen may check ActivityManager's running services before it starts recording;
        // without this it sees none.
        systemReportsRunning(ServiceMediaProjection.class);
        // The projection service must run in the foreground with notification id 15 before a
        // projection can be used.
        assertEquals(15, shadowOf(service.get()).getLastForegroundNotificationId());
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
    }

    /** Recordings with data, kept or still in "temporaryRecords". */
    private long recordings() {
        // Walks the whole main directory, subfolders included, so a file still under
        // temporaryRecords is counted as well as a kept one.
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(((File) ExifWriter.getMainDir(app)).toPath())) {
            // A file counts only if it holds data, which DeviceEncoder writes on stop, so a
            // recorder that is still running adds nothing.
            return files.filter(f -> f.toString().endsWith(".mp4") && f.toFile().length() > 0).count();
        } catch (java.io.IOException e) {
            // Wrapped so the method can be called inside the BooleanSupplier given to waitFor.
            throw new java.io.UncheckedIOException(e);
        }
    }

    private void systemReportsRunning(Class<?> service) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, service);
        // Replaces the whole list of running services with this one entry.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
    }
}

/*
 * Tests three workers and the FCM service against the real Application and its PreferenceStore.
 * Each worker is built through WorkManager's default factory with hand-made WorkerParameters and
 * has startWork called directly, its future awaited with no scheduling involved. The progress and
 * foreground callbacks complete at once, and the foreground one records every ForegroundInfo into
 * a shared list. Tests seed preferences, files, network state and accounts, then check files,
 * preferences, notifications found by id, and the requests a local YouTube upload server received,
 * its root URL being handed over through a system property.
 */
package cz.lannelor.dashcamtravel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.service.notification.StatusBarNotification;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.futures.SettableFuture;

import cz.lannelor.dashcamtravel.screen.ActivityNoUI;
import cz.lannelor.dashcamtravel.screen.ActivityPro;
import cz.lannelor.dashcamtravel.screen.preferences.ActivityPreferences;
import cz.lannelor.dashcamtravel.service.FCM;
import cz.lannelor.dashcamtravel.work.AutoDeleteOldFilesWorker;
import cz.lannelor.dashcamtravel.work.ShowNotiRatingWorker;
import cz.lannelor.dashcamtravel.work.YouTubeAutoUploadWorker;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import server.YouTubeUploadServer;
import unnamed.ExifWriter;
import unnamed.PreferenceStore;

/** Periodic work and messages: the three workers as WorkManager runs them, and FCM. */
@RunWith(RobolectricTestRunner.class)
public class WorkersTest {

    /**
     * The cast fails with ClassCastException if the test runs under another Application class.
     */
    private DashCamTravel app;
    private PreferenceStore prefs;
    /**
     * Holds each ForegroundInfo given to the foreground callback, in order; the synchronized
     * wrapper lets adds from the worker's thread be read by the asserting test.
     */
    private final List<ForegroundInfo> foreground = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        app = (DashCamTravel) RuntimeEnvironment.getApplication();
        prefs = app.getPreferences();
    }

    @After
    public void tearDown() {
        // Removes the Storage user property after each test so a value set during one test is not
        // seen by later ones.
        FirebaseAnalytics.getInstance(app).setUserProperty("Storage", null);
    }

    /** Creates the worker through WorkManager's factory with the parameters WorkManager would pass. */
    private <W extends ListenableWorker> W worker(Class<W> type) {
        // The concrete WorkManagerImpl is needed for its task executor, which WorkerParameters
        // requires.
        WorkManagerImpl wm = (WorkManagerImpl) WorkManager.getInstance(app);
        // Random id, empty input, no tags, run attempt 0, and a fresh single-thread background
        // executor for each worker built.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Executors.newSingleThreadExecutor(), wm.getWorkTaskExecutor(),
                WorkerFactory.getDefaultWorkerFactory(),
                (ctx, id, data) -> done(),
                (ctx, id, info) -> { foreground.add(info); return done(); });
        // With no custom factory registered, the default fallback builds the worker from its class
        // name by reflection.
        return type.cast(WorkerFactory.getDefaultWorkerFactory().createWorkerWithDefaultFallback(app, type.getName(), params));
    }

    /**
     * Returns an already-completed future, so a worker waiting on setProgress or setForeground
     * continues at once.
     */
    private static SettableFuture<Void> done() {
        SettableFuture<Void> future = SettableFuture.create();
        future.set(null);
        return future;
    }

    /**
     * Gives the active network Wi-Fi transport, so code reading the active network's capabilities
     * sees a Wi-Fi connection.
     */
    private void onWifi() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
    }

    /**
     * Matches on id only, ignoring tags; null when no active notification has that id.
     */
    private Notification notification(int id) {
        for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            if (n.getId() == id) return n.getNotification();
        }
        return null;
    }

    @Test
    public void autoDeleteRemovesDatedFoldersOlderThanSettingAndStoresLastRun() throws Exception {
        // Keep threshold of 3 days: today and yesterday stay, the folder dated five days back is
        // past it.
        prefs.putInt("prefAutoDeleteOldFiles", 3);
        BrowseTest.awaitStorage();
        File root = (File) new ExifWriter(app, prefs).getDashcamDirectory();
        File today = new File(root, LocalDate.now().toString());
        File yesterday = new File(root, LocalDate.now().minusDays(1).toString());
        File old = new File(root, LocalDate.now().minusDays(5).toString());
        // mkdirs returns true only when it creates the folder, so none of the three may exist
        // beforehand.
        for (File dir : Arrays.asList(today, yesterday, old)) assertTrue(dir.mkdirs());
        // A file inside the old folder checks that a folder with content is deleted as well.
        Files.write(new File(old, "clip.mp4").toPath(), new byte[]{1});

        assertEquals(ListenableWorker.Result.success(), worker(AutoDeleteOldFilesWorker.class).startWork().get());

        assertTrue(today.exists() && yesterday.exists());
        assertFalse(old.exists());
        // Only checks that some last-run value was stored, not its format.
        assertFalse(prefs.getString("prefLastRunWorkerAutoDeleteOldFiles", "").isEmpty());
    }

    @Test
    public void ratingWorkerPostsNotificationAtThresholdWhoseHideActionGoesToActivityNoUI() throws Exception {
        // A sum of 15 must trigger the notification with id 11, and 15 must be stored as the sum
        // at which it was shown.
        prefs.putInt("prefNotiRatingRecordingsSum", 15);
        assertEquals(ListenableWorker.Result.success(), worker(ShowNotiRatingWorker.class).startWork().get());
        Notification rating = notification(11);
        assertNotNull(rating);
        assertEquals(15, prefs.getInt("prefNotiRatingShowedWhenSum", -1));

        // Reads the Intent wrapped by the first action's PendingIntent; launching ActivityNoUI
        // with it must set the no-longer-show flag.
        Intent hide = shadowOf(rating.actions[0].actionIntent).getSavedIntent();
        assertEquals(ActivityNoUI.class.getName(), hide.getComponent().getClassName());
        Robolectric.buildActivity(ActivityNoUI.class, hide).setup();
        assertTrue(prefs.getBoolean("prefNotiRatingNoLongerShow", false));
    }

    @Test
    public void ratingWorkerIsScheduledWhenTheMainScreenStartsWithItsPermissions() throws Exception {
        // Precondition state for the main screen: not first run, permissions info dialog marked
        // shown, required permissions granted, overlay drawing allowed.
        prefs.putBoolean("prefFirstRun", false);
        prefs.putBoolean("prefPermissionsInfoDialogShowed", true);
        shadowOf(app).grantPermissions(unnamed.PermissionUtils.getRequiredPermissions());
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        org.robolectric.android.controller.ActivityController<?> main =
                Robolectric.buildActivity(cz.lannelor.dashcamtravel.screen.ActivityMain.class).setup();
        // Moves the main looper's clock 10 seconds ahead so delayed posts also run before the
        // unique work is queried.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        List<androidx.work.WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("ShowNotiRatingWorker").get();
        main.pause().stop().destroy();
        // get(0) throws if no work under that unique name was enqueued.
        assertEquals(androidx.work.WorkInfo.State.ENQUEUED, work.get(0).getState());
    }

    @Test
    public void youTubeWorkerUploadsFirstQueuedVideoWithChosenVisibilityAndCaptionsThenFreeUserAutoUploadStops() throws Exception {
        // Port 0 lets the system pick a free port; the property is cleared in finally so later
        // tests do not reach this server.
        YouTubeUploadServer server = new YouTubeUploadServer(0);
        System.setProperty("dashcamtravel.youtube.rootUrl", server.getRootUrl());
        try {
            onWifi();
            shadowOf(AccountManager.get(app)).addAccount(new Account("driver@example.com", "com.google"));
            File dir = app.getFilesDir();
            File first = new File(dir, "2026-12-16_10-00-00.mp4");
            File second = new File(dir, "2026-12-16_10-05-00.mp4");
            Files.write(first.toPath(), "first video".getBytes(StandardCharsets.UTF_8));
            // Captions file shares the first video's base name; the second video has none.
            Files.write(new File(dir, "2026-12-16_10-00-00.srt").toPath(), "1\n00:00:00,000 --> 00:00:01,000\n50 km/h\n".getBytes(StandardCharsets.UTF_8));
            Files.write(second.toPath(), "second video".getBytes(StandardCharsets.UTF_8));
            for (File f : Arrays.asList(first, second)) {
                // The files are not real videos, so the 60000 ms (60 s) duration is supplied
                // through the shadow retriever.
                ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
            }
            prefs.putString("prefYTAccount", "driver@example.com");
            prefs.putBoolean("prefYTAutoUpload", true);
            prefs.putStringList("prefYTAutoUploadPaths", new ArrayList<>(Arrays.asList(first.getPath(), second.getPath())));
            // Visibility is set through the settings screen: clicking prefOthers swaps the
            // fragment in, idling commits that transaction, and the fragment is looked up again to
            // reach prefYTVisibility.
            ActivityPreferences settings = Robolectric.buildActivity(ActivityPreferences.class).setup().get();
            ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.activityPreferencesMain))
                    .findPreference("prefOthers").performClick();
            ShadowLooper.idleMainLooper();
            ((ListPreference) ((PreferenceFragmentCompat) settings.getSupportFragmentManager()
                    .findFragmentById(R.id.activityPreferencesMain)).findPreference("prefYTVisibility")).setValue("unlisted");

            assertEquals(ListenableWorker.Result.success(), worker(YouTubeAutoUploadWorker.class).startWork().get());

            List<YouTubeUploadServer.Upload> uploads = server.getUploads();
            // Expected: the first video, then captions whose metadata names that video's id; the
            // second path stays queued and auto-upload is switched off afterwards.
            assertEquals(2, uploads.size());
            assertEquals("videos", uploads.get(0).kind);
            assertTrue(uploads.get(0).metadata, uploads.get(0).metadata.contains("\"privacyStatus\":\"unlisted\""));
            assertArrayEquals(Files.readAllBytes(first.toPath()), uploads.get(0).media);
            assertEquals("captions", uploads.get(1).kind);
            assertTrue(uploads.get(1).metadata, uploads.get(1).metadata.contains("\"videoId\":\"" + uploads.get(0).id + "\""));
            assertEquals(Collections.singletonList(second.getPath()), prefs.getStringList("prefYTAutoUploadPaths", new ArrayList<>()));
            assertFalse(prefs.getBoolean("prefYTAutoUpload", true));
            assertFalse(foreground.isEmpty());
            // Foreground info must use notification id 12, and the result notification id 13 must
            // begin with the completed text.
            assertEquals(12, foreground.get(0).getNotificationId());
            assertTrue(notification(13).extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                    .startsWith(app.getString(R.string.notiYTCompleted)));
        } finally {
            System.clearProperty("dashcamtravel.youtube.rootUrl");
            server.stop();
        }
    }

    @Test
    public void youTubeWorkerReportsLostConnectionAndKeepsTheQueue() throws Exception {
        YouTubeUploadServer server = new YouTubeUploadServer(0);
        // Stopping the server before use leaves its root URL pointing at a closed port, so every
        // connection fails.
        server.stop();
        System.setProperty("dashcamtravel.youtube.rootUrl", server.getRootUrl());
        try {
            onWifi();
            shadowOf(AccountManager.get(app)).addAccount(new Account("driver@example.com", "com.google"));
            File video = new File(app.getFilesDir(), "2026-12-16_10-00-00.mp4");
            Files.write(video.toPath(), "video".getBytes(StandardCharsets.UTF_8));
            ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
            prefs.putString("prefYTAccount", "driver@example.com");
            prefs.putBoolean("prefYTAutoUpload", true);
            prefs.putStringList("prefYTAutoUploadPaths", new ArrayList<>(Collections.singletonList(video.getPath())));

            worker(YouTubeAutoUploadWorker.class).startWork().get();

            // On a lost connection, notification 13 must join the two messages with one space,
            // while queue and auto-upload flag stay unchanged.
            assertEquals(app.getString(R.string.internetConnectionLost) + " " + app.getString(R.string.willTryAgainLater),
                    notification(13).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(Collections.singletonList(video.getPath()), prefs.getStringList("prefYTAutoUploadPaths", new ArrayList<>()));
            assertTrue(prefs.getBoolean("prefYTAutoUpload", false));
        } finally {
            System.clearProperty("dashcamtravel.youtube.rootUrl");
        }
    }

    @Test
    public void youTubeWorkerWithoutSignedInAccountUploadsNothing() throws Exception {
        // No device account is added here, so the stored account name matches none; nothing may be
        // uploaded and auto-upload stays on.
        YouTubeUploadServer server = new YouTubeUploadServer(0);
        System.setProperty("dashcamtravel.youtube.rootUrl", server.getRootUrl());
        try {
            onWifi();
            File video = new File(app.getFilesDir(), "2026-12-16_10-00-00.mp4");
            Files.write(video.toPath(), "video".getBytes(StandardCharsets.UTF_8));
            prefs.putString("prefYTAccount", "driver@example.com");
            prefs.putBoolean("prefYTAutoUpload", true);
            prefs.putStringList("prefYTAutoUploadPaths", new ArrayList<>(Collections.singletonList(video.getPath())));

            worker(YouTubeAutoUploadWorker.class).startWork().get();

            assertTrue(server.getUploads().isEmpty());
            assertTrue(prefs.getBoolean("prefYTAutoUpload", false));
        } finally {
            System.clearProperty("dashcamtravel.youtube.rootUrl");
            server.stop();
        }
    }

    @Test
    public void fcmPromoMessagePostsNotificationOpeningProAndSetsAnalytics() {
        // Message data arrives as extras on the messaging event intent; the service is created and
        // given one start command.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("title", "Pro for less").putExtra("message", "Use the code today")
                .putExtra("promoCode", "DRIVE50").putExtra("intent", "fcm");
        Robolectric.buildService(FCM.class, message).create().startCommand(0, 1);

        // Notification id 16 must carry the title, and its content intent must open ActivityPro
        // with the promo code as an extra.
        Notification promo = notification(16);
        assertEquals("Pro for less", promo.extras.getString(Notification.EXTRA_TITLE));
        Intent opens = shadowOf(promo.contentIntent).getSavedIntent();
        assertEquals(ActivityPro.class.getName(), opens.getComponent().getClassName());
        assertEquals("DRIVE50", opens.getStringExtra("promoCode"));
        // The analytics user property must record that a promo code was offered.
        assertEquals("promoCode offered", FirebaseAnalytics.getInstance(app).getUserProperties().get("PromotionPromoCodeState"));
    }
}

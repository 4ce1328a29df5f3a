/*
 * Exercises the folder list and the file list of one folder under Robolectric, against real files
 * written into the app's dashcam directory. setUp marks the first start as done, runs async
 * loaders inline, and waits until the app has created its storage. It then turns on a Wi-Fi
 * network and empties the FileProvider root cache. Tests write a fixed set of clips, side files
 * and a photo, start a screen, and act through row views, menus, dialogs and chooser intents.
 * Background file work is awaited with waitFor, which polls while draining the main looper.
 */
package cz.lannelor.dashcamtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.system.Os;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import cz.lannelor.dashcamtravel.screen.ActivityGoogleMaps;
import cz.lannelor.dashcamtravel.screen.ActivityPlayDir;
import cz.lannelor.dashcamtravel.screen.ActivityPlayVideo;
import cz.lannelor.dashcamtravel.screen.ActivityPro;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.function.BooleanSupplier;

import unnamed.ActivityPlayDirBinding;
import unnamed.ActivityPlayVideoBinding;
import unnamed.DirectoryAdapter;
import unnamed.ExifWriter;
import unnamed.RecordingListAdapter;
import unnamed.UploadedBy;
import unnamed.VideoMeta;

/** The folder list (ActivityPlayDir) and the files of a folder (ActivityPlayVideo). */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Base name of the clip that has all three side files. Its .meta gives 10 s, a maximum
     * altitude of 250 m and a minimum of 200 m.
     */
    private static final String CLIP = "2024-05-02_08-00-00";
    private DashCamTravel app;
    /**
     * The dashcam directory the screens list, resolved in setUp after storage is ready.
     */
    private File root;

    @Before
    public void setUp() {
        app = (DashCamTravel) RuntimeEnvironment.getApplication();
        DashCamTravel.setFirstStart(false); // the main screen has been opened
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // loaders finish within idle()
        // Must run before root is resolved and before any test writes files, or those files could
        // be cleared.
        awaitStorage();
        // Resolved from the same preferences the screens read, so the tests write into the folder
        // the screens list.
        root = (File) new ExifWriter(app, app.getPreferences()).getDashcamDirectory();
        setNetwork(true);
        // Each test can have its own directory, so roots cached by an earlier test are dropped.
        clearFileProviderRoots();
    }

    @After
    public void tearDown() {
        // The ad-free flag is static. bannerTapOpensProAndAdFreeLevelHidesIt sets it, so it is
        // reset for the next test.
        DashCamTravel.setLevelC1(false);
        // Removes the value awaitStorage waits for, so the next test waits for its own storage
        // setup instead of seeing this one's.
        FirebaseAnalytics.getInstance(app).setUserProperty("Storage", null);
    }

    // ---------------------------------------------------------------- folder list

    @Test
    public void folderListShowsFoldersWithSummary() throws Exception {
        makeRecordings();
        ActivityPlayDir act = startPlayDir();
        ActivityPlayDirBinding b = (ActivityPlayDirBinding) act.binding;

        // Two folders, the temporary one and the dated one. pullToRefreshShowsNewFolder adds a
        // third.
        assertEquals(2, b.recyclerView.getAdapter().getItemCount());
        assertEquals(root.getAbsolutePath(), b.textPath.getText().toString());
        // 3 videos are the two temporary clips plus the short clip. The size total at the end is
        // not checked.
        assertTrue(b.textSummary.getText().toString(),
                b.textSummary.getText().toString().startsWith("2 folders, 3 videos, 1 photos, "));
        // Row 1 is the dated folder, so row 0 is temporaryRecords, as folderOpensInFileList relies
        // on.
        DirectoryAdapter.ViewHolder row = (DirectoryAdapter.ViewHolder) row(b.recyclerView, 1);
        assertEquals("2024-05-01", row.binding.textName.getText().toString());
    }

    @Test
    public void folderOpensInFileList() throws Exception {
        makeRecordings();
        ActivityPlayDir act = startPlayDir();

        ((DirectoryAdapter.ViewHolder) row(((ActivityPlayDirBinding) act.binding).recyclerView, 0)).binding.card.performClick();

        // The file list is started for a result.
        // fileListWithoutStorageHandsSnackbarBackToFolderList uses that result to pass a message
        // back.
        Intent started = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(ActivityPlayVideo.class.getName(), started.getComponent().getClassName());
        assertEquals(new File(root, "temporaryRecords").getAbsolutePath(), started.getStringExtra("dirPath"));
    }

    @Test
    public void fileListWithoutStorageHandsSnackbarBackToFolderList() throws Exception {
        makeRecordings();
        ActivityPlayDir dirs = startPlayDir();
        ((DirectoryAdapter.ViewHolder) row(((ActivityPlayDirBinding) dirs.binding).recyclerView, 0)).binding.card.performClick();
        Intent open = shadowOf(dirs).getNextStartedActivityForResult().intent;
        // The store path now points where no storage exists, so the file list built below finishes
        // during setup.
        app.getPreferences().putString("prefStorePath", "/proc/no-such-storage");

        ActivityPlayVideo files = Robolectric.buildActivity(ActivityPlayVideo.class, open).setup().get();
        assertTrue(files.isFinishing());
        // Hands the finished screen's result intent to the folder list, as the platform would on
        // return. The folder list then shows the message.
        shadowOf(dirs).receiveResult(open, Activity.RESULT_OK, shadowOf(files).getResultIntent());
        idle();

        assertEquals(dirs.getString(R.string.externalStorageNotAvailable), snackbarText(dirs.snackBar));
    }

    @Test
    public void pullToRefreshShowsNewFolder() throws Exception {
        makeRecordings();
        ActivityPlayDir act = startPlayDir();
        // A new dated folder written after the first load. The count grows only once onRefresh
        // reloads.
        write("2024-05-03/2024-05-03_09-00-00.jpg", "photo");

        act.onRefresh();
        idle();

        assertEquals(3, ((ActivityPlayDirBinding) act.binding).recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void longPressedDeleteRemovesSelectedFoldersButKeepsTemporaryRecords() throws Exception {
        makeRecordings();
        ActivityPlayDir act = startPlayDir();
        RecyclerView list = ((ActivityPlayDirBinding) act.binding).recyclerView;

        ((DirectoryAdapter.ViewHolder) row(list, 0)).binding.card.performLongClick();
        ((DirectoryAdapter.ViewHolder) row(list, 1)).binding.card.performClick();
        // After the long press on row 0 and the tap on row 1, idling lets the action mode update
        // its title and subtitle.
        idle();
        assertTrue(act.actionMode.getTitle().toString().startsWith("2 selected"));
        // Counts the whole selection: both temporary clips, the short clip and the photo.
        assertEquals("3 videos | 1 photos", act.actionMode.getSubtitle().toString());

        View delete = act.findViewById(R.id.delete);
        delete.performClick(); // a tap only explains
        assertEquals(act.getString(R.string.longTapDeleteButton), snackbarText(act.snackBar));
        delete.performLongClick();
        // The delete runs off the main thread. The test waits until the dated folder is gone and
        // the action mode has closed.
        waitFor(() -> !new File(root, "2024-05-01").exists() && act.actionMode == null);

        File tmp = new File(root, "temporaryRecords");
        // The temporary folder itself stays with its .nomedia file, while its clip is deleted.
        assertTrue(new File(tmp, ".nomedia").exists());
        assertFalse(new File(tmp, CLIP + ".mp4").exists());
    }

    @Test
    public void shareWithDataSendsMediaAndSideFilesThroughChooser() throws Exception {
        makeRecordings();
        ActivityPlayDir act = startPlayDir();
        RecyclerView list = ((ActivityPlayDirBinding) act.binding).recyclerView;
        ((DirectoryAdapter.ViewHolder) row(list, 0)).binding.card.performLongClick();
        idle();

        act.findViewById(R.id.share).performClick();
        // Picks the second entry of the share dialog and confirms it.
        chooseInDialog(1);

        // The send intent arrives wrapped in a chooser. chooserTarget checks the wrapper and
        // returns the inner intent.
        Intent send = chooserTarget(act);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // two clips and the photo once, the first clip with its .geojson, .meta and .srt
        assertEquals(6, streams.size());
        // A set of the same size shows that no URI repeats, and the next line that none is
        // missing.
        assertEquals(6, new HashSet<>(streams).size());
        assertFalse(streams.contains(null));
        // Sharing records the clip's file name under prefShareFlag.
        assertTrue(app.getPreferences().getStringList("prefShareFlag", new ArrayList<>()).contains(CLIP + ".mp4"));
    }

    @Test
    public void shareWithoutNetworkOpensConnectivityPanelOrTellsSo() throws Exception {
        makeRecordings();
        ActivityPlayDir act = startPlayDir();
        ((DirectoryAdapter.ViewHolder) row(((ActivityPlayDirBinding) act.binding).recyclerView, 0)).binding.card.performLongClick();
        idle();
        // The network goes off after the selection but before share is tapped.
        setNetwork(false);

        act.findViewById(R.id.share).performClick();

        assertEquals(act.getString(R.string.noInternetConnection), snackbarText(act.snackBar));
    }

    @Test
    public void bannerTapOpensProAndAdFreeLevelHidesIt() throws Exception {
        makeRecordings();
        setNetwork(false); // no ad served: the container is the app's own banner
        ActivityPlayDir act = startPlayDir();
        View banner = ((ActivityPlayDirBinding) act.binding).adContainer;

        banner.performClick();
        assertEquals(ActivityPro.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        // Turns on the ad-free level and sends the broadcast the screen listens for. The banner
        // must hide without a restart.
        DashCamTravel.setLevelC1(true);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.example.broadcastAction.levelsinitialized"));
        idle();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void emptyStorageClosesFolderListWithToast() {
        // No makeRecordings here, so the directory is empty. The screen shows a toast and
        // finishes.
        ActivityPlayDir act = startPlayDir();

        assertEquals(act.getString(R.string.dirIsEmpty), ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());
    }

    // ---------------------------------------------------------------- files of a folder

    @Test
    public void fileListShowsClipsAndPhotosWithTheirLabels() throws Exception {
        makeRecordings();
        // A fourth file in the folder. It is named as the current recording below and is left out
        // of the rows, so the count stays at three.
        write("temporaryRecords/2024-05-02_08-30-00.mp4", "recording now");
        // Names the file being recorded. It is reset to null at the end of the test.
        app.currentFileName = "2024-05-02_08-30-00.mp4";
        app.getPreferences().addShareFlag("2024-05-02_08-05-00.jpg");
        ActivityPlayVideo act = startPlayVideo("temporaryRecords");
        ActivityPlayVideoBinding b = act.binding;

        assertEquals(3, b.recyclerView.getAdapter().getItemCount());
        assertTrue(b.summaryText.getText().toString().startsWith("2 videos, 1 photos, "));
        // Row 2 is CLIP, in the order item's comment gives.
        RecordingListAdapter.ItemViewHolder clip = item(act, 2);
        assertEquals("2024-05-02 08:00:00", clip.binding.textTitle.getText().toString());
        assertEquals(1f, clip.binding.buttonOpen.getAlpha(), 0f);     // sound, from .meta
        assertEquals(1f, clip.binding.buttonDetails.getAlpha(), 0f);  // .srt
        assertEquals(View.VISIBLE, clip.binding.buttonMap.getVisibility()); // .geojson
        assertEquals(1f, item(act, 1).binding.buttonDelete.getAlpha(), 0f); // shared photo
        // Both altitudes come from the route section of CLIP's .meta.
        assertEquals("➚ max 250 m | ➘ min 200 m", clip.binding.textAltitude.getText().toString());
        // Row 0, the clip without .meta, hides the altitude line.
        assertEquals(View.GONE, item(act, 0).binding.textAltitude.getVisibility());
        // the clip without .meta gets one written from the video
        waitFor(() -> new File(root, "temporaryRecords/2024-05-02_08-10-00.meta").exists());
        app.currentFileName = null;
    }

    @Test
    public void fileOpensThroughChooser() throws Exception {
        makeRecordings();
        ActivityPlayVideo act = startPlayVideo("temporaryRecords");

        // Tapping a row's card opens the file through a chooser wrapping ACTION_VIEW.
        item(act, 2).binding.card.performClick();

        Intent view = chooserTarget(act);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());
        assertTrue(view.getData().toString().endsWith(CLIP + ".mp4"));
    }

    @Test
    public void popupDetailShowsDetailsDialog() throws Exception {
        makeRecordings();
        ActivityPlayVideo act = startPlayVideo("temporaryRecords");

        item(act, 2).binding.buttonMore.performClick();
        // Calls the screen's menu handler directly with the detail id, after the button has set
        // the row the menu acts on.
        act.onMenuItemClick(new RoboMenuItem(R.id.detail));

        TextView name = ShadowDialog.getLatestDialog().findViewById(R.id.videoName);
        assertEquals(CLIP + ".mp4", name.getText().toString());
    }

    @Test
    public void saveMovesLoopClipWithSideFilesToDateFolder() throws Exception {
        makeRecordings();
        ActivityPlayVideo act = startPlayVideo("temporaryRecords");

        item(act, 2).binding.buttonMore.performClick();
        // Saving moves a clip out of temporaryRecords into a folder named after the clip's date.
        act.onMenuItemClick(new RoboMenuItem(R.id.btnSave));

        File day = new File(root, "2024-05-02");
        // All four files must move, including the hidden .geojson with its leading dot, and none
        // may stay behind.
        for (String name : new String[]{CLIP + ".mp4", CLIP + ".meta", CLIP + ".srt", "." + CLIP + ".geojson"}) {
            assertTrue(name, new File(day, name).exists());
            assertFalse(name, new File(root, "temporaryRecords/" + name).exists());
        }
        assertEquals(String.format(act.getString(R.string.movedTo), day.getAbsolutePath()), snackbarText(act.snackBar));
    }

    @Test
    public void labelTapsExplainAndSharedLabelCanBeRemoved() throws Exception {
        makeRecordings();
        app.getPreferences().addShareFlag("2024-05-02_08-05-00.jpg");
        ActivityPlayVideo act = startPlayVideo("temporaryRecords");

        // Tapping the clip's label button only explains it in a snackbar.
        item(act, 2).binding.buttonShare.performClick();
        assertEquals(act.getString(R.string.gps), snackbarText(act.snackBar));

        // Tapping the shared photo's label opens a dialog. Its first entry removes the flag and
        // dims the label to 0.05.
        item(act, 1).binding.buttonDelete.performClick();
        chooseInDialog(0);
        idle();

        assertFalse(app.getPreferences().getStringList("prefShareFlag", new ArrayList<>()).contains("2024-05-02_08-05-00.jpg"));
        assertEquals(0.05f, item(act, 1).binding.buttonDelete.getAlpha(), 0.001f);
    }

    @Test
    public void longPressedDeleteRemovesSelectedFiles() throws Exception {
        makeRecordings();
        ActivityPlayVideo act = startPlayVideo("temporaryRecords");

        // Only the photo is selected, so the clip checked at the end must survive the delete.
        item(act, 1).binding.card.performLongClick();
        idle();
        act.findViewById(R.id.delete).performLongClick();
        waitFor(() -> !new File(root, "temporaryRecords/2024-05-02_08-05-00.jpg").exists() && act.actionMode == null);

        assertTrue(new File(root, "temporaryRecords/" + CLIP + ".mp4").exists());
    }

    @Test
    public void youTubeShareSendsLongClipToYouTubeAppAndStampsMeta() throws Exception {
        makeRecordings();
        ActivityPlayVideo act = startPlayVideo("temporaryRecords");

        item(act, 2).binding.card.performLongClick();
        idle();
        act.findViewById(R.id.share).performClick();
        chooseInDialog(0);

        // no YouTube app here: its store page opens
        Intent store = shadowOf(act).getNextStartedActivity();
        assertEquals("market://details?id=com.google.android.youtube", store.getDataString());
        File meta = new File(root, "temporaryRecords/" + CLIP + ".meta");
        // The clip's .meta is rewritten in the background and must end up marked as a manual
        // upload.
        waitFor(() -> VideoMeta.readFile(meta).getYoutube().getUploadedBy() == UploadedBy.MANUALLY);
    }

    @Test
    public void youTubeShareSkipsClipsShorterThanSixSeconds() throws Exception {
        makeRecordings();
        ActivityPlayVideo act = startPlayVideo("2024-05-01"); // its clip lasts 3 s

        item(act, 0).binding.card.performLongClick();
        idle();
        act.findViewById(R.id.share).performClick();
        chooseInDialog(0);

        // The message is formatted with 6, the limit in the test name. The 3 s clip is below it,
        // so nothing is sent.
        assertEquals(String.format(act.getString(R.string.YTNoVideoToUpload), 6), snackbarText(act.snackBar));
    }

    @Test
    public void photoVideoDataShareAddsSideFiles() throws Exception {
        makeRecordings();
        ActivityPlayVideo act = startPlayVideo("temporaryRecords");

        item(act, 2).binding.card.performLongClick();
        // The clip and the photo are selected together.
        item(act, 1).binding.card.performClick();
        idle();
        act.findViewById(R.id.share).performClick();
        // Picks the fourth share entry and confirms it.
        chooseInDialog(3);

        Intent send = chooserTarget(act);
        assertEquals("*/*", send.getType());
        assertEquals(5, send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size()); // clip, its 3 side files, photo
    }

    @Test
    public void socialShareSendsTheClipAloneAsVideo() throws Exception {
        makeRecordings();
        ActivityPlayVideo act = startPlayVideo("temporaryRecords");

        item(act, 2).binding.card.performLongClick();
        idle();
        act.findViewById(R.id.share).performClick();
        // In the file list the second entry sends the clip alone, with no side files.
        chooseInDialog(1);

        Intent send = chooserTarget(act);
        assertEquals("video/*", send.getType());
        assertEquals(1, send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void mapButtonOpensMapOfClip() throws Exception {
        makeRecordings();
        ActivityPlayVideo act = startPlayVideo("temporaryRecords");

        item(act, 2).binding.buttonMap.performClick();
        // Advances the main looper's clock by 300 ms, so delayed posts run before the started
        // activity is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        Intent map = shadowOf(act).getNextStartedActivity();
        assertEquals(ActivityGoogleMaps.class.getName(), map.getComponent().getClassName());
        // The map screen gets the clip's absolute path, not its folder.
        assertEquals(new File(root, "temporaryRecords/" + CLIP + ".mp4").getAbsolutePath(), map.getStringExtra("pathToVideoFile"));
    }

    @Test
    @Config(shadows = DupDescriptor.class)
    public void photoMapShowsItsExifPositionWithHemisphereSigns() throws Exception {
        makeRecordings();
        File photo = new File(root, "temporaryRecords/2024-05-02_08-05-00.jpg");
        // An 8×8 JPEG replaces the text photo, which is not a valid image, so that ExifInterface
        // can write a position into it.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        // South and west coordinates check that the negative signs reach the geo URI.
        exif.setLatLong(-33.5, -70.25);
        exif.saveAttributes();
        ActivityPlayVideo act = startPlayVideo("temporaryRecords");

        item(act, 1).binding.buttonMap.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertEquals("geo:-33.5,-70.25?q=-33.5,-70.25", shadowOf(act).getNextStartedActivity().getData().toString());

        // With no map app on the device, the screen says so.
        shadowOf(app).checkActivities(true);
        // With checkActivities on, a start that resolves to no activity fails. The screen shows
        // noIntent instead.
        item(act, 1).binding.buttonMap.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(act.getString(R.string.noIntent), snackbarText(act.snackBar));
    }

    // ---------------------------------------------------------------- helpers

    /**
     * temporaryRecords: a 10 s clip with .meta, .srt and .geojson, a clip without side files, a
     * photo, .nomedia; 2024-05-01: a 3 s clip with .meta.
     */
    private void makeRecordings() throws Exception {
        // Empty marker file. longPressedDeleteRemovesSelectedFoldersButKeepsTemporaryRecords
        // expects it to survive.
        write("temporaryRecords/.nomedia", "");
        write("temporaryRecords/" + CLIP + ".mp4", "clip");
        write("temporaryRecords/" + CLIP + ".meta", meta(CLIP, 10000));
        // One subtitle cue covering the first second.
        write("temporaryRecords/" + CLIP + ".srt", "1\n00:00:00,000 --> 00:00:01,000\n50 km/h\n");
        // Hidden .geojson holding a single point.
        write("temporaryRecords/." + CLIP + ".geojson", "{\"type\":\"Feature\",\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[50.0,14.0,200.0]]}}");
        write("temporaryRecords/2024-05-02_08-10-00.mp4", "clip without meta");
        write("temporaryRecords/2024-05-02_08-05-00.jpg", "photo");
        // The dated folder holds one short clip with a .meta.
        write("2024-05-01/2024-05-01_10-20-30.mp4", "short clip");
        write("2024-05-01/2024-05-01_10-20-30.meta", meta("2024-05-01_10-20-30", 3000));
    }

    private static String meta(String name, long durationMs) {
        // Every file gets the same sound flag, resolution, fps and altitudes of 250 and 200. Only
        // the name and the duration in milliseconds change.
        return "{\"meta\":{\"version\":235},\"video\":{\"name\":\"" + name + ".mp4\",\"sound\":true,\"duration\":"
                + durationMs + ",\"resolution\":\"1920x1080\",\"fps\":30},\"route\":{\"maxAlt\":{\"alt\":250},\"minAlt\":{\"alt\":200}}}";
    }

    private void write(String relative, String text) throws Exception {
        File file = new File(root, relative);
        // Creates missing folders, so any path under root can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private ActivityPlayDir startPlayDir() {
        // setup() runs create, start, resume and making the window visible. idle then runs the
        // loaders' posts.
        ActivityPlayDir act = Robolectric.buildActivity(ActivityPlayDir.class).setup().get();
        idle();
        return act;
    }

    private ActivityPlayVideo startPlayVideo(String folder) {
        // The folder to list is passed as an absolute path, as the folder list does when it opens
        // a folder.
        Intent intent = new Intent(app, ActivityPlayVideo.class)
                .putExtra("dirPath", new File(root, folder).getAbsolutePath());
        ActivityPlayVideo act = Robolectric.buildActivity(ActivityPlayVideo.class, intent).setup().get();
        idle();
        return act;
    }

    /** Rows newest first: 0 = the clip without .meta, 1 = the photo, 2 = CLIP. */
    private static RecordingListAdapter.ItemViewHolder item(ActivityPlayVideo act, int position) {
        return (RecordingListAdapter.ItemViewHolder) row(act.binding.recyclerView, position);
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Lays the list out at 1080 × 20000 px so that every row of these short lists is bound.
        // Without a layout, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder;
    }

    private static void chooseInDialog(int index) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checks an item by position, then confirms it with the positive button.
        dialog.getListView().performItemClick(null, index, index);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static Intent chooserTarget(Activity act) {
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Returns the intent the chooser wraps.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String snackbarText(Snackbar snackbar) {
        assertNotNull("no snackbar", snackbar);
        return ((TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    static void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Off clears the active network. On attaches Wi-Fi capabilities to the active network.
        shadowOf(cm).setDefaultNetworkActive(on);
        if (!on) {
            shadowOf(cm).setActiveNetworkInfo(null);
        } else {
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        }
    }

    /** FileProvider keeps the roots of the first test's folders in a static cache. */
    static void clearFileProviderRoots() {
        try {
            // Reads the private static field by name. If it is missing, the test fails rather than
            // keeping old roots.
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The device's Os.dup gives ExifInterface a descriptor; Robolectric's gives none. */
    @Implements(Os.class)
    public static class DupDescriptor {
        @Implementation
        public static FileDescriptor dup(FileDescriptor fd) {
            // Returns the same descriptor instead of a copy. The caller owns only one.
            return fd;
        }
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * The app's start creates the storage folder on another thread, clearing whatever is there if
     * it finds none: files are written only after it is done. The analytics stand-in outlives the
     * app, so each test's tearDown clears the property that tells it.
     */
    static void awaitStorage() {
        // Polls until analytics holds "File" under the Storage property.
        waitFor(() -> "File".equals(FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication())
                .getUserProperties().get("Storage")));
    }

    /** Lets the app's background work (file deletes and writes on Dispatchers.IO) finish. */
    static void waitFor(BooleanSupplier done) {
        // Allows 10 s. Past that, the assertion fails with "timed out".
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            // Gives background threads a chance to run between drains of the main looper.
            Thread.yield();
        }
        // One last drain, so callbacks posted as the work finished also run before the test goes
        // on.
        ShadowLooper.idleMainLooper();
    }
}

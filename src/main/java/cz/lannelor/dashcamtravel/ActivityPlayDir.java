/*
 * Lists recorded directories as tiles loaded in the background by loader 0, opens a tapped
 * directory for playback, and lets the user select several tiles in an action-mode session to
 * delete or share them. onCreate wires the RecyclerView, swipe refresh and loader, and refresh()
 * restarts the same loader. onLoadFinished installs a new adapter only when no selection is in
 * progress, then reapplies the scroll offset collected so far. A long click starts the session and
 * locks orientation, and onDestroyActionMode clears the selection, unlocks orientation and reloads
 * when a deletion set needsRefresh. Open dialogs are kept in the dialogs map by DialogType code so
 * they can be dismissed later.
 */
package cz.lannelor.dashcamtravel;

import android.app.Activity;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import cz.lannelor.dashcamtravel.exception.StorageException;
import cz.lannelor.dashcamtravel.helpers.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.ActionModeSession;
import unnamed.AdBanner;
import unnamed.AppStorage;
import unnamed.BaseActivity;
import unnamed.DeviceUtils;
import unnamed.Dialogs;
import unnamed.DirScanner;
import unnamed.DirTile;
import unnamed.DirTileAdapter;
import unnamed.DirTileLoader;
import unnamed.Feedback;
import unnamed.FileTasks;
import unnamed.FileUtils;
import unnamed.LocalBroadcasts;
import unnamed.PrefUtils;
import unnamed.SettingsStore;
import unnamed.SnackDuration;
import unnamed.SnackbarUtils;

public class ActivityPlayDir
        extends BaseActivity
        implements LoaderManager.LoaderCallbacks<List<DirTile>>, DirTileAdapter.ClickListener, SwipeRefreshLayout.OnRefreshListener,
        ActionModeSession.Callback, FileTasks.Delete.Listener {

    public static final String TAG = ActivityPlayDir.class.getSimpleName();
    /**
     * Static, so it is shared by every instance: onResume sets it to true and onPause sets it back
     * to false.
     */
    public static boolean resumed = false;
    /**
     * Keyed by DialogType code, so putting a second dialog of the same type replaces the stored
     * reference.
     */
    public final HashMap<Integer, Dialog> dialogs = new HashMap<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public AdBanner adManager;
    public FrameLayout adContainer;
    public RecyclerView recyclerView;
    public DirTileAdapter adapter;
    public ActionModeSession actionMode;
    public RecyclerView.LayoutManager layoutManager;
    /**
     * Running sum of vertical scroll deltas. Scrolling down 300 and then up 120 leaves 180. It is
     * saved under key "1" in onSaveInstanceState and is replayed with scrollBy after a reload.
     */
    public int scrollOffset = 0;
    public boolean hasLoaded = false;
    public SwipeRefreshLayout swipeRefresh;
    public LoaderManager loaderManager;
    public Snackbar snackbar = null;
    // if true, the list is refreshed when the action mode ends (set after files were deleted)
    public boolean needsRefresh = false;
    /**
     * Limits the fall-down layout animation to the first adapter that is installed.
     */
    public boolean firstLoad = true;
    /**
     * Reacts only to the levels-initialized action by checking again whether ads must be hidden.
     * It is registered in onCreate and unregistered in onDestroy.
     */
    public final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,
                              Intent intent) {
            String action = intent.getAction();
            // An intent without an action is ignored.
            if (action == null) return;
            if (action.equals("com.example.broadcastAction.levelsinitialized")) {
                updateAds();
            }
        }
    };
    /**
     * Created in onCreate, then used for screen and share tracking and handed to AdBanner.
     */
    public SettingsStore tracker;

    @Override
    public boolean onCreateActionMode(ActionModeSession w0Session, Menu menu) {
        w0Session.getMenuInflater()
                 .inflate(R.menu.play_dir_cab, menu);
        // Each new session starts with the flag cleared, so a reload requested in an earlier
        // session does not carry over.
        needsRefresh = false;
        handler.post(() -> {
            // set the long click listener once the action mode views exist
            setDeleteLongClickListener(this, w0Session);
        });
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionModeSession mode, Menu menu) {
        // Returns false and leaves the menu unchanged.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionModeSession w0Session,
                                       MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // A short tap on delete only shows a hint snackbar. Files are removed only by the
        // long-press path through onDeleteLongClick.
        if (itemId == R.id.delete) {
            snackbar = SnackbarUtils.showWithAction(recyclerView, this, getString(R.string.longTapDeleteButton), R.string.ok, SnackDuration.LENGTH_LONG, null);
            return true;
        } else if (itemId == R.id.share) {
            showShareDialog();
            return true;
        }
        return false;

    }

    /**
     * Set long click listener on delete button.
     * Long click delete all selected, without waiting on dialog response.
     */
    private void setDeleteLongClickListener(final Activity activity, ActionModeSession w0Session) {
        // If the delete view cannot be found in the activity's hierarchy, no long-click listener
        // is set and long-press deletion is unavailable.
        View delButton = findViewById(R.id.delete);
        if (delButton != null) {
            delButton.setOnLongClickListener(v -> onDeleteLongClick(activity, w0Session, v));
        }
    }

    /**
     * Long click delete all selected, without waiting on dialog response.
     */
    private boolean onDeleteLongClick(Activity activity, ActionModeSession w0Session, View v) {
        // Gives long-click feedback before deleting. Returning true consumes the long click.
        Feedback.play(activity, null, Feedback.Type.CLICK_LONG);
        deleteSelected(w0Session);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionModeSession w0Session) {
        AppUtils.log(this, TAG, "onDestroyActionMode()", 1);
        // The selection is cleared here, which is why deleteSelected and shareSelected read the
        // selected positions before the session ends.
        adapter.clearSelection();
        actionMode = null;
        AppUtils.unlockOrientation(this);
        // onFilesDeleted sets the flag only when at least one item was deleted.
        if (needsRefresh) {
            refresh();
        }
    }

    @Override
    public Loader<List<DirTile>> onCreateLoader(int id,
                                                Bundle args) {
        AppUtils.log(this, TAG, "onCreateLoader()", 7);
        // show the progress dialog only when the swipe refresh indicator is not running
        if (!swipeRefresh.h()) {
            Dialog dialog = Dialogs.createProgressDialog(this, false, false);
            if (dialog != null) {
                if (!isFinishing()) {
                    dialog.show();
                }
                // The dialog is stored even when the activity is finishing and the dialog is not
                // shown, so dismissDialog in onLoadFinished still finds it.
                dialogs.put(DialogType.PROGRESS_BAR.getCode(), dialog);
            }
        }

        try {
            // The loader is built from the license plate and formatted date read from AppStorage.
            final AppStorage storage = new AppStorage(this);
            final String licensePlate = storage.getLicensePlate();
            final String dateFormatted = storage.getDateFormatted();
            return new DirTileLoader(this, licensePlate, dateFormatted);
        } catch (StorageException e) {
            e.printStackTrace();
            AppUtils.showToast(this, 1, e.getMessage(), 1);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportException(this, "1", e);
            finish();
        }
        // Reached only after one of the catch blocks has already called finish().
        return null;
    }

    @Override
    public void onLoadFinished(Loader<List<DirTile>> loader, List<DirTile> data) {
        AppUtils.log(this, TAG, "onLoadFinished()", 7);
        // Stops the refresh indicator and removes the progress dialog before the result is
        // inspected.
        swipeRefresh.setRefreshing(false);
        dismissDialog(DialogType.PROGRESS_BAR);
        // A null or empty result shows the empty-directory toast and closes the screen.
        if (data == null || data.size() == 0) {
            AppUtils.showToast(this, 1, getString(R.string.dirIsEmpty), 0);
            finish();
        } else {
            // While a selection is active, the current adapter is kept so the selected positions
            // stay valid, and the newly loaded list is not shown.
            if (actionMode == null) {
                adapter = new DirTileAdapter(data, this, this);
                recyclerView.swapAdapter(adapter, true);
                if (firstLoad) {
                    firstLoad = false;
                    runLayoutAnimation(recyclerView);
                }
            }
            // The offset is skipped on the first load, because hasLoaded is still false, and is
            // kept for a later reload. Resetting the field to zero before scrollBy means any delta
            // reported for this scroll is added onto zero instead of doubling. For example, 180
            // becomes 0, and a reported 180 brings it back to 180.
            if (hasLoaded) {
                // restore the scroll offset collected so far
                int offset = scrollOffset;
                scrollOffset = 0;
                recyclerView.scrollBy(0, offset);
            }
            hasLoaded = true;
        }
    }

    /**
     * Loads the fall-down layout animation into the list and schedules it for the next layout
     * pass.
     */
    public final void runLayoutAnimation(final RecyclerView recyclerView) {
        try {
            final Context context = recyclerView.getContext();
            LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(context, R.anim.act_play_dir_fall_down_layout);
            recyclerView.setLayoutAnimation(layoutAnimationController);
            recyclerView.scheduleLayoutAnimation();

        } catch (Exception ex) {
            // animation errors are ignored, the animation is not important
        }
    }

    @Override
    public void onLoaderReset(Loader<List<DirTile>> loader) {
        AppUtils.logMessage(TAG, "onLoaderReset()");
        // resetting adapter, the view will show empty list
        recyclerView.swapAdapter(null, true);
    }

    @Override
    public void onRefresh() {
        AppUtils.logMessage(TAG, "onRefresh()");
        refresh();
    }

    @Override
    public void onItemLongClick(int position) {
        AppUtils.log(this, TAG, "onLongClick(), position:" + position, 1);
        // Only the first long click starts a session and locks orientation. Later long clicks only
        // toggle the selection.
        if (actionMode == null) {
            actionMode = startActionModeSession(this);
            AppUtils.lockOrientation(this);
        }
        toggleSelection(position);
        // close how to show action tip if any
        PrefUtils.putBoolean(this, "prefTipHowToShowActions", false);
        dismissSnackbar();
    }

    @Override
    public void onItemClick(int position) {
        DirTile item = adapter.getItem(position);
        AppUtils.log(this, TAG, "onClick(): " + FileUtils.getName(item.getDir()) + ";position:" + position + ";size: " + item.getSize(), 1);
        // While a session is active, a tap toggles the selection instead of opening the directory.
        if (actionMode != null) {
            toggleSelection(position);
        } else {
            // The player opens only when the tile has at least one video or photo, and it receives
            // the directory's absolute path as "dirPath".
            if (item.getVideoCount() >= 1 || item.getPhotoCount() >= 1) {
                Intent intent = new Intent(this, ActivityPlayVideo.class);
                intent.putExtra("dirPath", FileUtils.getAbsolutePath(item.getDir()));
                startActivity(intent);
            } else {
                AppUtils.showToast(this, 1, getString(R.string.dirIsEmpty), 0);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.log(this, TAG, "onCreate()", 7);

        // In level-2 status the screen goes back to ActivityMain, clearing the activities above
        // it, and returns before any layout is set.
        if (DashCamTravel.isLevel2Status()) {
            Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_play_recycle);

        // In case of restoration.
        if (savedInstanceState != null) {
            // The restored offset is not applied on the first load; onLoadFinished uses it only
            // once hasLoaded is true.
            this.scrollOffset = savedInstanceState.getInt("1");
        }

        tracker = new SettingsStore(this);

        adContainer = findViewById(R.id.adViewContainer);
        // Without ad permission adManager stays null, and every later ad call checks for null.
        if (DeviceUtils.canShowAds(this)) {
            adManager = new AdBanner(this, adContainer, "ca-app-pub-0000000000000000/0000000000", tracker);
        }

        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(this);
        //Sets the color resources used in the progress animation from color resources.
        //The first color is also the color of the bar that grows in response to a user swipe gesture.
        swipeRefresh.setColorSchemeColors(getColor(R.color.dashcamBlue));

        recyclerView = findViewById(R.id.recycle);
        if (recyclerView != null) {
            recyclerView.setHasFixedSize(true);

            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.k(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(final RecyclerView recyclerView,
                                       int dx,
                                       int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Accumulates each vertical delta into scrollOffset, the value that is saved
                    // and restored.
                    scrollOffset += dy;
                }
            });
        }

        loaderManager = getLoaderManager();
        // Loader id 0 is the same id that refresh() restarts.
        loaderManager.initLoader(0, null, this);

        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.broadcastAction.levelsinitialized");
        LocalBroadcasts.getInstance(this).register(broadcastReceiver, filter);

        // check whether to show how to show action snack bar
        if (PrefUtils.getBoolean(this, "prefTipHowToShowActions", true)) {
            snackbar = SnackbarUtils.show(recyclerView, this, getString(R.string.tipHowToShowActions), SnackDuration.LENGTH_INDEFINITE);
        }
        tracker.trackScreen(TAG);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.log(this, TAG, "onResume()", 7);

        // Checked on every resume, so an order-id status set in the meantime hides the banner.
        updateAds();

        if (adManager != null) {
            adManager.resume();
        }

        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.log(this, TAG, "onPause()", 7);

        resumed = false;
        if (adManager != null) {
            adManager.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AppUtils.log(this, TAG, "onStop()", 7);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Key "1" matches the key read back in onCreate.
        outState.putInt("1", scrollOffset);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        AppUtils.log(this, TAG, "onDestroy()", 7);
        if (adManager != null) {
            adManager.destroy();
        }

        dismissAllDialogs();
        dismissSnackbar();

        // Any exception thrown while unregistering is ignored.
        try {
            LocalBroadcasts.getInstance(this)
                           .unregister(broadcastReceiver);
        } catch (Exception e) {
        }

        // Drops pending posts, such as the delete long-click setup, so they do not run after
        // destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Refreshes loader and recycleView.
     */
    public final void refresh() {
        AppUtils.logMessage(TAG, "refresh()");
        // Turns on the refresh indicator before the restart, and onLoadFinished turns it off
        // again.
        swipeRefresh.setRefreshing(true);
        loaderManager.restartLoader(0, null, this);
    }

    /**
     * Shows the share type dialog, or asks for connectivity when offline.
     */
    public final void showShareDialog() {

        if (!AppUtils.isOnline(this)) {

            // On Android 10 and later, the system internet-connectivity panel opens when an
            // activity resolves it. Otherwise, and on older versions, a snackbar is shown instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                final Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                if (panelIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(panelIntent);
                } else {
                    snackbar = SnackbarUtils.showWithAction(recyclerView, this, getString(R.string.noInternetConnection), R.string.ok, SnackDuration.LENGTH_LONG, null);
                }
            } else {
                snackbar = SnackbarUtils.showWithAction(recyclerView, this, getString(R.string.noInternetConnection), R.string.ok, SnackDuration.LENGTH_LONG, null);
            }

            return;
        }

        // The order matters: index 0 is photos and videos, and index 1 adds the data files, as
        // mapped in shareTypeSelected.
        final ArrayList<String> shareTypes = new ArrayList<>();
        shareTypes.add(getString(R.string.sharePhotoVideo));
        shareTypes.add(getString(R.string.sharePhotoVideoData));

        try {
            final ActivityPlayDir dir = this;

            Dialog dialog = Dialogs.createListDialog(this, getString(R.string.typeOfShare), shareTypes, 0,
                                                     R.string.cancel, R.string.share, which -> dir.shareTypeSelected(which));
            if (dialog != null && !isFinishing()) {
                dialog.show();
                // Stored as SHARE so dismissAllDialogs can close it on destroy.
                dialogs.put(DialogType.SHARE.getCode(), dialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportException(this, "1", e);
        }
    }

    private void shareTypeSelected(int which) {
        // Index 1 selects the target with data, and any other index selects plain photos and
        // videos.
        final ActivityPlayVideo.ShareTarget type = which == 1
                ? ActivityPlayVideo.ShareTarget.OTHERS_VIDEO_PHOTO_DATA
                : ActivityPlayVideo.ShareTarget.OTHERS_VIDEO_PHOTO;
        shareSelected(type);
    }

    @Override
    public void onFilesDeleted(ArrayList<String> deleted) {
        AppUtils.unlockOrientation(this);
        /*
         * Refresh is called from onDestroyActionMode(),
         * after the action mode is finished.
         */
        dismissDialog(DialogType.PROGRESS_BAR);
        // With an empty result needsRefresh stays false, so ending the session does not reload the
        // list.
        if (!deleted.isEmpty()) {
            needsRefresh = true;
        }
        if (actionMode != null) {
            actionMode.finish();
        }

        // Reports the remaining free space after deletion. Any failure while reading it is only
        // printed.
        try {
            final AppStorage storage = new AppStorage(this);
            final long freeSpace = storage.getFreeSpace();
            String formattedFreeSpace = String.format(getString(R.string.freeSpaceAvailable), FileUtils.formatSize(this, freeSpace));
            snackbar = SnackbarUtils.showWithAction(recyclerView, this, formattedFreeSpace, R.string.ok, SnackDuration.LENGTH_LONG, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes all session selected tiles.
     */
    public final void deleteSelected(ActionModeSession w0Session) {
        // With no session or no adapter, nothing is deleted and no dialog is shown.
        if (w0Session == null || adapter == null) {
            return;
        }

        Dialog deletingDialog = Dialogs.createProgressDialog(this, false, false);
        if (deletingDialog != null) {
            if (!isFinishing()) {
                deletingDialog.show();
            }
            dialogs.put(DialogType.PROGRESS_BAR.getCode(), deletingDialog);
        }

        // Orientation stays locked while deleting and is unlocked in onFilesDeleted.
        AppUtils.lockOrientation(this);

        try {
            /*
             * The list is built here, before the action mode ends
             * and the adapter selection is cleared.
             */
            final ArrayList<Object> videoData = new ArrayList<>();
            final List<Integer> selected = adapter.getSelectedPositions();
            for (int i = 0, count = selected.size(); i < count; i++) {
                int position = selected.get(i);
                final DirTile dirTile = adapter.getItem(position);
                videoData.add(dirTile.getDir());
            }
            // This activity is passed as the delete listener, so the result arrives in
            // onFilesDeleted.
            FileUtils.deleteFiles(this, videoData, this);

        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportException(this, "1", e);
        }
    }

    public final void toggleSelection(int position) {
        adapter.toggleSelection(position);

        final int count = adapter.getSelectedCount();
        // Deselecting the last item ends the session, which in turn runs onDestroyActionMode.
        if (count == 0) {
            actionMode.finish();
        } else {
            // The title is the count, the localized "selected" label, an en dash and the byte
            // total formatted by AppUtils.
            String title = count + " " + getString(R.string.selected);
            final long size = adapter.getSelectedSize();
            String formattedSize = AppUtils.formatBytes(size);
            // separator
            title = title + " \u2013 " + formattedSize;
            actionMode.setTitle(title);

            final int videos = adapter.getSelectedVideoCount();
            // The subtitle joins the formatted video count and photo count with "; ".
            String subTitle = "" + String.format(getString(R.string.videos), videos);
            final int photos = adapter.getSelectedPhotoCount();
            subTitle = subTitle + "; " + String.format(getString(R.string.photos), photos);
            actionMode.setSubtitle(subTitle);
            actionMode.invalidate();
        }
    }

    public final void updateAds() {
        AppUtils.log(this, TAG, "updateAdUI()", 1);

        // Only hides ads: with order-id status the banner is paused, destroyed and its container
        // set to GONE. Otherwise nothing changes.
        if (DashCamTravel.isOrderIdStatus()) {
            if (adManager != null) {
                adManager.pause();
                adManager.destroy();
            }
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
        }
    }

    public final void dismissAllDialogs() {
        try {
            // Removing through the iterator empties the map while it is being walked, without a
            // ConcurrentModificationException.
            final Iterator iterator = dialogs.keySet()
                                             .iterator();
            while (iterator.hasNext()) {
                final Object key = iterator.next();
                final Dialog dialog = dialogs.get(key);

                if (dialog != null) {
                    dialog.dismiss();
                }
                iterator.remove();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void dismissDialog(DialogType dialogType) {
        try {
            // A missing entry does nothing. A present entry is dismissed and then removed from the
            // map.
            final Dialog dialog = dialogs.get(dialogType.getCode());
            if (dialog != null) {
                dialog.dismiss();
            }
            dialogs.remove(Integer.valueOf(dialogType.getCode()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void dismissSnackbar() {
        if (snackbar != null) {
            snackbar.v();
            snackbar = null;
        }
    }

    public final void shareSelected(final ActivityPlayVideo.ShareTarget type) {
        final List<Integer> selected = adapter.getSelectedPositions();
        final int count = selected.size();
        // The switch only records which share type was chosen.
        switch (type) {
            case OTHERS_VIDEO_PHOTO:
                tracker.trackShare("VideoPhoto");
                break;
            case OTHERS_VIDEO_PHOTO_DATA:
                tracker.trackShare("VideoPhotoData");
                break;
        }

        try {
            /*
             * Builds ArrayList of dashcam videos & images.
             * The list is built here, before the action mode ends
             * and the adapter selection is cleared.
             */
            final ArrayList<Object> videoData = new ArrayList<>();
            for (int i = 0, size = count; i < size; i++) {
                int position = selected.get(i);
                final DirTile dirTile = adapter.getItem(position);
                final Object dir = dirTile.getDir();
                // Each selected directory is expanded into its files by DirScanner.listFiles.
                videoData.addAll(DirScanner.listFiles(dir));
            }

            final ArrayList<Uri> files = new ArrayList<>();
            for (final Object video : videoData) {
                // Only files that exist are shared. With the data target, the .geojson, .meta and
                // .srt companions are added when they are found and exist.
                if (FileUtils.exists(video)) {
                    files.add(FileUtils.getUri(this, video));
                    switch (type) {
                        case OTHERS_VIDEO_PHOTO_DATA:
                            final Object detectionLog = FileUtils.findCompanion(this, video, ".geojson");
                            if (detectionLog != null && FileUtils.exists(detectionLog)) {
                                files.add(FileUtils.getUri(this, detectionLog));
                            }
                            final Object metaData = FileUtils.findCompanion(this, video, ".meta");
                            if (metaData != null && FileUtils.exists(metaData)) {
                                files.add(FileUtils.getUri(this, metaData));
                            }
                            final Object subtitlesData = FileUtils.findCompanion(this, video, ".srt");
                            if (subtitlesData != null && FileUtils.exists(subtitlesData)) {
                                files.add(FileUtils.getUri(this, subtitlesData));
                            }
                            break;
                        case OTHERS_VIDEO_PHOTO:
                            break;
                    }
                    final String path = FileUtils.getPath(video);
                    // Each existing shared file's path is passed to DeviceUtils.notifyFileShared.
                    DeviceUtils.notifyFileShared(this, path);
                }
            }
            // Sends every collected URI in one multiple-send intent with a wildcard type, through
            // a system chooser.
            final Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            share.setType("*/*");
            startActivity(Intent.createChooser(share, null));

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building or starting the share shows the no-intent snackbar and
            // is reported.
            snackbar = SnackbarUtils.showWithAction(recyclerView, this, getString(R.string.noIntent), R.string.ok, SnackDuration.LENGTH_LONG, null);
            AppUtils.reportException(this, "1", e);

        } finally {
            // The session ends whether sharing succeeded or failed, which also clears the
            // selection.
            if (actionMode != null) {
                actionMode.finish();
            }
        }
    }

    /**
     * The codes are the keys of the dialogs map: 0 for the progress dialog and 1 for the share
     * dialog.
     */
    public enum DialogType {
        PROGRESS_BAR(0), SHARE(1);

        public final int code;

        DialogType(final int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }
}

/*
 * Shows the media files of one directory in a list that a platform Loader fills in the background,
 * and lets the user open, share, label, move or delete them. onCreate resolves the directory from
 * the "dirPath" extra and starts loader 0. onLoadFinished builds a summary line and a new adapter,
 * and reloadFiles restarts the same loader after any change. A long press opens a contextual
 * selection mode, and delete (long press only) and share both act on the adapter's selected
 * positions and then end that mode. Open dialogs are tracked in a map keyed by DialogType code,
 * and the scroll position lives on the shared app object so reloads can restore it.
 */
package cz.lannelor.dashcamtravel.screen;

import android.app.Activity;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import cz.lannelor.dashcamtravel.DashCamTravel;
import cz.lannelor.dashcamtravel.R;
import cz.lannelor.dashcamtravel.exception.StorageException;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.RecordingListAdapter;
import unnamed.VideoMeta;
import unnamed.MediaLoader;
import unnamed.BannerAdManager;
import unnamed.MediaItem;
import unnamed.SnackbarDuration;
import unnamed.AppUtils;
import unnamed.SnackbarUtils;
import unnamed.SnackbarConfig;
import unnamed.StorageUtils;
import unnamed.ActivityState;
import unnamed.ActivityPlayVideoBinding;
import unnamed.YouTubeUploader;
import unnamed.VideoMetadataFormatter;
import unnamed.UploadedBy;
import unnamed.HapticFeedback;
import unnamed.MediaFileUtils;
import unnamed.FileLogger;
import unnamed.DialogBuilder;
import unnamed.FileOperations;

import kotlin.Unit;

/**
 * Serves at once as loader callback, pull-to-refresh listener, action-mode callback, row listener,
 * popup-menu listener and delete callback. As a result every user event and background result
 * arrives on this instance and works through the same fields.
 */
public class ActivityPlayVideo extends BaseActivity<ActivityPlayVideoBinding> implements LoaderManager.LoaderCallbacks<List<MediaItem>>, SwipeRefreshLayout.OnRefreshListener, ActionMode.Callback, RecordingListAdapter.Listener, PopupMenu.OnMenuItemClickListener, FileOperations.DeleteCallback {

    public static final String TAG = ActivityPlayVideo.class.getSimpleName();
    /**
     * Bound to the main looper, so posted work (the delete long-click setup and the delayed map
     * launch) runs on the UI thread. onDestroy drops everything still pending on it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Open dialogs keyed by DialogType code. dismissDialog and dismissAllDialogs remove entries as
     * they dismiss them.
     */
    public final HashMap<Integer, Dialog> dialogs = new HashMap<>();
    /**
     * Resolved from the dirPath extra in onCreate and handed to every MediaLoader the loader
     * manager asks for.
     */
    public Object directory;
    /**
     * Pixel size of the list margin, subtracted in saveScrollPosition so the stored offset is
     * measured inside the margin.
     */
    public int listMargin = 0;
    public RecordingListAdapter adapter;
    public RecyclerView.LayoutManager layoutManager;
    /**
     * Non-null only while the contextual selection mode is shown. Several handlers branch on it to
     * choose between selection behaviour and single-item behaviour.
     */
    public ActionMode actionMode;
    public LoaderManager loaderManager;
    /**
     * Row whose overflow menu was opened last. onMenuItemClick reads it because the popup callback
     * carries no position of its own.
     */
    public int lastPressedPosition = 0;
    /**
     * Set by onDeleted when something was removed and acted on in onDestroyActionMode, so the
     * reload happens only after the selection mode has closed. onCreateActionMode clears it.
     */
    public boolean reloadPending = false;

    /**
     * Static, so it reflects whichever instance most recently went through onResume or onPause.
     */
    public static boolean isResumed = false;

    // Deletes the selected items on a long press of the delete button
    public final void setDeleteLongClick(Activity activity, ActionMode mode) {
        View deleteButton = findViewById(R.id.delete);

        // If the button is not found, no long-click handler is attached, and a tap only shows the
        // hint from onActionItemClicked.
        if (deleteButton != null) {
            deleteButton.setOnLongClickListener(v -> onDeleteLongClick(activity, mode, v));
        }
    }

    public final boolean onDeleteLongClick(Activity activity, ActionMode mode, @SuppressWarnings("unused") View v) {
        // Feedback comes first so the user feels the press before the progress dialog appears.
        // Returning true consumes the long click, so no ordinary click follows it.
        HapticFeedback.perform(activity, null, HapticFeedback.Type.CLICK_LONG);
        deleteSelected(mode);
        return true;
    }

    /**
     * Walks the map with an explicit iterator so each entry can be removed during the loop;
     * removing through the map itself would throw ConcurrentModificationException. If any dismiss
     * throws, the loop stops and the remaining entries stay in the map.
     */
    private void dismissAllDialogs() {
        try {
            for (Iterator<Integer> iterator = dialogs.keySet().iterator(); iterator.hasNext(); ) {
                Integer dtCode = iterator.next();
                Dialog dialog = dialogs.get(dtCode);

                if (dialog != null) {
                    dialog.dismiss();
                }

                iterator.remove();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The entry is removed even when its dialog is null, so no empty key lingers. A type with no
     * entry is simply a no-op.
     */
    public final void dismissDialog(DialogType dialogType) {
        try {
            Dialog dialog = dialogs.get(dialogType.getCode());

            if (dialog != null) {
                dialog.dismiss();
            }

            dialogs.remove(dialogType.getCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a batch delete of every selected row. The result comes back through onDeleted, which
     * releases the lock and closes the progress dialog taken here, so the two must stay paired.
     */
    private void deleteSelected(ActionMode mode) {
        if (mode == null) {
            return;
        }

        // Saved before deleting so the reload that follows onDeleted can bring the list back near
        // the same rows.
        saveScrollPosition();

        Dialog dialog = DialogBuilder.createProgressDialog(this, false, false);

        // The dialog is shown and registered only while the activity is not finishing.
        // dismissDialog copes when the entry is absent.
        if (!isFinishing()) {
            dialog.show();
            dialogs.put(DialogType.PROGRESS_BAR.getCode(), dialog);
        }

        ActivityState.lock(this);

        try {
            ArrayList<Object> fileList = new ArrayList<>();
            List<Integer> selectedPositionList = adapter.getSelectedPositions();
            int positionCount = selectedPositionList.size();

            // Positions are turned into files before anything changes in the adapter. For example,
            // selected positions [2, 5] give the files of items 2 and 5, in that order.
            for (int i = 0; i < positionCount; i++) {
                int position = selectedPositionList.get(i);
                MediaItem item = adapter.getItem(position);
                fileList.add(item.getFile());
            }

            // This instance is the DeleteCallback, so completion arrives in onDeleted.
            StorageUtils.deleteBatch(fileList, this);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
            // On failure onDeleted is called directly with an empty list. That still unlocks and
            // closes the dialog, and because nothing was removed, no reload is queued.
            onDeleted(new ArrayList<>());
        }
    }

    /**
     * This row button, like the edit, select, share, open and details buttons, only shows a short
     * snackbar with a label string; the position is not used.
     */
    @Override
    public void onSaveClick(int realPosition) {
        SnackbarUtils.showMessage(this, getString(R.string.labelUltrawide), SnackbarDuration.LENGTH_SHORT, false, true);
    }

    @Override
    public void onPause() {
        super.onPause();

        AppUtils.writeLogFile(TAG, "onPause()", 7);

        isResumed = false;
        // Saved on pause so a later onLoadFinished can scroll back to the same rows.
        saveScrollPosition();
    }

    @Override
    public void onLoaderReset(Loader<List<MediaItem>> loader) {
        AppUtils.logDebug(TAG, "onLoaderReset()");

        // Detaching the adapter stops the list from showing data from the loader that was just
        // reset.
        binding.recyclerView.swapAdapter(null, true);
    }

    @Override
    public void onLongPress(int realPosition) {
        AppUtils.logDebug(TAG, "onLongClick(), position:" + realPosition);

        // Only the first long press opens the selection mode and takes the lock. Later long
        // presses just toggle their row, the same as a tap while the mode is active.
        if (actionMode == null) {
            actionMode = startSupportActionMode(this);
            ActivityState.lock(this);
        }

        toggleItemSelection(realPosition);
    }

    @Override
    public void onResume() {
        super.onResume();

        AppUtils.writeLogFile(TAG, "onResume()", 7);

        // Levels are refreshed on every resume as well as when levelsReceiver fires.
        refreshLevels();
        isResumed = true;
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs however the mode ends: back press, finish() after a delete or share, or an emptied
        // selection. Clearing the selection and releasing the lock here therefore covers every
        // path.
        adapter.clearSelection();
        actionMode = null;
        ActivityState.unlock(this);

        // A reload requested by onDeleted happens only now, because onLoadFinished does not
        // rebuild the adapter while actionMode is non-null.
        if (reloadPending) {
            reloadFiles();
        }
    }

    @Override
    public void onEditClick(int realPosition) {
        SnackbarUtils.showMessage(this, getString(R.string.labelSharedYouTube), SnackbarDuration.LENGTH_SHORT, false, true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        AppUtils.writeLogFile(TAG, "onStop()", 7);
    }

    @Override
    public void onDestroy() {
        AppUtils.writeLogFile(TAG, "onDestroy()", 7);

        // Dialogs and the snackbar are dismissed before super.onDestroy, so no window stays
        // attached to the destroyed activity.
        dismissAllDialogs();

        dismissSnackBar();

        try {
            // Wrapped in a try so a failed unregister does not skip the handler cleanup and the
            // super call below.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(levelsReceiver);
        } catch (Exception ignored) {
        }

        // Drops the pending delete long-click setup and any delayed map launch, so neither runs
        // against a destroyed activity.
        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        AppUtils.writeLogFile(TAG, "onCreate()", 7);

        // When the main screen must run first, this screen opens it with CLEAR_TOP and closes
        // itself before any ad, storage or list setup.
        if (DashCamTravel.needsMainActivity()) {
            Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            finish();
            return;
        }

        // The banner's click action opens the pro screen through openProVersion.
        bannerAd = new BannerAdManager(this, binding.adContainer,
                () -> openProVersion(this),
                "ca-app-pub-0000000000000000/0000000000",
                "MainActivityBanner");
        bannerAd.start();

        try {

            // Storage is checked before any list setup. A StorageException hands the caller an
            // intent asking it to show a long snackbar and then closes this screen. Any other
            // failure is reported and just closes it.
            storage.checkStorage();

        } catch (StorageException e) {

            e.printStackTrace();

            Intent returnIntent = ActivityPlayDir.createShowSnackbarIntent(new SnackbarConfig(getString(R.string.externalStorageNotAvailable), R.string.ok, SnackbarDuration.LENGTH_SECOND_15, true));
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
            return;

        } catch (Exception e) {

            e.printStackTrace();
            AppUtils.reportError("1", e);
            finish();
            return;
        }

        binding.swipeRefresh.setOnRefreshListener(this);
        binding.swipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, getAppTheme().getAccentColor()));

        // Read once here. getDimension returns pixels, and the cast truncates them to an int.
        listMargin = (int) getResources().getDimension(R.dimen.actPlayDirMargin);

        String dirPath = "";

        try {
            Bundle bundle = getIntent().getExtras();

            if (bundle != null) {
                dirPath = bundle.getString("dirPath");
            }

        } catch (Exception e) {

            e.printStackTrace();
            AppUtils.reportError("2", e);
        }

        // Without a directory path the method returns here, so the layout manager, receiver and
        // loader are not set up for this instance.
        if (dirPath == null || dirPath.isEmpty()) {
            return;
        }

        directory = StorageUtils.resolveUri(this, dirPath);

        binding.recyclerView.setHasFixedSize(true); // improve performance
        layoutManager = new LinearLayoutManager(this);
        binding.recyclerView.setLayoutManager(layoutManager);

        // Clears any saved position so a newly opened directory starts at the top. onLoadFinished
        // skips restoring while the position is -1.
        resetScrollPosition();

        IntentFilter levelsFilter = new IntentFilter();
        levelsFilter.addAction("com.example.broadcastAction.levelsinitialized");
        // Registered through LocalBroadcastManager, so only broadcasts sent through it inside this
        // process reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(levelsReceiver, levelsFilter);

        loaderManager = getLoaderManager();
        // Loader id 0 is the only loader. initLoader reuses an existing loader with that id, and
        // reloadFiles restarts the same id.
        loaderManager.initLoader(0, null, this);

        analytics.logScreen(TAG);
    }

    @Override
    public Loader<List<MediaItem>> onCreateLoader(int id, Bundle args) {

        AppUtils.writeLogFile(TAG, "onCreateLoader()", 7);

        // reloadFiles switches the swipe spinner on before restarting the loader. Only the first
        // load from onCreate therefore gets the progress dialog; a refresh keeps just the spinner.
        if (!binding.swipeRefresh.isRefreshing()) {
            Dialog dialog = DialogBuilder.createProgressDialog(this, false, false);

            if (!isFinishing()) {
                dialog.show();
                dialogs.put(DialogType.PROGRESS_BAR.getCode(), dialog);
            }
        }

        // A new MediaLoader is built whenever the manager asks for one, always for the directory
        // set in onCreate.
        return new MediaLoader(this, directory);
    }

    @Override
    public void onLoadFinished(Loader<List<MediaItem>> loader, List<MediaItem> data) {

        AppUtils.writeLogFile(TAG, "onLoadFinished()", 7);

        // Both loading indicators are cleared first, so they disappear whether the result is empty
        // or not.
        binding.swipeRefresh.setRefreshing(false);
        dismissDialog(DialogType.PROGRESS_BAR);

        // A null or empty result shows a toast and closes the screen. Deleting or moving away the
        // last file therefore also leaves this screen.
        if (data != null && data.size() != 0) {

            // While the selection mode is open, the current adapter and its selection are left as
            // they are. The reload after the mode closes picks up the new data.
            if (actionMode == null) {
                try {
                    binding.pathText.setText(StorageUtils.getAbsolutePathOrNull(storage.getDashcamDirectory()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int videosCount = 0;
                int imagesCount = 0;
                long totalSize = 0;

                // Items that are neither video nor photo add to the total size but to neither
                // count. For example, videos of 100 and 50 bytes plus a photo of 10 bytes give
                // counts 2 and 1 and a total of 160 bytes.
                for (MediaItem item : data) {
                    if (item.isVideo()) {
                        videosCount++;
                    } else if (item.isPhoto()) {
                        imagesCount++;
                    }

                    totalSize += item.getSize();
                }

                try {
                    String summary = String.format(getString(R.string.actPlayVideoSummary), videosCount,
                            imagesCount, AppUtils.formatFileSize(totalSize), StorageUtils.getFreeSpaceText(this, storage.getDashcamDirectory()));
                    binding.summaryText.setText(summary);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each load gets a new adapter, which starts with no selection.
                adapter = new RecordingListAdapter(data, this, this, preferences);

                // Stable ids are switched on before the adapter is attached, because RecyclerView
                // refuses that change once the adapter has registered observers.
                adapter.setHasStableIds(true);
                binding.recyclerView.swapAdapter(adapter, true);
            }

            // Restore scroll position
            // Restoring happens after the adapter swap, so the saved position indexes the new
            // list.
            if (app.scrollPosition != -1) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(app.scrollPosition, app.scrollOffset);
            }
        } else {
            AppUtils.showToast(this, getString(R.string.dirIsEmpty), Toast.LENGTH_SHORT);
            finish();
        }
    }

    @Override
    public void onRefresh() {
        AppUtils.logDebug(TAG, "onRefresh()");

        // Pull-to-refresh clears the saved position, so the reloaded list starts at the top rather
        // than at the previous rows.
        resetScrollPosition();
        reloadFiles();
    }

    @Override
    public void onItemClick(int realPosition) {

        // In selection mode a tap toggles the row. Otherwise it opens a chooser for the item's
        // share intent, and any failure is reported.
        if (actionMode != null) {
            toggleItemSelection(realPosition);
        } else {
            try {
                MediaItem item = adapter.getItem(realPosition);
                Intent shareIntent = item.getShareIntent();

                // showChooser
                startActivity(Intent.createChooser(shareIntent, null));

            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.reportError("1", e);
            }
        }
    }

    @Override
    public void onDeleteClick(int realPosition) {

        final MediaItem item = adapter.getItem(realPosition);

        // Only items that canLabel get the choice dialog; other items just show a message.
        if (item.canLabel()) {

            ArrayList<String> list = new ArrayList<>();
            list.add(getString(R.string.deleteLabel));
            list.add(getString(R.string.explanation));
            // The dialog starts with option 0 checked, and the chosen index goes to onLabelChoice.
            Dialog dialog = DialogBuilder.createChoiceDialog(this, getString(R.string.selectAction), list, 0, R.string.cancel, R.string.ok, which -> onLabelChoice(item, which));

            if (dialog != null && !isFinishing()) {
                dialog.show();
                dialogs.put(DialogType.LABEL_SHARE.getCode(), dialog);
            }
        } else {
            SnackbarUtils.showMessage(this, getString(R.string.labelShared), SnackbarDuration.LENGTH_SHORT, false, true);
        }
    }

    /**
     * Index 0 removes the item's share flag and reloads, saving the scroll position first so the
     * list comes back at the same rows. Index 1 only shows a message, and any other value does
     * nothing.
     */
    public final void onLabelChoice(MediaItem item, int idx) {
        switch (idx) {
            case 0: {
                preferences.removeShareFlag(item.getName());
                saveScrollPosition();
                reloadFiles();
                break;
            }

            case 1: {
                SnackbarUtils.showMessage(this, getString(R.string.labelShared), SnackbarDuration.LENGTH_SHORT, false, true);
                break;
            }

            default: {
                break;
            }
        }
    }

    @Override
    public void onSelectClick(int realPosition) {
        SnackbarUtils.showMessage(this, getString(R.string.labelPhotoVideo), SnackbarDuration.LENGTH_SHORT, false, true);
    }

    @Override
    public void onShareClick(int realPosition) {
        SnackbarUtils.showMessage(this, getString(R.string.gps), SnackbarDuration.LENGTH_SHORT, false, true);
    }

    @Override
    public void onOpenClick(int realPosition) {
        SnackbarUtils.showMessage(this, getString(R.string.labelSound), SnackbarDuration.LENGTH_SHORT, false, true);
    }

    @Override
    public void onDetailsClick(int realPosition) {
        SnackbarUtils.showMessage(this, getString(R.string.labelSubtitle), SnackbarDuration.LENGTH_SHORT, false, true);
    }

    @Override
    public void onMapClick(int realPosition) {

        AppUtils.writeLogFile(TAG, "onGoogleMaps(), realPosition of item:" + realPosition, 7);

        final MediaItem item = adapter.getItem(realPosition);

        try {

            final Intent intent = item.getMapIntent();

            if (intent != null) {
                // The launch is delayed 300 ms on the main handler. It then runs outside this try,
                // which is why startIntent has its own ActivityNotFoundException handling.
                handler.postDelayed(() -> startIntent(intent), 300L);
            } else {
                // A null map intent gets a snackbar instead of a launch.
                SnackbarUtils.showWithAction(this, getString(R.string.noIntentToMap), R.string.ok,
                        SnackbarDuration.LENGTH_LONG, true, true, null);
            }

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            SnackbarUtils.showWithAction(this, getString(R.string.noIntent), R.string.ok, SnackbarDuration.LENGTH_LONG, true, true,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    /**
     * Launches the intent and turns a missing handler app into a snackbar instead of an uncaught
     * exception.
     */
    public final void startIntent(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            SnackbarUtils.showWithAction(this, getString(R.string.noIntent), R.string.ok, SnackbarDuration.LENGTH_LONG, true, true,
                    null);
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.play_video_cab, menu);

        // Posted rather than called directly, so the delete-button lookup runs after this callback
        // returns and the action-mode menu has been set up.
        handler.post(() -> setDeleteLongClick(ActivityPlayVideo.this, mode));

        // Clears a flag left over from an earlier mode, so ending this mode does not trigger a
        // reload that is no longer needed.
        reloadPending = false;

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed, including when
        // toggleItemSelection calls invalidate.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean isActionTaken = true;

        int itemId = item.getItemId();
        // A plain tap on delete only shows a hint to long-press; the actual delete is wired in
        // setDeleteLongClick. Delete and share both report the click as handled.
        if (itemId == R.id.delete) {
            SnackbarUtils.showWithAction(this, getString(R.string.longTapDeleteButton),
                    R.string.ok, SnackbarDuration.LENGTH_LONG, true, true, null);
        } else if (itemId == R.id.share) {
            showShareDialog();
        } else {
            // Any other menu item returns false, so the click is reported as not handled.
            isActionTaken = false;
        }

        return isActionTaken;
    }

    @Override
    public void onDeleted(ArrayList<String> deletedItemNames) {

        // Releases the lock taken in deleteSelected and closes its progress dialog.
        ActivityState.unlock(this);
        dismissDialog(DialogType.PROGRESS_BAR);

        // The reload is only flagged here. Finishing the mode below runs onDestroyActionMode,
        // which performs the reload, so the flag must be set before finish().
        if (!deletedItemNames.isEmpty()) {
            reloadPending = true;
        }

        // finish ActionMode
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * The swipe spinner goes on before loader 0 restarts, which also stops onCreateLoader from
     * adding a progress dialog. onLoadFinished switches the spinner off.
     */
    private void reloadFiles() {
        AppUtils.logDebug(TAG, "refresh()");

        binding.swipeRefresh.setRefreshing(true);
        loaderManager.restartLoader(0, null, this);
    }

    public final void showFileDetail(MediaItem item) {

        AppUtils.writeLogFile(TAG, "showDetailOfFile()", 7);

        // The trace is stopped after the try, so it closes whether the dialog opens or fails.
        Trace traceShowDetail = FirebasePerformance.getInstance().newTrace("ShowDetailOfFile");
        traceShowDetail.start();

        try {
            String title = getString(R.string.btnDetail);
            Dialog dialog = DialogBuilder.createDetailDialog(this, preferences, title, item);

            if (!isFinishing()) {
                dialog.show();
                dialogs.put(DialogType.DETAIL.getCode(), dialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("3", e);
        }

        traceShowDetail.stop();
    }

    @Override
    public void onViewClick(View anchor, int realPosition) {
        AppUtils.writeLogFile(TAG, "onThreeDots(), position of item:" + realPosition, 7);

        final MediaItem item = adapter.getItem(realPosition);

        // In selection mode the overflow menu is ignored, and lastPressedPosition keeps its
        // previous value.
        if (actionMode == null) {
            lastPressedPosition = realPosition;
            showItemMenu(anchor, item);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {

        // The item is fetched before the id check, so the position saved by onViewClick must still
        // be valid in the current adapter.
        final MediaItem item = adapter.getItem(lastPressedPosition);
        int itemId = menuItem.getItemId();

        if (itemId == R.id.detail) {
            showFileDetail(item);

            return true;
        }

        // Moves the item into a subfolder of the dashcam directory. The subfolder is named after
        // the first space-separated part of the item's date text, which is checked against the
        // yyyy-MM-dd pattern, and it is created if needed.
        if (itemId == R.id.btnSave) {

            AppUtils.writeLogFile(TAG, "Save", 7);

            try {
                Object parent = storage.getDashcamDirectory();
                String dateDirPath = item.getDateText().split(" ")[0];
                AppUtils.validateFileName("yyyy-MM-dd", dateDirPath);

                Object newDir = StorageUtils.getChild(this, parent, dateDirPath);
                newDir = StorageUtils.ensureDirectory(newDir);

                // A null directory means it could not be created, and that is reported with the
                // storage-unavailable message.
                if (newDir == null) {
                    throw new StorageException(R.string.externalStorageNotAvailable);
                }

                // Companion files are moved, the directory is rescanned and the list reloaded only
                // when the main file moved successfully.
                if (StorageUtils.moveTo(item.getFile(), newDir)) {

                    SnackbarUtils.showWithAction(this, String.format(getString(R.string.movedTo),
                                    StorageUtils.getAbsolutePathOrNull(newDir)), R.string.ok, SnackbarDuration.LENGTH_SECOND_10, true, true,
                            null);
                    analytics.sendSaveTmpRecordBy("from Play");

                    // Each companion shares the item's base name with another extension and is
                    // moved only if it exists. The result of these moves is not checked.
                    Object metaFile = StorageUtils.convertName(this, item.getFile(), ".meta");
                    if (StorageUtils.exists(metaFile)) {
                        StorageUtils.moveTo(metaFile, newDir);
                    }

                    Object geoJsonFile = StorageUtils.convertName(this, item.getFile(), ".geojson");
                    if (StorageUtils.exists(geoJsonFile)) {
                        StorageUtils.moveTo(geoJsonFile, newDir);
                    }

                    Object srtFile = StorageUtils.convertName(this, item.getFile(), ".srt");
                    if (StorageUtils.exists(srtFile)) {
                        StorageUtils.moveTo(srtFile, newDir);
                    }

                    // The rescan covers the dashcam directory, which holds the new subfolder.
                    MediaFileUtils.rescanLegacy(getApplicationContext(), parent);

                    reloadFiles();
                }
            } catch (StorageException e) {
                e.printStackTrace();
                // A StorageException carries a string resource, resolved against the app context.
                // Other failures show their raw message and are also reported.
                SnackbarUtils.showWithAction(this, e.resolveMessage(this.appContext), R.string.ok,
                        SnackbarDuration.LENGTH_LONG, true, true, null);
            } catch (Exception e) {
                e.printStackTrace();
                SnackbarUtils.showWithAction(this, e.getMessage(), R.string.ok, SnackbarDuration.LENGTH_LONG, true, true,
                        null);
                AppUtils.reportError("1", e);
            }

            // Detail and Save both return true; any other id falls through to false.
            return true;
        }

        return false;
    }

    @Override
    public ActivityPlayVideoBinding inflateBinding(LayoutInflater inflater) {
        return ActivityPlayVideoBinding.inflate(inflater);
    }

    private void showShareDialog() {

        // Without a network the share dialog is not shown. On API level Q and later, the
        // internet-connectivity settings panel opens if some app handles it. If none does, or on
        // older versions, a snackbar explains the problem.
        if (!AppUtils.hasNetwork(this)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                if (panelIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(panelIntent);
                } else {
                    SnackbarUtils.showWithAction(this, getString(R.string.noInternetConnection), R.string.ok,
                            SnackbarDuration.LENGTH_LONG, true, true, null);
                }
            } else {
                SnackbarUtils.showWithAction(this, getString(R.string.noInternetConnection), R.string.ok,
                        SnackbarDuration.LENGTH_LONG, true, true, null);
            }

            return;
        }

        // The list order must match the index mapping in onShareChoice: 0 YouTube, 1 social
        // networks, 2 video/photo, 3 video/photo with data.
        ArrayList<String> typesList = new ArrayList<>();
        typesList.add(getString(R.string.youtube));
        typesList.add(getString(R.string.fbMsgInTeWh));
        typesList.add(getString(R.string.sharePhotoVideo));
        typesList.add(getString(R.string.sharePhotoVideoData));

        try {

            Dialog optionsDialog = DialogBuilder.createChoiceDialog(this, getString(R.string.typeOfShare), typesList,
                    0, R.string.cancel, R.string.share, this::onShareChoice);

            if (optionsDialog != null && !isFinishing()) {
                optionsDialog.show();
                dialogs.put(DialogType.SHARE.getCode(), optionsDialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    /**
     * Indexes 0, 1 and 3 map directly. Index 2, and any other value, falls to the default
     * OTHERS_VIDEO_PHOTO.
     */
    public final void onShareChoice(int idx) {

        ShareTarget shareTarget;
        switch (idx) {
            case 0: {
                shareTarget = ShareTarget.YOUTUBE;
                break;
            }

            case 1: {
                shareTarget = ShareTarget.SOCIAL_NETWORKS;
                break;
            }

            case 3: {
                shareTarget = ShareTarget.OTHERS_VIDEO_PHOTO_DATA;
                break;
            }

            default: {
                shareTarget = ShareTarget.OTHERS_VIDEO_PHOTO;
                break;
            }
        }

        shareVideos(shareTarget);
    }

    /**
     * Builds one list of content URIs from the selected rows and sends it either to the YouTube
     * app or to a system chooser. In every case the finally block ends the selection mode and
     * reloads, since share flags have been written for the queued files.
     */
    private void shareVideos(ShareTarget shareTarget) {

        List<Integer> selectedPositionList = adapter.getSelectedPositions();
        int positionCount = selectedPositionList.size();

        // The analytics event is sent before any file is checked, so it is logged even when
        // nothing ends up being shared.
        switch (shareTarget) {
            case YOUTUBE: {
                analytics.sendShare("YouTube");
                break;
            }

            case SOCIAL_NETWORKS: {
                analytics.sendShare("SocialNetworks");
                break;
            }

            case OTHERS_VIDEO_PHOTO: {
                analytics.sendShare("VideoPhoto");
                break;
            }

            case OTHERS_VIDEO_PHOTO_DATA: {
                analytics.sendShare("VideoPhotoData");
                break;
            }
        }

        try {
            ArrayList<Uri> imgUris = new ArrayList<>();
            int videosCount = 0;
            int imagesCount = 0;

            for (int i = 0; i < positionCount; i++) {
                int position = selectedPositionList.get(i);
                MediaItem item = adapter.getItem(position);
                Object file = item.getFile();

                // Rows whose file no longer exists are skipped for every target.
                if (!StorageUtils.exists(file)) {
                    continue;
                }

                switch (shareTarget) {
                    case YOUTUBE: {
                        // For YouTube only videos are queued; photos and other items add nothing.
                        // A video shorter than MIN_VIDEO_SECONDS is written to the YouTube log and
                        // skipped.
                        if (item.isVideo()) {
                            if (item.getDuration() < YouTubeUploader.MIN_VIDEO_SECONDS) {
                                FileLogger.logYouTube(this, StorageUtils.getName(file) + " length < "
                                        + YouTubeUploader.MIN_VIDEO_SECONDS + "s. Skipped.");
                                continue;
                            }

                            imgUris.add(StorageUtils.getShareUri(this, file));
                            preferences.addShareFlag(StorageUtils.getName(file));

                            // Each queued video's metadata file, if present, is stamped with the
                            // current time and marked as a manual upload. The write is
                            // asynchronous, and a failure only skips the stamp.
                            Object metaFile = StorageUtils.convertName(this, file, ".meta");
                            if (StorageUtils.exists(metaFile)) {
                                try {
                                    VideoMeta metadata = VideoMeta.readFile(metaFile);
                                    metadata.getYoutube().setUploaded(LocalDateTime.now().format(AppUtils.dateTimeFormatter));
                                    metadata.getYoutube().setUploadedBy(UploadedBy.MANUALLY);
                                    VideoMeta.writeFileAsync(metaFile, metadata);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        break;
                    }

                    case SOCIAL_NETWORKS:
                    case OTHERS_VIDEO_PHOTO:
                    case OTHERS_VIDEO_PHOTO_DATA: {
                        // Photos and videos are counted for the MIME choice below. Every existing
                        // file is queued, even one that is neither.
                        if (item.isPhoto()) {
                            imagesCount++;
                        } else if (item.isVideo()) {
                            videosCount++;
                        }

                        imgUris.add(StorageUtils.getShareUri(this, file));
                        switch (shareTarget) {
                            case OTHERS_VIDEO_PHOTO_DATA: {
                                // Only videos get their .geojson, .meta and .srt companions
                                // queued, each one only if it exists.
                                if (!item.isVideo()) break;
                                Object jsonFile = StorageUtils.convertName(this, file, ".geojson");
                                if (jsonFile != null && StorageUtils.exists(jsonFile)) {
                                    imgUris.add(StorageUtils.getShareUri(this, jsonFile));
                                }

                                Object metaFile = StorageUtils.convertName(this, file, ".meta");
                                if (metaFile != null && StorageUtils.exists(metaFile)) {
                                    imgUris.add(StorageUtils.getShareUri(this, metaFile));
                                }

                                Object srtFile = StorageUtils.convertName(this, file, ".srt");
                                if (srtFile != null && StorageUtils.exists(srtFile)) {
                                    imgUris.add(StorageUtils.getShareUri(this, srtFile));
                                }

                                break;
                            }

                            default: {
                                break;
                            }
                        }

                        // The share flag is set as soon as the URI is queued, before the chooser
                        // appears, so it stays set even if the user cancels.
                        preferences.addShareFlag(StorageUtils.getName(file));

                        break;
                    }
                }
            }


            switch (shareTarget) {
                case YOUTUBE: {
                    // An empty list means no video met the minimum length, and the message
                    // includes that minimum.
                    if (imgUris.size() == 0) {
                        SnackbarUtils.showWithAction(this, String.format(getString(R.string.YTNoVideoToUpload),
                                YouTubeUploader.MIN_VIDEO_SECONDS), R.string.ok, SnackbarDuration.LENGTH_SECOND_5, true, true, null);
                    } else {
                        String appName = getString(R.string.appName);
                        String title = VideoMetadataFormatter.buildRecTitle(appName);
                        String description = VideoMetadataFormatter.buildDescription(appName);
                        String tags = "DashCamTravel, CarCamera, DashCam, DashCams, DashCamera, DashCameras, DashcamVideo, DashcamVideos, Dashboard, DashCamApp, TravelByCar, Trucker, Driving, Driver, DriveSafe, Android, Road video recorder";

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        intent.putExtra(Intent.EXTRA_TITLE, title);
                        intent.putExtra(Intent.EXTRA_SUBJECT, description);
                        intent.putExtra(Intent.EXTRA_TEXT, tags);
                        intent.setType("video/mp4");
                        // Aimed only at the YouTube package. If no activity there resolves, the
                        // store page is tried through the market scheme first, then through the
                        // web address when no store app handles that.
                        intent.setPackage("com.google.android.youtube");

                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imgUris);

                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        } else {
                            // open YouTube in the Play Store
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.youtube")));
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.youtube")));
                            }
                        }
                    }

                    break;
                }

                case SOCIAL_NETWORKS:
                case OTHERS_VIDEO_PHOTO:
                case OTHERS_VIDEO_PHOTO_DATA: {

                    Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imgUris);
                    // setFlags replaces all existing flags with read permission, so receivers can
                    // open the content URIs.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    if (videosCount == 0) {
                        intent.setType("image/*");
                    } else if (shareTarget == ShareTarget.OTHERS_VIDEO_PHOTO_DATA || imagesCount != 0) {
                        intent.setType("*/*");
                    } else {
                        intent.setType("video/*");
                    }

                    Intent chooser = Intent.createChooser(intent, null);
                    startActivity(chooser);

                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

            // Any failure, including having no app to receive the share, shows a message and is
            // reported.
            SnackbarUtils.showMessage(this, getString(R.string.noIntent), SnackbarDuration.LENGTH_SECOND_5, true,
                    true);
            AppUtils.reportError("1", e);

        } finally {

            // finish action mode
            if (actionMode != null) {
                actionMode.finish();
            }

            reloadFiles();
        }
    }

    /**
     * Does nothing for a null item. Clicks in the popup come back to onMenuItemClick on this
     * instance.
     */
    public final void showItemMenu(View anchor, MediaItem item) {

        if (item == null) {
            return;
        }

        Object file = item.getFile();
        PopupMenu popup = new PopupMenu(this, anchor);
        popup.setOnMenuItemClickListener(this);

        MenuInflater inflater = popup.getMenuInflater();
        Menu menu = popup.getMenu();

        inflater.inflate(R.menu.play_video_popup, menu);
        MenuItem itemSave = menu.findItem(R.id.btnSave);

        Object parent = StorageUtils.getParent(file);
        // Save is offered only for files whose parent directory is named temporaryRecords.
        if (parent != null && StorageUtils.getName(parent).equals("temporaryRecords")) {
            itemSave.setVisible(true);
        } else {
            itemSave.setVisible(false);
        }

        try {

            if (!isFinishing()) {
                popup.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    /**
     * Toggles one row and rebuilds the action-mode texts. Clearing the last selection finishes the
     * mode, which in turn runs onDestroyActionMode.
     */
    private void toggleItemSelection(int realPosition) {

        adapter.toggleSelection(realPosition);

        final int selectedItemCount = adapter.getSelectedCount();

        if (selectedItemCount == 0) {
            actionMode.finish();
        } else {
            String title;

            // The title is the count, the selected label, an en dash and the formatted total size.
            // The subtitle joins the video and photo counts with a vertical bar, so three selected
            // rows of two clips and one photo show 2 and 1 there.
            title = selectedItemCount + " " + getString(R.string.selected);

            long selectedTotalSize = adapter.getSelectedSize();
            String subtitle = title + " \u2013 " + AppUtils.formatFileSize(selectedTotalSize);

            String selectedVideosText = "";
            selectedVideosText += String.format(getString(R.string.videos), adapter.countSelectedClips());

            String selectedImagesText = selectedVideosText + " | ";
            selectedImagesText += String.format(getString(R.string.photos), adapter.countSelectedPhotos());

            actionMode.setTitle(subtitle);
            actionMode.setSubtitle(selectedImagesText);
            actionMode.invalidate();
        }
    }

    /**
     * Stores the first visible position and its pixel offset on the shared app object.
     * onLoadFinished passes both back to scrollToPositionWithOffset.
     */
    public final void saveScrollPosition() {

        if (layoutManager == null) {
            return;
        }

        // Kam se posunu smerem dolů při odscrollování (nemusí se rovnat nule)
        app.scrollPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

        // Kolik px je první viditelná položka odsunutá od nuly
        View firstVisibleRow = binding.recyclerView.getChildAt(0);
        int offset = 0;

        if (firstVisibleRow != null) {
            // For example, a first row with top 40, list padding 8 and margin 16 stores an offset
            // of 16. With no child view the offset stays 0.
            offset = firstVisibleRow.getTop() - binding.recyclerView.getPaddingTop() - listMargin;
        }

        app.scrollOffset = offset;
    }

    /**
     * A scrollPosition of -1 means nothing is saved, so onLoadFinished skips the restore.
     */
    public final void resetScrollPosition() {
        app.scrollPosition = -1;
        app.scrollOffset = -1;
    }

    /**
     * Opens the pro screen with a fixed custom action; it serves as the banner's click handler.
     */
    private static Unit openProVersion(Activity activity) {
        activity.startActivity(new Intent(activity, ActivityPro.class)
                .setAction("com.example.dashcamtravel.intent.action.pro.start"));

        return null;
    }

    /**
     * Each constant's code is its key in the dialogs map. Codes must stay distinct, or dialogs of
     * two types would overwrite each other's entry.
     */
    public enum DialogType {
        PROGRESS_BAR(0),
        SHARE(1),
        LABEL_SHARE(2),
        DETAIL(3);

        public final int code;

        DialogType(int code) {
            this.code = code;
        }

        @SuppressWarnings("unused")
        public static DialogType[] allTypes() {
            return new DialogType[]{PROGRESS_BAR, SHARE, LABEL_SHARE, DETAIL};
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * The constant order matches the choices shown by showShareDialog. onShareChoice still maps
     * each index to a constant explicitly.
     */
    public enum ShareTarget {
        YOUTUBE,
        SOCIAL_NETWORKS,
        OTHERS_VIDEO_PHOTO,
        OTHERS_VIDEO_PHOTO_DATA;

        @SuppressWarnings("unused")
        public static ShareTarget[] allTargets() {
            return new ShareTarget[]{YOUTUBE, SOCIAL_NETWORKS, OTHERS_VIDEO_PHOTO, OTHERS_VIDEO_PHOTO_DATA};
        }
    }

    // Updates the levels once they have been initialized
    public final BroadcastReceiver levelsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null action is ignored. Only the levels-initialized action, the one registered in
            // onCreate, triggers refreshLevels.
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            switch (action) {

                case "com.example.broadcastAction.levelsinitialized": {
                    refreshLevels();
                    break;
                }
            }
        }
    };

}

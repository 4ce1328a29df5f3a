/*
 * Lists the dashcam video directories in a swipe-refreshable list, using a single LoaderManager
 * loader whose result fills a summary line and a DirectoryAdapter. onCreate checks storage and
 * starts the loader; reloadList and deletions restart it; onLoadFinished rebuilds the adapter and
 * replays the tracked scroll offset. A long press starts an action mode for multi-selection.
 * Deletion needs a long press on the delete button: deleteSelected then shows a progress dialog,
 * and the storage callback onDeleted sets reloadPending so that onDestroyActionMode reloads the
 * list. Sharing runs from onShareClick through a choice dialog to shareFiles. Open dialogs are
 * kept in a map keyed by DialogType so they can be dismissed individually or all at once in
 * onDestroy.
 */
package cz.lannelor.dashcamtravel.screen;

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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.activity.result.ActivityResult;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cz.lannelor.dashcamtravel.DashCamTravel;
import cz.lannelor.dashcamtravel.R;
import cz.lannelor.dashcamtravel.exception.StorageException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.ActivityPlayDirBinding;
import unnamed.ActivityState;
import unnamed.AppUtils;
import unnamed.BannerAdManager;
import unnamed.BaseActivity;
import unnamed.DialogBuilder;
import unnamed.DirectoryAdapter;
import unnamed.DirectoryItem;
import unnamed.DirectoryLoader;
import unnamed.HapticFeedback;
import unnamed.FileOperations;
import unnamed.MediaFileUtils;
import unnamed.ResultLauncher;
import unnamed.SnackbarConfig;
import unnamed.SnackbarDuration;
import unnamed.SnackbarUtils;
import unnamed.StorageUtils;

import kotlin.Unit;

/**
 * This activity shows the directories of the videos in the root folder.
 */
public class ActivityPlayDir extends BaseActivity
        implements LoaderManager.LoaderCallbacks<List<DirectoryItem>>,
        SwipeRefreshLayout.OnRefreshListener, ActionMode.Callback,
        DirectoryAdapter.Listener,
        FileOperations.DeleteCallback {

    /**
     * Used as the log tag and as the screen name passed to analytics in onCreate.
     */
    public static final String TAG = ActivityPlayDir.class.getSimpleName();

    /**
     * The one loader id used by both initLoader in onCreate and restartLoader in reloadList, so a
     * restart replaces the same loader instead of adding a second one.
     */
    private final static int DIR_LOADER_ID = 0;

    /**
     * Non-null only while multi-selection is active. It is set in onLongPress and cleared in
     * onDestroyActionMode; onItemClick and onLoadFinished check it to decide between toggling
     * selection and normal behaviour.
     */
    public ActionMode actionMode;

    public RecyclerView.LayoutManager layoutManager;
    public LoaderManager loaderManager;
    public DirectoryAdapter adapter;

    /**
     * Main-thread handler, used to defer attaching the delete long-click listener. onDestroy drops
     * all of its pending callbacks.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Running sum of vertical scroll deltas from the scroll listener. It is saved under key "1"
     * and replayed by onLoadFinished after a reload.
     */
    public int scrollOffset = 0;
    /**
     * False until the first non-empty load finishes in this instance, so the scroll offset is only
     * replayed on later loads.
     */
    public boolean hasLoaded = false;

    /**
     * Open dialogs keyed by DialogType.value. Putting a second dialog under the same key replaces
     * the map entry.
     */
    public final HashMap<Integer, Dialog> dialogs = new HashMap<>();

    /**
     * Registered while the activity is being constructed, so it already exists when onItemClick
     * launches the video screen.
     */
    public final ResultLauncher resultLauncher = ResultLauncher.register(this);

    /**
     * Static, so the value is shared by every instance of this screen. It is true between onResume
     * and onPause.
     */
    public static boolean isResumed = false;
    /**
     * Set by onDeleted when something was removed and read by onDestroyActionMode.
     * onCreateActionMode resets it so a new selection session starts without a pending reload.
     */
    public boolean reloadPending = false;

    /**
     * Makes the fall-down layout animation run only on the first populated load, not on every
     * refresh.
     */
    public boolean animateLayout = true;

    @Override
    @NonNull
    public ActivityPlayDirBinding inflateBinding(@NonNull LayoutInflater layoutInflater) {
        // The rest of the class casts the inherited binding field to ActivityPlayDirBinding to
        // reach this layout's views.
        return ActivityPlayDirBinding.inflate(layoutInflater);
    }

    /**
     * Used for tracking dialogs.
     */
    public enum DialogType {
        /**
         * One key shared by the loading dialog in onCreateLoader and the deletion dialog in
         * deleteSelected.
         */
        PROGRESS_BAR(0),
        SHARE(1);

        public final int value;

        DialogType(int value) {
            this.value = value;
        }

        /**
         * Returns the integer key of the dialog.
         *
         * @return int
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * Dismisses every tracked dialog and empties the map. Removal goes through the iterator,
     * because removing through the map during the loop would throw
     * ConcurrentModificationException.
     */
    private void dismissDialogs() {
        try {
            Iterator<Integer> iterator = dialogs.keySet().iterator();

            while (iterator.hasNext()) {

                Integer key = iterator.next();
                Dialog dialog = dialogs.get(key);

                if (dialog != null) {
                    dialog.dismiss();
                }

                iterator.remove();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void dismissDialog(@NonNull DialogType dialogType) {
        try {
            // The key is removed even when no dialog is stored, so calling this twice, or with
            // nothing shown, has no further effect.
            Dialog dialog = dialogs.get(dialogType.getValue());

            if (dialog != null) {
                dialog.dismiss();
            }

            dialogs.remove(dialogType.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts only to the levels-initialized action and refreshes levels. Any other action, or a
     * null action, is ignored.
     */
    public final BroadcastReceiver levelsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action == null) return;

            switch (action) {
                case "com.example.broadcastAction.levelsinitialized":
                    refreshLevels();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Create result with snackbar config.
     * @param config Snackbar config
     * @return intent
     */
    @NonNull
    public static Intent createShowSnackbarIntent(@NonNull SnackbarConfig config) {
        // Used with setResult when this screen finishes on a storage error, so the calling screen
        // can show the message. handleActivityResult reads the same extra key back.
        var resultIntent = new Intent();

        resultIntent.putExtra("play_dir_activity_result_show_snackbar", config);
        return resultIntent;
    }

    /**
     * Handle activity result.
     *
     * @param resultData Activity result data.
     */
    public static void handleActivityResult(@NonNull ActivityPlayDir activity, @NonNull ActivityResult resultData) {
        // Called with the result of ActivityPlayVideo. A snackbar is shown only when the returned
        // intent carries a SnackbarConfig under the shared key; a null intent or a missing extra
        // does nothing.
        var intent = resultData.getData();

        if (intent != null) {
            SnackbarConfig config = intent.getParcelableExtra("play_dir_activity_result_show_snackbar");
            if (config != null) {
                SnackbarUtils.show(config, activity);
            }
        }
    }

    /**
     * Start PRO activity.
     *
     * @param activity Activity which starts the PRO screen.
     */
    @Nullable
    private static Unit startProActivity(@NonNull Activity activity) {
        // Passed to the banner ad as its callback in onCreate. It returns null as the Unit value
        // that the callback type expects.
        final var proIntent = new Intent(activity, ActivityPro.class)
                .setAction("org.example.dashcamtravel.intent.action.pro.start");

        activity.startActivity(proIntent);
        return null;
    }

    /**
     * Deletes the selected directories.
     * @param cab ActionModeController
     */
    public final void deleteSelected(@Nullable ActionMode cab) {
        // Does nothing without an action mode or an adapter, because the selection lives in the
        // adapter.
        if (cab == null || adapter == null) return;

        // The dialog is only shown and tracked while the activity is not finishing. onDeleted
        // removes it under the same PROGRESS_BAR key.
        Dialog dialog = DialogBuilder.createProgressDialog(this, false, false);

        if (!isFinishing()) {
            dialog.show();
            dialogs.put(DialogType.PROGRESS_BAR.getValue(), dialog);
        }

        // Important setting, we don't want to lose the dialog
        ActivityState.lock(this);

        // If this throws, the error is reported and the cleanup in onDeleted runs with an empty
        // list.
        try {
            // Selected positions are mapped to their directory objects before the batch call. For
            // example, positions [0, 3] yield the dirs of items 0 and 3, in selection order.
            ArrayList<Object> dirs = new ArrayList<>();
            List<Integer> positions = adapter.getSelectedPositions();

            for (int i = 0, positionsSize = positions.size(); i < positionsSize; i++) {
                Integer position = positions.get(i);
                DirectoryItem item = adapter.getItem(position);
                dirs.add(item.getDir());
            }

            // Passes this activity as the DeleteCallback, so completion arrives in onDeleted.
            StorageUtils.deleteBatch(dirs, this);

        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
            // An empty list means onDeleted leaves reloadPending unset, so the list is not
            // reloaded after a failure.
            onDeleted(new ArrayList<>());
        }
    }

    // Callback --------------------------------------------------------------------------------

    @Override
    public void onDeleted(ArrayList<String> removedItems) {
        // Releases the orientation lock and progress dialog taken in deleteSelected.
        ActivityState.unlock(this);

        // Removes the progress dialog that deleteSelected stored under PROGRESS_BAR.
        dismissDialog(DialogType.PROGRESS_BAR);

        if (!removedItems.isEmpty()) {
            // Set before actionMode.finish so that onDestroyActionMode, triggered by finish, sees
            // it and reloads the list.
            reloadPending = true;
        }

        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Starts the action mode only if none is active, so later long presses just toggle more items.
     * The stored preference turns off the onCreate tip for future launches, and dismissSnackBar
     * hides it if it is still on screen.
     */
    @Override
    public void onLongPress(int position) {
        // -------------------------------------------------------------------------------//
        AppUtils.writeLogFile(TAG, "onLongClick(), position:" + position, 1);
        // -------------------------------------------------------------------------------//

        if (actionMode == null) {
            actionMode = startSupportActionMode(this);
            ActivityState.lock(this);
        }

        toggleSelection(position);

        // The user has found the actions, so the tip is not needed anymore
        preferences.putBoolean("prefTipHowToShowActions", false);

        dismissSnackBar();
    }

    // Adapter listener ----------------------------------------------------------------------

    @Override
    public void onItemClick(int position) {
        // In selection mode a tap toggles the item. Otherwise a directory with zero videos and
        // zero images only shows a toast. Any other directory opens ActivityPlayVideo with its
        // path, and the result goes to handleActivityResult.
        DirectoryItem item = adapter.getItem(position);

        // -------------------------------------------------------------------------------//
        AppUtils.writeLogFile(TAG, "onClick(): " + StorageUtils.getName(item.getDir())
                + ";position:" + position + ";size: " + item.getSize(), 1);
        // -------------------------------------------------------------------------------//

        if (actionMode != null) {
            toggleSelection(position);
        } else if (item.getVideoCount() < 1 && item.getImageCount() < 1) {
            AppUtils.showToast(this, getString(R.string.dirIsEmpty), Toast.LENGTH_SHORT);
        } else {
            Intent intent = new Intent(this, ActivityPlayVideo.class);
            intent.putExtra("dirPath", StorageUtils.getPathOrNull(item.getDir()));

            resultLauncher.launch(intent, result -> handleActivityResult(this, (ActivityResult) result));
        }
    }

    // Refreshing ----------------------------------------------------------------------------

    @Override
    public void onRefresh() {
        // -------------------------------------------------------------------------------//
        AppUtils.logDebug(TAG, "onRefresh()");
        // -------------------------------------------------------------------------------//

        reloadList();
    }

    // Loading -----------------------------------------------------------------------------

    @Override
    public Loader<List<DirectoryItem>> onCreateLoader(int id, Bundle args) {
        // -------------------------------------------------------------------------------//
        AppUtils.writeLogFile(TAG, "onCreateLoader()", 7);
        // -------------------------------------------------------------------------------//

        if (!((ActivityPlayDirBinding) binding).swipeRefresh.isRefreshing()) {
            // The progress dialog is skipped when the swipe spinner is already showing, as it is
            // after reloadList, so only the first load from onCreate gets the modal dialog.
            Dialog dialog = DialogBuilder.createProgressDialog(this, false, false);

            if (!isFinishing()) {
                dialog.show();
                dialogs.put(DialogType.PROGRESS_BAR.getValue(), dialog);
            }
        }

        // The storage check runs before building the loader. On failure the activity finishes and
        // null is returned instead of a loader; a storage error also leaves a snackbar result for
        // the caller.
        try {
            storage.checkStorage();
            Object rootPath = storage.getDashcamDirectory();
            Object dataPath = storage.getPathRawDir();

            return new DirectoryLoader(this, rootPath, dataPath);

        } catch (StorageException e) {
            e.printStackTrace();

            setResult(RESULT_OK, createShowSnackbarIntent(
                    new SnackbarConfig(getString(R.string.externalStorageNotAvailable),
                            R.string.ok,
                            SnackbarDuration.LENGTH_SECOND_15,
                            true)
            ));

            finish();
        } catch (Exception e) {
            e.printStackTrace();

            AppUtils.reportError("1", e);
            finish();
        }

        return null;
    }

    /**
     * An empty or null result finishes the screen with a toast. Otherwise, outside selection mode,
     * it sets the path and summary, swaps in a new adapter and may animate it. In selection mode
     * the existing adapter is kept, so the user's selection is not replaced.
     */
    @Override
    public void onLoadFinished(Loader<List<DirectoryItem>> loader, List<DirectoryItem> data) {
        // -------------------------------------------------------------------------------//
        AppUtils.writeLogFile(TAG, "onLoadFinished()", 7);
        // -------------------------------------------------------------------------------//

        ((ActivityPlayDirBinding) binding).swipeRefresh.setRefreshing(false);
        dismissDialog(DialogType.PROGRESS_BAR);

        if (data != null && data.size() != 0) {
            if (actionMode == null) {
                try {
                    ((ActivityPlayDirBinding) binding).textPath.setText(
                            StorageUtils.getAbsolutePathOrNull(storage.getDashcamDirectory()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Totals over all directories. For example, dirs with 3 videos, 1 image, 100 bytes
                // and 2 videos, 0 images, 50 bytes give 5 videos, 1 image and 150 bytes.
                long totalSize = 0;
                int totalVideos = 0;
                int totalImages = 0;

                for (DirectoryItem item : data) {
                    int dirVideos = item.getVideoCount();
                    int dirImages = item.getImageCount();

                    long subdirSize = item.getTotalBytes();

                    totalVideos += dirVideos;
                    totalImages += dirImages;
                    totalSize += subdirSize;
                }

                try {
                    // The format receives the directory count, video and image totals, the
                    // formatted total size and the free-space text, in that order.
                    String sDirs = String.format(getString(R.string.actPlayDirSummary), data.size(),
                            totalVideos, totalImages, AppUtils.formatFileSize(totalSize), StorageUtils
                                    .getFreeSpaceText(this, storage.getDashcamDirectory()));

                    ((ActivityPlayDirBinding) binding).textSummary.setText(sDirs);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Set the adapter
                adapter = new DirectoryAdapter(data, this, this, preferences);
                ((ActivityPlayDirBinding) binding).recyclerView.swapAdapter(adapter, true);

                // Cleared before the animation runs, so later loads only swap the adapter.
                if (animateLayout) {
                    animateLayout = false;
                    runLayoutAnimation(((ActivityPlayDirBinding) binding).recyclerView);
                }
            }

            // The offset is reset to 0 before scrollBy because scrollBy triggers onScrolled, which
            // adds the distance actually scrolled back. For example, an offset of 300 becomes 0
            // and then 300 again, or less if the new list is shorter.
            if (hasLoaded) {
                int prevScrollOffset = scrollOffset;
                scrollOffset = 0;
                ((ActivityPlayDirBinding) binding).recyclerView.scrollBy(0, prevScrollOffset);
            }
            hasLoaded = true;
        } else {
            AppUtils.showToast(this, getString(R.string.dirIsEmpty), Toast.LENGTH_SHORT);
            finish();
        }
    }

    /**
     * Detaches the adapter because the loader's old data is being released.
     */
    @Override
    public void onLoaderReset(Loader<List<DirectoryItem>> loader) {
        // -------------------------------------------------------------------------------//
        AppUtils.logDebug(TAG, "onLoaderReset()");
        // -------------------------------------------------------------------------------//
        ((ActivityPlayDirBinding) binding).recyclerView.swapAdapter(null, true);
    }

    /**
     * Turning the spinner on first makes onCreateLoader skip its progress dialog. restartLoader
     * discards the old loader and runs onCreateLoader and then onLoadFinished again.
     */
    public final void reloadList() {
        // -------------------------------------------------------------------------------//
        AppUtils.logDebug(TAG, "refresh()");
        // -------------------------------------------------------------------------------//

        ((ActivityPlayDirBinding) binding).swipeRefresh.setRefreshing(true);
        loaderManager.restartLoader(DIR_LOADER_ID, null, this);
    }

    // Activity Methods ----------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. The redirect to the main activity and the storage check can finish
        // the activity early, before the list, loader and receiver are set up.
        super.onCreate(savedInstanceState);

        // -------------------------------------------------------------------------------//
        AppUtils.writeLogFile(TAG, "onCreate()", 7);
        // -------------------------------------------------------------------------------//

        if (DashCamTravel.needsMainActivity()) {
            // CLEAR_TOP brings an existing ActivityMain instance to the front instead of stacking
            // a new one over this screen.
            Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }

        // The third argument opens the PRO screen when the ad area asks for it.
        bannerAd = new BannerAdManager(this, ((ActivityPlayDirBinding) binding).adContainer,
                () -> startProActivity(this),
                "ca-app-pub-0000000000000000/0000000000", "MainActivityBanner");
        bannerAd.start();

        if (savedInstanceState != null) {
            // Restores the offset saved in onSaveInstanceState under the same key "1".
            scrollOffset = savedInstanceState.getInt("1");
        }

        try {
            // The check does not declare StorageException; this keeps the catch clause legal
            if (false) {
                throw (StorageException) null;
            }
            storage.checkStorage();
        } catch (StorageException e) {
            e.printStackTrace();

            // The result tells the caller to show the storage message for fifteen seconds after
            // this screen closes.
            setResult(RESULT_OK, createShowSnackbarIntent(
                    new SnackbarConfig(getString(R.string.externalStorageNotAvailable),
                            R.string.ok,
                            SnackbarDuration.LENGTH_SECOND_15,
                            true)
            ));
            finish();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
            finish();
            return;
        }

        // Initializes swiperefresh control on the screen.
        ((ActivityPlayDirBinding) binding).swipeRefresh.setOnRefreshListener(this);
        ((ActivityPlayDirBinding) binding).swipeRefresh.setColorSchemeColors(
                ContextCompat.getColor(this, getAppTheme().getAccentColor()));

        ((ActivityPlayDirBinding) binding).recyclerView.setHasFixedSize(true);

        // Main UI list
        layoutManager = new LinearLayoutManager(this);
        ((ActivityPlayDirBinding) binding).recyclerView.setLayoutManager(layoutManager);

        ((ActivityPlayDirBinding) binding).recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Each scroll event adds its delta, so scrollOffset tracks the list's vertical
            // position relative to where tracking started.
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset += dy;
            }
        });

        // Initialize loader
        loaderManager = getLoaderManager();
        // initLoader reuses an existing loader with this id if one is present, and otherwise calls
        // onCreateLoader.
        loaderManager.initLoader(DIR_LOADER_ID, null, this);

        // Broadcast to refresh this screen after levels are initialized
        IntentFilter levelsFilter = new IntentFilter();
        levelsFilter.addAction("com.example.broadcastAction.levelsinitialized");
        // Registered here and unregistered in onDestroy. The early returns above can skip this
        // registration.
        LocalBroadcastManager.getInstance(this).registerReceiver(levelsReceiver, levelsFilter);

        // The tip stays until onLongPress clears the preference. It is shown with an indefinite
        // duration.
        if (preferences.getBoolean("prefTipHowToShowActions", true)) {
            // Show a help for user
            SnackbarUtils.showMessage(this, getString(R.string.tipHowToShowActions),
                    SnackbarDuration.LENGTH_INDEFINITE, false, true);
        }

        analytics.logScreen(TAG);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // -------------------------------------------------------------------------------//
        AppUtils.writeLogFile(TAG, "onStop()", 7);
        // -------------------------------------------------------------------------------//
    }

    /**
     * Tears down in reverse of setup: dialogs, snackbar, receiver and posted callbacks, before the
     * superclass call. The unregister call is wrapped because onCreate may have returned before
     * registering.
     */
    @Override
    public void onDestroy() {
        // -------------------------------------------------------------------------------//
        AppUtils.writeLogFile(TAG, "onDestroy()", 7);
        // -------------------------------------------------------------------------------//

        dismissDialogs();

        dismissSnackBar();

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(levelsReceiver);
        } catch (Exception ignored) {}

        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    /**
     * Clears the static resumed flag that onResume sets.
     */
    @Override
    public void onPause() {
        super.onPause();

        // -------------------------------------------------------------------------------//
        AppUtils.writeLogFile(TAG, "onPause()", 7);
        // -------------------------------------------------------------------------------//

        isResumed = false;
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * Levels are refreshed on every resume, as well as when the broadcast arrives.
     */
    @Override
    public void onResume() {
        super.onResume();

        // -------------------------------------------------------------------------------//
        AppUtils.writeLogFile(TAG, "onResume()", 7);
        // -------------------------------------------------------------------------------//

        refreshLevels();

        isResumed = true;
    }

    /**
     * Stored under the same key "1" that onCreate reads.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        // Save values
        savedInstanceState.putInt("1", scrollOffset);

        super.onSaveInstanceState(savedInstanceState);
    }

    // --------------------------------------------------- !Activity -------------------------------

    // -- ActionModeController Callback -----------------------------------------------------------

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Inflates the contextual menu that holds the delete and share items.
        mode.getMenuInflater().inflate(R.menu.play_dir_cab, menu);

        reloadPending = false;

        // Posted rather than run directly, so the findViewById lookup happens after
        // onCreateActionMode returns and the mode's menu views exist.
        handler.post(() -> attachLongClickListener(this, mode));

        return true;
    }

    /**
     * Returning false tells the framework that the menu was not changed.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false; // Return false if nothing is done
    }

    /**
     * A short tap on delete only shows a hint to long-tap, so an accidental tap never deletes.
     * Share opens the share flow, and any other id is left unhandled.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.delete) {
            SnackbarUtils.showWithAction(this, getString(R.string.longTapDeleteButton), R.string.ok,
                    SnackbarDuration.LENGTH_SECOND_5, true, true, null);

            return true;
        } else if (id == R.id.share) {
            onShareClick();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Long press on the R.id.delete button runs deleteSelected, which passes the selected
     * directories to StorageUtils.deleteFiles. Returning true consumes the long click.
     */
    public final boolean onDeleteLongClick(Activity activity, ActionMode mode, View v) {
        // The long click is consumed after giving haptic feedback and starting the deletion.
        HapticFeedback.perform(activity, null, HapticFeedback.Type.CLICK_LONG);

        deleteSelected(mode);

        return true;
    }

    /**
     * If the delete view is not found, no listener is attached and deletion can't be started from
     * this mode.
     */
    public final void attachLongClickListener(Activity activity, ActionMode mode) {
        View destructiveButton = findViewById(R.id.delete);

        if (destructiveButton != null) {
            destructiveButton.setOnLongClickListener(v -> onDeleteLongClick(activity, mode, v));
        }
    }

    /**
     * Runs for every way the mode ends: back press, an empty selection, finish after deletion or
     * after sharing. It clears the selection, unlocks, and reloads only if a deletion removed
     * something.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        adapter.clearSelection();
        actionMode = null;

        ActivityState.unlock(this);

        if (reloadPending) {
            reloadList();
        }
    }

    // -- ActionModeController --------------------------------------------------------

    // Toggle the selection state of an item, and change the text of the mode to reflect
    // the current state
    public final void toggleSelection(int position) {
        // Deselecting the last item ends the mode through finish, which leads to
        // onDestroyActionMode.
        adapter.toggleSelection(position);
        int selectCount = adapter.getSelectedCount();

        if (selectCount == 0) {
            actionMode.finish();
        } else {

            // Update the multi-selection counter
            String countText = selectCount + " " + getString(R.string.selected);
            // For example, two selected items show the count, then an en dash, then their combined
            // formatted size.
            countText += " \u2013 " + AppUtils.formatFileSize(adapter.getSelectedSize());

            String videosText = "" + String.format(getString(R.string.videos), adapter.getVideoCount());
            // The subtitle joins the video text and the photo text with " | ".
            String photosText = videosText + " | " + String.format(getString(R.string.photos), adapter.getPhotoCount());

            actionMode.setTitle(countText);
            actionMode.setSubtitle(photosText);
            actionMode.invalidate();
        }
    }

    /**
     * Share selected files.
     *
     * @param shareTarget Target for shared files.
     */
    public final void shareFiles(@NonNull ActivityPlayVideo.ShareTarget shareTarget) {

        // Collects all media files from every selected directory, turns the existing ones into
        // share URIs and sends them in one ACTION_SEND_MULTIPLE chooser. The action mode is
        // finished in either case, through the finally block.
        var selectedPositions = adapter.getSelectedPositions();
        int selectedCount = selectedPositions.size();

        // Only the analytics label depends on the target here; the file choice follows below.
        switch (shareTarget) {
            case OTHERS_VIDEO_PHOTO:
                analytics.sendShare("VideoPhoto");
                break;
            case OTHERS_VIDEO_PHOTO_DATA:
                analytics.sendShare("VideoPhotoData");
                break;
        }

        try {
            ArrayList<Object> files = new ArrayList<>();
            ArrayList<Uri> list = new ArrayList<>();

            // Selected positions are resolved to directories, and each directory is expanded to
            // its media files.
            for (int x = 0; x < selectedCount; x++) {
                int p = selectedPositions.get(x);
                DirectoryItem item = adapter.getItem(p);

                files.addAll(MediaFileUtils.collectMediaFiles(item.getDir()));
            }

            for (var file : files) {
                // Missing files are skipped. For OTHERS_VIDEO_PHOTO_DATA, a video's .geojson,
                // .meta and .srt siblings are added too. onFileShared counts only the media file's
                // size.
                if (StorageUtils.exists(file)) {
                    list.add(StorageUtils.getShareUri(this, file));

                    switch (shareTarget) {
                        case OTHERS_VIDEO_PHOTO_DATA:
                            // Companion files are looked up only for MP4 files. For example, an
                            // existing a.mp4 with a.geojson and a.srt but no a.meta adds three
                            // URIs.
                            if (!StorageUtils.isMp4(file)) break;
                            Object geoFile = StorageUtils.convertName(this, file, ".geojson");

                            if (geoFile != null && StorageUtils.exists(geoFile)) {
                                list.add(StorageUtils.getShareUri(this, geoFile));
                            }

                            Object metaFile = StorageUtils.convertName(this, file, ".meta");

                            if (metaFile != null && StorageUtils.exists(metaFile)) {
                                list.add(StorageUtils.getShareUri(this, metaFile));
                            }

                            Object subtitleFile = StorageUtils.convertName(this, file, ".srt");

                            if (subtitleFile != null && StorageUtils.exists(subtitleFile)) {
                                list.add(StorageUtils.getShareUri(this, subtitleFile));
                            }

                            break;
                    }

                    // The share flag is recorded under the media file's name only, not for its
                    // companion files.
                    preferences.addShareFlag(StorageUtils.getName(file));
                }
            }

            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
            intent.setType("*/*");
            startActivity(Intent.createChooser(intent, null));

        } catch (Exception e) {
            e.printStackTrace();

            SnackbarUtils.showWithAction(this, getString(R.string.noIntent), R.string.ok,
                    SnackbarDuration.LENGTH_LONG, true, true, null);

            AppUtils.reportError("1", e);
        } finally {
            // Be sure; if action mode was not destroyed, destroy it
            if (actionMode != null) {
                actionMode.finish();
            }
        }
    }

    /**
     * Index 1 is the "photo, video and data" entry added second in onShareClick. Any other index
     * shares media only.
     */
    public final void onShareTypeSelected(int which) {
        shareFiles(which == 1 ? ActivityPlayVideo.ShareTarget.OTHERS_VIDEO_PHOTO_DATA
                : ActivityPlayVideo.ShareTarget.OTHERS_VIDEO_PHOTO);
    }

    /**
     * Ask user for share options and then share files.
     */
    public final void onShareClick() {
        // Sharing requires a network. Without one, Android 10 and later opens the connectivity
        // panel when some activity can handle it, and otherwise a snackbar explains the problem.
        if (AppUtils.hasNetwork(this)) {
            final ArrayList<Object> list = new ArrayList<>();

            list.add(getString(R.string.sharePhotoVideo));
            list.add(getString(R.string.sharePhotoVideoData));

            try {
                // Offers the two share types with the first preselected. The chosen index goes to
                // onShareTypeSelected, and the dialog is tracked under SHARE.
                Dialog dialog = DialogBuilder.createChoiceDialog(this, getString(R.string.typeOfShare), list, 0,
                        R.string.cancel, R.string.share, this::onShareTypeSelected);

                if (dialog != null) {
                    if (!isFinishing()) {
                        dialog.show();
                        dialogs.put(DialogType.SHARE.getValue(), dialog);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.reportError("1", e);
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);

            if (panelIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(panelIntent);
            } else {
                SnackbarUtils.showWithAction(this, getString(R.string.noInternetConnection),
                        R.string.ok, SnackbarDuration.LENGTH_LONG, true, true, null);
            }
        } else {
            SnackbarUtils.showWithAction(this, getString(R.string.noInternetConnection),
                    R.string.ok, SnackbarDuration.LENGTH_LONG, true, true, null);
        }
    }

    /**
     * Run layout animation for recycler view.
     *
     * @param recycler RecyclerView
     */
    public final void runLayoutAnimation(final @NonNull RecyclerView recycler) {
        // The animation is scheduled to play on the recycler's next layout. Any failure is
        // ignored, so the list still appears without it.
        try {
            final Context context = recycler.getContext();
            final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.act_play_dir_fall_down_layout);

            recycler.setLayoutAnimation(controller);
            recycler.scheduleLayoutAnimation();
        } catch (Exception ignored) {
        }
    }
}

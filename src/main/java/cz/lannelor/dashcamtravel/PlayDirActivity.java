/*
 * Lists recording directories from the two camera folders and lets the user play, share or delete
 * them. A loader builds the DirItem list in the background, and an adapter shows it in a
 * RecyclerView. A tap opens playback, and a long tap starts a contextual action mode for
 * multi-selection. In that mode, share collects content URIs for every file in the selected
 * directories, and a long press on delete runs a background task. The scroll position is stored in
 * static DashCamTravel fields so a reload can restore it, and any reload after deletion waits
 * until the action mode ends.
 */
package cz.lannelor.dashcamtravel;

import android.app.Dialog;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import cz.lannelor.dashcamtravel.exception.StorageException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AdBanner;
import unnamed.Analytics;
import unnamed.AppUtils;
import unnamed.BroadcastManager;
import unnamed.DeleteTask;
import unnamed.DirAdapter;
import unnamed.DirItem;
import unnamed.DirLoader;
import unnamed.DrawableTarget;
import unnamed.FileMover;
import unnamed.FileUtils;
import unnamed.GlideManager;
import unnamed.im;

public class PlayDirActivity extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks<List<DirItem>>, ActionMode.Callback, DirAdapter.AdapterListener, DeleteTask.DeleteListener {

    public static final String logTag = PlayDirActivity.class.getSimpleName();
    /**
     * Static flag: true between onResume and onPause, so it can be read without an instance.
     */
    public static boolean isForeground = false;
    private RelativeLayout mainLayout;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private LoaderManager loaderManager;
    private ActionMode actionMode;
    private DirAdapter dirAdapter;
    private Analytics tracker;
    private AdBanner adBanner;
    private FrameLayout adContainer;
    /**
     * Holds either the share-choice dialog or the delete progress dialog, so dismissDialog and
     * onDestroy can close whichever is open.
     */
    private Dialog dialog = null;
    private Snackbar snackbar = null;
    /**
     * Written by the share dialog's single-choice list and read by shareSelected when the share
     * button is pressed.
     */
    private boolean shareAll;
    /**
     * Margin in pixels, subtracted when the scroll offset is computed so that restoring with
     * scrollToPositionWithOffset puts the first row back where it was.
     */
    private int listMargin = 0;
    /**
     * Set from the delete result and acted on only in onDestroyActionMode, because onLoadFinished
     * will not swap the adapter while an action mode is active.
     */
    private boolean reloadPending = false;

    /**
     * Registered on the local BroadcastManager in onCreate and unregistered in onPause; on the
     * levels-initialized action it re-applies the ad UI.
     */
    private final BroadcastReceiver levelsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A String switch on a null value throws NullPointerException, so intents without an
            // action are ignored here.
            if (action == null) {
                return;
            }
            switch (action) {
                case "com.example.dashcamtravel.broadcastAction.levelsinitialized":
                    setLevelsUI();
                    break;
            }
        }
    };

    /**
     * Update selection visuals and action mode title.
     *
     * @param position Adapter position to toggle.
     */
    private void updateSelection(final int position) {
        dirAdapter.toggleSelection(position);
        final int count = dirAdapter.getSelectedCount();
        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(count + " " + getString(R.string.selected));
            actionMode.invalidate();
        }
    }

    /**
     * Dismiss the current dialog if shown.
     */
    private void dismissDialog() {
        // The field is reset only when a dialog was actually showing; a dialog that is not showing
        // stays referenced.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Share selected files via intent chooser based on share mode.
     */
    private void shareSelected() {
        // Expands each selected directory into its file paths and sends them all through a single
        // ACTION_SEND_MULTIPLE chooser. Any failure is reported, and the action mode is always
        // ended afterwards.
        final List<Integer> items = dirAdapter.getSelectedPositions();
        final int itemsCount = items.size();
        if (shareAll) {
            tracker.logEvent("ShareAll");
        } else {
            tracker.logEvent("ShareOnlyMultimedia");
        }
        try {
            final ArrayList<String> paths = new ArrayList<>();
            for (int i = 0; i < itemsCount; i++) {
                final int position = items.get(i);
                final DirItem item = dirAdapter.getItem(position);
                final List<String> files = FileUtils.getFilePaths(item.getDirectory());
                paths.addAll(files);
            }
            final ArrayList<Uri> uris = new ArrayList<>();
            // Paths whose file no longer exists are skipped. URIs come from FileProvider under the
            // authority "<package>.provider"; getUriForFile throws if that authority or path is
            // not configured, and the catch block below handles it.
            for (final String path : paths) {
                final File file = new File(path);
                if (file.exists()) {
                    uris.add(FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file));
                    // In share-all mode, the video, thumbnail and geo files derived from each path
                    // are added when present, so one file can yield up to four URIs.
                    if (shareAll) {
                        final File videoFile = new File(FileUtils.getVideoPath(file));
                        if (videoFile.exists()) {
                            uris.add(FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", videoFile));
                        }
                        final File thumnailFile = new File(FileUtils.getThumbnailPath(file));
                        if (thumnailFile.exists()) {
                            uris.add(FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", thumnailFile));
                        }
                        final File geoFile = new File(FileUtils.getGeoPath(file));
                        if (geoFile.exists()) {
                            uris.add(FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", geoFile));
                        }
                    }
                    // Registers every shared file name, in both share modes.
                    AppUtils.registerSharedFile(this, file.getName());
                }
            }
            final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // The wildcard MIME type covers the mix of video, image and data files.
            intent.setType("*/*");
            startActivity(Intent.createChooser(intent, null));
        } catch (final Exception ex) {
            ex.printStackTrace();
            AppUtils.reportException(this, "1", ex);
        } finally {
            // The finally block ends the action mode whether sharing succeeded or not, which
            // clears the selections through onDestroyActionMode.
            if (actionMode != null) {
                actionMode.finish();
            }
        }
    }

    /**
     * Persist the current list scroll position for later restoration.
     */
    private void saveScrollPosition() {
        if (layoutManager != null && recyclerView != null) {
            // The offset is the first child's top minus the top padding and listMargin. For
            // example, top 40, padding 16 and margin 8 give 16. With no child attached, the offset
            // is 0.
            DashCamTravel.scrollPosition = ((LinearLayoutManager) layoutManager).G();
            final View itemView = recyclerView.getChildAt(0);
            DashCamTravel.scrollOffset = itemView == null ? 0 : (itemView.getTop() - recyclerView.getPaddingTop() - listMargin);
        }
    }

    /**
     * Apply current level-based UI state to the ad banner.
     */
    private void setLevelsUI() {
        AppUtils.log(this, logTag, "setLevelsUI()", 1);
        // In pro mode the banner is paused, destroyed and hidden. Otherwise it is loaded and
        // resumed on each call, including every onResume.
        if (DashCamTravel.isPro()) {
            if (adBanner != null) {
                adBanner.pause();
                adBanner.destroy();
            }
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
        } else {
            if (adBanner != null) {
                adBanner.load();
                adBanner.resume();
            }
            if (adContainer != null) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Show share dialog with choice between multimedia-only or sharing all files.
     */
    private void showShareDialog() {
        // The order of this array matches indices 0 and 1 in the choice listener below.
        final CharSequence[] values = {getString(R.string.shareMultimedia), getString(R.string.shareAll)};
        // The dialog starts with the first choice checked
        shareAll = false;
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.typeOfShare))
                    .setCancelable(true)
                    .setSingleChoiceItems(values, 0, (dialog, item) -> {
                        switch (item) {
                            case 0:
                                shareAll = false;
                                break;
                            case 1:
                                shareAll = true;
                                break;
                        }
                    })
                    .setPositiveButton(R.string.share, (dialog, which) -> shareSelected())
                    .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    });
            // Kept in the field so the dialog can be dismissed later.
            dialog = builder.create();
            dialog.show();
        } catch (final Exception ex) {
            ex.printStackTrace();
            AppUtils.reportException(this, "1", ex);
        }
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
        switch (item.getItemId()) {
            // A tap on delete only shows a hint; the real deletion is bound to a long press in
            // onCreateActionMode.
            case R.id.delete:
                AppUtils.showMessage(this, Toast.LENGTH_LONG, getString(R.string.longTapDeleteButton), 0);
                return true;
            case R.id.share:
                showShareDialog();
                return true;
        }
        return false;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.log(this, logTag, "onCreate()", 7);
        // Redirects to MainActivity with CLEAR_TOP and returns before any view setup. Android then
        // skips onStart and onResume and goes straight to onDestroy, which touches only
        // null-checked fields.
        if (DashCamTravel.shouldOpenMain()) {
            final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }
        this.setContentView((R.layout.activity_play_recycle));
        tracker = new Analytics(this);
        adContainer = findViewById(R.id.adViewContainer);
        // When ads are not allowed, adBanner stays null, and every later use checks for that.
        if (AppUtils.canShowAds(this)) {
            adBanner = new AdBanner(this, adContainer, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", tracker);
        }
        mainLayout = findViewById(R.id.main);
        listMargin = (int) getResources().getDimension(R.dimen.playDirActivityMargin);
        recyclerView = findViewById(R.id.recycle);
        if (recyclerView != null) {
            recyclerView.setHasFixedSize((true));
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager((layoutManager));
        }
        // The background drawable is loaded through GlideManager and applied to mainLayout once
        // ready; clearing the load leaves the background unchanged.
        GlideManager.with(this)
                .load(getDrawable(R.drawable.act_background))
                .into(new DrawableTarget<Drawable>() {
                    @Override
                    public void onLoadCleared(@Nullable final Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(final Drawable resource, final im<? super Drawable> transition) {
                        mainLayout.setBackground(resource);
                    }
                });
        // A fresh activity starts at the top: onLoadFinished scrolls only when the stored position
        // is not NO_POSITION.
        DashCamTravel.scrollPosition = RecyclerView.NO_POSITION;
        DashCamTravel.scrollOffset = RecyclerView.NO_POSITION;
        loaderManager = getLoaderManager();
        // Loader id 0 is the same id that onDestroyActionMode restarts.
        loaderManager.initLoader(0, null, this);
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.dashcamtravel.broadcastAction.levelsinitialized");
        BroadcastManager.getInstance(this).registerReceiver(levelsReceiver, filter);
        final int showed = AppUtils.getIntPreference(this, "prefTipHowToShowActionsShowed", 0);
        final boolean showActionsTip = AppUtils.getBooleanPreference(this, "prefTipHowToShowActions", true);
        // The tip is shown at most five times and never again after the first long press. For
        // example, a stored count of 4 shows it and stores 5, and the next launch skips it.
        if (showed < 5 && showActionsTip) {
            AppUtils.setIntPreference(this, "prefTipHowToShowActionsShowed", showed + 1);
            snackbar = Snackbar.make(recyclerView, getString(R.string.tipHowToShowActions), Snackbar.LENGTH_INDEFINITE);
            try {
                snackbar.m();
            } catch (final Exception ex) {
                ex.printStackTrace();
                AppUtils.reportException(this, "1", ex);
            }
        }
        tracker.setCurrentScreen(logTag);
    }

    @Override
    public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
        mode.getMenuInflater().inflate(R.menu.play_dir_cab, menu);
        // Cleared so that the result of an earlier delete cannot trigger a reload when this mode
        // ends.
        reloadPending = false;

        final View.OnLongClickListener longClickListener = v -> {
            AppUtils.vibrate(this, 150);
            startDeleteTask(mode);
            return true;
        };

        // The delete view is looked up in a message posted to this thread's looper, after mode
        // creation returns. If it is not found, no long-press handler is attached.
        new Handler().post(() -> {
            final View deleteButton = findViewById(R.id.delete);
            if (deleteButton != null) {
                deleteButton.setOnLongClickListener(longClickListener);
            }
        });
        return true;
    }

    @Override
    public Loader<List<DirItem>> onCreateLoader(final int id, final Bundle bundle) {
        AppUtils.log(this, logTag, "onCreateLoader()", 7);
        // Cam2 is resolved first and passed to DirLoader first. If resolution fails, the activity
        // finishes, but a loader is still returned with whichever directories were obtained.
        File dirCam1 = null;
        File dirCam2 = null;
        try {
            final FileUtils fileUtils = new FileUtils(this);
            dirCam2 = fileUtils.getCam2Dir();
            dirCam1 = fileUtils.getCam1Dir();
        } catch (StorageException sex) {
            sex.printStackTrace();
            AppUtils.showMessage(this, Toast.LENGTH_LONG, sex.getMessage(), 1);
            finish();
        } catch (final Exception ex) {
            ex.printStackTrace();
            AppUtils.reportException(this, "1", ex);
            finish();
        }
        return new DirLoader(this, dirCam2, dirCam1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.log(this, logTag, "onDestroy()", 7);
        if (adBanner != null) {
            adBanner.destroy();
        }
        dismissDialog();
    }

    @Override
    public void onDestroyActionMode(final ActionMode mode) {
        AppUtils.log(this, logTag, "onDestroyActionMode()", 1);
        dirAdapter.clearSelections();
        actionMode = null;
        AppUtils.onActionModeFinished(this);
        if (reloadPending) {
            loaderManager.restartLoader(0, null, this);
        }
    }

    @Override
    public void onLoaderReset(final Loader<List<DirItem>> loader) {
        // Detaches the adapter so the list no longer shows data from the reset loader.
        recyclerView.swapAdapter(null, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.log(this, logTag, "onPause()", 7);
        isForeground = false;
        if (adBanner != null) {
            adBanner.pause();
        }
        if (snackbar != null) {
            snackbar.b();
        }
        BroadcastManager.getInstance(this).unregisterReceiver(levelsReceiver);
        // Saved on every pause so the list can be restored to this position on the next load.
        saveScrollPosition();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.log(this, logTag, "onResume()", 7);
        setLevelsUI();
        if (adBanner != null) {
            adBanner.resume();
        }
        tracker.onActivityResumed(this);
        isForeground = true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        AppUtils.log(this, logTag, "onStop()", 7);
    }

    @Override
    public void onLoadFinished(final Loader<List<DirItem>> loader, final List<DirItem> data) {
        AppUtils.log(this, logTag, "onLoadFinished()", 7);
        // An empty result shows a message and finishes the activity.
        if (data.size() == 0) {
            AppUtils.showMessage(this, Toast.LENGTH_LONG, getString(R.string.dirIsEmpty), 0);
            finish();
        }
        // While a selection is active, the adapter is kept so that positions and selections stay
        // valid.
        if (actionMode == null) {
            dirAdapter = new DirAdapter(data, this, this);
            recyclerView.swapAdapter(dirAdapter, true);
        }
        if (DashCamTravel.scrollPosition != RecyclerView.NO_POSITION) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(DashCamTravel.scrollPosition, DashCamTravel.scrollOffset);
        }
    }

    @Override
    public void onItemClick(DirItem item, int position) {
        AppUtils.log(this, logTag, "onClick(): " + item.getDirectory() + " position:" + position, 1);
        if (actionMode == null) {

            // A directory counts as empty when it has neither videos nor photos.
            if (item.getVideoCount() < 1 && item.getPhotoCount() < 1) {
                AppUtils.showMessage(this, Toast.LENGTH_LONG, getString(R.string.dirIsEmpty), 0);
            } else {
                Intent intent = new Intent(this, PlayVideoActivity.class);
                // Playback receives the directory only as its path string in the "dirPath" extra.
                intent.putExtra("dirPath", item.getDirectory().getPath());
                startActivity(intent);
            }
        } else {
            updateSelection(position);
        }
    }

    @Override
    public void onItemLongClick(int position) {
        AppUtils.log(this, logTag, "onLongClick(), position:" + position, 1);
        if (actionMode == null) {
            // Only the first long press starts the mode; later long presses toggle items just like
            // taps.
            actionMode = this.startSupportActionMode(this);
            AppUtils.onActionModeStarted(this);
        }
        updateSelection(position);
        // Permanently disables the tip, because the user has found the long press.
        AppUtils.setBooleanPreference(this, "prefTipHowToShowActions", false);
        if (snackbar != null && snackbar.i()) {
            snackbar.b();
        }
    }

    @Override
    public void onDeleteFinished(final boolean anythingWasDeleted) {
        dismissDialog();
        // Set before actionMode.finish(), because finishing runs onDestroyActionMode, which reads
        // this flag to decide whether to restart the loader.
        reloadPending = anythingWasDeleted;
        if (actionMode != null) {
            actionMode.finish();
        }
        try {
            final FileUtils fileUtils = new FileUtils(this);
            // Reports the free space left on the storage directory; any failure while computing it
            // is only printed.
            AppUtils.showMessage(this, Toast.LENGTH_LONG,
                    String.format(getString(R.string.freeSpaceAvailable), FileMover.getFreeSpace(fileUtils.getStorageDir().getPath())), 1);
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
        // Nothing in the menu changes between invalidations, so false reports no update.
        return false;
    }

    /**
     * Delete selected files via a background task while a progress dialog is shown.
     *
     * @param mode Active action mode whose menu triggered deletion.
     */
    private void startDeleteTask(final ActionMode mode) {
        if (mode == null) {
            return;
        }
        // Saved before deleting so the reload that follows can return to the same spot.
        saveScrollPosition();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.progressbar);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Non-cancelable so the list cannot be touched while the task runs; onDeleteFinished
        // dismisses it.
        dialog.setCancelable(false);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportException(this, "1", e);
        }
        // The thread pool executor lets the delete run alongside other AsyncTasks instead of
        // queuing on the serial executor.
        new DeleteTask(this, dirAdapter).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

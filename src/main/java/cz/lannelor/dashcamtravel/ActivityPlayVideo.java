package cz.lannelor.dashcamtravel;

import android.annotation.SuppressLint;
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.perf.metrics.Trace;

import cz.lannelor.dashcamtravel.exception.StorageException;
import cz.lannelor.dashcamtravel.helpers.AppUtils;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.ActionModeHelper;
import unnamed.AdController;
import unnamed.Analytics;
import unnamed.AppPreferences;
import unnamed.Dialogs;
import unnamed.FileItem;
import unnamed.FileListAdapter;
import unnamed.FileLoader;
import unnamed.FileUtils;
import unnamed.MediaScanner;
import unnamed.MetadataFile;
import unnamed.PerformanceTracer;
import unnamed.PopupMenuWrapper;
import unnamed.SettingsStore;
import unnamed.SharedCallbacks;
import unnamed.SnackDuration;
import unnamed.SnackbarUtils;
import unnamed.StorageHelper;
import unnamed.TitleUtils;
import unnamed.UploadSource;
import unnamed.LocalBroadcasts;
import unnamed.BaseActivity;
import unnamed.Logger;

/**
 * The one instance serves as loader callbacks, refresh listener, action-mode callback, adapter
 * listener, popup listener and delete listener, which is why so many calls below pass this.
 */
public class ActivityPlayVideo extends BaseActivity
        implements
        LoaderManager.LoaderCallbacks<List<FileItem>>,
        SwipeRefreshLayout.OnRefreshListener,
        ActionModeHelper.Callback,
        FileListAdapter.Listener,
        PopupMenuWrapper.Listener,
        SharedCallbacks.Delete.Listener {

    /**
     * Used both as the log tag and as the screen name handed to tracker.logScreen.
     */
    public static final String TAG = ActivityPlayVideo.class.getSimpleName();
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView.LayoutManager layoutManager;
    public FileListAdapter adapter;
    public LoaderManager lm;
    public ActionModeHelper actionMode;
    /**
     * Set once in onCreate from the dirPath extra and handed to every new FileLoader built in
     * onCreateLoader, so each reload reads the same directory.
     */
    public Object directory;
    /**
     * Runs posted work on the main thread; onDestroy removes every pending callback, so a delayed
     * map launch or the delete-button wiring cannot run after the activity is gone.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keys are DialogId codes, so each kind of dialog has at most one entry; dismissDialog removes
     * one entry and dismissAllDialogs empties the map.
     */
    public final HashMap<Integer, Dialog> dialogs = new HashMap<>();
    /**
     * Holds only the most recently shown snackbar; each new show overwrites it, and
     * dismissSnackbar acts on just this one.
     */
    public Snackbar snackbar = null;
    /**
     * Pixel value of the actPlayDirMargin dimension, subtracted when the scroll offset is saved so
     * the restored position lines up with the list's top margin.
     */
    public int topMargin = 0;
    /**
     * Adapter position of the item whose three-dots popup was opened; onMenuItemClick gets only
     * the MenuItem and reads the file's position from here.
     */
    public int selectedPosition = 0;
    /**
     * Static, so it is shared by all instances: true from onResume until onPause.
     */
    public static boolean isForeground = false;
    /**
     * Set by onFilesDeleted when something was removed, cleared when a new action mode starts, and
     * read in onDestroyActionMode to decide whether the list is reloaded.
     */
    public boolean pendingRefresh = false;
    /**
     * Created in onCreate before the banner because it is passed to AdController; also used for
     * logScreen, logSave and logShare.
     */
    public SettingsStore tracker;
    /**
     * Stays null when ads are disabled and is set back to null by updateAdUi, so every lifecycle
     * use is null-checked.
     */
    public AdController adView;
    public FrameLayout adContainer;

    // Typ cíle sdílení
    public enum ShareTarget {
        /**
         * Values are chosen from the share dialog's index in onShareTypeChosen; shareSelected uses
         * them to decide which files are attached and how the intent is built.
         */
        YOUTUBE,
        SOCIAL_NETWORKS,
        OTHERS_VIDEO_PHOTO,
        OTHERS_VIDEO_PHOTO_DATA
    }

    // Identifikátory dialogů držené v dialogs
    public enum DialogId {
        PROGRESS_BAR(0),
        SHARE(1),
        LABEL_SHARE(2),
        DETAIL(3);

        /**
         * Used as the HashMap key in dialogs rather than the enum itself.
         */
        public final int code;

        DialogId(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; intents with no action or any other
     * action are ignored.
     */
    public final BroadcastReceiver levelsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;

            if (action.equals("cz.example.broadcastAction.levelsinitialized")) {
                // Po inicializaci levelů aktualizuj reklamy
                onLevelsInitialized();
            }
        }
    };

    /**
     * Levels can change which ads are shown, so the banner state is re-evaluated as soon as they
     * are initialized.
     */
    private void onLevelsInitialized() {
        updateAdUi();
    }

    /**
     * With level-2 status the activity redirects to ActivityMain and finishes without inflating
     * its layout, so none of the views, the loader or the receiver are set up in that branch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.log(this, TAG, "onCreate()", 7);

        if (DashCamTravel.isLevel2Status()) {
            Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.activity_play_recycle);
            tracker = new SettingsStore(this);

            // Banner
            adContainer = findViewById(R.id.adViewContainer);

            // When ads are disabled no controller is built and adView stays null for the whole
            // life of the activity.
            if (AppPreferences.isAdsEnabled(this)) {
                adView = new AdController(
                        this,
                        adContainer,
                        "ca-app-pub-0000000000000000/0000000000",
                        tracker
                );
            }

            // a) inicializace swipe refresh layoutu
            swipeRefresh = findViewById(R.id.swipeRefresh);
            // Swipes call onRefresh, which resets the saved scroll position and reloads.
            swipeRefresh.setOnRefreshListener(this);
            swipeRefresh.setColorSchemeColors(getColor(R.color.dashcamBlue));

            // getDimension returns a float in pixels and the cast truncates it, so 12.6 px becomes
            // 12.
            topMargin = (int) getResources().getDimension(R.dimen.actPlayDirMargin);

            // b) inicializace recyclerview
            String dirPath = "";
            // A failure reading the extras is reported with code "2" and leaves dirPath empty,
            // which the check below then returns on.
            try {
                Bundle arguments = getIntent().getExtras();
                if (arguments != null) {
                    dirPath = arguments.getString("dirPath");
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.reportException(this, "2", e);
            }

            // bez cesty k adresáři není co zobrazit
            if (dirPath == null || dirPath.isEmpty()) return;

            directory = FileUtils.fromPath(this, dirPath);

            recyclerView = findViewById(R.id.recycle);
            if (recyclerView != null) {
                // Row count changes don't change the RecyclerView's own size, so it can skip
                // relayout of itself on adapter updates.
                recyclerView.setHasFixedSize(true);

                // using a linear layout manager
                layoutManager = new LinearLayoutManager(this);
                recyclerView.setLayoutManager(layoutManager);
            }

            // A fresh screen starts at the top: with the saved position at -1, onLoadFinished does
            // not scroll.
            resetScrollPosition();

            // Inicializace receiveru
            IntentFilter filter = new IntentFilter();
            filter.addAction("cz.example.broadcastAction.levelsinitialized");
            // The receiver is registered with the app's local broadcast helper, not the system, so
            // only in-app broadcasts reach it.
            LocalBroadcasts.getInstance(this).register(levelsReceiver, filter);

            // inicializace loaderu
            lm = getLoaderManager();
            // Creates loader 0 through onCreateLoader if none exists yet; reloadFiles later
            // restarts the same id.
            lm.initLoader(0, null, this);

            tracker.logScreen(TAG);
        }
    }

    /**
     * Acts only when the order-id status is set: the banner is paused, destroyed and nulled so
     * later lifecycle calls skip it, and its container is hidden. Without that status nothing
     * happens, and a banner that was torn down is never recreated here.
     */
    public final void updateAdUi() {
        AppUtils.log(this, TAG, "updateAdUI()", 1);

        if (DashCamTravel.isOrderIdStatus()) {

            if (adView != null) {
                adView.pause();
                adView.destroy();
                adView = null;
            }

            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The delete item's long-click hook is posted instead of attached here, so the lookup by
     * R.id.delete runs after this callback returns. pendingRefresh is cleared so a flag left from
     * an earlier mode cannot trigger a reload when this one closes.
     */
    @Override
    public boolean onCreateActionMode(ActionModeHelper actionMode, Menu menu) {
        // inflate contextual action (menu) bar
        actionMode.getMenuInflater().inflate(R.menu.play_video_cab, menu);
        mainHandler.post(() -> attachDeleteLongClick(this, actionMode));
        pendingRefresh = false;
        return true;
    }

    /**
     * Nothing in the menu changes between invalidations, so false tells the mode no update was
     * made.
     */
    @Override
    public boolean onPrepareActionMode(ActionModeHelper actionMode, Menu menu) {
        return false;
    }

    /**
     * A plain tap on delete only shows a hint snackbar; actual deletion is wired to a long press
     * in attachDeleteLongClick. Share opens the share-type dialog, and any other item is left
     * unhandled by returning false.
     */
    @Override
    public boolean onActionItemClicked(ActionModeHelper actionMode, MenuItem item) {
        // process taps on the contextual action (menu) bar
        int itemId = item.getItemId();
        if (itemId == R.id.delete) {
            snackbar = SnackbarUtils.showWithAction(recyclerView, this, this.getString(R.string.longTapDeleteButton), R.string.ok, SnackDuration.LENGTH_LONG, null);
            return true;
        } else if (itemId == R.id.share) {
            showShareDialog();
            return true;
        }
        return false;
    }

    /**
     * actionMode is nulled before reloadFiles so that onLoadFinished, which only swaps the adapter
     * when no mode is active, installs the fresh list.
     */
    @Override
    public void onDestroyActionMode(ActionModeHelper actionMode) {
        // ActionMode has been destroyed - reset selected items
        // and set actionMode = null
        adapter.clearSelections();
        this.actionMode = null;
        // ukaž systémové lišty
        AppUtils.showSystemBars(this);
        // Pokud se během výběru něco smazalo,
        // obnov seznam až po zavření CAB.
        if (pendingRefresh) {
            reloadFiles();
        }
    }

    /**
     * Zpracuje dokončení mazání souborů.
     * <p>
     * - Pokud se něco smazalo, refresh se provede v onDestroyActionMode(...).
     * - Zavře progress dialog a zobrazí volné místo.
     */
    @Override
    public void onFilesDeleted(ArrayList<String> deletedFiles) {
        AppUtils.showSystemBars(this); // navrať systémové lišty

        // Closes the progress dialog that deleteSelected stored under PROGRESS_BAR.
        dismissDialog(DialogId.PROGRESS_BAR);

        // An empty result list means nothing changed, so no reload is queued.
        if (!deletedFiles.isEmpty()) {
            // refresh až po zavření CAB
            pendingRefresh = true;
        }

        // The flag is set before the mode is finished so it is already true when
        // onDestroyActionMode checks it.
        if (actionMode != null) {
            actionMode.finish();
        }

        // Zobraz uživateli volné místo
        try {
            // StorageHelper's constructor can throw StorageException; any failure here only loses
            // the free-space message and is printed, not reported.
            StorageHelper storage = new StorageHelper(this);
            String message = String.format(
                    getString(R.string.freeSpaceAvailable),
                    FileUtils.formatSize(this, storage.getFreeSpace())
            );
            snackbar = SnackbarUtils.showWithAction(recyclerView, this, message, R.string.ok, SnackDuration.LENGTH_LONG, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A progress dialog appears only when the swipe spinner isn't running. reloadFiles turns the
     * spinner on before restarting, so reloads show the spinner while the first load from onCreate
     * shows the dialog. The dialog is stored even when the activity is finishing, so dismissDialog
     * can still find it.
     */
    @Override
    public Loader<List<FileItem>> onCreateLoader(int id, Bundle args) {
        AppUtils.log(this, TAG, "onCreateLoader()", 7);

        if (!swipeRefresh.isRefreshing()) {
            Dialog dialog = Dialogs.createProgressDialog(this, false, false);
            if (dialog != null) {
                if (!isFinishing()) dialog.show();
                this.dialogs.put(DialogId.PROGRESS_BAR.getCode(), dialog);
            }
        }
        return new FileLoader(this, directory);
    }

    /**
     * Volá se na hlavním vlákně!
     *
     * @param loader is my loader
     * @param data is a list of Files
     */
    @Override
    public void onLoadFinished(Loader<List<FileItem>> loader, List<FileItem> data) {
        AppUtils.log(this, TAG, "onLoadFinished()", 7);

        // Both loading indicators are cleared, whichever one onCreateLoader used.
        swipeRefresh.setRefreshing(false);
        dismissDialog(DialogId.PROGRESS_BAR);

        // An empty or missing list ends the activity after a toast, so the user returns to the
        // previous screen instead of seeing a blank list.
        if (data == null || data.size() == 0) {
            AppUtils.showToast(this, 1, this.getString(R.string.dirIsEmpty), 0);
            finish();
            return;
        }

        // během výběru se adapter nevyměňuje
        if (actionMode == null) {
            // While a selection is active the old adapter is kept, so its selected indexes still
            // point at the same rows. setHasStableIds must be called before the adapter is
            // attached, because RecyclerView rejects that change once observers are registered.
            adapter = new FileListAdapter(data, this, this);
            adapter.setHasStableIds(true);
            recyclerView.swapAdapter(adapter, true);
        }

        // Only the position is checked against -1; a saved pair such as (12, -40) scrolls item 12
        // so its top sits 40 px above the list's start edge.
        if (DashCamTravel.savedScrollPosition != -1)
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(DashCamTravel.savedScrollPosition, DashCamTravel.savedScrollOffset);
    }

    @Override
    public void onLoaderReset(Loader<List<FileItem>> loader) {
        AppUtils.logMessage(TAG, "onLoaderReset()");
        // Detaching the adapter drops references to the data the reset loader is releasing.
        recyclerView.swapAdapter(null, true);
    }

    /**
     * updateAdUi runs before the banner is resumed because it may have destroyed and nulled adView
     * in the meantime.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppUtils.log(this, TAG, "onResume()", 7);

        // Nastavení UI podle aktuálního levelu
        updateAdUi();

        // Banner
        if (adView != null) adView.resume();

        isForeground = true;
    }

    /**
     * The position is saved on every pause so that a later load, including one after returning to
     * this screen, can restore it.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppUtils.log(this, TAG, "onPause()", 7);

        isForeground = false;

        // Pauza banneru
        if (adView != null) adView.pause();

        // Save position
        saveScrollPosition();
    }

    @Override
    public void onStop() {
        super.onStop();
        AppUtils.log(this, TAG, "onStop()", 7);
    }

    /**
     * Dialogs and the snackbar are dismissed before the window goes away, the receiver is
     * unregistered with any exception ignored, and all handler callbacks are dropped before
     * super.onDestroy.
     */
    @Override
    public void onDestroy() {
        AppUtils.log(this, TAG, "onDestroy()", 7);

        // Destroy banneru
        if (adView != null) adView.destroy();

        dismissAllDialogs();
        dismissSnackbar();

        // Odregistrace receiveru
        try {
            LocalBroadcasts.getInstance(this)
                    .unregister(levelsReceiver);
        } catch (Exception ignored) {
        }

        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /* Save current scroll position because the list left this activity */
    public final void saveScrollPosition() {
        // Before the views exist there is nothing to save, so the previous values stay.
        if (layoutManager == null || recyclerView == null) return;

        // The index of the top item in the list
        DashCamTravel.savedScrollPosition = ((LinearLayoutManager) layoutManager).Z1();

        // Together with the index, this offset is used in scrollToPositionWithOffset(...) to return to the position where we were: the distance between the top of the first child view and the top of RecyclerView.
        View v = recyclerView.getChildAt(0);
        // With a first child top of 30, padding 8 and topMargin 16 the saved offset is 6; an empty
        // list saves 0.
        DashCamTravel.savedScrollOffset = (v == null) ? 0 : (v.getTop() - recyclerView.getPaddingTop() - topMargin); // not just v.getTop()
    }

    /* Reset saved scroll position */
    public final void resetScrollPosition() {
        // -1 in savedScrollPosition is the marker onLoadFinished checks to skip restoring.
        DashCamTravel.savedScrollPosition = -1;
        DashCamTravel.savedScrollOffset = -1;
    }

    /**
     * Callback z FileListAdapter pro dlouhé stisknutí položky.
     */
    @Override
    public void onLongClick(int position) {
        // The first long press starts the action mode and hides the system bars; this and every
        // later long press then toggle the item.
        AppUtils.logMessage(TAG, "onLongClick(), position:" + position);

        // check if ActionMode is already provided if not start it
        if (actionMode == null) {
            actionMode = startSupportActionMode(this);
            AppUtils.hideSystemBars(this);
        }
        toggleSelection(position);
    }

    /**
     * @param position to toggle or open
     */
    @Override
    public void onClick(int position) {
        // Inside action mode a tap only toggles selection; otherwise the item's open intent goes
        // through a chooser, and any failure is reported with code "1".
        if (actionMode != null) {
            toggleSelection(position);
        } else {
            // click
            try {
                startActivity(Intent.createChooser(adapter.getItem(position).getOpenIntent(), null));
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.reportException(this, "1", e);
            }
        }
    }

    @Override
    public void onGpsLabelClick(final int position) {
        // The label handlers only show a short snackbar explaining the tapped label; the position
        // is not used.
        snackbar = SnackbarUtils.show(recyclerView, this, getString(R.string.gps), SnackDuration.LENGTH_SHORT);
    }

    @Override
    public void onSubtitleLabelClick(final int position) {
        snackbar = SnackbarUtils.show(recyclerView, this, getString(R.string.labelSubtitle), SnackDuration.LENGTH_SHORT);
    }

    /**
     * called by SwipeRefreshLayout
     */
    @Override
    public void onRefresh() {
        // Resetting first makes a swipe reload start at the top instead of jumping back to the old
        // position.
        AppUtils.logMessage(TAG, "onRefresh()");
        resetScrollPosition();
        reloadFiles();
    }

    @Override
    public void onSoundLabelClick(final int position) {
        snackbar = SnackbarUtils.show(recyclerView, this, getString(R.string.labelSound), SnackDuration.LENGTH_SHORT);
    }

    @Override
    public void onYouTubeLabelClick(final int position) {
        snackbar = SnackbarUtils.show(recyclerView, this, getString(R.string.labelSharedYouTube), SnackDuration.LENGTH_SHORT);
    }

    @Override
    public void onPhotoVideoLabelClick(final int position) {
        snackbar = SnackbarUtils.show(recyclerView, this, getString(R.string.labelPhotoVideo), SnackDuration.LENGTH_SHORT);
    }

    @Override
    public void onUltrawideLabelClick(final int position) {
        snackbar = SnackbarUtils.show(recyclerView, this, getString(R.string.labelUltrawide), SnackDuration.LENGTH_SHORT);
    }

    /**
     * Click on the "shared" label: offers removing the label.
     */
    @Override
    public void onShareLabelClick(final int position) {
        // Only items that carry the share label get the remove-or-explain dialog, with the first
        // option preselected; others just get the explanatory snackbar.
        FileItem rec = adapter.getItem(position);
        if (rec.hasShareLabel()) {
            ArrayList<String> items = new ArrayList<>();
            items.add(getString(R.string.deleteLabel));
            items.add(getString(R.string.explanation));

            Dialog dialog = Dialogs.createChoiceDialog(
                    ActivityPlayVideo.this,
                    getString(R.string.selectAction),
                    items,
                    0,
                    R.string.cancel,
                    R.string.ok,
                    which -> onShareLabelActionChosen(rec, which)
            );

            if (dialog != null && !isFinishing()) {
                dialog.show();
                this.dialogs.put(DialogId.LABEL_SHARE.getCode(), dialog);
            }
        } else {
            snackbar = SnackbarUtils.show(recyclerView, this, getString(R.string.labelShared), SnackDuration.LENGTH_SHORT);
        }
    }

    private void onShareLabelActionChosen(FileItem rec, int which) {
        // Choice 0 drops the shared mark by file name and reloads with the scroll position saved
        // first so the list comes back at the same place; choice 1 only explains the label, and
        // any other value does nothing.
        if (which == 0) {
            // remove the "shared" label and refresh the list
            AppPreferences.removeShared(this, rec.getName());
            saveScrollPosition();
            reloadFiles();
        } else if (which == 1) {
            snackbar = SnackbarUtils.show(recyclerView, this, getString(R.string.labelShared), SnackDuration.LENGTH_SHORT);
        }
    }

    /**
     * While action mode is active the dots do nothing; otherwise the position is remembered for
     * onMenuItemClick before the popup is shown.
     */
    @Override
    public void onThreeDots(View v, int position) {
        AppUtils.log(this, TAG, "onThreeDots(), position of item:" + position, 7);

        // Obtain the file
        FileItem rec = adapter.getItem(position);

        if (actionMode == null) {
            selectedPosition = position;
            showPopupMenu(v, rec);
        }
    }

    /**
     * open the map and show record
     */
    @Override
    public void onGoogleMaps(final int position) {
        // A null map intent yields a snackbar. Otherwise the launch is posted 300 ms later, so the
        // ActivityNotFoundException catch here only covers getMapIntent, and launchIntent catches
        // that case for the delayed start itself.
        AppUtils.log(this, TAG, "onGoogleMaps(), realPosition of item:" + position, 7);

        FileItem rec = adapter.getItem(position);
        try {
            final Intent intent = rec.getMapIntent();
            if (intent == null) {
                snackbar = SnackbarUtils.showWithAction(recyclerView, this, getString(R.string.noIntentToMap), R.string.ok, SnackDuration.LENGTH_LONG, null);
            } else {
                mainHandler.postDelayed(() -> launchIntent(intent), 300);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            snackbar = SnackbarUtils.showWithAction(recyclerView, this, getString(R.string.noIntent), R.string.ok, SnackDuration.LENGTH_LONG, null);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportException(this, "1", e);
        }
    }
    // helper pro mapu

    private void launchIntent(Intent intent) {
        // Runs from the handler, outside onGoogleMaps' try, so it handles the missing-app case
        // itself with the same snackbar.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            snackbar = SnackbarUtils.showWithAction(recyclerView, this, getString(R.string.noIntent), R.string.ok, SnackDuration.LENGTH_LONG, null);
        }
    }

    // Sjednocené dismissování dialogů
    public final void dismissDialog(DialogId dialogId) {
        // A missing key dismisses nothing and the remove is a no-op; exceptions from dismiss are
        // only printed.
        try {
            Dialog dialog = this.dialogs.get(dialogId.getCode());
            if (dialog != null) dialog.dismiss();
            this.dialogs.remove(dialogId.getCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Dismiss všech dialogů
    public final void dismissAllDialogs() {
        // Removing through the iterator empties the map while walking it without a
        // ConcurrentModificationException.
        try {
            Iterator<Integer> it = this.dialogs.keySet().iterator();
            while (it.hasNext()) {
                Dialog dialog = this.dialogs.get(it.next());
                if (dialog != null) dialog.dismiss();
                it.remove();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Dismiss snackbar
    public final void dismissSnackbar() {
        // The field is cleared afterwards so a second call does nothing.
        if (snackbar != null) {
            snackbar.v();
            snackbar = null;
        }
    }

    /**
     * The listener is this, so clicks go to onMenuItemClick. The save item is visible only when
     * the file's parent folder is named exactly "temporaryRecords", so a file already in a dated
     * records folder gets no save option.
     */
    public final void showPopupMenu(View view, FileItem file) {
        if (file == null) return;

        Object fileToOperate = file.getFile();
        PopupMenuWrapper wrapper = new PopupMenuWrapper(this, view);

        wrapper.setListener(this);

        MenuInflater inflater = wrapper.getMenuInflater();
        Menu menu = wrapper.getMenu();
        inflater.inflate(R.menu.play_video_popup, menu);

        // Získání menu položky
        MenuItem item = menu.findItem(R.id.btnSave);

        // if parent is temporaryRecords: show
        Object parent = FileUtils.getParent(fileToOperate);
        if (parent != null && FileUtils.getName(parent).equals("temporaryRecords"))
            // Zobrazení položky menu
            item.setVisible(true);
        else
            // Skrytí položky menu
            item.setVisible(false);

        try {
            if (!isFinishing()) {
                wrapper.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportException(this, "1", e);
        }
    }

    /**
     * @return true to consume the click action
     * Respond to popup menu item clicks.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Take the selected file
        FileItem rec = adapter.getItem(selectedPosition);
        // The file comes from selectedPosition, set by onThreeDots when this popup was opened.
        // Both handled items return true to consume the click even when the save fails.
        int itemId = item.getItemId();
        if (itemId == R.id.detail) {
            showDetail(rec);
            return true;
        } else if (itemId == R.id.btnSave) {
            AppUtils.log(this, TAG, "Save", 7);
            StorageHelper storage;

            try {
                // A StorageException's message is shown to the user; any other failure is reported
                // with code "2". Either way the click is consumed and nothing is moved.
                storage = new StorageHelper(this);
            } catch (StorageException e) {
                e.printStackTrace();
                snackbar = SnackbarUtils.showWithAction(recyclerView, this, e.getMessage(), R.string.ok, SnackDuration.LENGTH_LONG, null);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.reportException(this, "2", e);
                return true;
            }

            try {
                Object storageRoot = storage.getRecordsDirectory();
                // The folder name is the part of the item's date-time before the first space,
                // which AppUtils.checkDate checks against yyyy-MM-dd before it is used as a
                // directory name.
                String folder = rec.getDateTime().split(" ")[0];
                AppUtils.checkDate("yyyy-MM-dd", folder);
                Object newDirectory = FileUtils.getChild(this, storageRoot, folder);
                newDirectory = FileUtils.createDirectory(this, newDirectory);

                // A directory that couldn't be created is turned into a StorageException so the
                // catch below shows the storage-unavailable message.
                if (newDirectory == null) {
                    throw new StorageException(getString(R.string.externalStorageNotAvailable));
                }

                // Sidecar files move only after the main file moved; their own move results are
                // ignored. If the main move returns false, nothing is shown and the list is not
                // reloaded.
                if (FileUtils.move(rec.getFile(), newDirectory)) {
                    AppUtils.showToast(this, 1, String.format(getString(R.string.movedTo), FileUtils.getDisplayPath(newDirectory)), 1);
                    tracker.logSave("from Play");

                    // Move also metadata
                    Object meta = FileUtils.getSibling(this, rec.getFile(), ".meta");
                    if (FileUtils.exists(meta)) {
                        FileUtils.move(meta, newDirectory);
                    }
                    // Move also GeoJSON
                    Object geojson = FileUtils.getSibling(this, rec.getFile(), ".geojson");
                    if (FileUtils.exists(geojson)) {
                        FileUtils.move(geojson, newDirectory);
                    }
                    // Move also subtitles
                    Object subtitles = FileUtils.getSibling(this, rec.getFile(), ".srt");
                    if (FileUtils.exists(subtitles)) {
                        FileUtils.move(subtitles, newDirectory);
                    }

                    // Scan the records directory
                    MediaScanner.scan(this.getApplicationContext(), storageRoot);

                    reloadFiles();
                }
            } catch (StorageException e) {
                e.printStackTrace();
                snackbar = SnackbarUtils.showWithAction(recyclerView, this, e.getMessage(), R.string.ok, SnackDuration.LENGTH_LONG, null);
            } catch (Exception e) {
                e.printStackTrace();
                snackbar = SnackbarUtils.showWithAction(recyclerView, this, e.getMessage(), R.string.ok, SnackDuration.LENGTH_LONG, null);
                AppUtils.reportException(this, "1", e);
            }

            return true;
        }
        return false;
    }

    // into the cab add long click to the "delete"
    private void attachDeleteLongClick(Activity activity, ActionModeHelper mode) {
        // The view with id delete is searched in the activity's hierarchy; if it isn't found,
        // deletion by long press is not available for this mode.
        View anchorView = findViewById(R.id.delete);
        if (anchorView != null) {
            anchorView.setOnLongClickListener(
                    v -> onDeleteLongClick(activity, mode, v)
            );
        }
    }

    /**
     * Logs a long-click event, deletes the selection and returns true so the long press is
     * consumed.
     */
    private boolean onDeleteLongClick(
            Activity activity,
            ActionModeHelper mode,
            View v
    ) {
        Analytics.logEvent(activity, null, Analytics.EventType.CLICK_LONG);
        deleteSelected(mode);
        return true;
    }

    /**
     * A null mode means no selection exists, so nothing is deleted. The scroll position is saved
     * first because onFilesDeleted leads to a reload that restores it. The progress dialog is
     * stored under PROGRESS_BAR and the system bars stay hidden until onFilesDeleted, which
     * FileUtils.deleteFiles calls back on this listener, closes the dialog and shows the bars
     * again. Selected adapter positions are mapped to their files before the call.
     */
    public final void deleteSelected(ActionModeHelper mode) {
        if (mode == null) return;

        // I save the scroll position, because the list will be refetched - refresh.
        saveScrollPosition();

        // create dialog
        Dialog dialog = Dialogs.createProgressDialog(ActivityPlayVideo.this, false, false);
        if (dialog != null) {
            if (!isFinishing()) dialog.show();
            this.dialogs.put(DialogId.PROGRESS_BAR.getCode(), dialog);
        }

        AppUtils.hideSystemBars(this);

        try {
            ArrayList<Object> files = new ArrayList<>();
            final List<Integer> selectedItemsIndexes = adapter.getSelectedItems();
            final int selectedItemsLength = selectedItemsIndexes.size();

            for (int i = 0; i < selectedItemsLength; i++) {
                int realPositionOfItem = selectedItemsIndexes.get(i);
                FileItem record = adapter.getItem(realPositionOfItem);
                files.add(record.getFile());
            }

            FileUtils.deleteFiles(this, files, this);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportException(this, "1", e);
        }
    }

    /**
     * Expects an active actionMode, which holds for both callers: onLongClick starts one first and
     * onClick only calls this while one exists. Unselecting the last item finishes the mode;
     * otherwise, for 3 items of which 2 videos and 1 photo, the title reads the count, "selected"
     * and the total size after an en dash, and the subtitle holds the video count then the photo
     * count. invalidate leads to onPrepareActionMode.
     */
    public final void toggleSelection(int position) {
        adapter.toggleSelection(position);
        int count = adapter.getSelectedItemCount();

        if (count == 0) {
            actionMode.finish();
        } else {
            String title = count + " " + getString(R.string.selected);
            // Add the total file size in this simple way
            title += " \u2013 " + AppUtils.formatFileSize(adapter.getSelectedSize());

            int videoCount = adapter.getSelectedVideoCount();
            String subtitle = "";

            subtitle += String.format(getString(R.string.videos), videoCount);

            int photoCount = adapter.getSelectedPhotoCount();

            subtitle += "; " + String.format(getString(R.string.photos), photoCount);

            // set the title and the subtitle
            actionMode.setTitle(title);
            actionMode.setSubtitle(subtitle);
            actionMode.invalidate();
        }
    }

    /**
     * The performance trace brackets dialog creation and is stopped even after a failure, since
     * the catch doesn't rethrow. The dialog is stored under DETAIL only when it was actually
     * shown.
     */
    @SuppressLint("SetTextI18n")
    public final void showDetail(FileItem file) {
        AppUtils.log(this, TAG, "showDetailOfFile()", 7);

        Trace myTrace = PerformanceTracer.getInstance().newTrace("ShowDetailOfFile");
        myTrace.start();

        try {
            Dialog dialog = Dialogs.createDetailDialog(ActivityPlayVideo.this, getString(R.string.btnDetail), file);

            if (!isFinishing()) {
                dialog.show();
                dialogs.put(DialogId.DETAIL.getCode(), dialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportException(this, "3", e);
        }

        myTrace.stop();
    }

    public final void showShareDialog() {
        // Offline, API 29 and newer opens the system connectivity panel when some app can handle
        // it and shows a snackbar otherwise; older versions get the snackbar. Either way no share
        // dialog appears.
        if (!AppUtils.isOnline(this)) {
            if (Build.VERSION.SDK_INT >= 29) { // Android 10 (API level 29)
                Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);

                // Verify there is a handler/app for this intent
                if (panelIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(panelIntent);
                } else {
                    snackbar = SnackbarUtils.showWithAction(recyclerView, this, getString(R.string.noInternetConnection), R.string.ok, SnackDuration.LENGTH_LONG, null);
                }
            } else  // Android 9 and older
                snackbar = SnackbarUtils.showWithAction(recyclerView, this, getString(R.string.noInternetConnection), R.string.ok, SnackDuration.LENGTH_LONG, null);
            return;
        }

        // The order of these four entries fixes the indexes 0 to 3 that onShareTypeChosen maps to
        // targets.
        ArrayList<String> items = new ArrayList<>();
        items.add(getString(R.string.youtube));
        items.add(getString(R.string.fbMsgInTeWh));
        items.add(getString(R.string.sharePhotoVideo));
        items.add(getString(R.string.sharePhotoVideoData));

        try {
            Dialog dialog = Dialogs.createChoiceDialog(
                    ActivityPlayVideo.this,
                    getString(R.string.typeOfShare),
                    items,
                    0,
                    R.string.cancel,
                    R.string.share,
                    this::onShareTypeChosen
            );

            if (dialog != null && !isFinishing()) {
                dialog.show();
                this.dialogs.put(DialogId.SHARE.getCode(), dialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportException(this, "1", e);
        }
    }

    /**
     * Index 2, and any index not listed, falls through to the default OTHERS_VIDEO_PHOTO.
     */
    private void onShareTypeChosen(int which) {
        ShareTarget shareTarget = ShareTarget.OTHERS_VIDEO_PHOTO;

        switch (which) {
            case 0:
                shareTarget = ShareTarget.YOUTUBE;
                break;
            case 1:
                shareTarget = ShareTarget.SOCIAL_NETWORKS;
                break;
            case 3:
                shareTarget = ShareTarget.OTHERS_VIDEO_PHOTO_DATA;
                break;
            default:
                break;
        }

        shareSelected(shareTarget);
    }

    /**
     * Each target is logged first, then selected files that still exist are turned into URIs. For
     * YouTube only videos count, and those with a duration below 6000 are skipped with a log line
     * saying they are shorter than 6 s; the rest are marked shared and their .meta file, if
     * present, gets the upload time and a manual upload source, written asynchronously with
     * failures only printed. The other targets take photos and videos alike and count each kind
     * for the MIME type.
     */
    public final void shareSelected(ShareTarget shareTarget) {
        final List<Integer> selectedItemsIndexes = adapter.getSelectedItems();
        int selectedItemsLength = selectedItemsIndexes.size();

        switch (shareTarget) {
            case YOUTUBE:
                tracker.logShare("YouTube");
                break;
            case SOCIAL_NETWORKS:
                tracker.logShare("SocialNetworks");
                break;
            case OTHERS_VIDEO_PHOTO:
                tracker.logShare("VideoPhoto");
                break;
            case OTHERS_VIDEO_PHOTO_DATA:
                tracker.logShare("VideoPhotoData");
                break;
            default:
                break;
        }

        Intent intent;
        int photoCount, videoCount;

        try {
            ArrayList<Uri> files = new ArrayList<>();
            photoCount = videoCount = 0;

            for (int i = 0; i < selectedItemsLength; i++) {
                int realPositionOfItem = selectedItemsIndexes.get(i);
                FileItem rec = adapter.getItem(realPositionOfItem);
                Object file = rec.getFile();

                if (FileUtils.exists(file)) {
                    switch (shareTarget) {
                        case YOUTUBE:
                            // share only videos
                            if (rec.isVideo()) {
                                if (rec.getDuration() < 6000) {
                                    Logger.log(this, FileUtils.getName(file) + " length < 6s. Skipped.");
                                    continue;
                                }

                                files.add(FileUtils.getUri(this, file));
                                AppPreferences.markShared(this, FileUtils.getName(file));
                                // Set the "uploaded manually" status
                                Object meta = FileUtils.getSibling(this, file, ".meta");
                                if (FileUtils.exists(meta)) {
                                    try {
                                        MetadataFile json = MetadataFile.readFile(meta);
                                        json.getYoutube().setUploaded(LocalDateTime.now().format(AppUtils.DATE_TIME_FORMATTER));
                                        json.getYoutube().setUploadedBy(UploadSource.MANUALLY);
                                        MetadataFile.writeFileAsync(meta, json);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            break;
                        case SOCIAL_NETWORKS:
                        case OTHERS_VIDEO_PHOTO:
                        case OTHERS_VIDEO_PHOTO_DATA:
                            if (rec.isPhoto()) {
                                photoCount++;
                            } else if (rec.isVideo()) {
                                videoCount++;
                            }

                            files.add(FileUtils.getUri(this, file));

                            // When sharing with data, add also the data files
                            switch (shareTarget) {
                                case OTHERS_VIDEO_PHOTO_DATA:
                                    // A GeoJSON file
                                    Object geojsonFile = FileUtils.getSibling(this, file, ".geojson");

                                    // Only the data target adds sidecars, and only those that
                                    // exist: .geojson, then .meta, then .srt, each after its media
                                    // file.
                                    if (geojsonFile != null && FileUtils.exists(geojsonFile))
                                        files.add(FileUtils.getUri(this, geojsonFile));

                                    // A file with custom metadata
                                    Object metaFile = FileUtils.getSibling(this, file, ".meta");

                                    if (metaFile != null && FileUtils.exists(metaFile))
                                        files.add(FileUtils.getUri(this, metaFile));

                                    // A file with subtitles
                                    Object srtFile = FileUtils.getSibling(this, file, ".srt");

                                    if (srtFile != null && FileUtils.exists(srtFile))
                                        files.add(FileUtils.getUri(this, srtFile));
                                    break;
                            }

                            // Files are marked shared as soon as they are added, before any app is
                            // launched.
                            AppPreferences.markShared(this, FileUtils.getName(file));
                            break;
                        default:
                            break;
                    }
                }
            }

            switch (shareTarget) {
                case YOUTUBE:
                    // if no video to upload then show snackBar and exit
                    if (files.size() == 0) {
                        snackbar = SnackbarUtils.showWithAction(recyclerView, this, String.format(getString(R.string.YTNoVideoToUpload), 6), R.string.ok, SnackDuration.LENGTH_SECOND_5, null);
                        return;
                    }

                    String appName = getString(R.string.appName);
                    String shareTitle = TitleUtils.createTitle(appName);
                    String description = TitleUtils.createDescription(appName);

                    intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.putExtra(Intent.EXTRA_TITLE, shareTitle);
                    intent.putExtra(Intent.EXTRA_SUBJECT, description);
                    intent.putExtra(Intent.EXTRA_TEXT, "DashCamTravel, CarCamera, DashCam, DashCams, DashCamera, DashCameras, DashcamVideo, DashcamVideos, Dashboard, DashCamApp, TravelByCar, Trucker, Driving, Driver, DriveSafe, Android, Road video recorder");
                    intent.setType("video/mp4");
                    // The intent is pinned to the YouTube app's package; if no activity resolves
                    // it, the app's store listing is opened, first with the store scheme and then
                    // with a web address if that scheme has no handler.
                    intent.setPackage("com.google.android.youtube");

                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);

                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        try {
                            // YouTube app is missing: open the store
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.youtube")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.youtube")));
                        }
                    }
                    break;
                case SOCIAL_NETWORKS:
                case OTHERS_VIDEO_PHOTO:
                case OTHERS_VIDEO_PHOTO_DATA:
                    intent = new Intent(Intent.ACTION_SEND_MULTIPLE);

                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                    // The flag lets the receiving app read the content URIs placed in
                    // EXTRA_STREAM.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    if (videoCount == 0 && shareTarget != ShareTarget.OTHERS_VIDEO_PHOTO_DATA) {
                        intent.setType("image/*");
                    } else if (shareTarget != ShareTarget.OTHERS_VIDEO_PHOTO_DATA && photoCount == 0) {
                        intent.setType("video/*");
                    } else {
                        intent.setType("*/*");
                    }

                    startActivity(Intent.createChooser(intent, null));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any failure while building or starting the share shows a toast and is reported with
            // code "1".
            e.printStackTrace();
            AppUtils.showToast(this, 1, getString(R.string.noIntent), 1);
            AppUtils.reportException(this, "1", e);
        } finally {
            // de-select the list view items
            if (actionMode != null) {
                // The finally block always closes the mode and reloads, so sharing updates the
                // shared labels in the list whether it succeeded or not.
                actionMode.finish();
            }

            reloadFiles();
        }
    }

    public final void reloadFiles() {
        AppUtils.logMessage(TAG, "refresh()");
        // The spinner goes on before the restart so onCreateLoader skips the progress dialog;
        // restartLoader drops the current loader 0 and builds a new one through onCreateLoader.
        swipeRefresh.setRefreshing(true);
        lm.restartLoader(0, null, this);
    }
}

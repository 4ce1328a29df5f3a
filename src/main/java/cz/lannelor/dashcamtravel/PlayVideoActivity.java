/*
 * Shows the media files of one directory, passed as the "dirPath" intent extra, as a list, and
 * lets the user open, inspect, save, share, upload to YouTube or delete them. Loading goes through
 * the LoaderManager: onCreateLoader builds a MediaLoader for dirFile, onLoadFinished installs a
 * new MediaAdapter and restores the scroll position kept in DashCamTravel, and file changes
 * restart loader 0. A long press starts a contextual action mode whose selection lives in the
 * adapter; ending that mode clears the selection and reloads if a delete asked for it. DeleteTask
 * and VideoUploadTask report back through listener callbacks, and a local broadcast about levels
 * switches the ad banner on or off.
 */
package cz.lannelor.dashcamtravel;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.LoaderManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.graphics.drawable.Drawable;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import cz.lannelor.dashcamtravel.exception.StorageException;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

import unnamed.BroadcastManager;
import unnamed.DrawableTarget;
import unnamed.MediaItem;
import unnamed.AppUtils;
import unnamed.FileUtils;
import unnamed.Transition;
import unnamed.GlideManager;
import unnamed.MediaAdapter;
import unnamed.AdBanner;
import unnamed.MediaLoader;
import unnamed.DeleteTask;
import unnamed.FileMover;
import unnamed.Analytics;
import unnamed.VideoUploadTask;
import unnamed.ToastHelper;
import unnamed.MediaScanner;
import unnamed.FileTypes;
import unnamed.NotificationHelper;

/**
 * User can navigate and play videos directory.
 */
public class PlayVideoActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<List<MediaItem>>, ActionMode.Callback,
        MediaAdapter.MediaAdapterListener, PopupMenu.OnMenuItemClickListener, DeleteTask.DeleteListener, VideoUploadTask.UploadListener {

    /**
     * Used as the log tag in every AppUtils.log call here and as the screen name passed to
     * tracker.logScreen.
     */
    public static final String TAG = PlayVideoActivity.class.getSimpleName();
    /**
     * Static, so it describes whichever instance last passed through onResume (true) or onPause
     * (false), not one particular activity object.
     */
    public static boolean resumed = false;
    public RecyclerView recycleView;
    public RecyclerView.LayoutManager layoutManager;
    /**
     * Rebuilt on each finished load while no action mode is active; it also owns the current
     * selection that the action mode, DeleteTask and shareSelected read.
     */
    public MediaAdapter adapter;
    /**
     * Built from the intent extra in onCreate and handed to every MediaLoader this activity
     * creates; it stays null when no path was supplied.
     */
    public File dirFile;
    /**
     * Non-null only between onItemLongClick starting selection mode and onDestroyActionMode; many
     * handlers branch on it to tell a selection tap from a normal tap.
     */
    public ActionMode actionMode;
    public LoaderManager loaderManager;
    public AdBanner adManager;
    public FrameLayout adViewContainer;
    /**
     * One slot shared by the delete progress dialog, the detail dialog and the share dialog, so
     * showing one replaces the reference to the previous one.
     */
    public Dialog dialog = null;
    public RelativeLayout mainLayout;
    /**
     * Holds the indefinite share tip from shareSelected so onItemDeleted and onDestroy can dismiss
     * it.
     */
    public Snackbar snackbar = null;
    /**
     * Pixel size of the list margin, subtracted when the scroll offset is saved so the restored
     * position lines up with the first row.
     */
    public int margin = 0;
    /**
     * The PopupMenu click callback does not say which row opened it, so onThreeDotsClick stores
     * the row here and onMenuItemClick reads it back.
     */
    public int clickedPosition = 0;
    /**
     * Set only by the share dialog's choice list and read by shareSelected; true adds the GPS,
     * JSON and picture side files of each item to the share.
     */
    public boolean shareAll;
    /**
     * Set from DeleteTask's result in onFreeSpaceChecked, cleared when a new action mode is
     * created, and consumed in onDestroyActionMode to decide whether to restart the loader.
     */
    public boolean reloadPending = false;
    public NotificationManager notificationManager;
    public NotificationHelper notificationHelper;
    public Analytics tracker;
    /**
     * Built once in onCreate and attached to every upload progress notification, so tapping it
     * opens NoUIActivity with the noti_yt extra.
     */
    public PendingIntent pendingIntent;

    /**
     * Listens for the levels-initialized local broadcast and reapplies the ad state; a null action
     * or any other action is ignored.
     */
    public final BroadcastReceiver levelsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case "cz.example.dashcamtravel.broadcastAction.levelsinitialized":
                    setLevelsUI2();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * ----------------------------------------------------------------------------------------- #
     * EXTENDS AppCompatActivity
     * ----------------------------------------------------------------------------------------- #
     */

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // When the app asks to return to the main screen, this activity clears the task back to
        // MainActivity and finishes before any layout, loader or field is set up.
        super.onCreate(savedInstanceState);
        AppUtils.log(this, TAG, "onCreate()", 7);

        if (DashCamTravel.shouldReturnToMain()) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_play_recycle);

        tracker = new Analytics(this);
        adViewContainer = findViewById(R.id.adViewContainer);
        // adManager stays null when ads are disabled, which is why every later use of it checks
        // for null first.
        if (AppUtils.isAdsEnabled(this)) {
            String adUnitID = "YOUR_AD_UNIT_ID";
            adManager = new AdBanner(this, adViewContainer, adUnitID, tracker);
        }

        // getDimension returns pixels as a float; the cast truncates it to whole pixels for the
        // offset arithmetic in saveScrollPosition.
        margin = (int) getResources().getDimension(R.dimen.playDirActivityMargin);
        mainLayout = findViewById(R.id.main);
        notificationHelper = new NotificationHelper(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Request code 1 with FLAG_UPDATE_CURRENT means a matching PendingIntent that already
        // exists is reused with its extras replaced by these.
        Intent intent = new Intent(this, NoUIActivity.class);
        intent.putExtra("cz.example.dashcamtravel.intent.noti_yt", 1);
        pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Stays empty when there are no extras, and getString may return null, so both cases are
        // caught by the check below, after which no list or loader is set up.
        String dirPath = "";
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                dirPath = bundle.getString("dirPath");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logException(this, "2", e);
        }
        if (dirPath == null || dirPath.isEmpty()) {
            return;
        }
        dirFile = new File(dirPath);

        recycleView = findViewById(R.id.recycle);
        if (recycleView != null) {
            // The list size does not depend on item contents, which lets RecyclerView skip full
            // relayouts when items change.
            recycleView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(this);
            recycleView.setLayoutManager(layoutManager);
        }

        // The background drawable is delivered asynchronously and set on mainLayout when ready;
        // clearing the load leaves the current background in place.
        GlideManager.with(this).load(getDrawable(R.drawable.act_background)).into(new DrawableTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                mainLayout.setBackground(drawable);
            }

            @Override
            public void onLoadCleared(Drawable drawable) {

            }
        });

        //reset the saved scroll position
        DashCamTravel.scrollPosition = -1;
        DashCamTravel.scrollOffset = -1;

        // Loader id 0 is used by every initLoader and restartLoader call here; initLoader reuses
        // an existing loader with that id instead of creating a new one.
        loaderManager = getLoaderManager();
        loaderManager.initLoader(0, null, this);

        tracker.logScreen(TAG);
    }


    @Override
    public void onRestart() {
        super.onRestart();
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();
        AppUtils.log(this, TAG, "onResume()", 7);

        IntentFilter filter = new IntentFilter();
        filter.addAction("cz.example.dashcamtravel.broadcastAction.levelsinitialized");
        // Registered here on every resume and unregistered in onPause.
        BroadcastManager.getInstance(this).registerReceiver(levelsReceiver, filter);

        // Called directly as well because the receiver is unregistered while paused, so a level
        // change that arrived meanwhile is applied now.
        setLevelsUI2();
        if (adManager != null) {
            adManager.resume();
        }

        tracker.logResume(this);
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

        BroadcastManager.getInstance(this).unregisterReceiver(levelsReceiver);

        // Recorded on every pause so the next onLoadFinished can put the list back where the user
        // left it.
        saveScrollPosition();
    }


    @Override
    public void onStop() {
        super.onStop();

        AppUtils.log(this, TAG, "onStop()", 7);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        AppUtils.log(this, TAG, "onDestroy()", 7);
        if (adManager != null) {
            adManager.destroy();
        }

        if (snackbar != null) {
            snackbar.dismiss();
        }
        // Closes whichever dialog is still showing so it is not left attached to a destroyed
        // activity window.
        dismissDialog();
    }


    /**
     * ----------------------------------------------------------------------------------------- #
     * IMPLEMENTS LoaderCallbacks
     * ----------------------------------------------------------------------------------------- #
     */

    @Override
    public Loader<List<MediaItem>> onCreateLoader(int i, Bundle bundle) {
        AppUtils.log(this, TAG, "onCreateLoader()", 7);
        // Called by the LoaderManager for id 0; the loader reads the directory chosen in onCreate.
        return new MediaLoader(this, dirFile);
    }


    @Override
    public void onLoadFinished(Loader<List<MediaItem>> loader, List<MediaItem> data) {
        AppUtils.log(this, TAG, "onLoadFinished()", 7);

        // An empty directory shows a message and closes the activity, since there is nothing to
        // list.
        if (data.size() == 0) {
            AppUtils.showMessage(this, 1, getString(R.string.dirIsEmpty), 0);
            finish();
        }

        if (actionMode == null) {
            //recreate the adapter only when not in action mode
            adapter = new MediaAdapter(data, this, this);
            // The true argument drops and recycles the views of the old adapter instead of reusing
            // them with the new one.
            recycleView.swapAdapter(adapter, true);
        }

        // A value of -1 means no position was saved. For example, a saved position of 12 with
        // offset -40 scrolls so that row 12 starts 40 pixels above the top edge.
        int scrollPosition = DashCamTravel.scrollPosition;
        if (scrollPosition != -1) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(scrollPosition, DashCamTravel.scrollOffset);
        }
    }


    @Override
    public void onLoaderReset(Loader<List<MediaItem>> loader) {
        // Detaches the adapter so the list keeps no reference to data from a reset loader.
        recycleView.swapAdapter(null, true);
    }


    /**
     * ----------------------------------------------------------------------------------------- #
     * IMPLEMENTS ActionMode.Callback
     * ----------------------------------------------------------------------------------------- #
     */

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The contextual menu holds share, YouTube and delete actions, which onActionItemClicked
        // handles.
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.play_video_cab, menu);

        //post stuff in the MessageQueue and make it available after the View is completely initialized
        final ActionMode cab = mode;
        // Deleting needs a long press: a 150 ms vibration, then deleteSelected on this action
        // mode; a plain tap on delete only shows a hint.
        View.OnLongClickListener ytLongClick = (View v) -> {
            AppUtils.vibrate(this, 150);
            deleteSelected(cab);
            return true;
        };

        // If the delete view is not found when the post runs, no long-press handler is attached
        // and only the hint tap remains.
        new Handler().post(() -> {
            View obj = findViewById(R.id.delete);
            if (obj != null) {
                obj.setOnLongClickListener(ytLongClick);
            }
        });
        // Clears any request left over from an earlier delete, so this mode's end reloads only if
        // a delete during this mode asks for it.
        reloadPending = false;

        return true;
    }


    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }


    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Positions index the adapter that was current when selection began, since onLoadFinished
        // does not replace the adapter during action mode.
        List<Integer> selectedItemPositions = adapter.getSelectedPositions();
        int positionSize = selectedItemPositions.size();
        switch (item.getItemId()) {
            case R.id.share:
                showShareDialog();
                return true;
            case R.id.youtube:
                tracker.logShare("YouTube");
                // When offline, Android 10 and later open the connectivity settings panel if
                // something can handle it; otherwise only a message appears. This return sits
                // before the try block, so the action mode stays open.
                if (!AppUtils.isOnline(this)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                        if (panelIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(panelIntent);
                        } else {
                            AppUtils.showMessage(this, 1, getString(R.string.noInternetConnection), 1);
                        }
                    } else {
                        AppUtils.showMessage(this, 1, getString(R.string.noInternetConnection), 1);
                    }
                    return true;
                }

                try {
                    ArrayList<Uri> uris = new ArrayList<>();
                    File file;
                    int counter = 0;
                    // Missing files and non-video files are skipped silently; a video shorter than
                    // 6000 ms gets its own toast and is left out.
                    for (int i = 0; i < positionSize; i++) {
                        int positionReversed = selectedItemPositions.get(i);
                        MediaItem media = adapter.getItem(positionReversed);
                        file = media.getFile();
                        if (file.exists()) {
                            if (FileTypes.isVideoPath(file.getAbsolutePath())) {
                                if (media.getDurationMillis() < 6000L) {
                                    ToastHelper.show(this, file.getName() + " length < 6s. Skipped.");
                                    continue;
                                }
                                // The authority is the package name plus ".provider";
                                // getUriForFile throws IllegalArgumentException for files outside
                                // the provider's configured paths, which the catch below reports.
                                Uri photoUri = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".provider", file);
                                uris.add(photoUri);
                                counter++;
                                AppUtils.logSharedFile(this, file.getName());
                            }
                        }
                    }

                    // With no usable video the user sees a message formatted with the 6-second
                    // minimum; this return is inside the try, so the finally block still ends the
                    // action mode.
                    if (counter == 0) {
                        AppUtils.showMessage(this, 1, String.format(getString(R.string.YTNoVideoToUpload), 6), 1);
                        return true;
                    }

                    String dashCamTravelCar = getString(R.string.appName) + " \uD83D\uDE97";
                    String hashTags = "#DashCamTravel, #CarCamera, #Driving, #DashCam";
                    String url = "Dash Cam Travel Android car camera app: https://play.google.com/store/apps/details?id=cz.example.dashcamtravel";
                    // ACTION_SEND_MULTIPLE carries all selected videos at once, and setPackage
                    // restricts delivery to the YouTube app only.
                    Intent youtubeIntent = new Intent();
                    youtubeIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    youtubeIntent.putExtra(Intent.EXTRA_TITLE, dashCamTravelCar);
                    youtubeIntent.putExtra(Intent.EXTRA_TEXT, hashTags);
                    youtubeIntent.putExtra(Intent.EXTRA_SUBJECT, url);
                    youtubeIntent.setType("video/mp4");
                    youtubeIntent.setPackage("com.google.android.youtube");
                    youtubeIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    // When the YouTube app cannot receive the intent, its store page opens
                    // instead: first through the market scheme, then through the web page if no
                    // app handles that scheme.
                    if (youtubeIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(youtubeIntent);
                    } else {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.youtube")));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.youtube")));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.logException(this, "1", e);
                    AppUtils.showMessage(this, 1, getString(R.string.noIntent), 1);
                } finally {
                    // Runs on success, on error and on the early return above, so the selection
                    // always ends after a YouTube attempt that got past the online check.
                    mode.finish();
                }

                return true;
            case R.id.delete:
                // A plain tap on delete never deletes; it only tells the user to long-press, which
                // the handler from onCreateActionMode handles.
                AppUtils.showMessage(this, 1, getString(R.string.longTapDeleteButton), 0);
                return true;
            default:
                return false;
        }
    }


    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs whenever the mode ends, whether by user, updateSelection reaching zero, or code
        // calling finish, so the selection and actionMode are reset in every case.
        adapter.clearSelection();
        actionMode = null;
        AppUtils.onActionModeEnded(this);

        // Restarting the loader here, after actionMode is null, lets onLoadFinished rebuild the
        // adapter instead of keeping the old one.
        if (reloadPending) {
            loaderManager.restartLoader(0, null, this);
        }
    }


    /**
     * ----------------------------------------------------------------------------------------- #
     * IMPLEMENTS MediaAdapter.MediaAdapterListener
     * ----------------------------------------------------------------------------------------- #
     */

    @Override
    public void openItem(MediaItem mediaItem, int position) {
        // While selecting, a tap toggles the row instead of opening it.
        if (actionMode != null) {
            updateSelection(position);
            return;
        }

        try {
            // A chooser is always shown, even when one app could open the file; any failure is
            // only logged.
            Intent intent = Intent.createChooser(mediaItem.getViewIntent(), null);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logException(this, "1", e);
        }
    }


    @Override
    public void onItemDeleted(View view, MediaItem mediaItem, int position) {
        // A null view is ignored. Otherwise the scroll position is saved before the reload so the
        // list returns to the same place after one row disappears.
        if (view == null) {
            return;
        }

        AppUtils.logDeletedFile(this, mediaItem.getFileName());
        saveScrollPosition();
        loaderManager.restartLoader(0, null, this);
        // Turning this preference off stops shareSelected from showing the share tip again.
        AppUtils.putPrefBoolean(this, "prefTipShareLabel", false);

        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }


    @Override
    public void openInGoogleMaps(View view, MediaItem mediaItem, int position) {
        AppUtils.log(this, TAG, "onGoogleMaps(), position of item:" + position, 7);
        try {
            // A null map intent means the item has no location to show, so the user gets a message
            // instead of a map.
            Intent intent = mediaItem.getMapIntent();
            if (intent == null) {
                AppUtils.showMessage(this, 1, getString(R.string.noIntentToMap), 1);
            } else {
                // Launch the map 250 ms later instead of right away. A missing map app is caught
                // in the delayed launch itself.
                new Handler().postDelayed(() -> {
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        AppUtils.showMessage(this, 1, getString(R.string.noIntent), 1);
                    }
                }, 250);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            AppUtils.showMessage(this, 1, getString(R.string.noIntent), 1);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logException(this, "1", e);
        }
    }


    @Override
    public void onItemLongClick(int position) {
        AppUtils.log(this, TAG, "onLongClick(), position:" + position, 1);

        // The first long press opens selection mode; each long press, first or later, then toggles
        // the pressed row.
        if (actionMode == null) {
            actionMode = startSupportActionMode(PlayVideoActivity.this);
            AppUtils.onActionModeStarted(this);
        }

        updateSelection(position);
    }


    @Override
    public void onThreeDotsClick(View view, MediaItem mediaItem, int position) {
        AppUtils.log(this, TAG, "onThreeDots(), position of item:" + position, 7);
        // The popup is not offered while selecting; clickedPosition is recorded first because
        // onMenuItemClick needs it.
        if (actionMode == null) {
            clickedPosition = position;
            showPopupMenu(view, mediaItem);
        }
    }


    /**
     * ----------------------------------------------------------------------------------------- #
     * IMPLEMENTS PopupMenu.OnMenuItemClickListener
     * ----------------------------------------------------------------------------------------- #
     */

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Reads the row stored by onThreeDotsClick, since the menu item itself carries no
        // position.
        MediaItem mediaItem = adapter.getItem(clickedPosition);
        switch (item.getItemId()) {
            case R.id.detail:
                showDetailOfFile2(mediaItem);
                return true;
            case R.id.save:
                //move out of temporaryRecords into a date directory
                AppUtils.log(this, TAG, "Save", 7);
                FileUtils fileUtils;
                try {
                    // Creating FileUtils can fail with StorageException, whose message is shown;
                    // any other failure is only logged. The menu click counts as handled either
                    // way.
                    fileUtils = new FileUtils(this);
                } catch (StorageException e) {
                    e.printStackTrace();
                    AppUtils.showMessage(this, 1, e.getMessage(), 1);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.logException(this, "2", e);
                    return true;
                }

                File destinationFilepath;
                try {
                    File destinationDirectory = fileUtils.getRecordsDir();
                    // The date directory name is the first space-separated part of the item's
                    // datetime, checked against the yyyy-MM-dd pattern before it becomes a folder
                    // name.
                    String fileDate = mediaItem.getDatetime().split(" ")[0];
                    AppUtils.parseDate("yyyy-MM-dd", fileDate);
                    File destinationDirectoryDate = new File(destinationDirectory, fileDate);
                    if (!destinationDirectoryDate.exists()) {
                        // mkdirs returning false is treated as unavailable storage; when a new
                        // folder is created, MediaScanner is run on the records directory.
                        if (!destinationDirectoryDate.mkdirs()) {
                            throw new StorageException(getString(R.string.externalStorageNotAvailable));
                        }
                        new MediaScanner(getApplicationContext(), destinationDirectory.getPath());
                    }
                    destinationFilepath = new File(destinationDirectory, fileDate + File.separator + mediaItem.getFileName());
                    // The side files (JSON, GPS, picture) are moved only after the video itself
                    // moved, their paths are taken from the video's old location, and their own
                    // move results are ignored.
                    if (FileMover.move(this, mediaItem.getFile(), destinationFilepath)) {
                        AppUtils.showMessage(this, 1, String.format(getString(R.string.movedTo), destinationFilepath.getPath()), 1);
                        tracker.logSave("from Play");
                        destinationFilepath = new File(FileUtils.getJsonPath(mediaItem.getFile()));
                        if (destinationFilepath.exists()) {
                            FileMover.move(this, destinationFilepath, new File(destinationDirectory, fileDate + File.separator + destinationFilepath.getName()));
                        }
                        destinationFilepath = new File(FileUtils.getGpsPath(mediaItem.getFile()));
                        if (destinationFilepath.exists()) {
                            FileMover.move(this, destinationFilepath, new File(destinationDirectory, fileDate + File.separator + destinationFilepath.getName()));
                        }
                        destinationFilepath = new File(FileUtils.getPicturePath(mediaItem.getFile()));
                        if (destinationFilepath.exists()) {
                            FileMover.move(this, destinationFilepath, new File(destinationDirectory, fileDate + File.separator + destinationFilepath.getName()));
                        }
                        // Reloads so the saved item leaves this list; a failed video move shows
                        // nothing and leaves the list unchanged.
                        loaderManager.restartLoader(0, null, this);
                    }
                } catch (StorageException e) {
                    e.printStackTrace();
                    AppUtils.showMessage(this, 1, e.getMessage(), 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showMessage(this, 1, e.getMessage(), 1);
                    AppUtils.logException(this, "1", e);
                }

                return true;
        }

        // Any menu id other than detail and save is reported as not handled.
        return false;
    }


    /**
     * ----------------------------------------------------------------------------------------- #
     * IMPLEMENTS DeleteTask.DeleteListener
     * ----------------------------------------------------------------------------------------- #
     */

    @Override
    public void onFreeSpaceChecked(boolean reloadPending) {
        // Dismisses the progress dialog that deleteSelected opened when the delete started.
        dismissDialog();

        // Must be stored before finishing the action mode, because onDestroyActionMode reads it
        // right away to decide on the reload.
        this.reloadPending = reloadPending;

        //closing action mode -> loaderManager.restartLoader() on onDestroyActionMode
        if (actionMode != null) {
            actionMode.finish();
        }

        try {
            FileUtils fileUtils = new FileUtils(this);
            // Reports the free space left on the storage directory; a failure here is only printed
            // and does not affect the deletion result.
            AppUtils.showMessage(this, 1, String.format(getString(R.string.freeSpaceAvailable), FileMover.getFreeSpace(fileUtils.getStorageDir().getPath())), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * ----------------------------------------------------------------------------------------- #
     * IMPLEMENTS VideoUploadTask.UploadListener
     * ----------------------------------------------------------------------------------------- #
     */

    @Override
    public void onUploadFailed(Exception exception) {
        // Clears the current upload and removes progress notification 11, the id onUploadProgress
        // posts under, whatever the cause.
        AppUtils.log(this, TAG, "uploadVideoATOnCanceled()", 7);

        String toast = null;
        DashCamTravel.currentUpload = null;
        notificationHelper.cancel(11);

        if (exception != null) {
            // For an API error the text is built from its details, for example a code of 400 with
            // a first reason of badRequest gives "Code: 400. Reason: badRequest.".
            if (exception instanceof GoogleJsonResponseException) {
                GoogleJsonError details = ((GoogleJsonResponseException) exception).getDetails();
                if (details != null) {
                    toast = "Code: " + details.getCode() + ".";
                    List<GoogleJsonError.ErrorInfo> errors = details.getErrors();
                    if (errors != null && errors.size() > 0) {
                        GoogleJsonError.ErrorInfo errorInfo = errors.get(0);
                        String errorMsg = errorInfo.getReason();
                        AppUtils.log(this, TAG, "YouTube error. Code: " + details.getCode() + ", Reason:" + errorMsg, 7);
                        toast += " Reason: " + errorMsg + ".";
                    }
                }
            } else if (exception instanceof SSLException) {
                // Both SSL and unknown-host failures are reported as a lost internet connection.
                toast = getString(R.string.internetConnectionLost);
            } else if (exception instanceof UnknownHostException) {
                toast = getString(R.string.internetConnectionLost);
            } else if (exception instanceof UserRecoverableAuthIOException) {
                toast = getString(R.string.YTAuthorization);
            } else {
                // Any other exception is reported with its message and its cause.
                toast = exception.getMessage() + ". Cause: " + exception.getCause();
            }
        } else {
            AppUtils.log(this, TAG, "Upload cancelled by user.", 1);
            ToastHelper.show(this, "Upload canceled by user.");
        }

        // Only a non-empty text is shown, both as a toast with an "Upload error" prefix and as a
        // result notification.
        if (toast != null && !toast.isEmpty()) {
            ToastHelper.show(this, "Upload error: " + toast);
            notificationHelper.showResultNotification(toast);
        }
    }


    @Override
    public void onUploadCompleted() {
        AppUtils.log(this, TAG, "uploadVideoATCompleted()", 7);

        // Replaces the progress notification with a completion notification and reloads the list.
        notificationHelper.cancel(11);
        notificationHelper.showResultNotification(getString(R.string.notiYTCompleted));
        DashCamTravel.currentUpload = null;
        loaderManager.restartLoader(0, null, this);
    }


    @Override
    public void onUploadProgress(MediaHttpUploader.UploadState uploadState, int progress, int progressMax, String fileName, String videoId) {
        // Each progress report rebuilds the notification and posts it under the same id 11, so the
        // existing notification is updated in place instead of a new one added.
        Notification notification = notificationHelper.buildUploadNotification(uploadState, progress, progressMax, fileName, videoId, pendingIntent);
        if (notificationManager != null) {
            notificationManager.notify(11, notification);
        }
    }


    /**
     * ----------------------------------------------------------------------------------------- #
     * HELPER METHODS
     * ----------------------------------------------------------------------------------------- #
     */

    /**
     * Update checked layouts.
     */
    public final void updateSelection(int position) {
        // Requires an active actionMode. Toggling the last selected row off brings the count to 0,
        // which ends the mode; otherwise, with three rows selected, the title becomes "3" plus the
        // selected label.
        adapter.toggleSelection(position);

        int checkedItemCount = adapter.getSelectedCount();
        if (checkedItemCount == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(checkedItemCount + " " + getString(R.string.selected));
            //refresh the action mode menu
            actionMode.invalidate();
        }
    }


    public final void showPopupMenu(View view, MediaItem mediaItem) {
        // A missing item or file shows no popup at all.
        if (mediaItem == null) {
            return;
        }
        File file = mediaItem.getFile();
        if (file == null) {
            return;
        }

        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.setOnMenuItemClickListener(this);
        MenuInflater inflater = popupMenu.getMenuInflater();
        Menu menu = popupMenu.getMenu();
        inflater.inflate(R.menu.play_video_popup, menu);

        MenuItem menuItem = menu.findItem(R.id.save);
        File parentFile = file.getParentFile();
        // Save is offered only for files whose parent folder is named temporaryRecords, matching
        // the save action that moves them into a date folder.
        if (parentFile != null && parentFile.getName().equals("temporaryRecords")) {
            menuItem.setVisible(true);
        } else {
            menuItem.setVisible(false);
        }

        try {
            // Failures while showing the popup are only logged.
            popupMenu.show();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logException(this, "1", e);
        }
    }


    /**
     * Runs on every resume and on each levels broadcast, so an ad-free state tears down the banner
     * and hides its container, and otherwise the banner is loaded and resumed again each time.
     */
    public final void setLevelsUI2() {
        AppUtils.log(this, TAG, "setLevelsUI()", 1);

        // check for level
        if (DashCamTravel.isAdFree()) {
            if (adManager != null) {
                adManager.pause();
                adManager.destroy();
            }

            if (adViewContainer != null) {
                adViewContainer.setVisibility(View.GONE);
            }
        } else {
            if (adManager != null) {
                adManager.load();
                adManager.resume();
            }

            if (adViewContainer != null) {
                adViewContainer.setVisibility(View.VISIBLE);
            }
        }
    }


    public final void deleteSelected(final ActionMode mode) {
        // Without an action mode nothing is deleted; the scroll position is saved first so the
        // reload after deletion keeps the user's place.
        if (mode == null) {
            return;
        }

        saveScrollPosition();
        // The progress dialog cannot be cancelled by tap or back, so it stays up until DeleteTask
        // reports through onFreeSpaceChecked.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.progressbar);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logException(this, "1", e);
        }
        // DeleteTask gets the adapter so it can read the current selection.
        DeleteTask deleteTask = new DeleteTask(this, adapter);
        deleteTask.execute();
    }


    public final void showDetailOfFile2(MediaItem mediaItem) {
        AppUtils.log(this, TAG, "showDetailOfFile()", 7);

        // The trace measures building and showing the detail dialog, including the media probing
        // below.
        Trace tracer = FirebasePerformance.getInstance().newTrace("ShowDetailOfFile");
        tracer.start();

        @SuppressLint("InflateParams")
        View layout = getLayoutInflater().inflate(R.layout.dialog_play_detail, null);
        FrameLayout frameLayout = layout.findViewById(R.id.frameLayout);
        TableLayout videoTL = layout.findViewById(R.id.tableVideo);
        TableLayout photoTL = layout.findViewById(R.id.tablePhoto);

        // Video details come from two sources: MediaExtractor for per-track frame rate and audio
        // values, and MediaMetadataRetriever for overall bitrate and rotation.
        if (FileTypes.isVideoFile(mediaItem.getFile())) {
            MediaExtractor extractor = new MediaExtractor();
            FileInputStream inputStream = null;
            FileDescriptor fileDescriptor = null;
            String videoAudioFPS = null;
            String audioChannelsCount = null;
            String audioBitrate = null;
            String audioSampleRate = null;
            try {
                AppUtils.log(this, TAG, "MediaExtractor.setDataSource", 7);
                inputStream = new FileInputStream(mediaItem.getFile());
                fileDescriptor = inputStream.getFD();
                extractor.setDataSource(fileDescriptor);
                int numTracks = extractor.getTrackCount();
                // The last video and last audio track found win; for example, an audio bitrate of
                // 128000 becomes "128" kbps by integer division.
                for (int i = 0; i < numTracks; ++i) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    if (mime != null && mime.startsWith("video/")) {
                        if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                            int fps = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                            videoAudioFPS = fps + " " + getString(R.string.fps);
                        }
                    }
                    if (mime != null && mime.startsWith("audio/")) {
                        if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                            audioChannelsCount = String.valueOf(format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
                        }
                        if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                            int bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                            int bps = bitrate / 1000;
                            audioBitrate = bps + " " + getString(R.string.kbps);
                        }
                        if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                            int sampleRateHz = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                            audioSampleRate = sampleRateHz + " " + getString(R.string.hz);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.logException(this, "1", e);
            } finally {
                // The extractor is released here, but the input stream stays open because the
                // retriever below reads from the same file descriptor; it is closed after that.
                extractor.release();
            }

            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            String videoRotation = null;
            String videoBitrate = null;
            try {
                AppUtils.log(this, TAG, "MediaMetadataRetriever.setDataSource", 7);
                // setDataSource and extractMetadata failures are runtime exceptions and are
                // ignored, leaving the values null so their fields show no text.
                mediaMetadataRetriever.setDataSource(fileDescriptor);
                videoBitrate = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                videoRotation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                if (videoBitrate != null) {
                    // For example, a reported bitrate of 4000000 shows as "4000" kbps, and a
                    // rotation of 90 shows as "90°".
                    int vBitrate = Integer.parseInt(videoBitrate);
                    int videoBPS = vBitrate / 1000;
                    videoBitrate = videoBPS + " " + getString(R.string.kbps);
                }
                if (videoRotation != null) {
                    videoRotation += "°";
                }
            } catch (RuntimeException e) {
                //ignored
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.logException(this, "2", e);
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Only the video table is shown for videos and only the photo table for photos.
            videoTL.setVisibility(View.VISIBLE);
            photoTL.setVisibility(View.GONE);

            TextView videoName = layout.findViewById(R.id.videoName);
            TextView videoDatetime = layout.findViewById(R.id.videoDatetime);
            TextView videoDuration = layout.findViewById(R.id.videoDuration);
            TextView videoSize = layout.findViewById(R.id.videoSize);
            TextView videoPath = layout.findViewById(R.id.videoPath);
            TextView videoTimelapse = layout.findViewById(R.id.videoTimelapse);
            TextView videoResolution = layout.findViewById(R.id.videoResolution);
            TextView videoRotationTV = layout.findViewById(R.id.videoRotation);
            TextView videoFPS = layout.findViewById(R.id.videoFPS);
            TextView videoBitrateTV = layout.findViewById(R.id.videoBitrate);
            TextView audioChannels = layout.findViewById(R.id.audioChannels);
            TextView audioSampleRateTV = layout.findViewById(R.id.audioSampleRate);
            TextView audioBitrateTV = layout.findViewById(R.id.audioBitrate);

            videoName.setText(mediaItem.getFileName());
            videoDatetime.setText(mediaItem.getDatetime());
            videoDuration.setText(mediaItem.getDurationText());
            videoSize.setText(mediaItem.getSizeText());
            videoPath.setText(mediaItem.getFile().getAbsolutePath());
            videoTimelapse.setText(mediaItem.getTimelapseText());
            videoResolution.setText(mediaItem.getResolution());
            // Values that could not be read are null, and TextView shows null as empty text.
            videoRotationTV.setText(videoRotation);
            videoFPS.setText(videoAudioFPS);
            videoBitrateTV.setText(videoBitrate);
            audioChannels.setText(audioChannelsCount);
            audioSampleRateTV.setText(audioSampleRate);
            audioBitrateTV.setText(audioBitrate);

            // The retriever is released only after its values are copied into strings.
            mediaMetadataRetriever.release();
        } else if (FileTypes.isPhotoFile(mediaItem.getFile())) {
            videoTL.setVisibility(View.GONE);
            photoTL.setVisibility(View.VISIBLE);

            TextView photoName = layout.findViewById(R.id.photoName);
            TextView photoDatetime = layout.findViewById(R.id.photoDatetime);
            TextView photoResolution = layout.findViewById(R.id.photoResolution);
            TextView photoSize = layout.findViewById(R.id.photoSize);
            TextView photoPath = layout.findViewById(R.id.photoPath);
            TextView photoLat = layout.findViewById(R.id.photoLat);
            TextView photoLon = layout.findViewById(R.id.photoLon);

            photoName.setText(mediaItem.getFileName());
            photoDatetime.setText(mediaItem.getDatetime());
            photoSize.setText(mediaItem.getSizeText());
            photoPath.setText(mediaItem.getFile().getAbsolutePath());
            photoResolution.setText(mediaItem.getResolution());
            photoLat.setText(mediaItem.getLatitude());
            photoLon.setText(mediaItem.getLongitude());
        }

        // The new dialog takes the shared dialog slot, and a tap on the frame layout closes it as
        // well as the usual cancel actions.
        try {
            String dialogTitle = getString(R.string.btnDetail);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(dialogTitle).setView(layout).setCancelable(true);
            dialog = builder.create();
            dialog.show();

            frameLayout.setOnClickListener(v -> dialog.dismiss());
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logException(this, "3", e);
        }
        // Stopped even when the dialog failed to show, since that failure is caught above.
        tracer.stop();
    }


    public final void showShareDialog() {
        // Item 0 shares only the media files and item 1 also shares their side files; item 0 is
        // pre-checked, but shareAll changes only when the user taps an item.
        CharSequence[] items = new CharSequence[]{getString(R.string.shareMultimedia), getString(R.string.shareAll)};
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            dialog = builder.setTitle(getString(R.string.typeOfShare)).setCancelable(true)
                    .setSingleChoiceItems(items, 0, (d, which) -> {
                        switch (which) {
                            case 0:
                                shareAll = false;
                                break;
                            case 1:
                                shareAll = true;
                                break;
                            default:
                                break;
                        }
                    }).setPositiveButton(R.string.share, (d, i) -> shareSelected()).setNegativeButton(R.string.cancel, (d, i) -> {
                    }).create();
            dialog.show();
        } catch (
                Exception e) {
            e.printStackTrace();
            AppUtils.logException(this, "1", e);
        }
    }


    public final void shareSelected() {
        // Every selected file that exists is shared, counted as photo or video by its path, and
        // with shareAll each is followed by whichever of its GPS, JSON and picture side files
        // exist.
        List<Integer> selected = adapter.getSelectedPositions();
        int selectedSize = selected.size();
        File file;
        Uri photoUri;
        if (shareAll) {
            tracker.logShare("ShareAll");
        } else {
            tracker.logShare("ShareOnlyMultimedia");
        }

        try {
            ArrayList<Uri> uris = new ArrayList<>();
            int photoCounter = 0;
            int videoCounter = 0;
            for (int i = 0; i < selectedSize; i++) {
                int selectedPos = selected.get(i);
                MediaItem mediaItem = adapter.getItem(selectedPos);
                file = mediaItem.getFile();
                if (file.exists()) {
                    if (FileTypes.isPhotoPath(file.getAbsolutePath())) {
                        photoCounter++;
                    } else if (FileTypes.isVideoPath(file.getAbsolutePath())) {
                        videoCounter++;
                    }

                    photoUri = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".provider", file);
                    uris.add(photoUri);

                    if (shareAll) {
                        file = new File(FileUtils.getGpsPath(file));
                        if (file.exists()) {
                            photoUri = FileProvider.getUriForFile(this, this
                                    .getApplicationContext().getPackageName() + ".provider", file);
                            uris.add(photoUri);
                        }
                        file = new File(FileUtils.getJsonPath(mediaItem.getFile()));
                        if (file.exists()) {
                            photoUri = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".provider", file);
                            uris.add(photoUri);
                        }
                        file = new File(FileUtils.getPicturePath(mediaItem.getFile()));
                        if (file.exists()) {
                            photoUri = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".provider", file);
                            uris.add(photoUri);
                        }
                    }
                    AppUtils.logSharedFile(this, mediaItem.getFile().getName());
                }
            }
            if (!shareAll && videoCounter == 0) {
                Intent imagesIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                imagesIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                imagesIntent.setType("image/*");
                Intent chooser = Intent.createChooser(imagesIntent, null);
                startActivity(chooser);
            } else if (!shareAll && photoCounter == 0) {
                Intent videoIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                videoIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                videoIntent.setType("video/*");
                Intent chooser = Intent.createChooser(videoIntent, null);
                startActivity(chooser);
            } else {
                Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                shareIntent.setType("*/*");
                Intent chooser = Intent.createChooser(shareIntent, null);
                startActivity(chooser);
            }

            // The share tip appears at most five times and only while prefTipShareLabel is still
            // true; deleting an item turns that preference off.
            int count = AppUtils.getPrefInt(this, "prefTipShareLabelShowed", 0);
            boolean saveSharedImagesPath = AppUtils.getPrefBoolean(this, "prefTipShareLabel", true);
            if (count < 5 && saveSharedImagesPath) {
                AppUtils.putPrefInt(this, "prefTipShareLabelShowed", count + 1);

                snackbar = Snackbar.make(recycleView, getString(R.string.tipShareLabel), Snackbar.LENGTH_INDEFINITE);
                snackbar.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logException(this, "1", e);
        } finally {
            // Runs even when sharing failed, so the selection always ends and the list reloads
            // afterwards.
            if (actionMode != null) {
                actionMode.finish();
            }
            loaderManager.restartLoader(0, null, this);
        }
    }


    public final void dismissDialog() {
        // The reference is cleared only when the dialog was showing; a dialog that was already
        // closed keeps its reference.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }


    public final void saveScrollPosition() {
        // Both are null when onCreate returned early, so nothing is saved then.
        if (layoutManager == null || recycleView == null) {
            return;
        }

        View firstView;
        // Stores the first visible row and its pixel offset. For example, a first child top of 30,
        // top padding of 8 and margin of 16 gives an offset of 6, which onLoadFinished passes to
        // scrollToPositionWithOffset.
        DashCamTravel.scrollPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        firstView = recycleView.getChildAt(0);
        if (firstView != null) {
            DashCamTravel.scrollOffset = firstView.getTop() - recycleView.getPaddingTop() - margin;
        } else {
            DashCamTravel.scrollOffset = 0;
        }
    }
}

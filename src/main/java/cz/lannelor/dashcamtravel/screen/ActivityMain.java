/*
 * Drives the app's home screen: a startup chain runs once, then buttons open recording, playback,
 * settings, help and the Pro screen. onCreate applies preference migrations keyed by the stored
 * version code, then the legal dialog or intro animation leads into permission requests, the
 * overlay check, startup tasks, the protected-app prompt, a dynamic-link check and the open-app
 * auto-start, each step calling the next when it finishes. Dialogs live in one map keyed by
 * DialogType codes so they can be closed singly or all together on destroy. A local broadcast
 * receiver, registered only while resumed, keeps the record icon, ad banner and social icons
 * current.
 */
package cz.lannelor.dashcamtravel.screen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import cz.lannelor.dashcamtravel.DashCamTravel;
import cz.lannelor.dashcamtravel.R;
import cz.lannelor.dashcamtravel.exception.CouldContinueException;
import cz.lannelor.dashcamtravel.helpers.BillingHelper;
import cz.lannelor.dashcamtravel.service.ServiceAutostart;
import cz.lannelor.dashcamtravel.screen.preferences.ActivityPreferences;
import cz.lannelor.dashcamtravel.screen.record.RecordActivity;
import cz.lannelor.dashcamtravel.service.ServiceRecord;

import java.io.File;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.BannerAdManager;
import unnamed.BaseActivity;
import unnamed.CameraUtils;
import unnamed.DeviceHelper;
import unnamed.DeviceUtils;
import unnamed.Dialogs;
import unnamed.FileLogger;
import unnamed.HapticFeedback;
import unnamed.IntentBuilder;
import unnamed.NotificationHelper;
import unnamed.PermissionUtils;
import unnamed.Plan;
import unnamed.ProState;
import unnamed.SafDocument;
import unnamed.SnackbarDuration;
import unnamed.SnackbarUtils;
import unnamed.StartupTasks;
import unnamed.ExifWriter;

/**
 * The long-click listener is registered only on the record layout in onCreate, where a long press
 * stops a running background recording; ordinary taps reach the onBtn* methods named in the
 * layout.
 */
public class ActivityMain extends BaseActivity implements View.OnLongClickListener {
    /**
     * Intent actions handed to RecordActivity when the countdown ends; checkAutostartOnOpenApp
     * picks NORMAL for auto-start action "3" and GRAPHICS for "4".
     */
    private static final String ARG_RECORD_ACTION_NORMAL = "com.example.dashcamtravel.intent.action.autostart.start_normal_rec";
    private static final String ARG_RECORD_ACTION_GRAPHICS = "com.example.dashcamtravel.intent.action.autostart.start_graphics_rec";
    /**
     * Request codes for startActivityForResult; onActivityResult routes 1 (overlay settings), 2
     * (app settings) and 3 (protected-app screens) back into the startup chain, while 4 is only
     * returned by getBackgroundLocationRequestCode.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1;
    private static final int REQUEST_APP_SETTINGS = 2;
    private static final int REQUEST_PROTECTED_APPS = 3;
    private static final int REQUEST_BACKGROUND_LOCATION = 4;
    /**
     * Extra keys read by handleIntent: a true boolean under the exit key finishes the activity,
     * and a string under the message key is shown in an error dialog.
     */
    private static final String ARG_MAIN_ACTIVITY_INTENT_EXIT = "main_activity_intent_exit";
    private static final String ARG_MAIN_ACTIVITY_INTENT_SHOW_DIALOG_MSG = "main_activity_intent_show_dialog_msg";
    // Logging
    public static final String logTag = ActivityMain.class.getSimpleName();
    /**
     * Static, so it is shared by every instance of this activity; set true at the end of onResume
     * and false in onPause, and read by the title-fit layout listener so it skips work while the
     * screen is in the background.
     */
    public static boolean isVisible = false;
    public BillingHelper billingHelper;
    public BannerAdManager adManager;
    public FrameLayout adViewContainer;
    public Context appContext;
    public Resources resources;
    /**
     * Created once in onCreate and posted to handler to tick the auto-start countdown; the same
     * instance is removed from the handler when the countdown dialog is cancelled.
     */
    public CountdownTask countdownTask;

    // Common
    public long lastClickTime = 0L;
    public RelativeLayout mainLayout;
    public ImageView logoImage;
    public TextView titleText;
    public ImageView recordIcon;
    public LinearLayout recordLayout;
    public LinearLayout playLayout;
    public LinearLayout settingsLayout;
    public LinearLayout helpLayout;
    public LinearLayout proLayout;
    /**
     * Bound to the main looper so countdown ticks may touch views; onDestroy clears every pending
     * callback so no tick outlives the activity.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Open dialogs keyed by DialogType.getCode(); a put under an existing code replaces the stored
     * reference, and dismissDialog and dismissAllDialogs remove entries after dismissing them. The
     * same map is handed to DeviceUtils.checkPlayServices together with the PLAY_SERVICES code.
     */
    @SuppressLint("UseSparseArrays")
    public final HashMap<Integer, Dialog> dialogs = new HashMap<>();
    public Snackbar snackbar = null;
    public LinearLayout introLayout;
    /**
     * Plan validity strings and the last-show preferences written by the social buttons are both
     * parsed with this pattern, so a value saved by onBtnFacebook compares directly with plan
     * times. Text in any other layout throws DateTimeParseException, which showSocialSiteIconsNoti
     * catches and reports.
     */
    public final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    public TextView settingsText;
    public TextView countdownText = null;
    /**
     * Latches so each "Title overflow" user property value is sent at most once per activity
     * instance; neither flag is ever cleared.
     */
    public boolean overflowed = false;
    public boolean fitted = false;
    /**
     * Kept so fitTitleText can remove the previous listener before adding a new one; without that
     * each onResume would stack another shrinking listener on the same view tree.
     */
    private ViewTreeObserver.OnGlobalLayoutListener titleLayoutListener;
    public NotificationHelper notifications;
    /**
     * Result of shouldAutostartNow, stored by checkDrawOverlayPermission; checkAutostartOnOpenApp
     * reads it to decide whether a missing overlay permission for background recording also raises
     * a failure notification.
     */
    public boolean autostartPending = false;
    /**
     * Defaults to the plain recording action; only the "4" branch of checkAutostartOnOpenApp
     * switches it to the graphics action before the countdown starts.
     */
    public String autostartIntentAction = ARG_RECORD_ACTION_NORMAL;
    /**
     * Refreshed from prefAutostartAction by shouldAutostartNow and checkAutostartOnOpenApp;
     * CountdownTask reads it when the countdown ends, so "2" starts the background service, "3"
     * and "4" open RecordActivity, and any other value does nothing.
     */
    public String autostartActionPref = "-1";
    /**
     * Registered in onResume for the six actions listed there and unregistered in onPause, so
     * broadcasts sent while the screen is hidden are missed; onResume recomputes the record icon
     * and ad UI itself to make up for that.
     */
    public final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            AppUtils.writeLogFile(logTag, "BroadcastReceiver onReceive(): " + intent.getAction(), 1);

            final String action = intent.getAction();
            // A broadcast without an action cannot match any case, so it is dropped before the
            // switch, which would throw on a null string.
            if (action == null) {
                return;
            }
            switch (action) {
                // Background recording started elsewhere; the record icon switches to its disabled
                // image, matching onBtnRecord, which only toasts while the service runs.
                case "com.example.dashcamtravel.broadcastAction.startedBackgroundRecording":
                    if (recordIcon != null) {
                        recordIcon.setImageDrawable(ContextCompat.getDrawable(appContext,
                                R.drawable.act_record_btn_start_rec_background_disabled));
                    }
                    break;
                case "com.example.dashcamtravel.broadcastAction.stoppedBackgroundRecording":
                    if (recordIcon != null) {
                        recordIcon.setImageDrawable(ContextCompat.getDrawable(appContext, R.drawable.act_main_record));
                    }
                    // Also closes the progress dialog that onLongClick opened while the stop
                    // request was pending; if none is stored, dismissDialog only removes a missing
                    // key.
                    dismissDialog(DialogType.PROGRESS_BAR);
                    break;
                // Both promotion changes and level initialisation can change the ad-free state, so
                // the banner is re-evaluated for either action.
                case "com.example.broadcastAction.promotionschanged":
                case "com.example.broadcastAction.levelsinitialized":
                    updateAdUI();
                    break;
                case "com.example.broadcastAction.socialSiteShowIconsChanged":
                    showSocialSiteIcons();
                    break;
                case "com.example.broadcastAction.socialSiteIconsNotiChanged":
                    showSocialSiteIconsNoti();
                    break;
                default:
                    break;
            }
        }
    };
    public AnalyticsTracker tracker;

    /**
     * Handles received dynamic link.
     *
     * @param pendingDynamicLinkData data from dynamic links.
     */
    private void handleDynamicLink(Task<PendingDynamicLinkData> pendingDynamicLinkData) {
        // Runs as the completion listener set in checkDynamicLink. Only a successful task whose
        // link contains the marker substring marks the user as a web user; a failed task or null
        // result is ignored, and any exception from getResult or the property call ends in a stack
        // trace only.
        try {
            if (pendingDynamicLinkData.isSuccessful()) {
                // Dynamic link received.
                PendingDynamicLinkData deepLink = pendingDynamicLinkData.getResult();
                if (deepLink != null) {
                    Uri deepLinkURI = deepLink.getLink();
                    if (deepLinkURI.toString().contains("dynamiclink=dashcamtravel.example")) {
                        // Marks user as web user.
                        getSharedPref().putBoolean("prefWebUser", true);
                        tracker.setFirebaseUserProperty("Web user",
                                "true");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves flag to not display dialog again for protected app check.
     *
     * @param context     application context.
     * @param buttonView  view.
     * @param isChecked   if true don't show dialog again.
     */
    public static void saveSkipProtectedAppCheck(final Context context, final CompoundButton buttonView, final boolean isChecked) {
        ((DashCamTravel) context.getApplicationContext()).getPreferences().putBoolean("prefSkipCheckProtectedApp", isChecked);
    }

    /**
     * Starts intents to protected apps.
     *
     * @param supportedIntents list of supportedIntents.
     * @param dialogInterface  dialog interface.
     * @param whichButton      button value.
     */
    private void startProtectedAppIntents(final List<Intent> supportedIntents, final DialogInterface dialogInterface, final int whichButton) {
        // With n intents the last index is n - 1; earlier intents are started plainly and only the
        // last one for a result, so onActivityResult receives REQUEST_PROTECTED_APPS once and
        // resumes startup. Example: three intents start indexes 0 and 1 plainly and index 2 for a
        // result.
        try {
            final int lastIntent = supportedIntents.size() - 1;
            // Show all protected apps.
            for (int c = 0; c < supportedIntents.size(); c++) {
                if (c == lastIntent) {
                    // Waits for result from the last protected app.
                    startActivityForResult(supportedIntents.get(c), REQUEST_PROTECTED_APPS);
                } else {
                    startActivity(supportedIntents.get(c));
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            // If any start throws, startup continues at once instead of waiting for a result that
            // will never arrive.
            onProtectedAppDone();
        }
    }

    /**
     * Does not check for protected apps this time.
     *
     * @param dialogInterface dialog interface.
     * @param whichButton     button value.
     */
    private void onProtectedAppCancelled(final DialogInterface dialogInterface, final int whichButton) {
        // Cancelling stores nothing, so the prompt appears again on the next launch unless the
        // don't-show-again box was ticked.
        onProtectedAppDone();
    }

    /**
     * Sets logo image saturation.
     *
     * @param colorMatrix      color matrix.
     * @param valueAnimator    value animator.
     */
    private void updateSaturation(final ColorMatrix colorMatrix, final ValueAnimator valueAnimator) {
        // The animated fraction runs 0 to 1, so saturation moves from grey to full colour; a
        // fraction of 0.5 gives a half-saturated logo. A new filter is built each frame because
        // the image keeps the filter it was given.
        colorMatrix.setSaturation(valueAnimator.getAnimatedFraction());
        final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        logoImage.setColorFilter(filter);
    }

    /**
     * Sets title text color.
     *
     * @param valueAnimator value animator.
     */
    private void updateTextColor(final ValueAnimator valueAnimator) {
        // The value comes from the ArgbEvaluator animator in playIntroAnimation, so it is an
        // Integer ARGB colour; this listener is only attached to that animator.
        titleText.setTextColor((Integer) valueAnimator.getAnimatedValue());
    }

    /**
     * Logs if device is rooted.
     */
    private void logRooted(final boolean result) {
        // The flag is computed by DeviceHelper in onCreate; this method only writes it to the log
        // at level 7.
        AppUtils.writeLogFile(logTag, "Rooted: " + result, 7);
    }

    /**
     * Opens storage settings.
     */
    private void openStorageSettings(final DialogInterface dialogInterface, final int whichButton) {
        try {
            // Opens the preferences screen with an action that the preferences activity reads to
            // show its storage section; any failure to start it is swallowed.
            final Intent intent = new Intent(ActivityMain.this, ActivityPreferences.class);
            intent.setAction("cz.lannelor.dashcamtravel.intent.action.preferences.show_storage");
            startActivity(intent);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens application settings.
     */
    private void openAppSettings(final DialogInterface dialogInterface, final int whichButton) {
        // Returning from the system settings page lands in onActivityResult with
        // REQUEST_APP_SETTINGS, which asks for the permissions again.
        startActivityForResult(new IntentBuilder(appContext).appSettingsIntent(), REQUEST_APP_SETTINGS);
    }

    /**
     * Requests missing permissions again.
     */
    private void onPermissionRetry(final DialogInterface dialogInterface, final int whichButton) {
        // Get missing permissions.
        requestAllPermissions();
    }

    /**
     * Closes app.
     */
    private boolean onPermissionDialogKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent event) {
        // Back on the missing-permissions dialog ends the activity rather than continuing without
        // permissions; returning false still lets the dialog handle the key itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Close dialog and close app.
            final Dialog dialogPermission = dialogs.get(DialogType.PERMISSION.getCode());
            if (dialogPermission != null) {
                dialogPermission.dismiss();
            }
            finish();
        }
        return false;
    }

    /**
     * Callback for Pro edition purchase.
     */
    private void onPurchasesUpdated(final com.android.billingclient.api.BillingResult billingResult,
                                    final List purchases) {
        // Purchases are processed first so that updateAdUI sees any new ad-free state and hides
        // the banner in the same callback; logging comes last.
        BillingHelper.handlePurchases(ActivityMain.this, logTag, billingResult, purchases, tracker);
        updateAdUI();
        billingHelper.logPurchase(billingResult, purchases, null);
    }

    /**
     * Opens app in play store.
     */
    private void openPlayStore() {
        try {
            // A device with no handler for the store link throws ActivityNotFoundException, which
            // is caught here, so the snackbar action then does nothing.
            Intent viewIntent = new Intent("android.intent.action.VIEW",
                    Uri.parse("https://play.google.com/store/apps/details?id=com.example.dashcamtravel"));
            startActivity(viewIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels message to show dialog.
     */
    private void removeCountdownCallbacks(final DialogInterface dialogInterface) {
        // Wired as the countdown dialog's cancel listener; removing the queued task stops the tick
        // chain, since each tick re-posts itself.
        handler.removeCallbacks(countdownTask);
    }

    /**
     * Cancels dialog.
     */
    public static void cancelDialog(final DialogInterface dialogInterface) {
        // Used as the countdown dialog's dismiss listener: cancel() on that dialog fires its
        // cancel listener, which removes the queued countdown task, so every way of closing the
        // dialog also stops the countdown.
        dialogInterface.cancel();
    }

    /**
     * User with hardware button pressed back during auto start countdown dialog, cancels
     * auto-start.
     */
    private boolean onAutostartKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent event) {
        // The dialog is non-cancelable, so Back is handled here instead; returning true consumes
        // the key so the dialog does not act on it again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // User closed app during countdown.
            AppUtils.writeLogFile(logTag, "Auto-start canceled by user.", 7);
            dismissDialog(DialogType.AUTOSTART_COUNTDOWN);
            return true;
        }
        return false;
    }

    /**
     * User canceled auto-start.
     *
     * @param buttonCancel button view.
     */
    private void onCancelAutostartClick(final View buttonCancel) {
        // Dismissing the countdown dialog triggers the dismiss-then-cancel chain that removes the
        // queued tick, so recording never starts after this.
        AppUtils.writeLogFile(logTag, "Auto-start canceled by user.", 7);
        dismissDialog(DialogType.AUTOSTART_COUNTDOWN);
        tracker.sendAutostartDialog("Cancel");
    }

    /**
     * Pause app auto-start detection for 2 minutes.
     *
     * @param buttonPause2 button view.
     */
    private void onPause2MinutesClick(final View buttonPause2) {
        // Two minutes is 120000 ms, stored as the current time plus that amount;
        // shouldAutostartNow and checkAutostartOnOpenApp skip the open-app auto-start until the
        // clock passes it.
        pauseAutostart(TimeUnit.MINUTES.toMillis(2));
        tracker.sendAutostartDialog("+ 2 minutes");
    }

    /**
     * Pause app auto-start detection for 5 minutes.
     *
     * @param buttonPause5 button view.
     */
    private void onPause5MinutesClick(final View buttonPause5) {
        pauseAutostart(TimeUnit.MINUTES.toMillis(5));
        tracker.sendAutostartDialog("+ 5 minutes");
    }

    /**
     * Pause app auto-start detection for 10 minutes.
     *
     * @param buttonPause10 button view.
     */
    private void onPause10MinutesClick(final View buttonPause10) {
        pauseAutostart(TimeUnit.MINUTES.toMillis(10));
        tracker.sendAutostartDialog("+ 10 minutes");
    }

    /**
     * Runs activity immediately without countdown to auto-start recording.
     *
     * @param buttonRunImmediately button view.
     */
    private void onRunImmediatelyClick(final View buttonRunImmediately) {
        // Sets the remaining seconds to zero; the tick already queued on the handler then starts
        // recording when it next runs, at most a second later.
        countdownTask.skipCountdown();
        tracker.sendAutostartDialog("run immediately");
    }

    /**
     * Agreed with Terms of Use and Privacy Policy for App.
     */
    private void onLegalAgreed(final DialogInterface dialogInterface, final int whichButton) {
        // Legal notices are shown only on first run.
        getSharedPref().putBoolean("prefFirstRun", false);
        // The first-run flag is cleared before the intro plays, so a later launch skips the legal
        // dialog even if the app is closed during the intro.
        finishLegalFlow();
    }

    /**
     * Cancel if user closes legal notices by back button.
     */
    private boolean onLegalKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent event) {
        // Back on the non-cancelable legal dialog finishes the activity without storing agreement,
        // so the dialog returns on the next launch.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Close dialog and close app.
            final Dialog dialogTof = dialogs.get(DialogType.LEGAL_NOTICES.getCode());
            if (dialogTof != null) {
                dialogTof.dismiss();
            }
            finish();
        }
        return false;
    }

    /**
     * User pressed "OK".
     */
    private void onPermissionsInfoOk() {
        // The shown flag is stored before requesting, so the info dialog appears only once even if
        // the user later denies permissions.
        getSharedPref().putBoolean("prefPermissionsInfoDialogShowed", true);
        requestAllPermissions();
    }

    /**
     * All permissions done.
     */
    public final void onPermissionsFlowDone() {
        // Reached when every required permission is granted, either directly from
        // requestAllPermissions or after the system permission result; the overlay check is the
        // next step.
        AppUtils.logDebug(logTag, "requestPermissionsFirstOpenAppDone()");
        checkDrawOverlayPermission();
    }

    /**
     * Sets default video resolution if the app was newly installed.
     */
    public final void setDefaultVideoResolution() {
        // Acts only when the stored first-run flag reads false and no resolution has been chosen
        // yet, i.e. the preference still holds "-1".
        if (!getSharedPref().getBoolean("prefFirstRun", false)) {
            final String videoResolution = getSharedPref().getString("prefCameraVideoResolution", "-1");
            if (videoResolution.equals("-1")) {
                // Fallback order is 720p, 480p, the highest profile, then the lowest; the first
                // probe names camera id 0 while the others use the default-camera overload. The
                // chosen quality constant is stored as its decimal string and sent to analytics.
                if (CamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_720P)) {
                    getSharedPref().putString("prefCameraVideoResolution",
                            String.valueOf(CamcorderProfile.QUALITY_720P));
                    AppUtils.writeLogFile(logTag, "setDefaultPreferenceVideoResolution(): " +
                            CamcorderProfile.QUALITY_720P, 7);
                    tracker.sendDefaultCamResolution(String.valueOf(CamcorderProfile.QUALITY_720P));
                } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
                    getSharedPref().putString("prefCameraVideoResolution",
                            String.valueOf(CamcorderProfile.QUALITY_480P));
                    AppUtils.writeLogFile(logTag, "setDefaultPreferenceVideoResolution(): " + CamcorderProfile.QUALITY_480P, 7);
                    tracker.sendDefaultCamResolution(String.valueOf(CamcorderProfile.QUALITY_480P));
                } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH)) {
                    getSharedPref().putString("prefCameraVideoResolution",
                            String.valueOf(CamcorderProfile.QUALITY_HIGH));
                    AppUtils.writeLogFile(logTag, "setDefaultPreferenceVideoResolution(): " +
                            CamcorderProfile.QUALITY_HIGH, 7);
                    tracker.sendDefaultCamResolution(String.valueOf(CamcorderProfile.QUALITY_HIGH));
                } else {
                    getSharedPref().putString("prefCameraVideoResolution", String.valueOf(CamcorderProfile.QUALITY_LOW));
                    AppUtils.writeLogFile(logTag, "setDefaultPreferenceVideoResolution(): " + CamcorderProfile.QUALITY_LOW, 7);
                    tracker.sendDefaultCamResolution(String.valueOf(CamcorderProfile.QUALITY_LOW));
                }
            }
        }
    }

    /**
     * Sets visibility for view.
     *
     * @param id         view id.
     * @param visibility see View.
     */
    public final void setViewVisibility(final int id, final int visibility) {
        // A missing id gives a null view, so setVisibility throws; the exception is caught and
        // reported instead of crashing the caller.
        try {
            final View view = findViewById(id);
            view.setVisibility(visibility);
        } catch (final Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    /**
     * Shows auto-start countdown dialog form before recording.
     */
    public final void showAutostartCountdown() {
        // Builds and shows the countdown dialog and stores it under AUTOSTART_COUNTDOWN; the
        // ticking itself is started separately by posting countdownTask to the handler.
        try {
            // Autostart countdown.
            final AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMain.this);
            builder.setView(R.layout.dialog_autostart_countdown);
            // Not cancelable, so Back and outside touches do not silently close it; Back is routed
            // to onAutostartKey, which dismisses it explicitly.
            builder.setCancelable(false);
            builder.setOnCancelListener(dialogInterface -> removeCountdownCallbacks(dialogInterface));
            builder.setOnDismissListener(dialogInterface -> cancelDialog(dialogInterface));
            builder.setOnKeyListener((dialogInterface, keyCode, event) -> onAutostartKey(dialogInterface, keyCode, event));
            final AlertDialog dialogAutostartCountdown =
                    builder.create();
            // A finishing activity cannot show a window; the dialog is then still stored so
            // dismissAllDialogs can clean it up.
            if (!isFinishing()) {
                dialogAutostartCountdown.show();
            }
            // Views inside an AlertDialog's custom layout exist only after show(), which is why
            // every lookup below happens here and each result is null-checked.
            countdownText = dialogAutostartCountdown.findViewById(R.id.countdown);
            // Dialog buttons.
            final Button buttonCancel = dialogAutostartCountdown.findViewById(R.id.cancel);
            if (buttonCancel != null) {
                buttonCancel.setOnClickListener(buttonCancelView -> onCancelAutostartClick(buttonCancelView));
            }
            final Button buttonPause2 = dialogAutostartCountdown.findViewById(R.id.pause2minutes);
            if (buttonPause2 != null) {
                buttonPause2.setOnClickListener(buttonPause2View -> onPause2MinutesClick(buttonPause2View));
            }
            final Button buttonPause5 = dialogAutostartCountdown.findViewById(R.id.pause5minutes);
            if (buttonPause5 != null) {
                buttonPause5.setOnClickListener(buttonPause5View -> onPause5MinutesClick(buttonPause5View));
            }
            final Button buttonPause10 = dialogAutostartCountdown.findViewById(R.id.pause10minutes);
            if (buttonPause10 != null) {
                buttonPause10.setOnClickListener(buttonPause10View -> onPause10MinutesClick(buttonPause10View));
            }
            final Button buttonRunImmediately = dialogAutostartCountdown.findViewById(R.id.runImmediately);
            if (buttonRunImmediately != null) {
                buttonRunImmediately.setOnClickListener(buttonRunImmediatelyView -> onRunImmediatelyClick(buttonRunImmediatelyView));
            }
            dialogs.put(DialogType.AUTOSTART_COUNTDOWN.getCode(), dialogAutostartCountdown);
        } catch (final Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
            dismissAllDialogs();
        }
    }

    /**
     * Shows error dialog with message.
     *
     * @param msg message.
     */
    public final void showErrorDialog(final String msg) {
        // Only one error dialog is tracked; a second call stores the new dialog under the same
        // ERROR code.
        try {
            final AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage(msg)
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok, (dialogInterface, whichButton) -> onErrorOk(dialogInterface, whichButton))
                    .create();
            if (!isFinishing()) {
                dialog.show();
            }
            dialogs.put(DialogType.ERROR.getCode(), dialog);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All permissions were granted.
     */
    public final void onAllPermissionsGranted() {
        // Continues the startup chain into startup tasks and the protected-app check.
        AppUtils.logDebug(logTag, "allPermissionsGranted()");
        onPermissionsReady();
    }

    /**
     * Shows Terms of Use and Privacy Policy for App.
     */
    public final void showLegalNotices() {
        // Shown on first run only; the dialog is non-cancelable, so it ends either through Agree,
        // which continues to the intro, or Back, which finishes the activity.
        try {
            // Shows Terms of Use and Privacy Policy for App.
            final String tofTitle = getString(R.string.tofTitle);
            final String tofMessage = getString(R.string.tofMessage);
            AlertDialog.Builder builderTof = new AlertDialog.Builder(this)
                    .setTitle(tofTitle)
                    .setMessage(tofMessage)
                    .setCancelable(false)
                    .setPositiveButton(R.string.agree, (dialogInterface, whichButton) -> onLegalAgreed(dialogInterface, whichButton));
            builderTof.setOnKeyListener((dialogInterface, keyCode, event) -> onLegalKey(dialogInterface, keyCode, event));
            final Dialog dialog = builderTof.create();

            if (!isFinishing()) {
                dialog.show();
            }
            dialogs.put(DialogType.LEGAL_NOTICES.getCode(), dialog);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
            // If the dialog cannot be built or shown, startup continues to the intro rather than
            // stopping on a blank screen.
            finishLegalFlow();
        }
    }

    /**
     * Checks and starts automatically by user condition after open app.
     */
    public final void checkAutostartOnOpenApp() {
        // Runs last in the startup chain. Without every required permission it does nothing;
        // otherwise it checks that open-app auto-start is enabled and not paused, then acts on
        // prefAutostartAction.
        if (PermissionUtils.hasPermissions(this, PermissionUtils.getRequiredPermissions())) {
            // App has all permissions.
            final Set<String> autostartTypePref =
                    getSharedPref().getStringSet("prefAutostartIndependentConditions",
                            new HashSet<>());
            // "10" is the value in the independent-conditions set that enables auto-start on
            // opening the app; an empty or missing set disables it.
            if (!autostartTypePref.contains("10")) {
                // Auto-start after open app is not enabled.
                return;
            }
            // Skip detecting autostart until time reached.
            final long autostartDelayedTo = getSharedPref().getLong("prefAutostartDelayedTo", 0L);
            // Example: pausing for 5 minutes stores now plus 300000 ms; a launch 2 minutes later
            // is still before that time, so auto-start is skipped and the resume time is logged in
            // the system zone.
            if (System.currentTimeMillis() < autostartDelayedTo) {
                final String msg = Instant.ofEpochMilli(autostartDelayedTo)
                        .atZone(ZoneId.systemDefault())
                        .format(AppUtils.dateTimeFormatter);
                AppUtils.writeLogFile(logTag, "Auto-Start skipped [by Open app]." +
                        " Delayed by user to: " + msg + ".", 5);
                FileLogger.logDetection(this, "Auto-Start [by Open app] skipped." +
                        " Delayed by user to: " + msg + ".");
                return;
            }
            tracker.sendAutostartDetectedBy("OpenApp");
            // Record action.
            autostartActionPref = getSharedPref().getString("prefAutostartAction", "-1");
            // "2" records in the background, "3" records in the foreground, "4" records in the
            // foreground with graphics, and any other value, including the "-1" default, only
            // posts a driving notification.
            switch (autostartActionPref) {
                case "2":
                    // Start background recording.
                    if (AppUtils.isServiceRunning(ServiceRecord.class, this)) {
                        // Service is already running.
                        FileLogger.logDetection(this, "Auto-Start [by Open app] skipped." +
                                " The background recording is running.");
                    } else {
                        // Background recording needs the draw-over-apps permission; without it
                        // nothing starts, and the failure notification is raised only when
                        // shouldAutostartNow had marked auto-start as pending.
                        if (!AppUtils.canDrawOverlay(this)) {
                            // Missing draw over apps permission.
                            FileLogger.logDetection(this,
                                    "Auto-Start [by Open app] skipped." +
                                            " Draw overlay permission missing.");
                            if (autostartPending) {
                                notifications.showAutostartFailure(3, null);
                            }
                            break;
                        }
                        FileLogger.logDetection(this, "Auto-Start [by Open app] starts background recording.");
                        tracker.sendAutostartAction("Background");
                        // Shows countdown before recording start.
                        showAutostartCountdown();
                        // Posting starts the tick chain right away, so the first tick shows 5 in
                        // the dialog created just above.
                        handler.post(countdownTask);
                    }
                    break;
                case "3":
                    // Start foreground recording without graphics.
                    autostartIntentAction = ARG_RECORD_ACTION_NORMAL;
                    FileLogger.logDetection(this, "Auto-Start [by Open app] starts " +
                            "foreground recording without graphics.");
                    tracker.sendAutostartAction("Normal");
                    // Shows countdown before recording start.
                    showAutostartCountdown();
                    handler.post(countdownTask);
                    break;
                case "4":
                    // Start foreground recording with graphics.
                    autostartIntentAction = ARG_RECORD_ACTION_GRAPHICS;
                    FileLogger.logDetection(this, "Auto-Start [by Open app] starts " +
                            "foreground recording with graphics.");
                    tracker.sendAutostartAction("Graphics");
                    // Shows countdown before recording start.
                    showAutostartCountdown();
                    handler.post(countdownTask);
                    break;
                default:
                    // Only show notification to user.
                    tracker.sendAutostartAction("Only noti");
                    // Tapping the notification reopens this activity; FLAG_IMMUTABLE keeps the
                    // intent fixed, and FLAG_UPDATE_CURRENT refreshes an existing pending intent
                    // with request code 0.
                    final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                            new Intent(this, ActivityMain.class),
                            PendingIntent.FLAG_UPDATE_CURRENT |
                                    PendingIntent.FLAG_IMMUTABLE);
                    notifications.showDrivingNotification(pendingIntent);
                    FileLogger.logDetection(this, "Auto-Start [by Open app] shows notification.");
                    break;
            }
        }
    }

    /**
     * Finished terms of use, plays intro.
     */
    public final void finishLegalFlow() {
        // Shared exit of the legal flow for both agreement and a failed dialog.
        playIntroAnimation();
    }

    /**
     * Check draw over other apps permission.
     */
    @SuppressLint("WrongConstant")
    public final void checkDrawOverlayPermission() {
        // Decides whether to ask for the draw-over-apps permission. When open-app auto-start is
        // due it skips asking entirely; otherwise it sends the user to the overlay settings screen
        // if needed, and each path ends in onDrawOverlayGranted, directly or through
        // onActivityResult.
        AppUtils.logDebug(logTag, "checkDrawOverlayPermission()");
        // With the default action "-1", shouldAutostartNow returns true whenever open-app
        // auto-start is enabled and not paused, because only action "2" also checks the service
        // state.
        autostartPending = shouldAutostartNow();
        if (autostartPending) {
            // Start immediately if conditions are met.
            onDrawOverlayGranted();
        } else {
            if (!AppUtils.canDrawOverlay(this)) {
                // Requests the SYSTEM_ALERT_WINDOW permission.
                try {
                    // The result comes back in onActivityResult under REQUEST_CHECK_SETTINGS,
                    // which finishes the app if the permission is still missing.
                    startActivityForResult(new IntentBuilder(this).buildOverlaySettingsIntent(), REQUEST_CHECK_SETTINGS);
                } catch (final ActivityNotFoundException e) {
                    try {
                        e.printStackTrace();

                        // Fallback when the intent from IntentFactory has no handler. If this start
                        // fails too, the user is told and startup continues.
                        final Intent intent = new Intent(
                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:com.example.dashcamtravel"));
                        // Second attempt uses the platform overlay settings action with a package
                        // URI.
                        startActivityForResult(intent, REQUEST_CHECK_SETTINGS);
                    } catch (final Exception e2) {
                        e2.printStackTrace();
                        AppUtils.reportError("1", e2);
                        AppUtils.showToast(this, String.format(resources.getString(R.string.thisPermissionNotAllowed),
                                getString(R.string.missingPermissionDrawOverlay)), 1);
                        // Startup still continues after the toast, so the app runs without the
                        // overlay permission in this case.
                        onDrawOverlayGranted();
                    }
                }
            } else {
                onDrawOverlayGranted();
            }
        }
    }

    /**
     * Shows info about missing permissions.
     */
    public final void showPermissionsInfo() {
        // Info dialog before granting permissions when it was not shown already.
        if (getSharedPref().getBoolean("prefPermissionsInfoDialogShowed", false)) {
            // Dialog already showed.
            requestAllPermissions();
        } else {
            // Dialog not show yet.
            Dialogs.showPermissionsInfo(this, () -> onPermissionsInfoOk());
        }
    }

    /**
     * Draw overlay permission created with success.
     */
    public final void onDrawOverlayGranted() {
        // Overlay handling is finished, whether or not the permission was actually granted on
        // every path, and the chain moves on to startup tasks.
        onAllPermissionsGranted();
    }

    /**
     * Shows social site icons when they are enabled and network is available.
     */
    public final void showSocialSiteIcons() {
        AppUtils.logDebug(logTag, "showSocialSiteIcons()");
        try {
            int visibility;
            // Icons show only when the app-level switch is on and a network is present; without a
            // network they are hidden, since the links could not open.
            if (DashCamTravel.getSocialSiteShowIcons() && AppUtils.hasNetwork(this)) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
            // Sets social site icons in main activity layout visible or gone.
            final ArrayList<View> socialIcons = AppUtils.findViewsWithTag(mainLayout, "social_site_icons");
            for (View tempView : socialIcons) {
                if (tempView instanceof ConstraintLayout) {
                    tempView.setVisibility(visibility);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    /**
     * Checks dynamic link.
     */
    public final void checkDynamicLink() {
        // Get dynamic links.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnCompleteListener(task -> handleDynamicLink(task));
    }

    /**
     * Displays notification dot of social site icons (Facebook, Instagram, Youtube) when a newer
     * link is valid than the one the user last opened.
     */
    public final void showSocialSiteIconsNoti() {
        // For each social network the plan list is scanned for a level whose start time has
        // passed; the first such level also fills in the network link if it is still unset, and a
        // level newer than the user's last tap shows the dot and ends that scan.
        AppUtils.logDebug(logTag, "showSocialSiteIconsNoti()");
        try {
            // Social site notification icons visibility.
            if (AppUtils.hasNetwork(this)) {
                // Plan times and stored taps are written in the Europe/Prague zone and converted
                // to the system zone, so comparisons use the same instant regardless of the
                // device's zone.
                final ZonedDateTime currentDate = ZonedDateTime.now();
                final ZoneId zoneIdPrague = ZoneId.of("Europe/Prague");
                // Check Facebook.
                for (final Plan tempLevel : DashCamTravel.getFacebookPlan()) {
                    // Plan validity text is parsed with dateFormat; an unparsable value throws and
                    // abandons the remaining checks through the catch below.
                    final ZonedDateTime levelValidFrom =
                            LocalDateTime.parse(tempLevel.getValidFrom(), dateFormat).atZone(zoneIdPrague)
                                    .withZoneSameInstant(ZoneId.systemDefault());
                    // When the user has never tapped the icon, the fixed default value makes every
                    // past plan level count as newer, so the dot appears.
                    final ZonedDateTime facebookLinkLastShow =
                            LocalDateTime.parse(getSharedPref().getString("prefWebsiteFBLastShow", "2020-01-01 00:00"),
                                    dateFormat).atZone(zoneIdPrague)
                                    .withZoneSameInstant(ZoneId.systemDefault());
                    // Levels that have not started yet are skipped. Example: a level valid from an
                    // hour ago with a last tap a day ago shows the dot; a tap after the level
                    // started keeps it hidden.
                    if (currentDate.isAfter(levelValidFrom)) {
                        // The first started level fills the link only when nothing has loaded it
                        // yet; later levels leave an existing link alone.
                        if (DashCamTravel.getFacebookLink() == null) {
                            // Not loaded.
                            DashCamTravel.setFacebookLink(tempLevel.getUrl());
                        }
                        if (facebookLinkLastShow.isBefore(levelValidFrom)) {
                            // last showed is before.
                            setViewVisibility(R.id.icFbNoti, View.VISIBLE);
                            // Only the dot is driven here; it is never hidden in this method, only
                            // by the button handlers.
                            break;
                        }
                    }
                }
                // Check Instagram.
                for (final Plan tempLevel : DashCamTravel.getInstagramPlan()) {
                    // Same comparison as the Facebook block, using the Instagram plan and the
                    // Instagram last-tap preference.
                    final ZonedDateTime levelValidFrom =
                            LocalDateTime.parse(tempLevel.getValidFrom(), dateFormat).atZone(zoneIdPrague)
                                    .withZoneSameInstant(ZoneId.systemDefault());
                    final ZonedDateTime instagramLinkLastShow =
                            LocalDateTime.parse(getSharedPref().getString("prefWebsiteInLastShow", "2020-01-01 00:00"),
                                    dateFormat).atZone(zoneIdPrague)
                                    .withZoneSameInstant(ZoneId.systemDefault());
                    if (currentDate.isAfter(levelValidFrom)) {
                        if (DashCamTravel.getInstagramLink() == null) {
                            // Not loaded.
                            DashCamTravel.setInstagramLink(tempLevel.getUrl());
                        }
                        if (instagramLinkLastShow.isBefore(levelValidFrom)) {
                            // last showed is before.
                            setViewVisibility(R.id.icInNoti, View.VISIBLE);
                            break;
                        }
                    }
                }
                // Check Youtube.
                for (final Plan tempLevel : DashCamTravel.getRumblePlan()) {
                    // Same comparison again for the third plan, whose dot and last-tap preference
                    // are the YouTube ones.
                    final ZonedDateTime levelValidFrom =
                            LocalDateTime.parse(tempLevel.getValidFrom(), dateFormat).atZone(zoneIdPrague)
                                    .withZoneSameInstant(ZoneId.systemDefault());
                    final ZonedDateTime youtubeLinkLastShow =
                            LocalDateTime.parse(getSharedPref().getString("prefWebsiteYTLastShow", "2020-01-01 00:00"),
                                    dateFormat).atZone(zoneIdPrague)
                                    .withZoneSameInstant(ZoneId.systemDefault());
                    if (currentDate.isAfter(levelValidFrom)) {
                        if (DashCamTravel.getRumbleLink() == null) {
                            // Not loaded.
                            DashCamTravel.setRumbleLink(tempLevel.getUrl());
                        }
                        if (youtubeLinkLastShow.isBefore(levelValidFrom)) {
                            // last showed is before.
                            setViewVisibility(R.id.icYtNoti, View.VISIBLE);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Wrapped in CouldContinueException when reported, since a failure here only affects
            // the notification dots.
            AppUtils.reportError("1", new CouldContinueException(e));
        }
    }

    /**
     * Starts protected apps checking.
     *
     * @param context application context.
     */
    public final void startProtectedAppCheck(Context context) {
        // Unforced, so a stored skip flag short-circuits straight to the end of startup.
        checkProtectedApp(context, false);
    }

    /**
     * Start up when permissions are fine.
     */
    public final void onStartUpFinished() {
        // Dynamic-link handling is asynchronous, so the auto-start check below may run before the
        // link result arrives.
        AppUtils.logDebug(logTag, "startUpFinished()");
        // Get dynamic links.
        checkDynamicLink();
        // Auto-start.
        checkAutostartOnOpenApp();
    }

    /**
     * Checks if the app is on protected apps.
     *
     * @param context     application context.
     * @param checkForced if true checks in apps even skip dialog was shown.
     */
    public final void checkProtectedApp(final Context context, final boolean checkForced) {
        // Offers the power-management screens on devices that have them. A stored skip flag,
        // unless the check is forced, an empty intent list or any exception all continue startup
        // at once; otherwise a dialog waits for Check or Cancel.
        AppUtils.logDebug(logTag, "checkProtectedApp()");
        try {
            if (getSharedPref().getBoolean("prefSkipCheckProtectedApp", false) && !checkForced) {
                onProtectedAppDone();
            } else {
                final List<Intent> supportedIntents =
                        DeviceUtils.getProtectedAppIntents(context);
                // When no such screens exist on the device, the skip flag is stored so later
                // launches do not query the device again.
                if (!supportedIntents.isEmpty()) {
                    // Protected apps was found.
                    final CheckBox cbDontShowAgain = new AppCompatCheckBox(context);
                    final LinearLayout linearLayout = new LinearLayout(this);
                    final LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    final int linearLayoutMargin =
                            (int) getResources()
                                    .getDimension(R.dimen.alertDialogViewMargin);
                    linearLayoutParams.setMargins(linearLayoutMargin, linearLayoutMargin, 0, 0);
                    linearLayout.addView(cbDontShowAgain, linearLayoutParams);
                    cbDontShowAgain.setText(R.string.doNotShowAgain);
                    // Every toggle writes the flag immediately, so unticking before choosing a
                    // button restores the prompt for later launches.
                    cbDontShowAgain.setOnCheckedChangeListener((buttonView, isChecked) -> saveSkipProtectedAppCheck(context, buttonView, isChecked));
                    final Dialog protectedAppsCheckDialog = new AlertDialog.Builder(context)
                            .setTitle(R.string.alertAndroidSettings)
                            .setMessage(getString(R.string.alertAndroidSettingsPwrMan))
                            .setView(linearLayout)
                            .setCancelable(false)
                            .setPositiveButton(R.string.check, (dialogInterface, whichButton) -> startProtectedAppIntents(supportedIntents, dialogInterface, whichButton))
                            .setNegativeButton(R.string.cancel, (dialogInterface, whichButton) -> onProtectedAppCancelled(dialogInterface, whichButton))
                            .create();
                    // Cancel and Check both continue the chain, through onProtectedAppCancelled or
                    // the protected-app result.
                    if (!isFinishing()) {
                        protectedAppsCheckDialog.show();
                    }
                    dialogs.put(DialogType.PROTECTED_APPS.getCode(), protectedAppsCheckDialog);
                } else {
                    // Continue if on protected apps was not found.
                    getSharedPref().putBoolean("prefSkipCheckProtectedApp", true);
                    onProtectedAppDone();
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
            onProtectedAppDone();
        }
    }

    /**
     * Updates UI according to ads state.
     */
    public final void updateAdUI() {
        // Only removes ads: when ad-free, the banner manager is paused and destroyed and its
        // container hidden; nothing here shows ads again if the state flips back.
        AppUtils.writeLogFile(logTag, "updateAdUI()", 1);
        if (DashCamTravel.isAdFree()) {
            // Ads are removed.
            if (adManager != null) {
                adManager.pause();
                adManager.destroy();
            }
            if (adViewContainer != null) {
                adViewContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reports screen density.
     */
    public final void reportScreenDensity() {
        // Analytics may not be set yet if this runs before onCreate assigns the tracker.
        if (tracker == null) {
            return;
        }
        try {
            // Example: a 420 dpi screen reports XXHDPI and a TV-density screen reports HDPI;
            // densities without a case, such as 300 dpi, report Unknown.
            switch (resources.getDisplayMetrics().densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    tracker.sendDisplayDensity("LDPI");
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    tracker.sendDisplayDensity("MDPI");
                    break;
                case DisplayMetrics.DENSITY_TV:
                case DisplayMetrics.DENSITY_HIGH:
                    tracker.sendDisplayDensity("HDPI");
                    break;
                case DisplayMetrics.DENSITY_280:
                case DisplayMetrics.DENSITY_XHIGH:
                    tracker.sendDisplayDensity("XHDPI");
                    break;
                case DisplayMetrics.DENSITY_360:
                case DisplayMetrics.DENSITY_400:
                case DisplayMetrics.DENSITY_420:
                case DisplayMetrics.DENSITY_XXHIGH:
                    tracker.sendDisplayDensity("XXHDPI");
                    break;
                case DisplayMetrics.DENSITY_560:
                case DisplayMetrics.DENSITY_XXXHIGH:
                    tracker.sendDisplayDensity("XXXHDPI");
                    break;
                default:
                    tracker.sendDisplayDensity("Unknown");
                    break;
            }
        } catch (Exception ignored) {
            // Won't handle.
        }
    }

    /**
     * Dismiss all dialogs.
     */
    public final void dismissAllDialogs() {
        // Dismisses every stored dialog and empties the map; removal goes through the iterator
        // because removing from the map inside the loop would throw
        // ConcurrentModificationException.
        try {
            final Iterator<Integer> iterator = dialogs.keySet().iterator();
            while (iterator.hasNext()) {
                final Integer tempKey = iterator.next();
                final Dialog tempDialog = dialogs.get(tempKey);
                if (tempDialog != null) {
                    tempDialog.dismiss();
                }
                iterator.remove();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismiss dialog.
     */
    public final void dismissDialog(final DialogType dialogType) {
        // The entry is removed even when it held null, so a later get returns nothing for that
        // type.
        try {
            // Dismiss dialogs when not already dismissed.
            final Dialog tempDialog = dialogs.get(dialogType.getCode());
            if (tempDialog != null) {
                tempDialog.dismiss();
            }
            dialogs.remove(dialogType.getCode());
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismiss snackbar.
     */
    public final void dismissSnackbar() {
        // Remove snack-bar.
        if (snackbar != null) {
            // Nulled after dismissal so a second call is harmless.
            snackbar.dismiss();
            snackbar = null;
        }
    }

    /**
     * Reports device info.
     */
    public final void reportDeviceInfo() {
        // Sends device facts to analytics in separate try blocks with distinct error numbers, so
        // one failing fact does not stop the rest.
        if (tracker == null) {
            return;
        }
        try {
            tracker.logEvent("Screen", logTag, null);
            tracker.sendInternetStatus(logTag, AppUtils.hasNetwork(this));

            // The storage object is either a document-tree node or a plain File; only its parent
            // part is sent, not the folder name.
            final ExifWriter documentFileLocation = new ExifWriter(this, getSharedPref());
            String storagePath = null;
            // Example: a tree path "/tree/primary:Videos" is cut at the last colon to
            // "/tree/primary", and a file path "/storage/emulated/0/Videos" is cut at the last
            // slash to "/storage/emulated/0". A path without the separator gives index -1, so
            // substring throws and the error is reported.
            final Object locationObject = documentFileLocation.getCurrentStorage();
            // Get appropriate directory object.
            if (locationObject instanceof SafDocument) {
                // Document tree file.
                final String locationUri = ((SafDocument) locationObject).getUri().getPath();
                // Exclude from the last index of the colon until the end.
                storagePath = locationUri.substring(0, locationUri.lastIndexOf(":"));
            } else if (locationObject instanceof File) {
                // Raw file.
                final String locationUri = ((File) locationObject).getPath();
                // Exclude from the last index of the slash until the end.
                storagePath = locationUri.substring(0, locationUri.lastIndexOf("/"));
            }
            if (storagePath != null) {
                tracker.sendStoragePath(storagePath);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }

        try {
            if (AppUtils.isTablet(this)) {
                AppUtils.writeLogFile(ActivityMain.logTag, "isTablet: true", 1);
                tracker.sendDeviceType("tablet");
            } else {
                AppUtils.writeLogFile(ActivityMain.logTag, "isTablet: false", 1);
                tracker.sendDeviceType("phone");
            }
        } catch (final Exception e) {
            e.printStackTrace();
            AppUtils.reportError("2", e);
        }

        // Device info.
        try {
            final String brand = Build.BRAND;
            tracker.sendDeviceBrand(brand);
            // The brand is stripped from the model to avoid repeating it. Example: brand "Abc"
            // with model "Abc Model_1" becomes "ABC MODEL_1", then " MODEL_1", then " MODEL1", and
            // finally "MODEL1".
            final String model =
                    Build.MODEL.toUpperCase()
                            .replace(brand.toUpperCase(), "")
                            .replace("_", "")
                            .trim();
            tracker.sendDeviceModel(model);
        } catch (final Exception e) {
            e.printStackTrace();
            AppUtils.reportError("3", e);
        }
        try {
            tracker.sendDeviceSdk(String.valueOf(Build.VERSION.SDK_INT));
        } catch (final Exception e) {
            e.printStackTrace();
            AppUtils.reportError("4", e);
        }
        // Get the language.
        tracker.sendLanguageUsed(getString(R.string.langIso2));
        // Users inside the free-access promotion are tagged so their analytics can be told apart.
        if (DashCamTravel.getArPromotion()) {
            tracker.setFirebaseUserProperty("Free access", "true");
        }
        // Get theme.
        final String theme = getSharedPref().getString("prefTheme",
                "1");
        // "2" and "3" are the explicit light and dark choices; any other value, including the "1"
        // default, is reported as following the system.
        switch (theme) {
            case "2":
                tracker.sendTheme("Light");
                break;
            case "3":
                tracker.sendTheme("Dark");
                break;
            default:
                tracker.sendTheme("System");
                break;
        }
    }

    /**
     * Fits settings text to one line with automatic resize of the text.
     */
    public final void fitTitleText() {
        // Shrinks the settings text until it fits one line: every layout pass that finds more than
        // one line lowers the size by 1 px, and the size change triggers another pass. The
        // listener removes itself only when the size falls below 5 px.
        final ViewTreeObserver vto = settingsText.getViewTreeObserver();
        // The observer is fetched from settingsText each time, so the removal reaches a listener
        // attached to that view's tree.
        if (titleLayoutListener != null) {
            vto.removeOnGlobalLayoutListener(titleLayoutListener);
        }
        titleLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isVisible) {
                    // Not in foreground.
                    return;
                }
                boolean overflow = false;
                final Layout layout = settingsText.getLayout();
                // Example: 20 px text wrapping onto two lines becomes 19 px, then 18 px, and so
                // on, one step per layout pass until a pass lays it out on one line.
                if (layout != null && layout.getLineCount() > 1) {
                    settingsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settingsText.getTextSize() - 1);
                    overflow = true;
                }
                // A title that first overflows and then fits after shrinking sends "Overflow" and
                // later "Not overflow"; each value goes out at most once.
                if (!overflowed && overflow) {
                    overflowed = true;
                    tracker.setFirebaseUserProperty("Title overflow", "Overflow");
                } else if (!overflow && !fitted) {
                    fitted = true;
                    tracker.setFirebaseUserProperty("Title overflow", "Not overflow");
                }
                // If font size is too small.
                if (settingsText.getTextSize() < 5) {
                    // Stops shrinking at the floor so unreadable text never fills the line, and so
                    // layout passes stop triggering resizes.
                    settingsText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        };
        vto.addOnGlobalLayoutListener(titleLayoutListener);
    }

    /**
     * Permissions are ready (all permissions granted).
     */
    public final void onPermissionsReady() {
        // StartupTasks runs before the protected-app prompt; that prompt, once closed, leads to
        // dynamic links and auto-start.
        StartupTasks.run(this, false);
        startProtectedAppCheck(ActivityMain.this);
    }

    /**
     * Handles received intent.
     */
    public final void handleIntent(final Intent intent) {
        // Handles both the launch intent in onCreate and later intents in onNewIntent. Checks run
        // in order: an "fcm" intent extra forwards the extras to ActivityPro, the exit flag
        // finishes this activity, and a message extra opens an error dialog.
        final Bundle bundle = intent.getExtras();
        if (bundle != null) {
            for (final String key : intent.getExtras().keySet()) {
                AppUtils.logDebug(logTag, "Extra data" +
                        "(" + key + ")" + "=>" + intent.getExtras().get(key).toString());
            }
            final String msg = bundle.getString("intent");
            // The comparison ignores case, so "FCM" also redirects; nothing after this runs for
            // such an intent.
            if (msg != null && msg.equalsIgnoreCase("fcm")) {
                final Intent activityIntent = new Intent(this, ActivityPro.class);
                activityIntent.putExtras(bundle);
                startActivity(activityIntent);
                return;
            }
            // End activity if got flag from notification.
            if (bundle.getBoolean(ARG_MAIN_ACTIVITY_INTENT_EXIT)) {
                // Finishing stops here, so no error dialog is built for an activity that is
                // closing.
                finish();
                return;
            }
            // Shows error dialog if got text extra.
            final String exitMessageDialog = bundle.getString(ARG_MAIN_ACTIVITY_INTENT_SHOW_DIALOG_MSG);
            if (exitMessageDialog != null) {
                showErrorDialog(exitMessageDialog);
            }
        }
    }

    /**
     * Checks if the app should auto-start recording after open app.
     */
    public final boolean shouldAutostartNow() {
        // Side-effect-light twin of checkAutostartOnOpenApp: it applies the same permission,
        // enable and pause checks but only refreshes autostartActionPref and returns whether
        // auto-start would run.
        if (PermissionUtils.hasPermissions(this, PermissionUtils.getRequiredPermissions())) {
            // App has all permissions.
            final Set<String> autostartTypePref =
                    getSharedPref().getStringSet("prefAutostartIndependentConditions",
                            new HashSet<>());
            if (!autostartTypePref.contains("10")) {
                // Auto-start after open app is not enabled.
                return false;
            }
            final long autostartDelayedTo = getSharedPref().getLong("prefAutostartDelayedTo", 0L);
            // Example: a pause ending five minutes from now makes this false, so
            // checkDrawOverlayPermission asks for the overlay permission as usual.
            if (System.currentTimeMillis() < autostartDelayedTo) {
                return false;
            }
            // Action "2" counts as pending only when the background service is not already
            // running; every other action counts as pending once the checks above pass.
            autostartActionPref = getSharedPref().getString("prefAutostartAction", "-1");
            // Background recording only when it is not already running.
            return !autostartActionPref.equals("2") ||
                    !AppUtils.isServiceRunning(ServiceRecord.class, this);
        }
        return false;
    }

    @Override
    public void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Receives results of started activities.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results other than the three known request codes are only logged.
        super.onActivityResult(requestCode, resultCode, data);
        AppUtils.writeLogFile(logTag, "onActivityResult() requestCode: " + requestCode + " " +
                "resultCode (-1=OK): " + resultCode, 1);
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            // Draw over other apps.
            if (!AppUtils.canDrawOverlay(this)) {
                // Permission not granted, app cannot start.
                AppUtils.showToast(this,
                        String.format(resources.getString(R.string.thisPermissionNotAllowed),
                                getString(R.string.missingPermissionDrawOverlay)), 1);
                // The overlay permission is treated as mandatory here: the user is told and the
                // activity finishes.
                finish();
            } else {
                onDrawOverlayGranted();
            }
        } else if (requestCode == REQUEST_APP_SETTINGS) {
            // Returned from application settings page.
            requestAllPermissions();
        } else if (requestCode == REQUEST_PROTECTED_APPS) {
            // Finished protected apps intent.
            onProtectedAppDone();
        }
    }

    /**
     * Opens link to Facebook site.
     *
     * @param btnFacebook view.
     */
    public void onBtnFacebook(final View btnFacebook) {
        // Hides the dot, stores the tap time in the Prague zone with dateFormat so
        // showSocialSiteIconsNoti can compare it, then opens the link through a chooser.
        AppUtils.writeLogFile(logTag, "onBtnFacebook()", 7);
        try {
            // Hides Facebook icon notification.
            setViewVisibility(R.id.icFbNoti, View.GONE);
            // Saves date this icon was showed.
            getSharedPref().putString("prefWebsiteFBLastShow",
                    ZonedDateTime.now(ZoneId.of("Europe/Prague")).format(dateFormat));
            // Open link.
            startActivity(Intent.createChooser(new IntentBuilder(this).facebookIntent(),
                    null));
            // Sent only after the chooser starts; a failure above skips the event and is reported.
            tracker.sendGoToFacebook();
        } catch (final Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    /**
     * Opens activity with help.
     *
     * @param btnHelp view.
     */
    public void onBtnHelp(final View btnHelp) {
        AppUtils.writeLogFile(logTag, "onBtnHelp()", 7);
        // Debounce shared by all main buttons and the long click: example, a tap at 1000 ms after
        // another at 900 ms is ignored, while one at 1200 ms proceeds and becomes the new
        // reference.
        if (System.currentTimeMillis() - lastClickTime < 150) {
            // Ignore too fast click.
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // A false result stops the click; the Play Services dialog, if one is shown, is tracked in
        // the same dialogs map.
        if (!DeviceUtils.checkPlayServices(this, true, dialogs,
                ActivityMain.DialogType.PLAY_SERVICES.getCode(),
                9000)) {
            return;
        }
        if (!PermissionUtils.hasPermissions(this, PermissionUtils.getRequiredPermissions())) {
            AppUtils.showToast(ActivityMain.this, resources.getString(R.string.checkAllPermissionsInSettings), 1);
            return;
        }
        final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.main_activity_on_click);
        // The button animates first; the next screen opens only when the animation ends.
        helpLayout.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // The button stays invisible while the next screen is open; onResume clears the
                // animation and restores full alpha on return.
                helpLayout.setAlpha(0);
                final Intent intent = new Intent(getApplicationContext(), ActivityHelp.class);
                startActivity(intent);
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }
        });
    }

    /**
     * Opens link to Instagram site.
     *
     * @param btnInstagram view.
     */
    public void onBtnInstagram(final View btnInstagram) {
        AppUtils.writeLogFile(logTag, "onBtnInstagram()", 7);
        try {
            // Hides Instagram icon notification.
            setViewVisibility(R.id.icInNoti, View.GONE);
            // Saves date this icon was showed.
            getSharedPref().putString("prefWebsiteInLastShow",
                    ZonedDateTime.now(ZoneId.of("Europe/Prague")).format(dateFormat));
            // Open link.
            startActivity(Intent.createChooser(new IntentBuilder(this).instagramIntent(),
                    null));
            tracker.sendGoToInstagram();
        } catch (final Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    /**
     * Opens activity play directory.
     *
     * @param btnPlay view.
     */
    public void onBtnPlay(final View btnPlay) {
        // Same guard sequence as the other main buttons: debounce, Play Services check,
        // permissions, then the click animation before navigating.
        AppUtils.writeLogFile(logTag, "onBtnPlay()", 7);
        if (System.currentTimeMillis() - lastClickTime < 150) {
            // Ignore too fast click.
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (!DeviceUtils.checkPlayServices(this, true, dialogs,
                ActivityMain.DialogType.PLAY_SERVICES.getCode(),
                9000)) {
            return;
        }
        if (!PermissionUtils.hasPermissions(this, PermissionUtils.getRequiredPermissions())) {
            AppUtils.showToast(ActivityMain.this, resources.getString(R.string.checkAllPermissionsInSettings), 1);
            return;
        }
        final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.main_activity_on_click);
        playLayout.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                playLayout.setAlpha(0);
                final Intent intent = new Intent(getApplicationContext(), ActivityPlayDir.class);
                startActivity(intent);
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }
        });
    }

    /**
     * Starts Pro version flow.
     *
     * @param btnPro view.
     */
    public void onBtnPro(final View btnPro) {
        AppUtils.writeLogFile(logTag, "onBtnPro()", 7);
        if (System.currentTimeMillis() - lastClickTime < 150) {
            // Ignore too fast click.
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (!DeviceUtils.checkPlayServices(this, true, dialogs,
                ActivityMain.DialogType.PLAY_SERVICES.getCode(),
                9000)) {
            return;
        }
        if (!PermissionUtils.hasPermissions(this, PermissionUtils.getRequiredPermissions())) {
            AppUtils.showToast(ActivityMain.this, resources.getString(R.string.checkAllPermissionsInSettings), 1);
            return;
        }
        // The Pro screen needs a network only while ProState is not ready; once ready it opens
        // offline too.
        if (!ProState.ready.get()) {
            if (!AppUtils.hasNetwork(ActivityMain.this)) {
                AppUtils.showToast(ActivityMain.this, getString(R.string.noInternetConnection), Toast.LENGTH_SHORT);
                return;
            }
        }
        final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.main_activity_on_click);
        proLayout.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                proLayout.setAlpha(0);
                Intent intent = new Intent(getApplicationContext(), ActivityPro.class);
                startActivity(intent);
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }
        });
    }

    /**
     * On button record clicked.
     *
     * @param btnRecord view.
     */
    public void onBtnRecord(final View btnRecord) {
        AppUtils.writeLogFile(logTag, "onBtnRecord()", 7);
        if (System.currentTimeMillis() - lastClickTime < 150) {
            // Ignore too fast click.
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (!DeviceUtils.checkPlayServices(ActivityMain.this, true, dialogs,
                ActivityMain.DialogType.PLAY_SERVICES.getCode(),
                9000)) {
            return;
        }
        if (!PermissionUtils.hasPermissions(ActivityMain.this, PermissionUtils.getRequiredPermissions())) {
            AppUtils.showToast(ActivityMain.this,
                    resources.getString(R.string.checkAllPermissionsInSettings),
                    1);
            return;
        }
        final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.main_activity_on_click);
        // While background recording runs, a tap only shows a toast; stopping that recording is
        // done by long press instead.
        final boolean isServiceRunning = AppUtils.isServiceRunning(
                ServiceRecord.class, ActivityMain.this);
        AppUtils.writeLogFile(logTag,
                "Running ServiceRecord class? " + isServiceRunning, 1);
        if (isServiceRunning) {
            AppUtils.showToast(appContext,
                    getString(R.string.backgroundRecordingAlreadyRunning), 1);
        } else {
            // Cancel periodical notification reminder.
            notifications.cancelNotification(9);
            // The reminder notification with id 9 is cancelled just before the record screen
            // opens.
            recordLayout.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(final Animation animation) {
                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    recordLayout.setAlpha(0);
                    final Intent intent = new Intent(ActivityMain.this.getApplicationContext(),
                            RecordActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {
                }
            });
        }
    }

    /**
     * Opens activity of settings (ActivityPreferences) after clicking on "Settings" button.
     *
     * @param btnSettings view.
     */
    public void onBtnSettings(final View btnSettings) {
        AppUtils.writeLogFile(logTag, "onBtnSettings()", 7);
        if (System.currentTimeMillis() - lastClickTime < 150) {
            // Ignore too fast click.
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (!DeviceUtils.checkPlayServices(this, true, dialogs,
                ActivityMain.DialogType.PLAY_SERVICES.getCode(),
                9000)) {
            return;
        }
        if (!PermissionUtils.hasPermissions(this, PermissionUtils.getRequiredPermissions())) {
            AppUtils.showToast(ActivityMain.this, resources.getString(R.string.checkAllPermissionsInSettings), 1);
            return;
        }
        final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.main_activity_on_click);
        settingsLayout.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                settingsLayout.setAlpha(0);
                final Intent intent = new Intent(getApplicationContext(), ActivityPreferences.class);
                startActivity(intent);
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }
        });
    }

    /**
     * Opens link to Youtube.
     *
     * @param btnYouTube view.
     */
    public void onBtnYT(final View btnYouTube) {
        // Same flow as onBtnFacebook using the YouTube dot, last-tap preference and link.
        AppUtils.writeLogFile(logTag, "onBtnYT()", 7);
        try {
            // Hides Youtube icon notification.
            setViewVisibility(R.id.icYtNoti, View.GONE);
            // Saves date this icon was showed.
            getSharedPref().putString("prefWebsiteYTLastShow",
                    ZonedDateTime.now(ZoneId.of("Europe/Prague")).format(dateFormat));
            // Open link.
            startActivity(Intent.createChooser(new IntentBuilder(this).youtubeIntent(),
                    null));
            tracker.sendGoToYouTube();
        } catch (final Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Order matters here: intent handling and analytics setup come before views are bound,
        // then migrations or first-run setup, and the startup chain is entered from the legal
        // dialog or the intro animation.
        super.onCreate(savedInstanceState);
        final String TAG = logTag;
        AppUtils.writeLogFile(TAG, "onCreate()", 7);
        // On intent.
        handleIntent(getIntent());
        // Cleared on creation so the rest of the app can tell a first start has passed.
        DashCamTravel.setFirstStart(false);

        setContentView(R.layout.activity_main);

        // The tracker is assigned before the ad setup, which may write a user property.
        tracker = getAnalytics();

        adViewContainer = findViewById(R.id.adViewContainer);
        // A non-null test device id marks the install for a warning flag and is sent as a user
        // property.
        if (DeviceUtils.areAdsEnabled(this)) {
            final String adMobBannerId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

            adManager = new BannerAdManager(this, adViewContainer, adMobBannerId, state -> null);
            adManager.start();

            if (adManager.getTestDeviceId() != null) {
                DashCamTravel.setDdWarning(true);
                tracker.setFirebaseUserProperty("Premium ID", adManager.getTestDeviceId());
            }
        }

        // appContext points to this activity, not the application context; CountdownTask checks it
        // for null before starting recording.
        appContext = this;
        // Google Play Billing Library.
        billingHelper = new BillingHelper(this, TAG);
        resources = getResources();
        // Runnable for countdown of auto-start recording.
        countdownTask = new CountdownTask();

        // Icon.
        logoImage = findViewById(R.id.imageLogoIntro);

        // Title.
        titleText = findViewById(R.id.textDashCam);

        // Main layout.
        mainLayout = findViewById(R.id.main);
        // Record Icon.
        recordIcon = findViewById(R.id.recordIcon);
        // Record layout.
        recordLayout = findViewById(R.id.recordLayout);
        // Play layout.
        playLayout = findViewById(R.id.playLayout);
        // Settings layout.
        settingsLayout = findViewById(R.id.settingsLayout);
        // Help layout.
        helpLayout = findViewById(R.id.helpLayout);
        // Pro layout.
        proLayout = findViewById(R.id.proLayout);
        // Intro layout.
        introLayout = findViewById(R.id.introLayout);

        // Settings.
        settingsText = findViewById(R.id.settingsText);
        // Facebook, Instagram, YouTube.
        showSocialSiteIcons();
        // Displays icons notification.
        showSocialSiteIconsNoti();

        // Only the record layout gets the long-click listener, so onLongClick acts only for that
        // view.
        recordLayout.setOnLongClickListener(this);

        // Sets default preference values.
        PreferenceManager.setDefaultValues(this, R.xml.preferences_main, false);

        // Sets default preference values.
        PreferenceManager.setDefaultValues(this, R.xml.preferences_others, false);

        // Created before the migrations and startup chain, since auto-start paths call it for
        // notifications.
        notifications = new NotificationHelper();

        AppUtils.init(this);

        DeviceUtils.initServices(this);

        // Finds out if the device is rooted.
        logRooted(DeviceHelper.isDeviceRooted());

        // Checks version code for migrations after update.
        final boolean firstRun = getSharedPref().getBoolean("prefFirstRun", true);
        // A missing version code reads as Integer.MAX_VALUE, which differs from 197 but passes
        // none of the thresholds below, so only the intro runs and 197 is stored.
        final int versionCode = getSharedPref().getInt("prefVersionCode", Integer.MAX_VALUE);

        // First run sets defaults, shows the legal dialog and stores the current version code 197,
        // so no migration below runs on a fresh install.
        if (firstRun) {
            setDefaultVideoResolution();
            // Shows legal notices on first run.
            showLegalNotices();
            reportScreenDensity();
            AppUtils.initDefaultStorage(this);
            AppUtils.initSecondaryStorage(this);
            getSharedPref().putInt("prefVersionCode", 197);
            // Get device properties.
            final String[] abis = Build.SUPPORTED_ABIS;
            // The device ABI list is joined with commas, e.g. two ABIs give one string with a
            // single comma.
            tracker.setFirebaseUserProperty("ABIs", String.join(",", abis));
        } else if (versionCode != 197) {
            // If new version was installed.

            // Shows app intro with icons on launch.
            playIntroAnimation();

            // Migrations are cumulative, oldest thresholds last: example, a stored code of 150
            // runs the 193, 190, 188, 178, 176, 169 and 158 steps (and 175 when a recheck is
            // needed), but not 138 and below.
            if (versionCode <= 193) {
                try {
                    // Add 19 and 20 graphics.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // On Q and newer, graphics "19" and "20" are added to the user's set;
                        // entries already present stay single because it is a set.
                        final Set<String> displayGraphics = getSharedPref().getStringSet("prefDisplayGraphics",
                                new HashSet<>());
                        displayGraphics.add("19");
                        displayGraphics.add("20");
                        // The cast assumes the stored set is a HashSet; any other type throws and
                        // is reported under code 13.
                        getSharedPref().putStringSet("prefDisplayGraphics", (HashSet<String>) displayGraphics);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    AppUtils.reportError("13", e);
                }
            }

            if (versionCode <= 190) {
                try {
                    // Add graphic 18 as default.
                    final Set<String> displayGraphics = getSharedPref().getStringSet("prefDisplayGraphics",
                            new HashSet<>());
                    displayGraphics.add("18");
                    getSharedPref().putStringSet("prefDisplayGraphics", (HashSet<String>) displayGraphics);
                } catch (final Exception e) {
                    e.printStackTrace();
                    AppUtils.reportError("12", e);
                }
            }

            if (versionCode <= 188) {
                try {
                    // Add graphic 17 as default.
                    final Set<String> displayGraphics = getSharedPref().getStringSet("prefDisplayGraphics",
                            new HashSet<>());
                    displayGraphics.add("17");
                    getSharedPref().putStringSet("prefDisplayGraphics", (HashSet<String>) displayGraphics);
                } catch (final Exception e) {
                    e.printStackTrace();
                    AppUtils.reportError("11", e);
                }
            }

            // Reset of storage path on Android 11 and higher.
            try {
                // On R and newer the storage path is cleared and the user is told, with a button
                // leading to the storage settings.
                if (versionCode <= 178) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // Resets storage path.
                        getSharedPref().putString("prefStorePath", "");
                        // Shows dialog with info changed storage.
                        final String SYSTEM_ALERT = getString(R.string.storageChangedAndroid11);
                        final String dialog_message = getString(R.string.storageChangedAndroid11Message);
                        final Dialog dialogStorage = new AlertDialog.Builder(this)
                                .setTitle(SYSTEM_ALERT)
                                .setMessage(dialog_message)
                                .setCancelable(false)
                                .setPositiveButton(R.string.ok,
                                        (dialogInterface, whichButton) -> onStorageOk(dialogInterface,
                                                whichButton))
                                .setNeutralButton(R.string.check, (dialogInterface, whichButton) -> openStorageSettings(dialogInterface, whichButton))
                                .create();
                        if (!isFinishing()) {
                            dialogStorage.show();
                        }
                        // Stored so dismissAllDialogs closes it if the activity ends while it is
                        // open.
                        dialogs.put(DialogType.ANDROID11_SCOPED_STORAGE.getCode(), dialogStorage);
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
                AppUtils.reportError("10", e);
            }

            // Delete previously created notification channels.
            try {
                // Six fixed channel ids are deleted; channels exist only from Android O, hence the
                // version check.
                if (versionCode <= 176) {
                    final NotificationManager notificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Notification channels exist on Android 8.0 and higher.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                            notificationManager != null) {
                        notificationManager.deleteNotificationChannel("2304");
                        notificationManager.deleteNotificationChannel("2305");
                        notificationManager.deleteNotificationChannel("2306");
                        notificationManager.deleteNotificationChannel("2307");
                        notificationManager.deleteNotificationChannel("2308");
                        notificationManager.deleteNotificationChannel("2309");
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
                AppUtils.reportError("9", e);
            }

            // Reset protected apps check skipping.
            try {
                // Both conditions must hold; the stored skip flag is reset so the protected-app
                // prompt shows again.
                if (AppUtils.needsProtectedAppRecheck() && versionCode <= 175) {
                    getSharedPref().putBoolean("prefSkipCheckProtectedApp", false);
                }
            } catch (final Exception e) {
                e.printStackTrace();
                AppUtils.reportError("8", e);
            }

            try {
                if (versionCode <= 169) {
                    // Add graphic 14.
                    final Set<String> displayGraphics = getSharedPref().getStringSet("prefDisplayGraphics",
                            new HashSet<>());
                    displayGraphics.add("14");
                    getSharedPref().putStringSet("prefDisplayGraphics", (HashSet<String>) displayGraphics);
                }
            } catch (final Exception e) {
                e.printStackTrace();
                AppUtils.reportError("7", e);
            }

            try {
                // Copies the old resolution preferences into the new keys, defaulting to the
                // high-quality profile and the computed preview resolution when the old keys are
                // absent.
                if (versionCode <= 158) {
                    // Moves video resolution from the previous preference.
                    final String videoResolution = getSharedPref().getString("prefVideoResolution",
                            String.valueOf(CamcorderProfile.QUALITY_HIGH));
                    getSharedPref().putString("prefCameraVideoResolution", videoResolution);
                    // Moves video screen resolution from the previous preference.
                    final String videoSize = getSharedPref().getString("prefVideoScreenResolution",
                            CameraUtils.getPreviewResolution(this, getSharedPref(), false));
                    getSharedPref().putString("prefCameraVideoScreenResolution", videoSize);
                }
            } catch (final Exception e) {
                e.printStackTrace();
                AppUtils.reportError("6", e);
            }

            try {
                // Users of very old versions had already seen the permission info, so the flag is
                // set to avoid showing it again.
                if (versionCode <= 138) {
                    // User of an older version already saw the permissions info dialog.
                    getSharedPref().putBoolean("prefPermissionsInfoDialogShowed", true);
                }
            } catch (final Exception e) {
                e.printStackTrace();
                AppUtils.reportError("5", e);
            }

            try {
                // Keeps past selection of speed units and sets the same to new units preference.
                if (versionCode <= 137) {
                    // The old speed-unit value is copied to the new key, with "2" when nothing was
                    // stored.
                    final String speedUnits = getSharedPref().getString("prefMphKph",
                            "2");
                    getSharedPref().putString("prefUnits", speedUnits);
                }
            } catch (final Exception e) {
                e.printStackTrace();
                AppUtils.reportError("4", e);
            }

            try {
                if (versionCode <= 136) {
                    // Add graphic 10.
                    final Set<String> displayGraphics = getSharedPref().getStringSet("prefDisplayGraphics",
                            new HashSet<>());
                    displayGraphics.add("10");
                    getSharedPref().putStringSet("prefDisplayGraphics", (HashSet<String>) displayGraphics);
                }
            } catch (final Exception e) {
                e.printStackTrace();
                AppUtils.reportError("3", e);
            }

            try {
                if (versionCode <= 122) {
                    // Add graphic 9.
                    final Set<String> displayGraphics = getSharedPref().getStringSet("prefDisplayGraphics",
                            new HashSet<>());
                    displayGraphics.add("9");
                    getSharedPref().putStringSet("prefDisplayGraphics", (HashSet<String>) displayGraphics);
                }
            } catch (final Exception e) {
                e.printStackTrace();
                AppUtils.reportError("2", e);
            }

            // Written only after every migration step has run, each in its own try block, so a
            // failed step does not prevent the version update.
            getSharedPref().putInt("prefVersionCode", 197);
        } else if (savedInstanceState == null) {
            // Not first run, not a new version and activity is not recreated.
            // Shows app intro with icons on normal launch.
            playIntroAnimation();
        } else if (introLayout != null) {
            // Activity is recreated so it makes no sense to play an intro animation again.
            introLayout.setVisibility(View.GONE);
        }

        // A non-null order id marks the warning flag and is sent as the Premium ID user property.
        final String txOdId = AppUtils.getOrderId(this);
        if (txOdId != null) {
            DashCamTravel.setDdWarning(true);
            tracker.setFirebaseUserProperty("Premium ID", txOdId);
        }

        // Reports device info.
        reportDeviceInfo();

        AppUtils.saveDeviceInfo(getApplicationContext());

        // Start auto-start service, if was enabled, but isn't running.
        final Set<String> autostartConditions = getSharedPref().getStringSet("prefAutostartConditions",
                new HashSet<>());
        // The auto-start service starts 2 s (2000 ms) later only if some condition is configured
        // and it is not already running.
        if (!autostartConditions.isEmpty() && !AppUtils.isServiceRunning(ServiceAutostart.class, this)) {
            FileLogger.logDetectionFrom(appContext, TAG, "Auto-Start service starts by launch app.");
            ServiceAutostart.startServiceDelayed(this, TimeUnit.SECONDS.toMillis(2));
        }
    }

    @Override
    public void onDestroy() {
        // Releases the ad banner and billing connection, closes every dialog and the snackbar, and
        // drops queued handler work, including countdown ticks, before the superclass call.
        AppUtils.writeLogFile(logTag, "onDestroy()", 7);
        // Ads.
        if (adManager != null) {
            adManager.destroy();
        }
        // Google Play Billing Library.
        billingHelper.destroy();
        dismissAllDialogs();
        dismissSnackbar();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onLongClick(final View v) {
        // Returns true on every path, so the long press is consumed and the ordinary click handler
        // does not also fire.
        AppUtils.writeLogFile(logTag, "onLongClick()", 7);
        if (System.currentTimeMillis() - lastClickTime < 150) {
            // Ignore too fast click.
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        // Only the record layout is handled; for it, a running background service gets a haptic
        // cue, a blocking progress dialog and a stop request.
        if (v == recordLayout) {
            // Displays progress bar while stopping recording.
            final boolean isServiceRunning =
                    AppUtils.isServiceRunning(ServiceRecord.class, this);
            AppUtils.writeLogFile(logTag,
                    "Running ServiceRecord class? " + isServiceRunning, 1);
            if (isServiceRunning) {
                HapticFeedback.perform(this, null, HapticFeedback.Type.CLICK_LONG);

                final AlertDialog.Builder builderProgressBar;
                builderProgressBar = new AlertDialog.Builder(appContext);
                builderProgressBar.setView(R.layout.progressbar);

                final Dialog dialogProgressBar;
                dialogProgressBar = builderProgressBar.create();

                // The progress dialog cannot be dismissed by the user; it closes when the
                // stopped-recording broadcast arrives or when the activity is destroyed.
                dialogProgressBar.setCanceledOnTouchOutside(false);
                dialogProgressBar.setCancelable(false);

                try {
                    if (!isFinishing()) {
                        dialogProgressBar.show();
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    AppUtils.reportError("1", e);
                }
                dialogs.put(DialogType.PROGRESS_BAR.getCode(), dialogProgressBar);
                // Stops background service recording.
                final Intent intent = new Intent(this, ServiceRecord.class);
                // The service receives the stop action through startService; it is expected to
                // announce the stop with the broadcast that closes the progress dialog.
                intent.setAction("com.example.dashcamtravel.intent.action.service_record.safe_stop_service_from_activity");
                startService(intent);
            }
        }
        return true;
    }

    @Override
    public void onNewIntent(final Intent intent) {
        AppUtils.writeLogFile(logTag, "onNewIntent()", 1);
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.writeLogFile(logTag, "onPause()", 7);
        // Cleared before the receiver is unregistered, which stops the title-fit listener from
        // resizing text in the background.
        isVisible = false;
        // Ads.
        if (adManager != null) {
            adManager.pause();
        }
        // Unregister broadcast listener.
        try {
            // Unregistering a receiver that was never registered throws, which is ignored here.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        } catch (final Exception ignored) {
        }
    }

    /**
     * Receives callback from system about request for app permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppUtils.logDebug(logTag, "onRequestPermissionsResult()");
        final StringBuilder deniedPermissionsString = new StringBuilder();
        // Only request code 0, used by requestAllPermissions, is processed.
        if (requestCode == 0) {
            for (int i = 0; i < permissions.length; i++) {
                AppUtils.writeLogFile(logTag, "permission: " + permissions[i] + " granted: " +
                        grantResults[i] + "; 0=OK", 3);
                // Only storage and camera denials add text; other denied permissions leave the
                // message empty, and the flow then continues as if all were granted.
                switch (permissions[i]) {
                    case "android.permission.WRITE_EXTERNAL_STORAGE": {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            deniedPermissionsString.append(getString(R.string.permWriteExternalStorage));
                        }
                        break;
                    }
                    case "android.permission.CAMERA":
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            deniedPermissionsString.append(getString(R.string.permCamera));
                        }
                        break;
                    default:
                        break;
                }
            }
            // Denied names are appended without separators, so two denials produce one joined
            // string.
            if (!deniedPermissionsString.toString().isEmpty()) {
                try {
                    // At least one permission is missing, informs user.
                    final String title = getString(R.string.permissionRequired);
                    AlertDialog.Builder alertBuilder =
                            new AlertDialog.Builder(this)
                                    .setTitle(title)
                                    .setMessage(deniedPermissionsString.toString())
                                    .setCancelable(false)
                                    .setNeutralButton(R.string.settings, (dialog, which) -> openAppSettings(dialog, which));

                    // Retry is offered only when the system would still show a rationale for at
                    // least one permission; a permission denied for good leaves only the Settings
                    // button.
                    boolean refuse = false;
                    for (final String permission : permissions) {
                        if (shouldShowRequestPermissionRationale(permission)) {
                            refuse = true;
                            break;
                        }
                    }
                    if (refuse) {
                        alertBuilder.setPositiveButton(R.string.retry, (dialog, which) -> onPermissionRetry(dialog, which));
                    }
                    // Back on this dialog finishes the activity through onPermissionDialogKey.
                    alertBuilder.setOnKeyListener((dialog, keyCode, event) -> onPermissionDialogKey(dialog, keyCode, event));
                    final AlertDialog dialogPermissions = alertBuilder.create();
                    if (!isFinishing()) {
                        dialogPermissions.show();
                    }
                    dialogs.put(DialogType.PERMISSION.getCode(), dialogPermissions);
                } catch (final Exception e) {
                    e.printStackTrace();
                    AppUtils.reportError("1", e);
                }
            } else {
                // All permissions are granted.
                onPermissionsFlowDone();
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        // Reconnects the screen after any pause: billing listener, restart counter, title fitting,
        // button restoration, record icon, ads, the broadcast receiver, and the expiry snackbar.
        super.onResume();
        AppUtils.writeLogFile(logTag, "onResume()", 7);
        // Google Play Billing Library.
        billingHelper.setPurchasesListener((billingResult, purchases) -> onPurchasesUpdated(billingResult, purchases));

        // Resets restart counter of recording.
        RecordActivity.restartCount = 0;

        // Fit setting text.
        fitTitleText();

        // Restores buttons after click animation.
        recordLayout.clearAnimation();
        // Buttons were faded to zero alpha when their click animation ended, so they are restored
        // here.
        recordLayout.setAlpha(1);
        playLayout.clearAnimation();
        playLayout.setAlpha(1);
        settingsLayout.clearAnimation();
        settingsLayout.setAlpha(1);
        helpLayout.clearAnimation();
        helpLayout.setAlpha(1);
        proLayout.clearAnimation();
        proLayout.setAlpha(1);

        // The icon state is read directly because broadcasts sent while paused were not received.
        if (AppUtils.isServiceRunning(ServiceRecord.class, this)) {
            recordIcon.setImageDrawable(ContextCompat.getDrawable(ActivityMain.this,
                    R.drawable.act_record_btn_start_rec_background_disabled));
        } else {
            recordIcon.setImageDrawable(ContextCompat.getDrawable(ActivityMain.this,
                    R.drawable.act_main_record));
        }
        // Runs before the banner resumes, so an ad-free state destroys the banner first.
        updateAdUI();
        // Ads resume after in background.
        if (adManager != null) {
            adManager.resume();
        }

        // Registers receiver for local broadcasts.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.dashcamtravel.broadcastAction.startedBackgroundRecording");
        intentFilter.addAction("com.example.dashcamtravel.broadcastAction.stoppedBackgroundRecording");
        intentFilter.addAction("com.example.broadcastAction.promotionschanged");
        intentFilter.addAction("com.example.broadcastAction.levelsinitialized");
        intentFilter.addAction("com.example.broadcastAction.socialSiteShowIconsChanged");
        intentFilter.addAction("com.example.broadcastAction.socialSiteIconsNotiChanged");
        // Registered before isVisible turns true so broadcasts can update the views from this
        // point on.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                intentFilter);
        isVisible = true;
        // Either promotion flag shows a 5-second snackbar whose action opens the store page.
        if (DashCamTravel.getKrekPromotion() || DashCamTravel.getArPromotion()) {
            // App version expired, offers update.
            snackbar = SnackbarUtils.showWithAction(mainLayout, this,
                    getString(R.string.appExpired),
                    R.string.update,
                    SnackbarDuration.LENGTH_SECOND_5,
                    () -> openPlayStore());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        AppUtils.writeLogFile(logTag, "onStop()", 7);
    }

    /**
     * Shows app intro with icons change.
     */
    public final void playIntroAnimation() {
        // Needs the title and logo views; if either is missing the intro is skipped and the
        // permission flow starts at once.
        if (titleText != null && logoImage != null) {
            // In dark mode the title starts grey and fades to the intro text colour; in day mode
            // only the logo saturation animates.
            final boolean isDayMode = !DeviceHelper.INSTANCE.isDarkTheme(this, getSharedPref());
            logoImage.setAlpha(0f);
            final ValueAnimator fadeInLogoImage = ObjectAnimator.ofFloat(logoImage, "alpha", 0f, 1f);
            fadeInLogoImage.setDuration(resources.getInteger(R.integer.act_main_intro_fade_in_duration));
            titleText.setAlpha(0f);
            final ValueAnimator fadeInTitle = ObjectAnimator.ofFloat(titleText, "alpha", 0f, 1f);
            fadeInTitle.setDuration(resources.getInteger(R.integer.act_main_intro_fade_in_duration));
            final ValueAnimator fadeOutLogoImage = ObjectAnimator.ofFloat(logoImage, "alpha", 1.0f, 0.0f);
            // Fade-outs share one start delay, so the logo, title and intro layout fade together
            // after the fade-ins.
            fadeOutLogoImage.setStartDelay(resources.getInteger(R.integer.act_main_intro_fade_out_delay));
            fadeOutLogoImage.setDuration(resources.getInteger(R.integer.act_main_intro_fade_out_duration));
            final ValueAnimator fadeOutTitle = ObjectAnimator.ofFloat(titleText, "alpha", 1.0f, 0.0f);
            fadeOutTitle.setStartDelay(resources.getInteger(R.integer.act_main_intro_fade_out_delay));
            fadeOutTitle.setDuration(resources.getInteger(R.integer.act_main_intro_fade_out_duration));
            final ValueAnimator fadeOutIntro = ObjectAnimator.ofFloat(introLayout, "alpha", 1.0f, 0.0f);
            fadeOutIntro.setStartDelay(resources.getInteger(R.integer.act_main_intro_fade_out_delay));
            fadeOutIntro.setDuration(resources.getInteger(R.integer.act_main_intro_fade_out_duration));
            // Adds acceleration for sharper result.
            fadeOutIntro.setInterpolator(new AccelerateInterpolator());
            // Change the logo to gray.
            final ColorMatrix colorMatrix = new ColorMatrix();
            // Saturation 0 makes the logo fully grey before its colour animation begins.
            colorMatrix.setSaturation(0f);
            final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
            logoImage.setColorFilter(filter);
            // Change the title text to gray.
            if (!isDayMode) {
                // Sets gray text color.
                titleText.setTextColor(Color.GRAY);
            }
            // Drives saturation from 0 to 1 after its own delay, linearly, so colour returns at a
            // steady rate.
            final ValueAnimator propertyValuesHolder =
                    ValueAnimator.ofFloat(0f, 1f);
            propertyValuesHolder.setStartDelay(resources.getInteger(R.integer.act_main_intro_saturation_delay));
            propertyValuesHolder.setDuration(resources.getInteger(R.integer.act_main_intro_saturation_duration));
            // Adds linear animation for sharper result.
            propertyValuesHolder.setInterpolator(new LinearInterpolator());
            // Each frame updates the shared colour matrix and reapplies it to the logo.
            propertyValuesHolder.addUpdateListener(valueAnimator -> updateSaturation(colorMatrix, valueAnimator));
            ValueAnimator propertyTextValuesHolder = null;
            if (!isDayMode) {
                // Animates text color from gray to intro text color.
                final Integer color = ContextCompat.getColor(this, R.color.dayNightActMainIntroText);
                propertyTextValuesHolder =
                        ValueAnimator.ofObject(new ArgbEvaluator(), Color.GRAY, color);
                propertyTextValuesHolder.setStartDelay(resources.getInteger(R.integer.act_main_intro_saturation_delay));
                propertyTextValuesHolder.setDuration(resources.getInteger(R.integer.act_main_intro_saturation_duration));
                // Adds linear animation for sharper result.
                propertyTextValuesHolder.setInterpolator(new LinearInterpolator());
                propertyTextValuesHolder.addUpdateListener(valueAnimator -> updateTextColor(valueAnimator));
                propertyTextValuesHolder.start();
            }

            // All animators start together; their start delays stagger them on screen.
            propertyValuesHolder.start();
            fadeInLogoImage.start();
            fadeInTitle.start();
            fadeOutLogoImage.start();
            fadeOutTitle.start();
            fadeOutIntro.start();
            // When the intro layout fade ends, the layout is removed from layout and the
            // permission flow starts, so permissions are never requested over the intro.
            fadeOutIntro.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animator) {
                    super.onAnimationEnd(animator);
                    // Goes gone after finished.
                    introLayout.setVisibility(View.GONE);
                    // Check permissions flow.
                    showPermissionsFlow();
                }
            });
        } else {
            // If something went wrong just hide intro layout.
            if (introLayout != null) {
                // With no intro layout, only the permission flow runs.
                introLayout.setVisibility(View.GONE);
            }
            // Check permissions flow.
            showPermissionsFlow();
        }
    }

    /**
     * Check permissions flow.
     */
    public final void showPermissionsFlow() {
        // Entry to permission handling; the info dialog or direct request follows.
        showPermissionsInfo();
    }

    /**
     * Pauses app auto-start detection.
     *
     * @param ms time to pause.
     */
    public final void pauseAutostart(final long ms) {
        // Stores the time until which open-app auto-start is skipped and closes the countdown
        // dialog, which through its dismiss and cancel listeners removes the queued tick.
        AppUtils.writeLogFile(logTag, "pauseAutostartDetection + " + ms + " ms", 7);
        getSharedPref().putLong("prefAutostartDelayedTo",
                System.currentTimeMillis() + ms);
        dismissDialog(DialogType.AUTOSTART_COUNTDOWN);
    }

    /**
     * Checking protected was done.
     */
    public final void onProtectedAppDone() {
        // End of the protected-app step; continues to dynamic links and auto-start.
        AppUtils.logDebug(logTag, "protectedAppDone()");
        onStartUpFinished();
    }

    /**
     * Request all permissions at once.
     */
    public final void requestAllPermissions() {
        // Missing permissions are requested with code 0 and answered in
        // onRequestPermissionsResult; otherwise the flow continues at once.
        AppUtils.logDebug(logTag, "requestAllPermissions()");
        if (!PermissionUtils.hasPermissions(this, PermissionUtils.getRequiredPermissions())) {
            // Asks and requests for missing permissions.
            requestPermissions(PermissionUtils.getRequiredPermissionList().toArray(new String[0]), 0);
        } else {
            // App has already all permissions.
            onPermissionsFlowDone();
        }
    }

    /**
     * Request code of the background location permission, asked for by PermissionCallback.
     */
    public static int getBackgroundLocationRequestCode(final ActivityMain activity) {
        // The activity argument is not used; the method only exposes the private constant.
        return REQUEST_BACKGROUND_LOCATION;
    }

    /**
     * Empty handler: an AlertDialog button closes its dialog on its own, so the storage notice
     * needs no extra action.
     */
    public static void onStorageOk(final DialogInterface dialogInterface, final int whichButton) {
    }

    /**
     * Empty for the same reason; the error dialog closes itself when OK is pressed.
     */
    public static void onErrorOk(final DialogInterface dialogInterface, final int whichButton) {
    }

    /**
     * Types of Dialog windows.
     */
    public enum DialogType {
        /**
         * For missing permissions dialog.
         */
        PERMISSION(0),
        /**
         * For Google Play Services unavailable dialog.
         */
        PLAY_SERVICES(1),
        /**
         * For progress bar dialog when finishing recording.
         */
        PROGRESS_BAR(2),
        /**
         * For dialog with Terms of Use and Privacy Policy for App.
         */
        LEGAL_NOTICES(3),
        /**
         * For dialog with error message.
         */
        ERROR(4),
        /**
         * For running protected app intents.
         */
        PROTECTED_APPS(5),
        /**
         * For auto-start countdown.
         */
        AUTOSTART_COUNTDOWN(6),
        /**
         * For Scoped Storage.
         */
        ANDROID11_SCOPED_STORAGE(7);
        /**
         * Used as the key in the dialogs map; every constant has a distinct value from 0 to 7, so
         * no two types share an entry.
         */
        public final int code;

        DialogType(final int code) {
            this.code = code;
        }

        /**
         * Gets code of dialog.
         *
         * @return code of dialog.
         */
        public int getCode() {
            return code;
        }
    }

    /**
     * Handler-driven countdown of roughly five seconds: each run shows the remaining seconds,
     * decrements and re-posts itself after 1000 ms, and at zero it closes the dialog and starts
     * the action stored in autostartActionPref.
     */
    public class CountdownTask implements Runnable {
        /**
         * Seconds left before auto-start.
         */
        public int secondsLeft = 5;

        /**
         * Run immediately without waiting.
         */
        public void skipCountdown() {
            // Forcing zero makes the next queued run start recording instead of counting.
            secondsLeft = 0;
        }

        /**
         * Updates countdown and starts recording when it reaches zero.
         */
        @Override
        public void run() {
            // Example: starting at 5, runs show 5, 4, 3, 2 and 1, one second apart, and the run
            // after that, with 0 left, starts recording.
            if (secondsLeft <= 0) {
                // Countdown finished, start recording.
                final Dialog dialogAutostartCountdown = dialogs.get(DialogType.AUTOSTART_COUNTDOWN.getCode());
                if (dialogAutostartCountdown != null) {
                    dialogAutostartCountdown.dismiss();
                }
                // App was closed during countdown.
                if (appContext == null) {
                    // Guard for the activity being gone; appContext is set once in onCreate.
                    return;
                }
                tracker.sendAutostartDialog("Continue");
                // Uses the action stored when the countdown began; unknown values close the dialog
                // and do nothing else.
                switch (autostartActionPref) {
                    case "2":
                        // Run background recording.
                        final Intent intent = new Intent(getApplicationContext(), ServiceRecord.class);
                        intent.setAction("com.example.dashcamtravel.intent.action.service_record.start_from_autostart");
                        // Started as a foreground service so the background start is allowed, then
                        // this activity finishes so only the service keeps running.
                        ContextCompat.startForegroundService(getApplicationContext(), intent);
                        // Finish up activity.
                        finish();
                        break;
                    case "3":
                    case "4":
                        // Start foreground recording.
                        final Intent recordIntent;
                        // Foreground recording uses the action chosen by checkAutostartOnOpenApp,
                        // plain or with graphics.
                        recordIntent = new Intent(appContext, RecordActivity.class);
                        recordIntent.setAction(autostartIntentAction);
                        appContext.startActivity(recordIntent);
                        break;
                    default:
                        break;
                }
            } else {
                // Update countdown in form.
                if (countdownText != null) {
                    // A null countdown view, e.g. when the dialog was never shown, skips the
                    // display update but keeps counting.
                    countdownText.setText(String.valueOf(secondsLeft));
                }
                secondsLeft--;
                // Re-posting keeps the chain going; removing countdownTask from the handler breaks
                // it.
                handler.postDelayed(this, 1000L);
            }
        }
    }
}

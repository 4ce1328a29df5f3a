/*
 * Creates the app's notification channels and builds or posts all of its notifications. These are
 * the ongoing recording and stopped notifications, built from custom RemoteViews layouts, plus
 * standard notifications for autostart, upload progress, errors, rating and messages passed in as
 * key-value data. The constructor resolves colors, the large icon and the five layouts once and
 * registers the channels from Android 8 on; every build and show method then reads that shared
 * state. The recording layouts live as long as the helper: setters such as setLocationStatus,
 * setLabelColor and setViewVisibility change them between builds, and a change reaches the screen
 * only when a notification using them is built and posted again. Versions split the code three
 * ways: before Android 8 each builder sets its own priority, sound and vibration, from Android 8
 * the channels own those settings, and from Android 12 separate compact layouts and immediate
 * foreground display are used.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.api.client.googleapis.media.MediaHttpUploader;

import cz.lannelor.dashcamtravel.DashCamTravel;
import cz.lannelor.dashcamtravel.R;
import cz.lannelor.dashcamtravel.screen.ActivityMain;
import cz.lannelor.dashcamtravel.screen.ActivityNoUI;
import cz.lannelor.dashcamtravel.screen.ActivityPro;

import java.util.Locale;
import java.util.Map;

/**
 * Each instance registers the channels again and creates its own RemoteViews in the constructor,
 * so state set through one instance's setters is not seen by notifications built by another
 * instance.
 */
public final class NotificationHelper {
    public static final String TAG = NotificationHelper.class.getSimpleName();

    /**
     * Channel IDs are the keys the system stores the user's per-channel choices under. Once a
     * channel exists, registering the same ID again keeps its behaviour such as sound, vibration
     * and lights, so edits to those settings in the constructor reach existing installs only under
     * a new ID.
     */
    private static final String CHANNEL_ID_SERVICE_AUTOSTART = "177_1";
    private static final String CHANNEL_ID_AUTOSTART_DETECTION = "177_2";
    private static final String CHANNEL_ID_BACKGROUND_REC_STARTED = "177_3";
    private static final String CHANNEL_ID_BACKGROUND_REC_STOPPED = "177_4";
    private static final String CHANNEL_ID_REC_PROBLEM = "177_5";
    private static final String CHANNEL_ID_YT = "177_6";
    private static final String CHANNEL_ID_QUIET = "177_7";
    private static final String CHANNEL_ID_GRAPHICS_HIDDEN = "177_8";
    private static final String CHANNEL_ID_FCM = "193_fcm";
    /**
     * Posting again under the same notification ID replaces the shown notification instead of
     * adding a second one. showStoppedNotification posts under the stop reason itself (3, 4 or 5),
     * so those numbers are in use besides the constants declared here.
     */
    private static final int NOTIFICATION_ID_RATING = 11;
    private static final int NOTIFICATION_ID_YT_UPLOAD_FINISHED = 13;

    /**
     * IDs 6 to 10 fall inside the set that cancelRecordingNotifications clears, while the rating
     * (11), upload finished (13) and NOTIFICATION_ID_FCM (16) notifications are outside it.
     */
    private static final int NOTIFICATION_ID_AUTOSTART_FAILURE = 10;
    private static final int NOTIFICATION_ID_FCM = 16;
    private static final int NOTIFICATION_ID_DRIVING = 9;
    private static final int NOTIFICATION_ID_PROBLEM = 6;
    private static final int NOTIFICATION_ID_ERROR_LOW_BATTERY = 7;
    private static final int NOTIFICATION_ID_SUBSCRIPTION_BILLING_ERROR = 8;

    public final AppComponent appComponent;
    public final DashCamTravel app;
    public final PreferenceStore prefs;

    public final Context context;
    public final Resources resources;
    /**
     * Every use in this class checks for null first, so with no manager the show and cancel
     * methods do nothing and isNotificationActive returns false.
     */
    @Nullable
    public final NotificationManager notificationManager;
    /**
     * Stays null if decoding or scaling the bitmap fails in the constructor; the builders then
     * receive a null large icon.
     */
    public Bitmap largeIcon;
    /**
     * Only pre-Android 8 builders use this as their alert sound; from Android 8 the channel
     * decides the sound and the builder's value is ignored.
     */
    public final Uri defaultSoundUri;
    /**
     * An android.resource URI that addresses a raw resource of this package by its numeric ID.
     * Pre-Android 8 builds use it as the sound of the recording, user-stopped, upload, upload
     * finished and rating notifications instead of the default sound.
     */
    public final Uri appIconUri;

    /**
     * Only when this is true is the stored theme color read; otherwise themeColor is DEFAULT.
     */
    public final boolean isThemeColored;
    @NonNull
    public final ThemeColor themeColor;
    /**
     * Resolved once from themeColor's color resource. It becomes the notification color, and
     * before Android 12 also the painted background of the custom layouts.
     */
    public final int accentColor;
    public final int redColor;
    /**
     * Passed to setLights as both the on and the off time in milliseconds. From Android 8 the
     * channel's light settings apply, so it matters only on older versions.
     */
    public final int blinkDiodeCount;

    /**
     * These RemoteViews are created once and reused by every build. Each call adds actions to the
     * same instances, and apart from the stopped layouts' start area nothing in this class sets a
     * view back to hidden. So a view made visible by one build stays visible in later builds from
     * the same helper.
     */
    public final RemoteViews remoteViews;
    /**
     * The expanded layout is used on every version; most setters update it together with exactly
     * one of the two compact layouts, chosen by isApi31OrLater.
     */
    public final RemoteViews remoteViewsBig;
    public final RemoteViews remoteViewsApi31;
    /**
     * The stopped layouts have only a compact form; buildStoppedNotification never sets a big
     * content view.
     */
    public final RemoteViews remoteViewsStopped;
    public final RemoteViews remoteViewsStoppedApi31;
    /**
     * S is API level 31, Android 12. The flag is fixed for the instance and picks which compact
     * layouts every method updates and attaches, so the other pair is never attached.
     */
    public final boolean isApi31OrLater;

    public NotificationHelper() {
        appComponent = (AppComponent) ComponentLocator.get(DashCamTravel.Companion.getInstance(), AppComponent.class);
        app = appComponent.getApp();
        prefs = app.getPreferences();

        // context is the application object, so every string, resource and PendingIntent in this
        // class is resolved against the application rather than an activity.
        context = app;

        resources = context.getResources();
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        appIconUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.dashcamtravel_stopped);

        isThemeColored = DeviceHelper.Companion.isThemeColored(context, prefs);
        @NonNull ThemeColor themeColorLocal = ThemeColor.DEFAULT;
        if(isThemeColored) {
            // A null result falls back to DEFAULT, so themeColor is never null, which the switch
            // in buildStoppedNotification relies on.
            themeColorLocal = (ThemeColor) prefs.findByPrefKey("prefAppThemeColoredDark", ThemeColor.class);
            if(themeColorLocal == null) {
                themeColorLocal = ThemeColor.DEFAULT;
            }
        }
        themeColor = themeColorLocal;

        accentColor = ContextCompat.getColor(context, themeColorLocal.getColorRes());
        redColor = ContextCompat.getColor(context, R.color.red);

        blinkDiodeCount = resources.getInteger(R.integer.noti_blink_diode);
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.noti_backgr_rec);
        remoteViewsBig = new RemoteViews(context.getPackageName(), R.layout.noti_backgr_rec_big);
        remoteViewsApi31 = new RemoteViews(context.getPackageName(), R.layout.noti_backgr_rec_from_api31);
        remoteViewsStopped = new RemoteViews(context.getPackageName(), R.layout.noti_backgr_rec_stopped);
        remoteViewsStoppedApi31 = new RemoteViews(context.getPackageName(), R.layout.noti_backgr_rec_stopped_from_api31);
        isApi31OrLater = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S);

        try {
            // The system's large icon dimensions are converted to whole pixels, and the drawable
            // is scaled to exactly that size with filtering off. Any failure, including a null
            // bitmap from decodeResource reaching createScaledBitmap, is caught and leaves
            // largeIcon null.
            final int iconHeight = (int)resources.getDimension(android.R.dimen.notification_large_icon_height);
            final int iconWidth = (int)resources.getDimension(android.R.dimen.notification_large_icon_width);
            Bitmap largeIconSrc = BitmapFactory.decodeResource(resources, R.drawable.icon_noti);
            largeIcon = Bitmap.createScaledBitmap(largeIconSrc, iconWidth, iconHeight, false);
        } catch(Exception e) {
            e.printStackTrace();
        }

        // The first description goes on the service autostart and hidden graphics channels, the
        // second on every other channel.
        final String canBeDisabledDescription = context.getString(R.string.notiCanBeDisabled);
        final String notificationChannelEnableDescription = context.getString(R.string.notiHasToBeEnabled);

        // Channels exist only from Android 8 (O); before that, the per-notification priority,
        // sound and vibration set under SDK_INT < O in each builder take their place. Registering
        // an ID that already exists keeps the user's changes, so running this block on every
        // construction does not undo them.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            // IMPORTANCE_MIN with no lights, vibration, sound or badge keeps the ongoing autostart
            // service notification in the shade without interrupting.
            NotificationChannel notificationChannel1 = new NotificationChannel(CHANNEL_ID_SERVICE_AUTOSTART, resources.getString(R.string.notiChannelServiceAutostart), NotificationManager.IMPORTANCE_MIN);
            notificationChannel1.setDescription(canBeDisabledDescription);
            notificationChannel1.enableLights(false);
            notificationChannel1.setLightColor(Color.BLUE);
            notificationChannel1.enableVibration(false);
            notificationChannel1.setVibrationPattern(AnalyticsHelper.Vibration.SILENT.getPattern());
            // A null sound URI turns the channel's sound off. The detection, recording problem and
            // last channel skip setSound and so keep the system default sound.
            notificationChannel1.setSound(  // disable sound
                    null,
                    null
            );
            notificationChannel1.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel1.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel1);

            // HIGH importance lets notifications on this channel show as heads-up;
            // showDrivingNotification and showAutostartFailure post here.
            NotificationChannel notificationChannel2 = new NotificationChannel(CHANNEL_ID_AUTOSTART_DETECTION, resources.getString(R.string.notiChannelAutostartDetection), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel2.setDescription(notificationChannelEnableDescription);
            notificationChannel2.enableLights(true);
            notificationChannel2.setLightColor(Color.BLUE);
            notificationChannel2.enableVibration(true);
            notificationChannel2.setVibrationPattern(AnalyticsHelper.Vibration.NOTI_INCOMES.getPattern());
            notificationChannel2.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel2.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel2);

            // This channel carries the ongoing recording notification: high importance, red light
            // and vibration but no sound. Together with setOnlyAlertOnce, later updates of a shown
            // recording notification stay quiet.
            NotificationChannel notificationChannel3 = new NotificationChannel(CHANNEL_ID_BACKGROUND_REC_STARTED, resources.getString(R.string.notiChannelBackgroundRecordingStarted), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel3.setDescription(notificationChannelEnableDescription);
            notificationChannel3.enableLights(true);
            notificationChannel3.setLightColor(Color.RED);
            notificationChannel3.enableVibration(true);
            notificationChannel3.setVibrationPattern(AnalyticsHelper.Vibration.NOTI_REC_BACKGROUND_STARTED.getPattern());
            notificationChannel3.setSound(  // disable sound
                    null,
                    null
            );
            notificationChannel3.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel3.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel3);

            // buildStoppedNotification posts on this channel; it matches the started channel apart
            // from the blue light and the badge.
            NotificationChannel notificationChannel4 = new NotificationChannel(CHANNEL_ID_BACKGROUND_REC_STOPPED, resources.getString(R.string.notiChannelBackgroundRecordingStopped), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel4.setDescription(notificationChannelEnableDescription);
            notificationChannel4.enableLights(true);
            notificationChannel4.setLightColor(Color.BLUE);
            notificationChannel4.enableVibration(true);
            notificationChannel4.setVibrationPattern(AnalyticsHelper.Vibration.NOTI_REC_BACKGROUND_STOPPED.getPattern());
            notificationChannel4.setSound(  // disable sound
                    null,
                    null
            );
            notificationChannel4.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel4.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel4);

            // buildErrorBuilder (low battery, no free space) and showPurchaseNotification post
            // here; it keeps the default sound and uses the error vibration pattern.
            NotificationChannel notificationChannel5 = new NotificationChannel(CHANNEL_ID_REC_PROBLEM, resources.getString(R.string.notiChannelRecordingProblem), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel5.setDescription(notificationChannelEnableDescription);
            notificationChannel5.enableLights(true);
            notificationChannel5.setLightColor(Color.BLUE);
            notificationChannel5.enableVibration(true);
            notificationChannel5.setVibrationPattern(AnalyticsHelper.Vibration.ERROR.getPattern());
            notificationChannel5.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel5.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel5);

            // With LOW importance, upload progress and upload finished notifications appear
            // without sound, vibration or heads-up.
            NotificationChannel notificationChannel6 = new NotificationChannel(CHANNEL_ID_YT, resources.getString(R.string.notiChannelYT), NotificationManager.IMPORTANCE_LOW);
            notificationChannel6.setDescription(notificationChannelEnableDescription);
            notificationChannel6.enableLights(true);
            notificationChannel6.setLightColor(Color.BLUE);
            notificationChannel6.enableVibration(false);
            notificationChannel6.setVibrationPattern(AnalyticsHelper.Vibration.SILENT.getPattern());
            notificationChannel6.setSound(  // disable sound
                    null,
                    null
            );
            notificationChannel6.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel6.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel6);

            // Also LOW importance; only the rating notification uses this channel.
            NotificationChannel notificationChannelQuiet = new NotificationChannel(CHANNEL_ID_QUIET, resources.getString(R.string.notiChannelQuiet), NotificationManager.IMPORTANCE_LOW);
            notificationChannelQuiet.setDescription(notificationChannelEnableDescription);
            notificationChannelQuiet.enableLights(true);
            notificationChannelQuiet.setLightColor(Color.BLUE);
            notificationChannelQuiet.enableVibration(false);
            notificationChannelQuiet.setVibrationPattern(AnalyticsHelper.Vibration.SILENT.getPattern());
            notificationChannelQuiet.setSound(  // disable sound
                    null,
                    null
            );
            notificationChannelQuiet.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannelQuiet.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannelQuiet);

            // IMPORTANCE_NONE creates the channel blocked, so notifications posted to it, such as
            // buildHiddenGraphicsNotification's, are not displayed unless the user raises its
            // importance; VISIBILITY_SECRET also keeps them off the lock screen.
            NotificationChannel notificationChannel7 = new NotificationChannel(CHANNEL_ID_GRAPHICS_HIDDEN, resources.getString(R.string.notiChannelHidden), NotificationManager.IMPORTANCE_NONE);
            notificationChannel7.setDescription(canBeDisabledDescription);
            notificationChannel7.enableLights(false);
            notificationChannel7.setLightColor(Color.BLUE);
            notificationChannel7.enableVibration(false);
            notificationChannel7.setVibrationPattern(AnalyticsHelper.Vibration.SILENT.getPattern());
            notificationChannel7.setSound(  // disable sound
                    null,
                    null
            );
            notificationChannel7.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel7.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel7);

            // showPromoNotification posts here; the green light matches the setLights color that
            // method uses on older versions.
            NotificationChannel notificationChannel8 = new NotificationChannel(CHANNEL_ID_FCM, resources.getString(R.string.notiChannelFCM), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel8.setDescription(notificationChannelEnableDescription);
            notificationChannel8.enableLights(true);
            notificationChannel8.setLightColor(Color.GREEN);
            notificationChannel8.enableVibration(true);
            notificationChannel8.setVibrationPattern(AnalyticsHelper.Vibration.NOTI_INCOMES.getPattern());
            notificationChannel8.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel8.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel8);
        }

    }

    /**
     * A null manager or any Exception from the system call is swallowed, so the caller never
     * learns whether the cancel succeeded.
     */
    public final void cancelNotification(final int notificationId) {
        try {
            if(notificationManager != null) {
                notificationManager.cancel(notificationId);
            }
        } catch(Exception e) {
            // something went wrong
        }
    }

    /**
     * Clears IDs 2 to 10 and 15. This covers the stopped notifications (stop reasons 3 to 5) and
     * the problem, low battery, billing error, driving and autostart failure IDs, but not the
     * rating, upload finished or FCM ones.
     */
    public final void cancelRecordingNotifications() {
        try {
            cancelNotification(2);
            cancelNotification(3);
            cancelNotification(4);
            cancelNotification(5);
            cancelNotification(6);
            cancelNotification(7);
            cancelNotification(8);
            cancelNotification(9);
            cancelNotification(10);
            cancelNotification(15);
        } catch(Exception e) {
            e.printStackTrace();
            // something goes wrong so cancel all
            try {
                if(notificationManager != null) {
                    notificationManager.cancelAll();
                }
            } catch(Exception ex) {
                // something goes wrong
            }
        }
    }

    /**
     * Sets only the left compound drawable of a TextView in the big layout; id 0 removes it. The
     * compact layouts are not touched.
     */
    public final void setTextCompoundDrawable(final int view, final int id) {
        remoteViewsBig.setTextViewCompoundDrawables(view, id, 0, 0, 0);
    }

    /**
     * Passing isRecStartEnabled as true skips the whole detail block of
     * buildRecordingNotification. Only the loading text, small icon, content views, colors,
     * padding and lights are applied, and every PendingIntent stays unset.
     */
    public final Notification buildDefaultRecordingNotification() {
        return buildRecordingNotification(true, false, 0, null, null, null, null, null, null, null, false, 0);
    }

    /**
     * Fills the shared layouts and returns a built, ongoing notification on the recording-started
     * channel; totalTime is in seconds. All detail, such as icons, texts, buttons and
     * chronometers, is applied only when isRecStartEnabled is false and cameraSettingsVideo is
     * non-null. A null PendingIntent leaves its button's earlier state rather than hiding it.
     */
    public final Notification buildRecordingNotification(final boolean isRecStartEnabled, final boolean isCameraXExperimental, final int speed, @Nullable final PendingIntent btnStop, @Nullable final PendingIntent btnSave, @Nullable final PendingIntent btnPhoto, @Nullable final PendingIntent btnLabelColor, @Nullable final PendingIntent mainIntent, @Nullable final CameraSettingsVideo cameraSettingsVideo, @Nullable final String timelapseSpeed, final boolean audioSetting, final int totalTime) {
        NotificationCompat.Builder nb;
        final int vis = View.VISIBLE;

        nb = new NotificationCompat.Builder(context, CHANNEL_ID_BACKGROUND_REC_STARTED);

        remoteViewsBig.setTextViewText(R.id.notiRecMiddleLeftTextLine1, context.getString(R.string.loading));

        if(isApi31OrLater) {
            remoteViewsApi31.setTextViewText(R.id.notiRecMiddleLeftTextLine1, context.getString(R.string.loading));
        } else {
            remoteViews.setTextViewText(R.id.notiRecMiddleLeftTextLine1, context.getString(R.string.loading));
        }

        // With isRecStartEnabled true, as in buildDefaultRecordingNotification, everything down to
        // the end of the chronometer section is skipped.
        if(!isRecStartEnabled && cameraSettingsVideo != null) {
            setViewVisibility(R.id.notiRecIconTimelapse, vis);
            if(timelapseSpeed != null) {
                // Only the strings 30, 15, 10, 5 and 2 change the image. Any other value, such as
                // "1", keeps whichever timelapse image an earlier build set, while the icon is
                // still made visible above.
                switch(timelapseSpeed) {
                    case "30":
                        remoteViewsBig.setImageViewResource(R.id.notiRecIconTimelapse, R.drawable.act_record_timelapse_30x);
                        break;
                    case "15":
                        remoteViewsBig.setImageViewResource(R.id.notiRecIconTimelapse, R.drawable.act_record_timelapse_15x);
                        break;
                    case "10":
                        remoteViewsBig.setImageViewResource(R.id.notiRecIconTimelapse, R.drawable.act_record_timelapse_10x);
                        break;
                    case "5":
                        remoteViewsBig.setImageViewResource(R.id.notiRecIconTimelapse, R.drawable.act_record_timelapse_5x);
                        break;
                    case "2":
                        remoteViewsBig.setImageViewResource(R.id.notiRecIconTimelapse, R.drawable.act_record_timelapse_2x);
                        break;
                }

                // The same mapping goes to the single compact layout in use, picked by
                // isApi31OrLater.
                if(isApi31OrLater) {
                    switch(timelapseSpeed) {
                        case "30":
                            remoteViewsApi31.setImageViewResource(R.id.notiRecIconTimelapse, R.drawable.act_record_timelapse_30x);
                            break;
                        case "15":
                            remoteViewsApi31.setImageViewResource(R.id.notiRecIconTimelapse, R.drawable.act_record_timelapse_15x);
                            break;
                        case "10":
                            remoteViewsApi31.setImageViewResource(R.id.notiRecIconTimelapse, R.drawable.act_record_timelapse_10x);
                            break;
                        case "5":
                            remoteViewsApi31.setImageViewResource(R.id.notiRecIconTimelapse, R.drawable.act_record_timelapse_5x);
                            break;
                        case "2":
                            remoteViewsApi31.setImageViewResource(R.id.notiRecIconTimelapse, R.drawable.act_record_timelapse_2x);
                            break;
                    }
                } else {
                    switch(timelapseSpeed) {
                        case "30":
                            remoteViews.setImageViewResource(R.id.notiRecIconTimelapse, R.drawable.act_record_timelapse_30x);
                            break;
                        case "15":
                            remoteViews.setImageViewResource(R.id.notiRecIconTimelapse, R.drawable.act_record_timelapse_15x);
                            break;
                        case "10":
                            remoteViews.setImageViewResource(R.id.notiRecIconTimelapse, R.drawable.act_record_timelapse_10x);
                            break;
                        case "5":
                            remoteViews.setImageViewResource(R.id.notiRecIconTimelapse, R.drawable.act_record_timelapse_5x);
                            break;
                        case "2":
                            remoteViews.setImageViewResource(R.id.notiRecIconTimelapse, R.drawable.act_record_timelapse_2x);
                            break;
                    }
                }
            }

            if(isCameraXExperimental) {
                setViewVisibility(R.id.notiRecIconCameraXExperimental, vis);
            }

            if(CameraRecorder.Companion.isUltrawideCamera(cameraSettingsVideo.getCameraId())) {
                setViewVisibility(R.id.notiRecIconUltrawide, vis);
            }

            setViewVisibility(R.id.notiRecIconMicrophone, vis);
            // The microphone icon shows the off image unless audio is enabled and timelapseSpeed
            // is exactly "1", ignoring case. A null timelapseSpeed therefore shows the microphone
            // as off even when audio is enabled. Both images are set here, as the layouts are
            // reused by later recordings.
            final int micImage = (audioSetting && timelapseSpeed != null && timelapseSpeed.equalsIgnoreCase("1"))  // RESOLVED AUDIO ONLY WHEN IS NOT TIMELAPSE
                    ? R.drawable.act_record_mic_on : R.drawable.act_record_mic_off;
            remoteViewsBig.setImageViewResource(R.id.notiRecIconMicrophone, micImage);

            if(isApi31OrLater) {
                remoteViewsApi31.setImageViewResource(R.id.notiRecIconMicrophone, micImage);
            } else {
                remoteViews.setImageViewResource(R.id.notiRecIconMicrophone, micImage);
            }

            // LOCATION
            setViewVisibility(R.id.notiRecIconLocation, vis);

            // On Android 12 and later the compact layout gets one combined line, camera type then
            // resolution, while the big layout puts the type and the resolution with frame rate on
            // two lines. The frame rate is 60 when isHighFps and 30 otherwise; for example, a 1920
            // by 1080 high-fps setting formats notiResolutionFPS with 1920, 1080 and 60.
            if(isApi31OrLater) {
                String type = context.getString(R.string.prefCameraType) + " " + cameraSettingsVideo.getCameraType();

                int fps = (cameraSettingsVideo.isHighFps() ? 60 : 30);
                String notiModeRec = "" + cameraSettingsVideo.getCameraType() + " / " + String.format(context.getString(R.string.notiResolution), cameraSettingsVideo.getResolution().getWidth(), cameraSettingsVideo.getResolution().getHeight());
                String notiModeRecDetail = String.format(context.getString(R.string.notiResolutionFPS), cameraSettingsVideo.getResolution().getWidth(), cameraSettingsVideo.getResolution().getHeight(), fps);

                remoteViewsApi31.setTextViewText(R.id.notiRecMiddleLeftTextLine1, notiModeRec);
                remoteViewsBig.setTextViewText(R.id.notiRecMiddleLeftTextLine1, type);
                remoteViewsBig.setTextViewText(R.id.notiRecMiddleLeftTextLine2, notiModeRecDetail);
            } else {
                String type = context.getString(R.string.prefCameraType) + " " + cameraSettingsVideo.getCameraType();
                int fps = (cameraSettingsVideo.isHighFps() ? 60 : 30);
                String notiModeRecDetail = String.format(context.getString(R.string.notiResolutionFPS), cameraSettingsVideo.getResolution().getWidth(), cameraSettingsVideo.getResolution().getHeight(), fps);

                remoteViews.setTextViewText(R.id.notiRecMiddleLeftTextLine1, type);
                remoteViewsBig.setTextViewText(R.id.notiRecMiddleLeftTextLine1, type);

                remoteViews.setTextViewText(R.id.notiRecMiddleLeftTextLine2, notiModeRecDetail);
                remoteViewsBig.setTextViewText(R.id.notiRecMiddleLeftTextLine2, notiModeRecDetail);
            }

            setViewVisibility(R.id.notiRecMiddleLeftTextLine2, vis); // always visible

            // Tapping the top-left block or the middle-left text sends mainIntent. With null, any
            // click target an earlier build set on those views stays.
            if(mainIntent != null) {
                remoteViewsBig.setOnClickPendingIntent(R.id.notiRecTopLeftLinearLayout, mainIntent);
                remoteViewsBig.setOnClickPendingIntent(R.id.notiRecMiddleLeft, mainIntent);
                if(isApi31OrLater) {
                    remoteViewsApi31.setOnClickPendingIntent(R.id.notiRecTopLeftLinearLayout, mainIntent);
                    remoteViewsApi31.setOnClickPendingIntent(R.id.notiRecMiddleLeft, mainIntent);
                } else {
                    remoteViews.setOnClickPendingIntent(R.id.notiRecTopLeftLinearLayout, mainIntent);
                    remoteViews.setOnClickPendingIntent(R.id.notiRecMiddleLeft, mainIntent);
                }
            }

            // In the compact layout both the top-right block and the middle stop button send
            // btnStop; the big layout wires only the middle stop button.
            setViewVisibility(R.id.delimiter, vis);
            if(btnStop != null) {
                remoteViewsBig.setOnClickPendingIntent(R.id.notiRecMiddleRightStop, btnStop);
                if(isApi31OrLater) {
                    remoteViewsApi31.setOnClickPendingIntent(R.id.notiRecTopRightLinearLayout, btnStop);
                    remoteViewsApi31.setOnClickPendingIntent(R.id.notiRecMiddleRightStop, btnStop);
                } else {
                    remoteViews.setOnClickPendingIntent(R.id.notiRecTopRightLinearLayout, btnStop);
                    remoteViews.setOnClickPendingIntent(R.id.notiRecMiddleRightStop, btnStop);
                }
                setViewVisibility(R.id.notiRecMiddleRightStop, vis);
            }

            // BUTTONS BELOW DIVIDER
            if(btnSave != null) {
                remoteViewsBig.setOnClickPendingIntent(R.id.notiRecBtnSave, btnSave);
                setViewVisibility(R.id.notiRecBtnSave, vis);
            }
            if(btnPhoto != null) {
                remoteViewsBig.setOnClickPendingIntent(R.id.notiRecBtnPhoto, btnPhoto);
                setViewVisibility(R.id.notiRecBtnPhoto, vis);
            }
            if(btnLabelColor != null) {
                remoteViewsBig.setOnClickPendingIntent(R.id.notiRecBtnLabelColor, btnLabelColor);
                setViewVisibility(R.id.notiRecBtnLabelColor, vis);
            }

            // The total-time row shows when a save button is given or speed is above zero. For
            // example, speed 0 with btnSave null leaves the row as an earlier build set it.
            if(btnSave != null || speed > 0) {  // show the total recording time
                remoteViewsBig.setViewVisibility(R.id.chronometerTotalTimeLinearLayout, vis);

                if(isApi31OrLater) {
                    remoteViewsApi31.setViewVisibility(R.id.chronometerTotalTimeLinearLayout, vis);
                } else {
                    remoteViews.setViewVisibility(R.id.chronometerTotalTimeLinearLayout, vis);
                }
            }
            // END OF BUTTONS BELOW DIVIDER

            // CHRONOMETER
            setViewVisibility(R.id.chronometer, vis);
            // the total time chronometer continues from the seconds already recorded
            final long realtime = SystemClock.elapsedRealtime();
            // A chronometer displays elapsed realtime minus its base. With realtime as base, the
            // first one starts at 00:00. Subtracting totalTime seconds shifts the second one:
            // totalTime 90 puts its base 90000 ms in the past, so it shows 01:30. The 1000L keeps
            // the product in long; in int it would overflow above 2147483 seconds.
            final long totalTimeBase = SystemClock.elapsedRealtime() - (totalTime * 1000L);

            // Both chronometers get a fresh base and start again on every build, so rebuilding
            // during a recording resets the first to zero and the second to totalTime.
            remoteViewsBig.setChronometer(R.id.chronometer, realtime, null, true);
            remoteViewsBig.setChronometer(R.id.chronometerTotalTime, totalTimeBase, null, true);

            if(isApi31OrLater) {
                remoteViewsApi31.setChronometer(R.id.chronometer, realtime, null, true);
                remoteViewsApi31.setChronometer(R.id.chronometerTotalTime, totalTimeBase, null, true);
            } else {
                remoteViews.setChronometer(R.id.chronometer, realtime, null, true);
                remoteViews.setChronometer(R.id.chronometerTotalTime, totalTimeBase, null, true);
            }
            // END OF CHRONOMETER
        }

        // setOnlyAlertOnce keeps a re-post under the same ID from alerting again while the
        // notification is shown; setOngoing marks it as ongoing so it is not cleared with the
        // others.
        nb.setSmallIcon(R.drawable.noti_indication_rec)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setCustomBigContentView(remoteViewsBig);

        if(isApi31OrLater) {
            nb.setCustomContentView(remoteViewsApi31);
        } else {
            nb.setCustomContentView(remoteViews);
        }

        // These padding changes touch only the pre-Android 12 compact layout: horizontal padding
        // on the main layout and top padding on the stop button.
        if(ScreenHelper.INSTANCE.needsCustomNotiPadding()) {
            final int customNotiPadding = (int)context.getResources().getDimension(R.dimen.customNotiContainerPadding);
            remoteViews.setViewPadding(R.id.notiRecMainLayout, customNotiPadding, 0, customNotiPadding, 0);

            final int customNotiPaddingBottomButton = (int)context.getResources().getDimension(R.dimen.customNotiBottomButtonStopPaddingMini);
            remoteViews.setViewPadding(R.id.notiRecMiddleRightStop, 0, customNotiPaddingBottomButton, 0, 0);
        }

        // From Android 12 the big layout's padding is zeroed and the system colors the
        // notification with accentColor. setColorized takes effect only for foreground service or
        // media style notifications. Earlier versions paint accentColor as the background of both
        // layouts instead.
        if(isApi31OrLater) {
            remoteViewsBig.setViewPadding(R.id.notiRecBigMainLayout, 0, 0, 0, 0);

            nb.setColor(accentColor).setColorized(true);
        } else {
            remoteViews.setInt(R.id.notiRecMainLayout, "setBackgroundColor", accentColor);
            remoteViewsBig.setInt(R.id.notiRecBigMainLayout, "setBackgroundColor", accentColor);
        }

        // Pre-Android 8 alert settings; from Android 8 the recording-started channel supplies
        // them.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            nb.setPriority(Notification.PRIORITY_MAX)
                    .setSound(appIconUri)
                    .setVibrate(AnalyticsHelper.Vibration.NOTI_REC_BACKGROUND_STARTED.getPattern());
        }
        nb.setLights(Color.RED, blinkDiodeCount, blinkDiodeCount);

        return foregroundImmediately(nb.build());
    }

    /**
     * Builds the stopped notification on the compact stopped layout of the running version.
     * stopReason 3, 4 or 5 picks the second line's text, and any other value leaves that line
     * empty. intentMain becomes the middle text's click target as given.
     */
    public final Notification buildStoppedNotification(@Nullable final PendingIntent intentStart, final PendingIntent intentMain, final int stopReason) {
        NotificationCompat.Builder nb = null;
        String stopReasonText = "";
        nb = new NotificationCompat.Builder(context, CHANNEL_ID_BACKGROUND_REC_STOPPED);

        switch(stopReason) {
            case 3:
                stopReasonText = context.getString(R.string.notiRecWasStoppedByUser);
                break;
            case 4:
                stopReasonText = context.getString(R.string.notiRecWasStoppedByAutostop);
                break;
            case 5:
                stopReasonText = context.getString(R.string.notiRecWasStoppedByMediaRecFreezes);
                break;
        }

        if(isApi31OrLater) {
            remoteViewsStoppedApi31.setTextViewText(R.id.notiStoppedMiddleLeftLine1, context.getString(R.string.notiRecWasStopped));
            remoteViewsStoppedApi31.setTextViewText(R.id.notiStoppedMiddleLeftLine2, stopReasonText);
            remoteViewsStoppedApi31.setOnClickPendingIntent(R.id.notiStoppedMiddleLeft, intentMain);
        } else {
            remoteViewsStopped.setTextViewText(R.id.notiStoppedMiddleLeftLine1, context.getString(R.string.notiRecWasStopped));
            remoteViewsStopped.setTextViewText(R.id.notiStoppedMiddleLeftLine2, stopReasonText);
            remoteViewsStopped.setOnClickPendingIntent(R.id.notiStoppedMiddleLeft, intentMain);
        }

        // The start area is set VISIBLE or INVISIBLE on each call. INVISIBLE keeps its space in
        // the layout, so the text does not shift between the two cases.
        if(intentStart != null) {
            if(isApi31OrLater) {
                remoteViewsStoppedApi31.setOnClickPendingIntent(R.id.notiStoppedStartLinearLayout, intentStart);
                remoteViewsStoppedApi31.setViewVisibility(R.id.notiStoppedStartLinearLayout, View.VISIBLE);
            } else {
                remoteViewsStopped.setOnClickPendingIntent(R.id.notiStoppedStartLinearLayout, intentStart);
                remoteViewsStopped.setViewVisibility(R.id.notiStoppedStartLinearLayout, View.VISIBLE);
            }
        } else {
            if(isApi31OrLater) {
                remoteViewsStoppedApi31.setViewVisibility(R.id.notiStoppedStartLinearLayout, View.INVISIBLE);
            } else {
                remoteViewsStopped.setViewVisibility(R.id.notiStoppedStartLinearLayout, View.INVISIBLE);
            }
        }

        nb.setSmallIcon(R.drawable.noti_indication_stopped);

        // From Android 12 the notification is colored red; older versions paint accentColor behind
        // the compact stopped layout.
        if(isApi31OrLater) {
            nb.setCustomContentView(remoteViewsStoppedApi31);

            nb.setColor(redColor);
        } else {
            nb.setCustomContentView(remoteViewsStopped);

            remoteViewsStopped.setInt(R.id.notiStoppedMainLayout, "setBackgroundColor", accentColor);
        }

        // Before Android 8, a user stop (reason 3) alerts at default priority with the app's own
        // sound, and any other reason at max priority with the default sound; both vibrate with
        // the stopped pattern.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if(stopReason == 3) {
                nb.setPriority(Notification.PRIORITY_DEFAULT)
                        .setSound(appIconUri);
            } else {
                nb.setPriority(Notification.PRIORITY_MAX)
                        .setSound(defaultSoundUri);
            }

            nb.setVibrate(AnalyticsHelper.Vibration.NOTI_REC_BACKGROUND_STOPPED.getPattern());
        }

        // For every theme except DEFAULT, the Android 12 stopped layout gets a rounded background
        // drawable. Each color and its light variant share one drawable, and a theme color without
        // a case falls to the plain radius drawable.
        if(themeColor != ThemeColor.DEFAULT) {  // pouzije okraje kvuli barvam
            final int radius;
            switch(themeColor) {
                case RED:
                case RED_LIGHT:
                    radius = R.drawable.noti_background_radius_red;
                    break;
                case ORANGE:
                case ORANGE_LIGHT:
                    radius = R.drawable.noti_background_radius_orange;
                    break;
                case GREEN:
                case GREEN_LIGHT:
                    radius = R.drawable.noti_background_radius_green;
                    break;
                case LAGOON:
                case LAGOON_LIGHT:
                    radius = R.drawable.noti_background_radius_lagoon;
                    break;
                case BLUE_METAL:
                case BLUE_METAL_LIGHT:
                    radius = R.drawable.noti_background_radius_blue_metal;
                    break;
                case BLUE:
                case BLUE_LIGHT:
                    radius = R.drawable.noti_background_radius_blue;
                    break;
                case PURPLE:
                case PURPLE_LIGHT:
                    radius = R.drawable.noti_background_radius_purple;
                    break;
                default:
                    radius = R.drawable.noti_background_radius;
                    break;
            }

            remoteViewsStoppedApi31.setInt(R.id.notiStoppedMainLayoutFromApi31, "setBackgroundResource", radius);
        }

        return nb.build();
    }

    /**
     * Returns an unbuilt builder so callers can still add an action or content intent before
     * building. Each notification from it carries the recording-stopped title, with detail as its
     * text, on the recording-problem channel.
     */
    public final NotificationCompat.Builder buildErrorBuilder(String detail) {
        NotificationCompat.Builder nb = null;
        nb = new NotificationCompat.Builder(context, CHANNEL_ID_REC_PROBLEM);

        nb.setLargeIcon(largeIcon)
                .setSmallIcon(R.drawable.noti_indication_stopped)
                .setColor(accentColor)
                .setContentTitle(context.getString(R.string.notiRecWasStopped))
                .setContentText(detail);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            nb.setPriority(Notification.PRIORITY_HIGH)
                    .setVibrate(AnalyticsHelper.Vibration.ERROR.getPattern())
                    .setSound(defaultSoundUri)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }

        nb.setLights(Color.BLUE, blinkDiodeCount, blinkDiodeCount);

        return nb;
    }

    /**
     * A minimal notification with no content intent and no large icon. Whether it is seen depends
     * entirely on the hidden graphics channel, which starts blocked.
     */
    public final Notification buildHiddenGraphicsNotification() {
        final NotificationCompat.Builder nb;
        nb = new NotificationCompat.Builder(context, CHANNEL_ID_GRAPHICS_HIDDEN);

        nb.setSmallIcon(R.drawable.noti_btn_rec_graphics)
                .setColor(accentColor)
                .setContentTitle(context.getString(R.string.prefAutostartActionGraphics))
                .setContentText(context.getString(R.string.notiLongTapToHiddenNoti))
                .setOnlyAlertOnce(true);

        return nb.build();
    }

    /**
     * The ongoing notification for the autostart service. Tapping opens ActivityMain through a
     * request-code-0 PendingIntent. The upload and upload finished notifications build the same
     * Intent, so all three share one PendingIntent.
     */
    public final Notification buildAutostartNotification() {
        final Intent intentMain = new Intent(context, ActivityMain.class);
        // FLAG_IMMUTABLE prevents the receiver from filling in the Intent. FLAG_UPDATE_CURRENT
        // replaces the extras of an existing matching PendingIntent. Matching compares action,
        // data, component and request code but not extras.
        final PendingIntent pendingIntentMain = PendingIntent.getActivity(context, 0, intentMain, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder nb = null;
        nb = new NotificationCompat.Builder(context, CHANNEL_ID_SERVICE_AUTOSTART);

        nb.setSmallIcon(R.drawable.noti_ic_detect_autostart)
                .setLargeIcon(largeIcon)
                .setColor(accentColor)
                .setContentTitle(context.getString(R.string.notiChannelServiceAutostart))
                .setContentText(context.getString(R.string.notiLongTapToHiddenNoti))
                .setContentIntent(pendingIntentMain)
                .setOnlyAlertOnce(true)
                .setOngoing(true);

        // On Android 12 and later the built notification goes through foregroundImmediately; below
        // that it is returned as built.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return foregroundImmediately(nb.build());
        }

        return nb.build();
    }

    /**
     * Builds the progress notification for a media upload. max and progress drive the bar, title
     * and subtitle form the expanded text, and cancelIntent becomes a button only while the upload
     * is in progress. On Android 12 and later the color switches to redColor and
     * foregroundImmediately is applied.
     */
    public final Notification buildUploadNotification(final MediaHttpUploader.UploadState state, final int max, final int progress, final String title, final String subtitle, final PendingIntent cancelIntent) {
        final Intent intentMain = new Intent(context, ActivityMain.class);
        final PendingIntent pendingIntentMain = PendingIntent.getActivity(context, 0, intentMain, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Only MEDIA_COMPLETE shows the done icon; every other upload state, including those
        // before any media is sent, shows the uploading icon.
        final int smallIcon = (state == MediaHttpUploader.UploadState.MEDIA_COMPLETE ? android.R.drawable.stat_sys_upload_done : android.R.drawable.stat_sys_upload);

        final String finalTitle = (title != null ? title : "");
        // The subtitle is appended only in MEDIA_IN_PROGRESS. Title "Trip" with subtitle "40 %"
        // gives "Trip: 40 %" then, and just "Trip" in any other state. A null title becomes an
        // empty string first, which gives ": 40 %".
        final String stringTitle = (state == MediaHttpUploader.UploadState.MEDIA_IN_PROGRESS && subtitle != null ? finalTitle + ": " + subtitle : finalTitle);

        NotificationCompat.Builder nb = null;
        nb = new NotificationCompat.Builder(context, CHANNEL_ID_YT);

        nb.setSmallIcon(smallIcon)
                .setLargeIcon(largeIcon)
                .setColor(accentColor)
                .setContentTitle(context.getString(R.string.notiYTUploading))
                .setProgress(max, progress, false)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(stringTitle))
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntentMain);

        // When progress reaches max, the values are passed again as 0 and 0. This also happens for
        // 0 of 0.
        if(progress == max) {
            // setProgress(0, 0, false) removes the bar, so a finished count such as 100 of 100
            // shows the text without a full bar.
            nb.setProgress(0, 0, false);
        }

        if(state == MediaHttpUploader.UploadState.MEDIA_IN_PROGRESS && cancelIntent != null) {
            String btnCancelText = context.getString(R.string.later);
            // The button label is upper-cased with Locale.ROOT, so it does not follow
            // locale-specific casing rules such as the Turkish dotted i.
            nb.addAction(R.drawable.noti_btn_stop, btnCancelText.toUpperCase(Locale.ROOT), cancelIntent);
        }

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            nb.setPriority(Notification.PRIORITY_LOW)
                    .setVibrate(AnalyticsHelper.Vibration.SILENT.getPattern())
                    .setSound(appIconUri)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }

        nb.setLights(Color.BLUE, blinkDiodeCount, blinkDiodeCount);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            nb.setColor(redColor);
            return foregroundImmediately(nb.build());
        }

        return nb.build();
    }

    /**
     * From Android 12 a foreground service's notification is shown immediately instead of after
     * the system's delay (setForegroundServiceBehavior(FOREGROUND_SERVICE_IMMEDIATE), which the
     * NotificationCompat of androidx.core 1.6 lacks, so it is set on the platform builder).
     */
    private Notification foregroundImmediately(final Notification notification) {
        // Below Android 12 the same Notification object is returned unchanged.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return Notification.Builder.recoverBuilder(context, notification)
                    .setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE)
                    .build();
        }
        return notification;
    }

    /**
     * Searches the app's currently shown notifications by ID only, ignoring tags. A null manager
     * or any Exception yields false, so false can mean either not shown or not known.
     */
    public final boolean isNotificationActive(final int notificationId) {
        boolean exists = false;
        try {
            final StatusBarNotification[] notifications = notificationManager != null ? notificationManager.getActiveNotifications() : null;
            if(notifications != null) {
                for(StatusBarNotification t : notifications) {
                    if(t.getId() == notificationId) {
                        exists = true;
                        break;
                    }
                }
            }
        } catch(Exception ignored) {}

        return exists;
    }

    // -------------------------------------------------------------------------
    // SHOW NOTIFICATIONS
    // -------------------------------------------------------------------------
    public final void showDrivingNotification(PendingIntent intentMain) {
        // A heads-up prompt on the autostart detection channel. setAutoCancel removes it when the
        // body is tapped, which sends intentMain. It has no buttons and replaces any earlier one
        // under NOTIFICATION_ID_DRIVING.
        String notiText = context.getString(R.string.notiAreYouDriving);
        notiText = "\uD83D\uDEE3\uFE0F " + notiText;  // road icon

        NotificationCompat.Builder nb = null;
        nb = new NotificationCompat.Builder(context, CHANNEL_ID_AUTOSTART_DETECTION);

        nb.setLargeIcon(largeIcon)
                .setSmallIcon(R.drawable.noti_indication_stopped)
                .setColor(accentColor)
                .setContentTitle(notiText)
                .setContentIntent(intentMain)
                .setAutoCancel(true);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            nb.setPriority(Notification.PRIORITY_HIGH)
                    .setVibrate(AnalyticsHelper.Vibration.NOTI_INCOMES.getPattern())
                    .setSound(defaultSoundUri)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }

        nb.setLights(Color.BLUE, blinkDiodeCount, blinkDiodeCount);

        if(notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID_DRIVING, nb.build());
        }
    }

    /**
     * Swaps the location icon in the big layout and the compact layout in use: FIXED shows the on
     * icon, every other status the off icon. Only the RemoteViews change; the new icon appears
     * when a notification using them is next built and posted.
     */
    public final void setLocationStatus(final NumberParser.FixStatus status) {
        final int iconId = (status == NumberParser.FixStatus.FIXED ? R.drawable.noti_ic_location_on : R.drawable.noti_ic_location_off);
        remoteViewsBig.setImageViewResource(R.id.notiRecIconLocation, iconId);

        if(isApi31OrLater) {
            remoteViewsApi31.setImageViewResource(R.id.notiRecIconLocation, iconId);
        } else {
            remoteViews.setImageViewResource(R.id.notiRecIconLocation, iconId);
        }
    }

    /**
     * Tints the label color button's icon, in the big layout only, through
     * ImageView.setColorFilter(int) with the color resolved from labelColor's resource.
     */
    public final void setLabelColor(@NonNull final LabelType labelColor) {
        remoteViewsBig.setInt(R.id.notiRecBtnLabelColorIcon, "setColorFilter", ContextCompat.getColor(context, labelColor.getColorRes()));
    }

    /**
     * The stop reason doubles as the notification ID. A later stop for the same reason replaces
     * the earlier notice, while different reasons stand side by side; for example, reasons 3 and 4
     * give two separate notifications.
     */
    public final void showStoppedNotification(@Nullable final PendingIntent intentStart, final PendingIntent intentMain, final int stopReason) {
        final Notification notification = buildStoppedNotification(intentStart, intentMain, stopReason);

        if(notificationManager != null) {
            notificationManager.notify(stopReason, notification);
        }
    }

    /**
     * Applies the visibility to the big layout and to the compact layout picked by isApi31OrLater.
     * The other compact layout is never attached by this instance, so it is left as it is.
     */
    public final void setViewVisibility(final int view, final int visibility) {
        remoteViewsBig.setViewVisibility(view, visibility);
        if(isApi31OrLater) {
            remoteViewsApi31.setViewVisibility(view, visibility);
        } else {
            remoteViews.setViewVisibility(view, visibility);
        }
    }

    /**
     * Posts the autostart failure notice under one ID, so a newer failure replaces an older one;
     * reason picks the text, the buttons and the full-screen intent. Reasons 1 and 2 use
     * intentStartDefault as the full-screen intent only when it is given. Reason 3 adds a settings
     * button and falls back to overlay settings. Reasons 4 to 7 open app settings. Any other
     * reason shows only the prefix icon as text.
     */
    public final void showAutostartFailure(final int reason, @Nullable final PendingIntent intentStartDefault) {
        String reasonText = "";

        // Both settings PendingIntents are built on every call, whether or not the chosen reason
        // uses them. Their different actions keep them apart, since they share the component and
        // request code 0.
        final Intent overlayIntent = new Intent(context, ActivityNoUI.class);
        overlayIntent.setAction("com.example.dashcamtravel.intent.action.noti_go_to_overlay_settings");
        final PendingIntent overlaySettingsIntent = PendingIntent.getActivity(context, 0, overlayIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        final Intent intentSettings = new Intent(context, ActivityNoUI.class);
        intentSettings.setAction("com.example.dashcamtravel.intent.action.noti_go_to_app_settings");
        final PendingIntent settingsIntent = PendingIntent.getActivity(context, 0, intentSettings, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder nb = null;
        nb = new NotificationCompat.Builder(context, CHANNEL_ID_AUTOSTART_DETECTION);
        nb.setSmallIcon(R.drawable.noti_ic_cannot_detect_autostart)
                .setLargeIcon(largeIcon)
                .setColor(accentColor)
                .setContentTitle(context.getString(R.string.notiAutostartNotStartedBecause))
                .setOnlyAlertOnce(true)
                .setAutoCancel(true);

        switch(reason) {
            case 1:
                reasonText = context.getString(R.string.notiAutostartNotStartedBecauseStorageFull);

                if(intentStartDefault != null) {
                    // setFullScreenIntent with highPriority true lets the system launch the intent
                    // without a tap instead of only showing a heads-up notification.
                    nb.setFullScreenIntent(intentStartDefault, true);
                }
                break;
            case 2:
                // prefLowBattery defaults to 4 when unset, and the value fills the batteryLow
                // format; for example, 4 gives the batteryLow text for 4 as the failure reason.
                final int lowBatteryLevel = prefs.getInt("prefLowBattery", 4);
                reasonText = String.format(context.getString(R.string.batteryLow), lowBatteryLevel);

                if(intentStartDefault != null) {
                    nb.setFullScreenIntent(intentStartDefault, true);
                }
                break;
            case 3:
                reasonText = context.getString(R.string.autoStartNoOverlay);

                final String btnSettingsText = context.getString(R.string.btnSettings);
                nb.addAction(R.drawable.noti_btn_settings, btnSettingsText.toUpperCase(Locale.ROOT), overlaySettingsIntent);

                // Without a start intent, the full-screen intent opens overlay settings. With one,
                // the full-screen intent starts recording, and a record button is added after the
                // settings button.
                if(intentStartDefault == null) {
                    nb.setFullScreenIntent(overlaySettingsIntent, true);
                } else {
                    nb.setFullScreenIntent(intentStartDefault, true);
                    final String btnStartText = context.getString(R.string.btnRecord);
                    nb.addAction(R.drawable.noti_btn_rec_normal, btnStartText.toUpperCase(Locale.ROOT), intentStartDefault);
                }
                break;
            case 4:
                reasonText = String.format(context.getString(R.string.thisPermissionNotAllowed), context.getString(R.string.missingPermissionLocation));
                final String btnSettingsText_invalid_location = context.getString(R.string.btnSettings);
                nb.addAction(R.drawable.noti_btn_settings, btnSettingsText_invalid_location.toUpperCase(Locale.ROOT), settingsIntent);

                nb.setFullScreenIntent(settingsIntent, true);
                break;
            case 5:
                reasonText = String.format(context.getString(R.string.thisPermissionNotAllowed), context.getString(R.string.missingPermissionLocationAllTime));
                final String btnSettingsText_invalid_location_all_time = context.getString(R.string.btnSettings);
                nb.addAction(R.drawable.noti_btn_settings, btnSettingsText_invalid_location_all_time.toUpperCase(Locale.ROOT), settingsIntent);

                nb.setFullScreenIntent(settingsIntent, true);
                break;
            case 6:
                reasonText = String.format(context.getString(R.string.thisPermissionNotAllowed), context.getString(R.string.missingPermissionPhysicalActivity));
                final String btnSettingsText_invalid_activity = context.getString(R.string.btnSettings);
                nb.addAction(R.drawable.noti_btn_settings, btnSettingsText_invalid_activity.toUpperCase(Locale.ROOT), settingsIntent);

                nb.setFullScreenIntent(settingsIntent, true);
                break;
            case 7:
                reasonText = String.format(context.getString(R.string.thisPermissionNotAllowed), context.getString(R.string.missingPermissionBluetooth));
                final String btnSettingsText_invalid_bluetooth = context.getString(R.string.btnSettings);
                nb.addAction(R.drawable.noti_btn_settings, btnSettingsText_invalid_bluetooth.toUpperCase(Locale.ROOT), settingsIntent);

                nb.setFullScreenIntent(settingsIntent, true);
                break;
        }

        // The icon is prefixed after the switch, so an unknown reason still gets it. The same text
        // fills both the collapsed line and the expanded big text.
        reasonText = "\uD83D\uDEAB " + reasonText;  // stop icon

        nb.setContentText(reasonText);
        nb.setStyle(new NotificationCompat.BigTextStyle().bigText(reasonText));

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            nb.setPriority(Notification.PRIORITY_HIGH)
                    .setVibrate(AnalyticsHelper.Vibration.NOTI_INCOMES.getPattern())
                    .setSound(defaultSoundUri)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }

        nb.setLights(Color.BLUE, blinkDiodeCount, blinkDiodeCount);

        if(notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID_AUTOSTART_FAILURE, nb.build());
        }
    }

    /**
     * Posts only when the map holds both "title" and "message"; otherwise nothing is shown. Every
     * entry, those two included, is copied into the ActivityPro intent as a string extra.
     */
    public final void showPromoNotification(final Map<String, String> fcmCustomData) {
        final String title = fcmCustomData.get("title");
        final String message = fcmCustomData.get("message");
        if(title != null && message != null) {
            final Intent intentPro = new Intent(context, ActivityPro.class);
            for (final Map.Entry<String, String> entry : fcmCustomData.entrySet()) {
                intentPro.putExtra(entry.getKey(), entry.getValue());
            }
            // With request code 0 and FLAG_UPDATE_CURRENT, an existing PendingIntent for the same
            // ActivityPro intent has its extras replaced by this map, so the newest data is what a
            // tap delivers.
            final PendingIntent rateIntent = PendingIntent.getActivity(context, 0, intentPro, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder nb = null;
            nb = new NotificationCompat.Builder(context, CHANNEL_ID_FCM);

            nb.setSmallIcon(R.drawable.noti_ic_promo)
                    .setLargeIcon(largeIcon)
                    .setColor(accentColor)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentIntent(rateIntent)
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(true);

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                nb.setPriority(Notification.PRIORITY_HIGH)
                        .setVibrate(AnalyticsHelper.Vibration.NOTI_INCOMES.getPattern())
                        .setSound(defaultSoundUri)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            }

            nb.setLights(Color.GREEN, blinkDiodeCount, blinkDiodeCount);

            if(notificationManager != null) {
                notificationManager.notify(NOTIFICATION_ID_FCM, nb.build());
            }
        }
    }

    /**
     * productId must be non-null, because a switch on a null String throws NullPointerException.
     * The three known IDs each select an ActivityPro action; any other ID leaves the intent
     * without one. The notice is posted on the recording-problem channel with the
     * recording-stopped title.
     */
    public final void showPurchaseNotification(String contentTextArg, final String productId) {
        String contentText = "\uD83D\uDCB3 " + contentTextArg;  // credit card icon

        final Intent intentPro = new Intent(context, ActivityPro.class);
        switch(productId) {
            case "purch_level_c3_v1":
                intentPro.setAction("cz.example.dashcamtravel.intent.action.pro.sport");
                break;
            case "purch_level_c2_v2":
                intentPro.setAction("cz.example.dashcamtravel.intent.action.pro.professional");
                break;
            case "purch_level_c2_overlay_v1":
                intentPro.setAction("cz.example.dashcamtravel.intent.action.pro.professional_overlay");
                break;
        }
        final PendingIntent rateIntent = PendingIntent.getActivity(context, 0, intentPro, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder nb = null;
        nb = new NotificationCompat.Builder(context, CHANNEL_ID_REC_PROBLEM);

        nb.setSmallIcon(R.drawable.noti_indication_stopped)
                .setLargeIcon(largeIcon)
                .setColor(accentColor)
                .setContentTitle(context.getString(R.string.notiRecWasStopped))
                .setContentText(contentText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .setContentIntent(rateIntent)
                .setAutoCancel(true);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            nb.setPriority(Notification.PRIORITY_HIGH)
                    .setVibrate(AnalyticsHelper.Vibration.ERROR.getPattern())
                    .setSound(defaultSoundUri)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }

        nb.setLights(Color.BLUE, blinkDiodeCount, blinkDiodeCount);

        if(notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID_SUBSCRIPTION_BILLING_ERROR, nb.build());
        }
    }

    /**
     * A quiet rating prompt. Tapping the body sends the rate action to ActivityNoUI, and the hide
     * button sends the no-longer-show action. The two actions keep the PendingIntents distinct
     * despite the shared request code.
     */
    public final void showRatingNotification() {
        String notiRatingText = context.getString(R.string.notiRatingContentTitle);
        notiRatingText = "\u270C\uFE0F " + notiRatingText;  // victory hand icon

        final Intent rateIntent = new Intent(context, ActivityNoUI.class);
        rateIntent.setAction("com.example.dashcamtravel.intent.action.noti_rating.rate");
        final PendingIntent rateNotiIntent = PendingIntent.getActivity(context, 0, rateIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        final Intent hideRatingIntent = new Intent(context, ActivityNoUI.class);
        hideRatingIntent.setAction("com.example.dashcamtravel.intent.action.noti_rating.no_longer_show");
        final PendingIntent hideRatingPendingIntent = PendingIntent.getActivity(context, 0, hideRatingIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder nb = null;
        nb = new NotificationCompat.Builder(context, CHANNEL_ID_QUIET);

        nb.setSmallIcon(R.drawable.noti_ic_rate)
                .setLargeIcon(largeIcon)
                .setColor(accentColor)
                .setContentTitle(context.getString(R.string.notiRating))
                .setContentText(notiRatingText)
                .setContentIntent(rateNotiIntent)
                .setOnlyAlertOnce(true)
                .addAction(R.drawable.noti_btn_stop, context.getString(R.string.notiRatingHide), hideRatingPendingIntent)
                .setAutoCancel(true);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            nb.setPriority(Notification.PRIORITY_LOW)
                    .setVibrate(AnalyticsHelper.Vibration.SILENT.getPattern())
                    .setSound(appIconUri)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }

        nb.setLights(Color.BLUE, blinkDiodeCount, blinkDiodeCount);

        if(notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID_RATING, nb.build());
        }
    }

    /**
     * A low battery notice with neither a start button nor a content intent.
     */
    public final void showLowBattery(final int batteryLevel) {
        showLowBatteryNotification(batteryLevel, null, null);
    }

    /**
     * Built on buildErrorBuilder, so it shares that method's title and channel, with batteryLevel
     * filling the batteryLow format. A non-null btnStart adds a start button, and a non-null
     * mainIntent makes the body tappable.
     */
    public final void showLowBatteryNotification(final int batteryLevel, @Nullable final PendingIntent btnStart, @Nullable final PendingIntent mainIntent) {
        String notificationText = String.format(context.getString(R.string.batteryLow), batteryLevel);
        notificationText = "\uD83D\uDD0B " + notificationText;  // battery icon

        NotificationCompat.Builder nb = buildErrorBuilder(notificationText);
        if(btnStart != null) {
            nb.addAction(R.drawable.noti_btn_rec_background, context.getString(R.string.notiStart), btnStart);
        }
        if(mainIntent != null) {
            nb.setContentIntent(mainIntent);
        }

        if(notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID_ERROR_LOW_BATTERY, nb.build());
        }
    }

    /**
     * Follows the same pattern under NOTIFICATION_ID_PROBLEM; without mainIntent the body has no
     * tap target.
     */
    public final void showNoFreeSpaceNotification(final PendingIntent mainIntent) {
        String problem = context.getString(R.string.noFreeSpace);
        problem = "\uD83D\uDCC1\uFE0F " + problem;  // folder icon

        NotificationCompat.Builder nb = buildErrorBuilder(problem);
        if(mainIntent != null) {
            nb.setContentIntent(mainIntent);
        }

        if(notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID_PROBLEM, nb.build());
        }
    }

    /**
     * A final upload notice under its own ID, so the next one replaces it. It uses the done icon,
     * has no progress bar and opens ActivityMain through the shared request-code-0 PendingIntent.
     */
    public final void showYouTubeUploadNotification(String contentText) {
        final Intent intentMain = new Intent(context, ActivityMain.class);
        final PendingIntent pendingIntentMain = PendingIntent.getActivity(context, 0, intentMain, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder nb = null;
        nb = new NotificationCompat.Builder(context, CHANNEL_ID_YT);

        nb.setSmallIcon(android.R.drawable.stat_sys_upload_done)
                .setLargeIcon(largeIcon)
                .setColor(accentColor)
                .setContentTitle(context.getString(R.string.notiYTUploading))
                .setContentText(contentText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntentMain);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            nb.setPriority(Notification.PRIORITY_LOW)
                    .setVibrate(AnalyticsHelper.Vibration.SILENT.getPattern())
                    .setSound(appIconUri)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }

        nb.setLights(Color.BLUE, blinkDiodeCount, blinkDiodeCount);

        if(notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID_YT_UPLOAD_FINISHED, nb.build());
        }
    }

}

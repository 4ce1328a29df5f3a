/*
 * Serves as an invisible relay for widget, shortcut, autostart and notification intents. onCreate
 * reads the launching intent's action, sends it to the recording service, RecordActivity, a
 * settings screen or the rating bookkeeping, and then always finishes, so no screen of its own
 * remains. The widget, shortcut and background-autostart recording actions go through only when
 * ServiceRecord is not running. Otherwise a toast reports that recording is already running.
 * Intents with no action or an unmatched action do nothing except finish.
 */
package cz.lannelor.dashcamtravel.screen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cz.lannelor.dashcamtravel.DashCamTravel;
import cz.lannelor.dashcamtravel.R;
import cz.lannelor.dashcamtravel.screen.record.RecordActivity;
import cz.lannelor.dashcamtravel.service.ServiceRecord;
import cz.lannelor.dashcamtravel.work.ShowNotiRatingWorker;

import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.IntentBuilder;
import unnamed.NotificationHelper;
import unnamed.PreferenceStore;

@SuppressLint("Registered")
public class ActivityNoUI extends BaseActivity {
    public static final String TAG = ActivityNoUI.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.writeLogFile(TAG, "onCreate()", 7);
        // Built before the switch because several branches share them. The app and preferences
        // fields come from BaseActivity.
        final AnalyticsTracker analytics = app.getAnalyticsTracker();
        final NotificationHelper notifications = new NotificationHelper();
        IntentBuilder builder = new IntentBuilder(ActivityNoUI.this);
        Intent intent = getIntent();
        String action = intent.getAction();
        // A launch without an action skips straight to finish().
        if (action != null) {
            switch (action) {
                case "com.example.dashcamtravel.intent.action.widget.start_graphics_rec":
                case "com.example.dashcamtravel.intent.action.shortcut.start_graphics_rec":
                case "cz.lannelor.dashcamtravel.intent.action.autostart.start_background_rec":
                case "com.example.dashcamtravel.intent.action.shortcut.start_background_rec":
                case "com.example.dashcamtravel.intent.action.shortcut.start_normal_rec":
                case "com.example.dashcamtravel.intent.action.widget.start_normal_rec":
                case "com.example.dashcamtravel.intent.action.widget.start_background_rec":

                    // This check guards all seven actions in this group, so tapping a widget or
                    // shortcut during a recording shows alreadyRunning instead of starting a
                    // second recording. The inner switch then splits the same actions into
                    // background and on-screen modes.
                    if (!AppUtils.isServiceRunning(ServiceRecord.class, ActivityNoUI.this)) {
                        switch (action) {
                            case "cz.lannelor.dashcamtravel.intent.action.autostart.start_background_rec":
                            case "com.example.dashcamtravel.intent.action.shortcut.start_background_rec":
                            case "com.example.dashcamtravel.intent.action.widget.start_background_rec": {
                                // The application context and startForegroundService let the
                                // service run on after this activity finishes a moment later. The
                                // original action is copied into the new intent.
                                Intent i = new Intent(ActivityNoUI.this.getApplicationContext(), ServiceRecord.class);
                                i.setAction(action);
                                ContextCompat.startForegroundService(ActivityNoUI.this.getApplicationContext(), i);
                            }
                            break;

                            case "com.example.dashcamtravel.intent.action.widget.start_graphics_rec":
                            case "com.example.dashcamtravel.intent.action.shortcut.start_normal_rec":
                            case "com.example.dashcamtravel.intent.action.widget.start_normal_rec":
                            case "com.example.dashcamtravel.intent.action.shortcut.start_graphics_rec": {
                                Intent i = new Intent(ActivityNoUI.this, RecordActivity.class);
                                i.setAction(action);
                                // NEW_TASK and CLEAR_TOP are set because the launch comes from a
                                // finishing, screenless activity. If a RecordActivity is already
                                // in the task, it is brought forward rather than stacked again.
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                ActivityNoUI.this.startActivity(i);
                            }
                        }
                    } else {
                        AppUtils.showToast(ActivityNoUI.this, getString(R.string.alreadyRunning), Toast.LENGTH_LONG);
                    }
                    break;

                case "com.example.dashcamtravel.intent.action.noti_rating.rate":
                    // Cancels the scheduled rating worker and stores the opt-out flag before
                    // removing notification 11, then opens the store details page through
                    // ACTION_VIEW.
                    ShowNotiRatingWorker.cancel(this);
                    preferences.putBoolean("prefNotiRatingNoLongerShow", true);
                    notifications.cancelNotification(11);
                    Intent iReview = new Intent(Intent.ACTION_VIEW);
                    iReview.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.dashcamtravel"));
                    ActivityNoUI.this.startActivity(iReview);
                    // Two events are sent: a rating with source Notification, and the notification
                    // outcome Rated.
                    analytics.sendRating("Notification");
                    analytics.sendNotiRating("Rated");
                    break;

                // Does the same opt-out bookkeeping as the rate action, but opens no page and
                // reports the outcome Hidden.
                case "com.example.dashcamtravel.intent.action.noti_rating.no_longer_show":
                    ShowNotiRatingWorker.cancel(this);
                    preferences.putBoolean("prefNotiRatingNoLongerShow", true);
                    notifications.cancelNotification(11);
                    analytics.sendNotiRating("Hidden");
                    break;

                // Unlike the group above, these autostart actions have no running-service check.
                // They clear notification 10 and call showOverLockScreen on this window before
                // opening the recording screen.
                case "cz.lannelor.dashcamtravel.intent.action.autostart.start_graphics_rec":
                case "cz.lannelor.dashcamtravel.intent.action.autostart.start_normal_rec":

                    notifications.cancelNotification(10);
                    AppUtils.showOverLockScreen(getWindow(), this);
                    Intent i = new Intent(ActivityNoUI.this, RecordActivity.class);
                    i.setAction(intent.getAction());
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ActivityNoUI.this.startActivity(i);
                    break;

                // Each settings action clears notification 10 and opens the screen whose intent is
                // built by IntentBuilder.
                case "com.example.dashcamtravel.intent.action.noti_go_to_location_settings":

                    notifications.cancelNotification(10);
                    ActivityNoUI.this.startActivity(builder.buildLocationSettingsIntent());
                    break;

                case "com.example.dashcamtravel.intent.action.noti_go_to_app_settings":

                    notifications.cancelNotification(10);
                    ActivityNoUI.this.startActivity(builder.buildAppSettingsIntent());
                    break;

                case "com.example.dashcamtravel.intent.action.noti_go_to_overlay_settings":
                    notifications.cancelNotification(10);
                    ActivityNoUI.this.startActivity(builder.buildOverlaySettingsIntent());
                    break;
            }
        }
        // Reached on every path, including unknown actions, so this activity never stays open
        // after dispatching.
        ActivityNoUI.this.finish();
    }

    @Override
    public void onDestroy() {
        // The log is written before super.onDestroy() runs.
        AppUtils.writeLogFile(TAG, "onDestroy()", 1);
        super.onDestroy();
    }
}

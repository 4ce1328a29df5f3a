/*
 * Runs without a UI as a dispatcher for shortcut, autostart and notification actions. onCreate
 * reads the intent action and performs at most one matching step, such as starting ServiceRecord,
 * opening ActivityRecord, opening a settings screen or the store page, and then finishes. Unknown
 * or null actions do nothing but finish.
 */
package cz.lannelor.dashcamtravel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import cz.lannelor.dashcamtravel.helpers.AppUtils;
import cz.lannelor.dashcamtravel.service.ServiceRecord;

import unnamed.IntentHelper;
import unnamed.NotificationHelper;
import unnamed.PrefUtils;
import unnamed.ResUtils;
import unnamed.SettingsStore;

/**
 * Activity without ui. Contains shortcuts and actions for notifications.
 *
 * The activity finishes itself immediately.
 * See: {@link #onCreate(Bundle)}
 */
@SuppressLint("Registered")
public class ActivityNoUI extends Activity {

    public static final String TAG = "ActivityNoUI";

    /**
     * Created in onCreate; only the two rating actions log through it.
     */
    public SettingsStore analytics;

    /**
     * Handles the shortcut, autostart and notification actions set on the intent
     * (starting a recording, opening location, overlay or app settings, rating the app).
     *
     * After that the activity is always finished.
     *
     * @param savedInstance saved instance state, or null
     */
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Local copy with the same value as the field.
        final String TAG = ActivityNoUI.TAG;
        AppUtils.logMethodCall(this, TAG, "onCreate()", 7);

        /* init analytics */
        analytics = new SettingsStore(this);

        /* prepare helpers */
        NotificationHelper noti = new NotificationHelper(ActivityNoUI.this);
        IntentHelper intentHelper = new IntentHelper(this);

        /* activityNoUI is opened from notification or shortcut - check it */
        Intent intent = getIntent();
        String action = intent.getAction();

        // A null action skips straight to finish().
        if ( action != null ) {
            switch (action) {
                case "com.example.dashcamtravel.intent.action.shortcut.start_graphics_rec":
                case "com.example.dashcamtravel.intent.action.autostart.start_background_rec":
                case "com.example.dashcamtravel.intent.action.shortcut.start_background_rec":
                case "com.example.dashcamtravel.intent.action.shortcut.start_normal_rec":

                    // All four actions in this group first check whether ServiceRecord is running
                    // and only show a toast if it is. The autostart graphics and normal actions
                    // further down skip this check.
                    if ( AppUtils.isServiceRunning(ServiceRecord.class, this) ) {

                        AppUtils.showToast(this, Toast.LENGTH_LONG, getString(R.string.alreadyRunning), 1);

                    } else {
                        // A second switch on the same action picks what to start once no recording
                        // is running.
                        switch (action) {

                            case "com.example.dashcamtravel.intent.action.autostart.start_background_rec":
                                /* start service */
                                Intent serviceIntent = new Intent(getApplicationContext(), ServiceRecord.class);
                                // Each background action starts ServiceRecord with its own action,
                                // so the service can tell an autostart start from a shortcut
                                // start.
                                serviceIntent.setAction("com.example.dashcamtravel.intent.action.service_record.start_from_autostart");

                                // Uses the application context rather than this activity, which
                                // finishes right after.
                                ResUtils.startService(getApplicationContext(), serviceIntent);

                                break;

                            case "com.example.dashcamtravel.intent.action.shortcut.start_graphics_rec":
                            case "com.example.dashcamtravel.intent.action.shortcut.start_normal_rec":
                                Intent recordIntent = new Intent(this, ActivityRecord.class);
                                // Passes the original shortcut action on, so ActivityRecord
                                // receives the same action.
                                recordIntent.setAction(action);
                                // With CLEAR_TOP, any activities above an existing ActivityRecord
                                // in the task are removed before it is shown.
                                recordIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                startActivity(recordIntent);

                                break;

                            case "com.example.dashcamtravel.intent.action.shortcut.start_background_rec":
                                // Reuses the serviceIntent variable declared in the autostart
                                // case; Java scopes it to the whole switch block, but it must be
                                // assigned again here.
                                serviceIntent = new Intent(getApplicationContext(), ServiceRecord.class);
                                serviceIntent.setAction("com.example.dashcamtravel.intent.action.service_record.start_from_shortcut");

                                ResUtils.startService(getApplicationContext(), serviceIntent);

                                break;
                        }
                    }

                    break;

                case "com.example.dashcamtravel.intent.action.autostart.start_graphics_rec":
                case "com.example.dashcamtravel.intent.action.autostart.start_normal_rec":
                    // Dismisses notification 10, as the three settings actions also do; the rating
                    // actions cancel 11 instead.
                    noti.cancel(10);

                    /* keep screenOn */
                    AppUtils.keepScreenOn(getWindow(), this);

                    Intent autostartIntent = new Intent(this, ActivityRecord.class);
                    autostartIntent.setAction(action);
                    autostartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(autostartIntent);

                    break;

                case "com.example.dashcamtravel.intent.action.noti_go_to_location_settings":
                    noti.cancel(10);
                    startActivity(intentHelper.locationSettingsIntent());

                    break;

                case "com.example.dashcamtravel.intent.action.noti_go_to_overlay_settings":
                    noti.cancel(10);
                    startActivity(intentHelper.overlaySettingsIntent());

                    break;

                case "com.example.dashcamtravel.intent.action.noti_go_to_app_settings":
                    noti.cancel(10);
                    startActivity(intentHelper.appSettingsIntent());

                    break;

                case "com.example.dashcamtravel.intent.action.noti_rating.rate":
                    // Both rating actions store the same preference as true and cancel
                    // notification 11; only this one opens the store listing.
                    PrefUtils.putBoolean(this, "prefNotiRatingNoLongerShow", true);
                    noti.cancel(11);

                    Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                    rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.dashcamtravel"));

                    startActivity(rateIntent);

                    // Logs the source before the action.
                    analytics.logSource("Notification");
                    analytics.logAction("Rated");

                    break;

                case "com.example.dashcamtravel.intent.action.noti_rating.no_longer_show":
                    PrefUtils.putBoolean(this, "prefNotiRatingNoLongerShow", true);
                    noti.cancel(11);

                    analytics.logAction("Hidden");

                    break;
            }
        }

        // Reached for every action, including unmatched ones, so this activity is finished in
        // every case.
        finish();
    }

    @Override
    public void onDestroy() {
        AppUtils.logMethodCall(this, TAG, "onDestroy()", 1);
        super.onDestroy();
    }

}

/*
 * Robolectric tests for the help screen, the launcher activity without a user interface and the
 * three home-screen widget providers, checking mostly the intents each one starts rather than what
 * it draws. Each test builds an activity, clicks a view or delivers an intent, and drains the main
 * looper. It then reads the next started activity or service recorded on the application shadow,
 * which works as a queue where each read removes one entry. Tests share the application object,
 * its preferences and the notification manager, and a static level flag is reset after each test.
 */
package cz.lannelor.dashcamtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.lannelor.dashcamtravel.screen.ActivityHelp;
import cz.lannelor.dashcamtravel.screen.ActivityNoUI;
import cz.lannelor.dashcamtravel.screen.ActivityPro;
import cz.lannelor.dashcamtravel.screen.preferences.ActivityPreferences;
import cz.lannelor.dashcamtravel.screen.record.RecordActivity;
import cz.lannelor.dashcamtravel.service.ServiceRecord;
import cz.lannelor.dashcamtravel.widget.WidgetRecBackground;
import cz.lannelor.dashcamtravel.widget.WidgetRecGraphics;
import cz.lannelor.dashcamtravel.widget.WidgetRecNormal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AppUtils;
import unnamed.NotificationHelper;

/** The help screen, the no-UI launcher and the three home-screen widgets. */
@RunWith(RobolectricTestRunner.class)
public class HelpNoUiWidgetTest {

    /**
     * Prefix for the actions the screens and widgets send; each expected action is this prefix
     * plus a suffix such as "pro.start".
     */
    private static final String PREFIX = "com.example.dashcamtravel.intent.action.";

    /**
     * Fetched again before every test, so no test holds a stale reference.
     */
    private DashCamTravel app;

    @Before
    public void setUp() {
        app = (DashCamTravel) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The level flag is set through a static method, so it is cleared after every test to keep
        // a test that raises it from changing the next one.
        DashCamTravel.setLevelC1(false);
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted work such as broadcast handling or
        // a finish() call is done before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // Removes and returns the oldest recorded activity start, or null when there is none,
        // which tests use to assert that nothing was launched.
        return shadowOf(app).getNextStartedActivity();
    }

    // ---- help screen

    private ActivityHelp help() {
        // setup() runs create, start and resume, so click listeners and observers are attached
        // before any view is used.
        ActivityHelp help = Robolectric.buildActivity(ActivityHelp.class).setup().get();
        idle();
        return help;
    }

    private Intent click(Activity activity, int id) {
        // Returns the activity start caused by the click; the id must exist in the activity's
        // layout, or findViewById gives null and the click throws.
        activity.findViewById(id).performClick();
        return nextStarted();
    }

    @Test
    public void helpEntriesOpenTheirPages() {
        ActivityHelp help = help();

        // The app-details page must carry this package in its data and FLAG_ACTIVITY_NEW_TASK; the
        // flag is tested by masking, so other flags may also be set.
        Intent appSettings = click(help, R.id.textCheckAppSettings);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.getAction());
        assertEquals("package:" + app.getPackageName(), appSettings.getDataString());
        assertTrue((appSettings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        assertTrue(click(help, R.id.textCheckDontKillMyApp).getDataString().startsWith("https://dontkillmyapp.com/"));

        // The detection log entry opens the preferences screen with a dedicated action rather than
        // a separate activity.
        Intent log = click(help, R.id.textCheckDetectionLog);
        assertEquals(ActivityPreferences.class.getName(), log.getComponent().getClassName());
        assertEquals("cz.lannelor.dashcamtravel.intent.action.preferences.show_detection_log", log.getAction());

        assertEquals(Intent.ACTION_VIEW, click(help, R.id.textGoToFaq).getAction());

        // A chooser wraps the real VIEW intent in EXTRA_INTENT, so the URL is checked on the inner
        // intent, not on the chooser.
        Intent howTo = click(help, R.id.textHowToOnYouTube);
        assertEquals(Intent.ACTION_CHOOSER, howTo.getAction());
        assertTrue(((Intent) howTo.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString().startsWith("https://www.youtube.com/"));

        // Every view tagged "link" under the content binding must use LinkMovementMethod so links
        // in its text react to taps; with no tagged views the loop checks nothing.
        for (Object link : AppUtils.findViewsWithTag(help.getBinding().content, "link")) {
            assertTrue(((TextView) link).getMovementMethod() instanceof LinkMovementMethod);
        }
    }

    @Test
    public void helpBannerTapOpensProAndLevelsBroadcastHidesIt() throws Exception {
        // No active network is set before the screen is built, and the banner is still expected to
        // show and to open the Pro screen.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityHelp help = help();
        View banner = help.findViewById(R.id.adContainer);
        banner.performClick();
        Intent pro = nextStarted();
        assertEquals(ActivityPro.class.getName(), pro.getComponent().getClassName());
        assertEquals(PREFIX + "pro.start", pro.getAction());

        // Visibility is checked before the purchase broadcast, so the later GONE shows that the
        // broadcast hid it.
        assertEquals(View.VISIBLE, banner.getVisibility());
        MainScreenTest.levelBoughtAndAnnounced(app);
        assertEquals(View.GONE, banner.getVisibility());
    }

    // ---- no-UI launcher

    private ActivityNoUI noUi(Intent intent) {
        // setClass makes the intent explicit for the launcher but keeps its action and extras, so
        // intents saved in pending intents can be replayed here.
        intent.setClass(app, ActivityNoUI.class);
        ActivityNoUI activity = Robolectric.buildActivity(ActivityNoUI.class, intent).setup().get();
        idle();
        // The launcher must finish within setup and one idle pass; every call through this helper
        // asserts that.
        assertTrue(activity.isFinishing());
        return activity;
    }

    private ActivityNoUI noUi(String action) {
        return noUi(new Intent(action));
    }

    @Test
    public void backgroundStartActionsStartServiceRecord() {
        // Each background action, whether it comes from a widget, a shortcut or auto-start, must
        // start ServiceRecord with the same action passed through unchanged.
        for (String action : new String[]{PREFIX + "widget.start_background_rec", PREFIX + "shortcut.start_background_rec",
                "cz.lannelor.dashcamtravel.intent.action.autostart.start_background_rec"}) {
            noUi(action);
            Intent service = shadowOf(app).getNextStartedService();
            assertEquals(ServiceRecord.class.getName(), service.getComponent().getClassName());
            assertEquals(action, service.getAction());
        }
    }

    @Test
    public void normalAndGraphicsStartActionsOpenTheRecordScreen() {
        for (String action : new String[]{PREFIX + "widget.start_normal_rec", PREFIX + "widget.start_graphics_rec",
                PREFIX + "shortcut.start_normal_rec", PREFIX + "shortcut.start_graphics_rec"}) {
            noUi(action);
            Intent record = nextStarted();
            assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
            assertEquals(action, record.getAction());
            // Only NEW_TASK and CLEAR_TOP are masked and compared, so other flags on the intent do
            // not affect the result.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                    record.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }

    @Test
    public void startWhileRecordingSaysAlreadyRunning() {
        // A fake running ServiceRecord in the activity manager makes the launcher treat recording
        // as already active.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, ServiceRecord.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        noUi(PREFIX + "widget.start_normal_rec");
        // With recording active, a start request launches nothing and only shows the "already
        // running" toast.
        assertNull(nextStarted());
        assertEquals(app.getString(R.string.alreadyRunning), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autostartGraphicsOpensTheRecordScreenAndClearsItsNotification() {
        // The helper's failure notification is found under id 10 here and in the settings test
        // below.
        new NotificationHelper().showAutostartFailure(3, null);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(10));
        // Auto-start comes while the phone is locked; the screen asks to show over the lock screen.
        shadowOf((android.app.KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        noUi("cz.lannelor.dashcamtravel.intent.action.autostart.start_graphics_rec");
        // Handling the auto-start action cancels that notification before the record screen opens.
        assertNull(shadowOf(manager).getNotification(10));
        assertEquals(RecordActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private Intent savedIntent(android.app.PendingIntent pendingIntent) {
        // The shadow exposes the intent inside the PendingIntent, so it can be delivered straight
        // to the launcher instead of being sent.
        return shadowOf(pendingIntent).getSavedIntent();
    }

    @Test
    public void ratingNotificationRateAndHideReachNoUi() {
        new NotificationHelper().showRatingNotification();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification rating = shadowOf(manager).getNotification(11);

        // The first action of the rating notification only sets the "no longer show" preference
        // and removes notification 11; it starts no activity.
        noUi(savedIntent(rating.actions[0].actionIntent));
        assertTrue(app.getPreferences().getBoolean("prefNotiRatingNoLongerShow", false));
        assertNull(nextStarted());
        assertNull(shadowOf(manager).getNotification(11));

        // The flag is cleared again so the content-tap half shows on its own that it also sets the
        // flag.
        app.getPreferences().putBoolean("prefNotiRatingNoLongerShow", false);
        noUi(savedIntent(rating.contentIntent));
        assertTrue(app.getPreferences().getBoolean("prefNotiRatingNoLongerShow", false));
        // A content tap on the notification also opens the store page for the app.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.dashcamtravel", nextStarted().getDataString());
    }

    @Test
    public void settingsActionsOpenTheirSystemPages() {
        new NotificationHelper().showAutostartFailure(3, null);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification failure = shadowOf(manager).getNotification(10);
        // The first action of the failure notification opens the overlay-permission page and
        // removes notification 10.
        noUi(savedIntent(failure.actions[0].actionIntent));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStarted().getAction());
        assertNull(shadowOf(manager).getNotification(10));

        // These two actions are sent as plain strings, not taken from a notification.
        noUi(PREFIX + "noti_go_to_app_settings");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());
        noUi(PREFIX + "noti_go_to_location_settings");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
    }

    // ---- widgets

    @Test
    public void widgetsAreDeclaredWithProviderInfo() {
        // Finds this package's receivers for APPWIDGET_UPDATE with their meta-data; each one must
        // point to a non-zero provider resource.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
        List<String> names = new ArrayList<>();
        for (ResolveInfo info : receivers) {
            names.add(info.activityInfo.name);
            assertTrue(info.activityInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER) != 0);
        }
        // containsAll lets the package declare more receivers than these three.
        assertTrue(names.containsAll(java.util.Arrays.asList(WidgetRecNormal.class.getName(),
                WidgetRecGraphics.class.getName(), WidgetRecBackground.class.getName())));
    }

    /**
     * Creates a widget with the given layout, taps its image and expects an intent for the
     * launcher with the given action. It then replays that intent into the launcher, leaving the
     * launcher's own start in the queue for the caller to check.
     */
    private void widgetClickStarts(Class<? extends AppWidgetProvider> widget, int layout, int imageId, String action) {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(widget, layout);
        shadowOf(manager).getViewFor(id).findViewById(imageId).performClick();
        Intent click = nextStarted();
        assertEquals(ActivityNoUI.class.getName(), click.getComponent().getClassName());
        assertEquals(PREFIX + action, click.getAction());
        noUi(click);
    }

    @Test
    public void widgetClicksOpenNoUiWhichStartsTheRecording() {
        widgetClickStarts(WidgetRecNormal.class, R.layout.widget_rec_normal, R.id.widgetRecNormalImageView, "widget.start_normal_rec");
        // Reads the record-screen start that the launcher queued after handling the widget intent.
        assertEquals(RecordActivity.class.getName(), nextStarted().getComponent().getClassName());
        widgetClickStarts(WidgetRecGraphics.class, R.layout.widget_rec_graphics, R.id.widgetRecGraphicsImageView, "widget.start_graphics_rec");
        assertEquals(PREFIX + "widget.start_graphics_rec", nextStarted().getAction());
        widgetClickStarts(WidgetRecBackground.class, R.layout.widget_rec_background, R.id.widgetRecBackgroundImageView, "widget.start_background_rec");
        // The background widget starts the recording service instead of an activity, so the
        // service queue is read here.
        assertEquals(ServiceRecord.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}

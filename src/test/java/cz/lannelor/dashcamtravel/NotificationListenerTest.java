/*
 * Robolectric tests that hand fake status-bar notifications straight to NotificationListener and
 * check what follows: a notification with id 9 appearing, an activity started with the
 * background-recording action, or a created ServiceRecord stopping itself. Each test first writes
 * the auto-start or auto-stop condition set it needs into the app's preference store. It then
 * builds the listener, calls its posted or removed callback, and idles the main looper so the work
 * the callback posts runs. setUp sends a sticky battery broadcast of 80 out of 100 so any battery
 * check sees a charged phone.
 */
package cz.lannelor.dashcamtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import cz.lannelor.dashcamtravel.service.NotificationListener;
import cz.lannelor.dashcamtravel.service.ServiceRecord;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import unnamed.PreferenceStore;

/** Navigation-app detection: NotificationListener as Android's notification-listener service. */
@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest {

    private DashCamTravel app;
    private PreferenceStore prefs;

    @Before
    public void setUp() {
        AutostartTest.noScreenInFront();
        app = (DashCamTravel) RuntimeEnvironment.getApplication();
        prefs = app.getPreferences();
        // Sticky, so a receiver registered later gets this intent at once; level 80 over scale 100
        // is 80 %.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
    }

    /**
     * Only the package and the id vary; the rest is fixed: the package doubles as the op package,
     * no tag, uid 10123, an empty Notification, the current user and post time 0. The tests show
     * the id matters as well as the package: id 2 of com.waze is ignored while id 1 is acted on.
     */
    private static StatusBarNotification navigation(String pkg, int id) {
        return new StatusBarNotification(pkg, pkg, id, null, 10123, 0, new Notification(), Process.myUserHandle(), null, 0L);
    }

    /**
     * Runs onCreate only, without binding, so the tests call the listener's callbacks themselves
     * instead of waiting for the system.
     */
    private NotificationListener listener() {
        return Robolectric.buildService(NotificationListener.class).create().get();
    }

    private boolean active(int id) {
        // Matches on id alone, ignoring tag and package, among the notifications the app's
        // NotificationManager lists as active.
        for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            if (n.getId() == id) return true;
        }
        return false;
    }

    @Test
    public void postedNavigationNotificationShowsDrivingNotification() {
        // Android binds the listener through its filter and permission.
        android.content.pm.ResolveInfo bound = app.getPackageManager().queryIntentServices(
                new Intent(android.service.notification.NotificationListenerService.SERVICE_INTERFACE).setPackage(app.getPackageName()), 0).get(0);
        // get(0) throws when no service in the package answers the listener interface, which also
        // fails the test.
        assertEquals(NotificationListener.class.getName(), bound.serviceInfo.name);
        assertEquals("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE", bound.serviceInfo.permission);
        // With this single value in the independent auto-start set, a posted navigation
        // notification is enough for the app to act.
        prefs.putStringSet("prefAutostartIndependentConditions", Collections.singleton("20"));
        NotificationListener listener = listener();
        listener.onNotificationPosted(navigation("com.waze", 1));
        // idleFor advances simulated time by one second and runs every main-looper task due by
        // then, delayed ones included.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 9 is the id the driving notification is checked under.
        assertTrue(active(9));
    }

    @Test
    public void otherNotificationIdOfNavigationAppIsIgnoredAndDoesNotHoldBackTheNavigationOne() {
        prefs.putStringSet("prefAutostartIndependentConditions", Collections.singleton("20"));
        NotificationListener listener = listener();
        listener.onNotificationPosted(navigation("com.waze", 2));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The foreign id shows nothing; the later post with id 1 must still work, so the first one
        // left no state that blocks it.
        assertFalse(active(9));
        listener.onNotificationPosted(navigation("com.waze", 1));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(active(9));
    }

    @Test
    public void postedNavigationNotificationStartsBackgroundRecording() {
        prefs.putStringSet("prefAutostartIndependentConditions", Collections.singleton("20"));
        // With action value "2", the activity started below must carry the start_background_rec
        // action.
        prefs.putString("prefAutostartAction", "2");
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        listener().onNotificationPosted(navigation("net.osmand", 1005));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Takes the oldest activity start recorded by the application and removes it from the
        // queue; null when nothing was started, which the next line rejects.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("cz.lannelor.dashcamtravel.intent.action.autostart.start_background_rec", started.getAction());
    }

    @Test
    public void removedNavigationNotificationStopsBackgroundRecording() {
        prefs.putStringSet("prefAutostopIndependentConditions", Collections.singleton("10"));
        // Created before the removal so a live instance exists; checking that isStoppedBySelf is
        // false first shows the later true comes from the removal.
        ServiceController<ServiceRecord> record = Robolectric.buildService(ServiceRecord.class).create();
        assertFalse(shadowOf(record.get()).isStoppedBySelf());
        // A different navigation package from the posting tests, and a removal rather than a post.
        listener().onNotificationRemoved(navigation("com.google.android.apps.maps", 1));
        // Runs only the tasks already due, without advancing the clock.
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(record.get()).isStoppedBySelf());
    }
}

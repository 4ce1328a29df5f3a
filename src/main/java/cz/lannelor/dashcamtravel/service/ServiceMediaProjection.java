/*
 * Runs as a foreground service of the media-projection type. onCreate builds a hidden-graphics
 * notification and hands UiHelper a task that enters the foreground with it. That task then queues
 * a local broadcast 100 ms later on a main-thread handler, so listeners learn that the service is
 * up. onDestroy clears that handler. Clients start the service rather than bind to it.
 */
package cz.lannelor.dashcamtravel.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import unnamed.AppUtils;
import unnamed.ForegroundHelper;
import unnamed.NotificationHelper;
import unnamed.UiHelper;

/**
 * Foreground service for media projection; announces itself via a local broadcast
 */
public final class ServiceMediaProjection extends Service {
    public static final Companion Companion = new Companion(null);

    public final String tag = ServiceMediaProjection.class.getSimpleName();
    public final NotificationHelper notificationHelper = new NotificationHelper();
    /**
     * Tied to the main looper, so the delayed broadcast runs on the main thread. onDestroy empties
     * its queue.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    private final void runBroadcast() {
        this.broadcastServiceRunning();
    }

    public final void broadcastServiceRunning() {
        // Receivers registered with LocalBroadcastManager for this action are notified. The intent
        // carries no extras.
        Intent broadcastIntent = new Intent("cz.lannelor.dashcamtravel.broadcastAction.serviceMediaProjectionRunning");
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(this.getApplicationContext());
        Intrinsics.checkNotNullExpressionValue(mLocalBroadcastManager, "getInstance(...)");
        mLocalBroadcastManager.sendBroadcast(broadcastIntent);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Returning null means no client can bind, so the service is used only through start
        // requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.writeLogFile(this.tag, "onCreate()", 7);
        final Notification notification = notificationHelper.buildHiddenGraphicsNotification();

        // enter the foreground, then announce the running service shortly after
        final class StartForegroundTask extends Lambda implements Function0 {
            StartForegroundTask() {
                super(0);
            }

            @Override
            public Boolean invoke() {
                // Passes the service, 15 and the notification to ForegroundHelper with the
                // media-projection foreground type. The broadcast is queued only after this call
                // returns.
                ForegroundHelper.startForeground(ServiceMediaProjection.this, 15, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
                // The Boolean returned is the result of postDelayed, which is true when the
                // broadcast was queued.
                return handler.postDelayed(() -> runBroadcast(), 100L);
            }
        }

        UiHelper.execute(new StartForegroundTask());
    }

    @Override
    public void onDestroy() {
        // Removing every callback stops a broadcast that is still pending from announcing a
        // service that has already been destroyed.
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        AppUtils.writeLogFile(this.tag, "onStartCommand()", 7);
        // START_STICKY asks the system to recreate the service if it kills it. Each start request
        // only logs, because the foreground setup happens once, in onCreate.
        return START_STICKY;
    }

    @Override
    public boolean stopService(final Intent name) {
        return super.stopService(name);
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}

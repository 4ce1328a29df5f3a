// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (no Google Play services here): a plain Service whose callbacks are overridden by the app.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Receives push messages. Nothing connects to Firebase on this machine: a message reaches the app
 * only when a caller (e.g. a test) calls {@link #handleIntent(Intent)}, {@link #onMessageReceived}
 * or {@link #onNewToken} itself.
 */
public abstract class FirebaseMessagingService extends Service {

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            handleIntent(intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Handles a delivered intent: its extras are the data of a data message, which is passed on to
     * {@link #onMessageReceived}.
     */
    public void handleIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}

// Stand-in for Google Play services' ActivityRecognitionClient (com.google.android.gms:play-services-location): keeps the registered PendingIntents; no transition is detected here, only one a test hands over.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class ActivityRecognitionClient {

    private static final Map<PendingIntent, ActivityTransitionRequest> REGISTERED = new LinkedHashMap<>();
    private static Context context;

    ActivityRecognitionClient(Context context) {
        ActivityRecognitionClient.context = context.getApplicationContext();
    }

    /**
     * Always succeeds at once and checks no permission, unlike Play services, which requires the
     * activity-recognition permission.
     */
    public Task<Void> requestActivityTransitionUpdates(ActivityTransitionRequest request, PendingIntent pendingIntent) {
        synchronized (REGISTERED) {
            REGISTERED.put(pendingIntent, request);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeActivityTransitionUpdates(PendingIntent pendingIntent) {
        synchronized (REGISTERED) {
            REGISTERED.remove(pendingIntent);
        }
        return Tasks.forResult(null);
    }

    /** A test's own call: sends the event to each PendingIntent whose request asked for its transition. */
    public static void sendTestTransition(ActivityTransitionEvent event) throws PendingIntent.CanceledException {
        Map<PendingIntent, ActivityTransitionRequest> registered;
        synchronized (REGISTERED) {
            registered = new LinkedHashMap<>(REGISTERED);
        }
        for (Map.Entry<PendingIntent, ActivityTransitionRequest> entry : registered.entrySet()) {
            for (ActivityTransition transition : entry.getValue().transitions) {
                if (transition.activityType == event.getActivityType() && transition.transitionType == event.getTransitionType()) {
                    entry.getKey().send(context, 0, new Intent().putExtra(ActivityTransitionResult.EXTRA, new ActivityTransitionResult(event)));
                    break;
                }
            }
        }
    }
}

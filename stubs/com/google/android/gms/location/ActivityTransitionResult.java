// Stand-in for Google Play services' ActivityTransitionResult (com.google.android.gms:play-services-location): the transitions an intent to the registered PendingIntent carries.
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Serializable here, travelling as a serializable extra; Play services' result is Parcelable
 * instead.
 */
public class ActivityTransitionResult implements Serializable {

    static final String EXTRA = "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT";

    private final List<ActivityTransitionEvent> events;

    ActivityTransitionResult(ActivityTransitionEvent event) {
        events = Collections.singletonList(event);
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA);
    }

    public static ActivityTransitionResult extractResult(Intent intent) {
        return hasResult(intent) ? (ActivityTransitionResult) intent.getSerializableExtra(EXTRA) : null;
    }

    public List<ActivityTransitionEvent> getTransitionEvents() {
        return events;
    }
}

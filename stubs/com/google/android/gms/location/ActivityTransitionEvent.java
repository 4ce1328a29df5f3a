// Stand-in for Google Play services' ActivityTransitionEvent (com.google.android.gms:play-services-location): one detected transition.
package com.google.android.gms.location;

import java.io.Serializable;

public class ActivityTransitionEvent implements Serializable {

    private final int activityType;
    private final int transitionType;

    /**
     * Drops the timestamp; Play services keeps it for getElapsedRealTimeNanos.
     */
    public ActivityTransitionEvent(int activityType, int transitionType, long elapsedRealTimeNanos) {
        this.activityType = activityType;
        this.transitionType = transitionType;
    }

    public int getActivityType() {
        return activityType;
    }

    public int getTransitionType() {
        return transitionType;
    }
}

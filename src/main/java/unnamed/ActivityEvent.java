package unnamed;

/**
 * A change of the user's physical activity: activityType uses the activity-recognition codes
 * (0 in vehicle, 1 on bicycle, 2 on foot, 3 still, 7 walking, 8 running), transitionType is 0 when
 * the activity begins and 1 when it ends.
 */
public final class ActivityEvent {

    private final int activityType;
    private final int transitionType;

    public ActivityEvent(int activityType, int transitionType) {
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

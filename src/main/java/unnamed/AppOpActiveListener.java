/*
 * Measures how long an app operation stays active. A start time is stored on the owning tracker
 * when the operation turns on, and the elapsed time is recorded there when it turns off.
 */
package unnamed;

import android.app.AppOpsManager;

public final class AppOpActiveListener implements AppOpsManager.OnOpActiveChangedListener {
    public final OpActiveTracker owner;

    public AppOpActiveListener(OpActiveTracker owner) {
        this.owner = owner;
    }

    @Override
    public final void onOpActiveChanged(String op, int uid, String packageName, boolean active) {
        if (active) {
            OpActiveTracker.setActiveStartTime(owner, System.currentTimeMillis());
            OpActiveTracker.setActive(owner, true);
        } else {
            long now = System.currentTimeMillis();
            // Only record a duration when a valid start time precedes now
            if (OpActiveTracker.getActiveStartTime(owner) > 0L) {
                if (now >= OpActiveTracker.getActiveStartTime(owner)) {
                    // With a start time of 1000 and now at 1500 this records 500; if the clock
                    // went backwards so that now is earlier, nothing is recorded.
                    OpActiveTracker.recordActiveDuration(owner, now - OpActiveTracker.getActiveStartTime(owner));
                }
            }
            OpActiveTracker.setActive(owner, false);
        }
    }
}

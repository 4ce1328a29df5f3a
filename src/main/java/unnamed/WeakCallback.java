/*
 * Handles events for a target held only weakly: once the target is collected the event is dropped;
 * otherwise the target's listener is notified, and the event arguments are ignored.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class WeakCallback implements EventHandler {
    public final WeakReference targetRef;

    public WeakCallback(EventTarget target, CallbackOwner owner) {
        this.targetRef = new WeakReference(target);
    }

    @Override
    public final void onEvent(Object obj, Map map) {
        EventTarget target = (EventTarget) this.targetRef.get();
        if (target == null) {
            return;
        }
        EventTarget.listenerOf(target).notifyEvent();
    }
}

/*
 * Wraps each (first, second) pair in an EventNotification and hands it to the inherited dispatch,
 * one synchronized call at a time.
 */
package unnamed;

import java.util.Set;

public final class EventCollector extends ListenerDispatcher implements EventSink {
    public EventCollector(Set set) {
        super(set);
    }

    @Override
    public final synchronized void onEvent(String first, String second) {
        dispatch(new EventNotification(first, second));
    }
}

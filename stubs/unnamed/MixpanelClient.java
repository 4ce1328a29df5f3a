// Stand-in for the Mixpanel client (com.mixpanel.android:mixpanel-android, the app's MixpanelClient): keeps the tracked events in memory.
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Records what the app would send to Mixpanel; nothing leaves the device. */
public final class MixpanelClient {

    /** One tracked event: its name and value. */
    public static final class TrackedEvent {
        public final String name;
        public final Object value;

        TrackedEvent(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String toString() {
            return name + "=" + value;
        }
    }

    private final List<TrackedEvent> events = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean enabled = true;

    public MixpanelClient(Context context) {
    }

    public void trackEvent(String name, Object value) {
        if (enabled && name != null) {
            events.add(new TrackedEvent(name, value));
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The events tracked so far, oldest first (for tests). */
    public List<TrackedEvent> getTrackedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}

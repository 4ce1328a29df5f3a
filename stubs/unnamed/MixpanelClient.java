// Stand-in for the Mixpanel client (com.mixpanel.android:mixpanel-android, the app's MixpanelClient): takes the tracked events and sends nothing.
package unnamed;

import android.content.Context;

/** Takes what the app would send to Mixpanel; nothing leaves the device. */
public final class MixpanelClient {

    public MixpanelClient(Context context) {
    }

    public void trackEvent(String name, Object value) {
    }

    public void setEnabled(boolean enabled) {
    }
}

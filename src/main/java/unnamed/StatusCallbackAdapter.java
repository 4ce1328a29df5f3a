/*
 * Adapts the base callback to a StatusListener by passing each Status it receives straight to the
 * listener's onStatus.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

public final class StatusCallbackAdapter extends ResultCallbackBase {
    public final StatusListener callback;

    public StatusCallbackAdapter(StatusListener callback) {
        this.callback = callback;
    }

    @Override
    public final void _onResult(Status result) {
        this.callback.onStatus(result);
    }
}

/*
 * Runs the supplied no-argument function each time the camera recorder calls its stop listener.
 */
package cz.lannelor.dashcamtravel.screen.record;

import unnamed.CameraRecorder;
import kotlin.jvm.functions.Function0;

public final class CallbackAdapter implements CameraRecorder.StopListener {
    public final Function0 callback;

    public CallbackAdapter(Function0 finishCallback) {
        this.callback = finishCallback;
    }

    @Override
    public void onStopped() {
        this.callback.invoke();
    }
}

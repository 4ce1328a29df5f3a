/*
 * Runs a supplied no-argument function whenever the video recorder controller reports that
 * recording has stopped.
 */
package cz.lannelor.dashcamtravel.screen.record;

import kotlin.jvm.functions.Function0;
import unnamed.VideoRecorderController;

public final class ActionAdapter implements VideoRecorderController.RecordingStopCallback {
    public final Function0 callback;

    public ActionAdapter(Function0 finishCallback) {
        this.callback = finishCallback;
    }

    @Override
    public void onRecordingStopped() {
        this.callback.invoke();
    }
}

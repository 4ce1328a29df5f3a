/*
 * Stops the view model's recorder directly when invoked, without touching the action flag or using
 * the view model's stopRecording path.
 */
package cz.lannelor.dashcamtravel.screen.record;

import unnamed.Function0;
import unnamed.Lambda;
import unnamed.Unit;

public final class ClosePreviewAction extends Lambda implements Function0 {
    public final RecordViewModel viewModel;

    @Override
    public Object invoke() {
        doInvoke();
        return Unit.INSTANCE;
    }

    public ClosePreviewAction(RecordViewModel viewModel) {
        super(0);
        this.viewModel = viewModel;
    }

    public final void doInvoke() {
        this.viewModel.getRecorder().stop();
    }
}

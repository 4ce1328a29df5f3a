/*
 * Clears the view model's action flag and then stops recording with the normal stop type, exactly
 * as the stop-recording action does.
 */
package cz.lannelor.dashcamtravel.screen.record;

import unnamed.Function0;
import unnamed.Lambda;
import unnamed.StopType;
import unnamed.Unit;

public final class ResetRecordingAction extends Lambda implements Function0 {
    public final RecordViewModel viewModel;

    @Override
    public Object invoke() {
        doInvoke();
        return Unit.INSTANCE;
    }

    public ResetRecordingAction(RecordViewModel viewModel) {
        super(0);
        this.viewModel = viewModel;
    }

    public final void doInvoke() {
        this.viewModel.getActionFlags().setActive(false);
        // Mask 2 means the false argument is ignored and the second parameter takes its default
        // value.
        RecordViewModel.stopRecording$default(this.viewModel, StopType.NORMAL, false, 2, (Object) null);
    }
}

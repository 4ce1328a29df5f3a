/*
 * Clears the view model's action flag and then stops recording with the normal stop type.
 */
package cz.lannelor.dashcamtravel.screen.record;

import unnamed.Function0;
import unnamed.Lambda;
import unnamed.StopType;
import unnamed.Unit;

public final class StopRecordingAction extends Lambda implements Function0 {
    public final RecordViewModel viewModel;

    @Override
    public Object invoke() {
        doInvoke();
        return Unit.INSTANCE;
    }

    public StopRecordingAction(RecordViewModel viewModel) {
        super(0);
        this.viewModel = viewModel;
    }

    public final void doInvoke() {
        this.viewModel.getActionFlags().setActive(false);
        // Mask 2 replaces the passed false with the second parameter's default, so only the stop
        // type is given explicitly.
        RecordViewModel.stopRecording$default(this.viewModel, StopType.NORMAL, false, 2, (Object) null);
    }
}

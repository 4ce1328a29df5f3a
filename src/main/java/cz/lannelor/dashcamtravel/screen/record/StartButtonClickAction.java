/*
 * Sets the action flag active, stops the current recording normally and then triggers a click on
 * the binding's timerIcon4 view.
 */
package cz.lannelor.dashcamtravel.screen.record;

import unnamed.Function0;
import unnamed.Lambda;
import unnamed.StopType;
import unnamed.Unit;

public final class StartButtonClickAction extends Lambda implements Function0 {
    public final RecordViewModel viewModel;

    @Override
    public Object invoke() {
        doInvoke();
        return Unit.INSTANCE;
    }

    public StartButtonClickAction(RecordViewModel viewModel) {
        super(0);
        this.viewModel = viewModel;
    }

    public final void doInvoke() {
        this.viewModel.getActionFlags().setActive(true);
        RecordViewModel.stopRecording$default(this.viewModel, StopType.NORMAL, false, 2, null);
        // performClick runs that view's click listener synchronously, only after the stop call has
        // returned.
        RecordViewModel.getViewBinding(this.viewModel).timerIcon4.performClick();
    }
}

/*
 * Handles the trial limit for recordings started from the widget. It clears the action flag, stops
 * recording and shows a banner from the trialLimit format string filled with the widget-specific
 * text. It then either opens the pro offer by intent or shows a ten-second snackbar linking to it,
 * decided by the view model's widget action string.
 */
package cz.lannelor.dashcamtravel.screen.record;

import cz.lannelor.dashcamtravel.R;

import unnamed.Function0;
import unnamed.Intrinsics;
import unnamed.Lambda;
import unnamed.SnackbarDuration;
import unnamed.StopType;
import unnamed.Unit;

public final class WidgetTrialLimitAction extends Lambda implements Function0 {
    public final RecordViewModel viewModel;

    @Override
    public Object invoke() {
        doInvoke();
        return Unit.INSTANCE;
    }

    public WidgetTrialLimitAction(RecordViewModel viewModel) {
        super(0);
        this.viewModel = viewModel;
    }

    public final void doInvoke() {
        this.viewModel.getActionFlags().setActive(false);
        // Mask 2 marks the second parameter as defaulted, so the passed false is not used.
        RecordViewModel.stopRecording$default(this.viewModel, StopType.NORMAL, false, 2, null);
        RecordViewModel.getBanner(this.viewModel).show(String.format(RecordViewModel.getRes(this.viewModel).getString(R.string.trialLimit), RecordViewModel.getRes(this.viewModel).getString(R.string.trialLimitWidget)), "purch_level_c2_v2");
        // Recording started from the widget: open the pro offer directly instead of a snackbar
        if (Intrinsics.areEqual((Object) this.viewModel.getWidgetAction(), (Object) "cz.sampledev.dashcamtravel.intent.action.widget.start_normal_rec")) {
            RecordViewModel.sendActivityIntent(this.viewModel, "cz.sampledev.dashcamtravel.intent.action.pro.professional");
            return;
        }
        // Mask 8 lets the trailing boolean take its default value.
        RecordActivity.showSnackbar$default(RecordViewModel.getActivity(this.viewModel), R.string.trialLimitWidget, SnackbarDuration.LENGTH_SECOND_10, "cz.sampledev.dashcamtravel.intent.action.pro.professional", false, 8, (Object) null);
    }
}

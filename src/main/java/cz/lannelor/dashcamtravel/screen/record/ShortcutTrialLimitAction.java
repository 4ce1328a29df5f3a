/*
 * Handles the trial limit for recordings started from a shortcut. It clears the action flag, stops
 * recording and shows a banner built from the trialLimit format string filled with the
 * shortcut-specific message. It then either sends the pro offer intent directly or shows a
 * ten-second snackbar pointing at it, chosen by the view model's shortcut action string.
 */
package cz.lannelor.dashcamtravel.screen.record;

import cz.lannelor.dashcamtravel.R;

import unnamed.Function0;
import unnamed.Intrinsics;
import unnamed.Lambda;
import unnamed.SnackbarDuration;
import unnamed.StopType;
import unnamed.Unit;

public final class ShortcutTrialLimitAction extends Lambda implements Function0 {
    public final RecordViewModel viewModel;

    @Override
    public Object invoke() {
        doInvoke();
        return Unit.INSTANCE;
    }

    public ShortcutTrialLimitAction(RecordViewModel viewModel) {
        super(0);
        this.viewModel = viewModel;
    }

    public final void doInvoke() {
        this.viewModel.getActionFlags().setActive(false);
        // Mask 2 marks the second parameter as defaulted, so the false passed here does not take
        // effect.
        RecordViewModel.stopRecording$default(this.viewModel, StopType.NORMAL, false, 2, null);
        RecordViewModel.getBanner(this.viewModel).show(String.format(RecordViewModel.getRes(this.viewModel).getString(R.string.trialLimit), RecordViewModel.getRes(this.viewModel).getString(R.string.trialLimitShortcut)), "purch_level_c2_v2");
        // Recording started from a shortcut: open the pro offer directly instead of a snackbar
        if (Intrinsics.areEqual((Object) this.viewModel.getShortcutAction(), (Object) "cz.sampledev.dashcamtravel.intent.action.shortcut.start_normal_rec")) {
            RecordViewModel.sendActivityIntent(this.viewModel, "cz.sampledev.dashcamtravel.intent.action.pro.professional");
            return;
        }
        // Mask 8 lets the trailing boolean fall back to its default value.
        RecordActivity.showSnackbar$default(RecordViewModel.getActivity(this.viewModel), R.string.trialLimitShortcut, SnackbarDuration.LENGTH_SECOND_10, "cz.sampledev.dashcamtravel.intent.action.pro.professional", false, 8, (Object) null);
    }
}

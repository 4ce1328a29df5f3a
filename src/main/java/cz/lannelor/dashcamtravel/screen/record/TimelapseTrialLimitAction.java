/*
 * Handles the trial limit for timelapse recording. It clears the action flag, stops recording and
 * shows a banner from the trialLimit format string filled with the timelapse message. If the
 * recording came from autostart, a shortcut or the widget, it sends the pro offer intent.
 * Otherwise it shows a ten-second snackbar offering it.
 */
package cz.lannelor.dashcamtravel.screen.record;

import cz.lannelor.dashcamtravel.R;

import unnamed.Function0;
import unnamed.Intrinsics;
import unnamed.Lambda;
import unnamed.SnackbarDuration;
import unnamed.StopType;
import unnamed.Unit;

public final class TimelapseTrialLimitAction extends Lambda implements Function0 {
    public final RecordViewModel viewModel;

    @Override
    public Object invoke() {
        doInvoke();
        return Unit.INSTANCE;
    }

    public TimelapseTrialLimitAction(RecordViewModel viewModel) {
        super(0);
        this.viewModel = viewModel;
    }

    public final void doInvoke() {
        this.viewModel.getActionFlags().setActive(false);
        // Mask 2 means the false argument is replaced by the second parameter's default.
        RecordViewModel.stopRecording$default(this.viewModel, StopType.NORMAL, false, 2, null);
        RecordViewModel.getBanner(this.viewModel).show(String.format(RecordViewModel.getRes(this.viewModel).getString(R.string.trialLimit), RecordViewModel.getRes(this.viewModel).getString(R.string.trialLimitTimelapse)), "purch_level_c2_v2");
        // Recording started from outside the app: open the pro offer directly instead of a snackbar
        if (Intrinsics.areEqual((Object) this.viewModel.getAutostartAction(), (Object) "cz.sampledev.dashcamtravel.intent.action.autostart.start_normal_rec") || Intrinsics.areEqual((Object) this.viewModel.getShortcutAction(), (Object) "cz.sampledev.dashcamtravel.intent.action.shortcut.start_normal_rec") || Intrinsics.areEqual((Object) this.viewModel.getWidgetAction(), (Object) "cz.sampledev.dashcamtravel.intent.action.widget.start_normal_rec")) {
            RecordViewModel.sendActivityIntent(this.viewModel, "cz.sampledev.dashcamtravel.intent.action.pro.professional");
            return;
        }
        // Mask 8 marks the trailing boolean as defaulted; this snackbar is reached only when none
        // of the three start actions matched.
        RecordActivity.showSnackbar$default(RecordViewModel.getActivity(this.viewModel), R.string.trialLimitTimelapse, SnackbarDuration.LENGTH_SECOND_10, "cz.sampledev.dashcamtravel.intent.action.pro.professional", false, 8, (Object) null);
    }
}

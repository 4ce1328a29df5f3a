package cz.lannelor.dashcamtravel.screen.record;

import cz.lannelor.dashcamtravel.R;

import unnamed.Function0;
import unnamed.Intrinsics;
import unnamed.Lambda;
import unnamed.SnackbarDuration;
import unnamed.StopType;
import unnamed.Unit;

public final class AutostartTrialLimitAction extends Lambda implements Function0 {
    public final RecordViewModel viewModel;

    @Override
    public Object invoke() {
        doInvoke();
        return Unit.INSTANCE;
    }

    public AutostartTrialLimitAction(RecordViewModel viewModel) {
        super(0);
        this.viewModel = viewModel;
    }

    public final void doInvoke() {
        this.viewModel.getActionFlags().setActive(false);
        // Mask 2 marks the second parameter as defaulted, so the false passed here is replaced by
        // that parameter's default value.
        RecordViewModel.stopRecording$default(this.viewModel, StopType.NORMAL, false, 2, null);
        RecordViewModel.getBanner(this.viewModel).show(String.format(RecordViewModel.getRes(this.viewModel).getString(R.string.trialLimit), RecordViewModel.getRes(this.viewModel).getString(R.string.trialLimitAutostart)), "purch_level_c2_v2");
        // Recording started by autostart: open the pro offer directly instead of a snackbar
        if (Intrinsics.areEqual((Object) this.viewModel.getAutostartAction(), (Object) "cz.sampledev.dashcamtravel.intent.action.autostart.start_normal_rec")) {
            RecordViewModel.sendActivityIntent(this.viewModel, "cz.sampledev.dashcamtravel.intent.action.pro.professional");
            return;
        }
        // Mask 8 marks the trailing boolean as defaulted; the snackbar lasts ten seconds and
        // carries the pro offer action.
        RecordActivity.showSnackbar$default(RecordViewModel.getActivity(this.viewModel), R.string.trialLimitAutostart, SnackbarDuration.LENGTH_SECOND_10, "cz.sampledev.dashcamtravel.intent.action.pro.professional", false, 8, (Object) null);
    }
}

/*
 * Looks up the free space for the recorder's current output file and stores it as the allocated
 * size in the storage stats; despite its name it sends no intent.
 */
package cz.lannelor.dashcamtravel.screen.record;

import unnamed.Function0;
import unnamed.Lambda;
import unnamed.StorageUtils;
import unnamed.Unit;

public final class SendActivityIntentAction extends Lambda implements Function0 {
    public final RecordViewModel viewModel;

    @Override
    public Object invoke() {
        doInvoke();
        return Unit.INSTANCE;
    }

    public SendActivityIntentAction(RecordViewModel viewModel) {
        super(0);
        this.viewModel = viewModel;
    }

    public final void doInvoke() {
        // The output file is fetched at call time, so the figure follows whichever file the
        // recorder holds at that moment.
        this.viewModel.getStats().getStorageStats().setAllocatedSize(StorageUtils.getFreeSpace(RecordViewModel.getActivity(this.viewModel), this.viewModel.getRecorder().getOutputFile()));
    }
}

/*
 * Function0 that launches the move-files intent through ActivityMain's result launcher.
 * handleResult runs when that result comes back. On RESULT_OK (-1) it shows an "ok" toast and
 * calls ActivityMain.onFilesMoved; any other code, such as a cancel, does nothing.
 */
package cz.lannelor.dashcamtravel.screen;

import android.content.Intent;

import cz.lannelor.dashcamtravel.R;

import unnamed.ActivityResult;
import unnamed.AppUtils;
import unnamed.Function0;
import unnamed.IntentBuilder;
import unnamed.Lambda;
import unnamed.Unit;

public final class ActivityResultAction extends Lambda implements Function0 {
    public final ActivityMain activity;

    public ActivityResultAction(final ActivityMain activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        this.invokeAction();
        // Returning Unit.INSTANCE satisfies the Function0 contract for Kotlin callers.
        return Unit.INSTANCE;
    }

    public final void invokeAction() {
        Intent moveFiles = new IntentBuilder(this.activity.getActivityContext()).moveFilesIntent();
        ActivityMain.getResultLauncher(this.activity).launch(moveFiles, (v) -> ActivityResultAction.handleResult(activity, (ActivityResult) v));
    }

    public static final void handleResult(final ActivityMain main, ActivityResult v) {
        if (v.getResultCode() == -1) {
            AppUtils.showToast(main.getActivityContext(), main.getString(R.string.ok), 1);
            ActivityMain.onFilesMoved(main);
        }
    }
}

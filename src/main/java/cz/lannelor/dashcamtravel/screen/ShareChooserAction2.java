/*
 * Function0 that, when invoked, shows the stored intent in an untitled system chooser started from
 * the stored ActivityMain, so the user chooses the handling app.
 */
package cz.lannelor.dashcamtravel.screen;

import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ShareChooserAction2 extends Lambda implements Function0 {
    public final ActivityMain activity;
    public final Intent intent;

    public ShareChooserAction2(final ActivityMain activity, final Intent intent) {
        super(0);
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public Object invoke() {
        // Performs the launch; Unit.INSTANCE is returned only to satisfy the Function0 contract.
        invokeAction();
        return Unit.INSTANCE;
    }

    public final void invokeAction() {
        Intent shareIntent = Intent.createChooser(this.intent, null);
        this.activity.startActivity(shareIntent);
    }
}

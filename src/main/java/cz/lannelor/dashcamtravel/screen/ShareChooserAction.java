/*
 * Function0 holding an ActivityMain and an intent. Invoking it wraps the intent in a system
 * chooser with no title and starts it, so the user picks the target app each time.
 */
package cz.lannelor.dashcamtravel.screen;

import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ShareChooserAction extends Lambda implements Function0 {
    public final ActivityMain activity;
    public final Intent intent;

    public ShareChooserAction(final ActivityMain activity, final Intent intent) {
        super(0);
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public Object invoke() {
        // Starts the chooser, then returns Unit.INSTANCE, which is what Kotlin Function0 callers
        // expect.
        this.invokeAction();
        return Unit.INSTANCE;
    }

    public final void invokeAction() {
        Intent shareIntent = Intent.createChooser(this.intent, null);
        this.activity.startActivity(shareIntent);
    }
}

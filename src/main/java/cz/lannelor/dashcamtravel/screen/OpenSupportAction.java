/*
 * Function0 that opens support from ActivityMain: each invocation builds the support intent from
 * the activity's context and starts it.
 */
package cz.lannelor.dashcamtravel.screen;

import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import unnamed.IntentBuilder;

public final class OpenSupportAction extends Lambda implements Function0 {
    public final ActivityMain activity;

    public OpenSupportAction(final ActivityMain activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        // Performs the launch; the Unit.INSTANCE result only satisfies Function0 for Kotlin
        // callers.
        invokeAction();
        return Unit.INSTANCE;
    }

    public final void invokeAction() {
        Intent support = new IntentBuilder(this.activity.getActivityContext()).supportIntent();
        this.activity.startActivity(support);
    }
}

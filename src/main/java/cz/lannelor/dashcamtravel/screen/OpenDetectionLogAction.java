/*
 * Function0 that opens the detection log from ActivityMain: each invocation builds the detection
 * log intent from the activity's context and starts it.
 */
package cz.lannelor.dashcamtravel.screen;

import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import unnamed.IntentBuilder;

public final class OpenDetectionLogAction extends Lambda implements Function0 {
    public final ActivityMain activity;

    public OpenDetectionLogAction(final ActivityMain activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        // Performs the launch; Unit.INSTANCE is returned only to satisfy Function0 for Kotlin
        // callers.
        invokeAction();
        return Unit.INSTANCE;
    }

    public final void invokeAction() {
        Intent detectionLog = new IntentBuilder(this.activity.getActivityContext()).detectionLogIntent();
        this.activity.startActivity(detectionLog);
    }
}

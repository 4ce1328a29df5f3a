/*
 * Function0 that starts the rate intent from ActivityMain, building it from the activity's context
 * on every invocation.
 */
package cz.lannelor.dashcamtravel.screen;

import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import unnamed.IntentBuilder;

public final class OpenRateAction extends Lambda implements Function0 {
    public final ActivityMain activity;

    public OpenRateAction(final ActivityMain activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        // Starts the rate intent, then returns Unit.INSTANCE, as Function0 callers expect.
        invokeAction();
        return Unit.INSTANCE;
    }

    public final void invokeAction() {
        Intent rate = new IntentBuilder(this.activity.getActivityContext()).rateIntent();
        this.activity.startActivity(rate);
    }
}

/*
 * Function0 that opens the help screen from ActivityMain, building the help intent from the
 * activity's context on every invocation.
 */
package cz.lannelor.dashcamtravel.screen;

import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import unnamed.IntentBuilder;

public final class OpenHelpAction extends Lambda implements Function0 {
    public final ActivityMain activity;

    public OpenHelpAction(final ActivityMain activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        // Starts the help intent, then returns Unit.INSTANCE as the Function0 contract requires.
        invokeAction();
        return Unit.INSTANCE;
    }

    public final void invokeAction() {
        Intent help = new IntentBuilder(this.activity.getActivityContext()).helpIntent();
        this.activity.startActivity(help);
    }
}

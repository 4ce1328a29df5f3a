package cz.lannelor.dashcamtravel.screen;

import android.content.Intent;

import unnamed.Function0;
import unnamed.IntentBuilder;
import unnamed.Lambda;
import unnamed.Unit;

/**
 * No-argument function that opens help. invoke always returns Unit.INSTANCE after starting it.
 */
public final class OpenHelpAction extends Lambda implements Function0 {
    public final ActivityMain activity;

    public OpenHelpAction(final ActivityMain activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        invokeAction();
        return Unit.INSTANCE;
    }

    public final void invokeAction() {
        // Built from the main activity's context on each invocation.
        Intent help = new IntentBuilder(this.activity.getActivityContext()).helpIntent();
        this.activity.startActivity(help);
    }
}

/*
 * Function0 holding an ActivityMain; each invocation builds the app settings intent from the
 * activity's context and starts it from that activity.
 */
package cz.lannelor.dashcamtravel.screen;

import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import unnamed.IntentBuilder;

public final class OpenAppSettingsAction4 extends Lambda implements Function0 {
    public final ActivityMain activity;

    public OpenAppSettingsAction4(final ActivityMain activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        // The launch happens inside invokeAction; Unit.INSTANCE is returned only to meet the
        // Function0 signature.
        this.invokeAction();
        return Unit.INSTANCE;
    }

    public final void invokeAction() {
        Intent appSettings = new IntentBuilder(this.activity.getActivityContext()).appSettingsIntent();
        this.activity.startActivity(appSettings);
    }
}

/*
 * Function0 bound to one ActivityMain that, when invoked, builds the app settings intent from that
 * activity's context and starts it.
 */
package cz.lannelor.dashcamtravel.screen;

import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import unnamed.IntentBuilder;

public final class OpenAppSettingsAction2 extends Lambda implements Function0 {
    public final ActivityMain activity;

    public OpenAppSettingsAction2(final ActivityMain activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        // Performs the launch first; the Unit.INSTANCE result only satisfies the Kotlin Function0
        // contract.
        invokeAction();
        return Unit.INSTANCE;
    }

    public final void invokeAction() {
        Intent appSettings = new IntentBuilder(this.activity.getActivityContext()).appSettingsIntent();
        this.activity.startActivity(appSettings);
    }
}

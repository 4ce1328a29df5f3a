/*
 * Function0 that opens the app settings screen from ActivityMain. The settings intent is built
 * from the activity's context anew each time the action is invoked.
 */
package cz.lannelor.dashcamtravel.screen;

import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import unnamed.IntentBuilder;

public final class OpenAppSettingsAction extends Lambda implements Function0 {
    public final ActivityMain activity;

    public OpenAppSettingsAction(final ActivityMain activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        // Runs the launch, then returns Unit.INSTANCE, as Function0 callers expect.
        this.invokeAction();
        return Unit.INSTANCE;
    }

    public final void invokeAction() {
        Intent appSettings = new IntentBuilder(this.activity.getActivityContext()).appSettingsIntent();
        this.activity.startActivity(appSettings);
    }
}

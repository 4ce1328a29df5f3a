/*
 * Function0 that opens app settings for the stored ActivityMain by asking IntentBuilder for the
 * settings intent and starting it on each invocation.
 */
package cz.lannelor.dashcamtravel.screen;

import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import unnamed.IntentBuilder;

public final class OpenAppSettingsAction3 extends Lambda implements Function0 {
    public final ActivityMain activity;

    public OpenAppSettingsAction3(final ActivityMain activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        // Returns Unit.INSTANCE after starting the activity, so a Kotlin caller sees a Unit
        // result.
        this.invokeAction();
        return Unit.INSTANCE;
    }

    public final void invokeAction() {
        Intent appSettings = new IntentBuilder(this.activity.getActivityContext()).appSettingsIntent();
        this.activity.startActivity(appSettings);
    }
}

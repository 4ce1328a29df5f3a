/*
 * Function0 that opens the permissions screen from ActivityMain; the permissions intent is built
 * from the activity's context each time it runs.
 */
package cz.lannelor.dashcamtravel.screen;

import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import unnamed.IntentBuilder;

public final class OpenPermissionsAction extends Lambda implements Function0 {
    public final ActivityMain activity;

    public OpenPermissionsAction(final ActivityMain activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        // Performs the launch, then returns Unit.INSTANCE so that Kotlin callers receive a Unit
        // value.
        invokeAction();
        return Unit.INSTANCE;
    }

    public final void invokeAction() {
        Intent permissions = new IntentBuilder(this.activity.getActivityContext()).permissionsIntent();
        this.activity.startActivity(permissions);
    }
}

/*
 * Animation listener that, when the animation ends, fixes the view's alpha at 0 and then runs the
 * supplied callback. Start and repeat events are ignored.
 */
package cz.lannelor.dashcamtravel.screen;

import android.view.View;
import android.view.animation.Animation;

import androidx.annotation.NonNull;

import kotlin.jvm.functions.Function0;

public final class FadeOutListener implements Animation.AnimationListener {
    public final View view;
    public final Function0 callback;

    public FadeOutListener(final View view, final Function0 callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void onAnimationStart(@NonNull Animation animation) {
    }

    @Override
    public void onAnimationEnd(@NonNull Animation animation) {
        // Alpha is set before the callback runs, so the callback already sees a fully transparent
        // view.
        this.view.setAlpha(0.0F);
        this.callback.invoke();
    }

    @Override
    public void onAnimationRepeat(@NonNull Animation animation) {
    }
}

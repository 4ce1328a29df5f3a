/*
 * Several instances share one IntRef counter and the same totalCount. Each animation end
 * increments that shared counter, so onFinished runs once, on the end that brings the count up to
 * totalCount.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Restores a view once its animation ends and runs the callback after the last animation
 * of the sequence has finished.
 */
public final class AnimationEndListener implements Animation.AnimationListener {
    public final Animation targetAnimation;
    public final View view;
    public final int totalCount;
    public final Ref.IntRef counter;
    public final Function0 onFinished;

    public AnimationEndListener(Animation animation, View view, int totalCount, Ref.IntRef counter, Function0 onFinished) {
        this.targetAnimation = animation;
        this.view = view;
        this.totalCount = totalCount;
        this.counter = counter;
        this.onFinished = onFinished;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
        // Detached first, so later ends of this same animation no longer reach this listener or
        // touch the shared counter.
        targetAnimation.setAnimationListener(null);
        // Undoes the hardware layer that RecordViewAnimator.animateSequence sets on the view
        // before starting its animation.
        view.setLayerType(View.LAYER_TYPE_NONE, null);
        view.setVisibility(View.VISIBLE);
        view.clearAnimation();
        // Pre-increment: with totalCount 3, the ends raise element to 1, 2 and then 3, and only
        // the third one invokes onFinished.
        if (totalCount == ++counter.element) {
            onFinished.invoke();
        }
    }
}

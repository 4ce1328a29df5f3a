/*
 * Runs the fade, blink and entrance animations of a recording screen, with durations read once
 * from integer resources. animateAlpha either runs a ViewPropertyAnimator or, when the global
 * animator duration scale is 0, posts the final alpha to a main-looper handler; fadeTo and
 * fadeToWithInterpolator call it. animateViews fades views in or out and tracks faded-in views in
 * animatingViews. animateSequence picks steps from the display-graphics preference and starts them
 * with cumulative offsets, sharing one counter so its callback runs after the last step ends. The
 * $default methods apply bit masks that reset arguments to defaults.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.google.android.gms.maps.MapView;

import cz.lannelor.dashcamtravel.R;
import cz.lannelor.dashcamtravel.screen.record.RecordViewModel;

import java.util.ArrayList;
import java.util.Set;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class RecordViewAnimator {
    public final Context context;
    public final Resources resources;
    public final PreferenceStore sharedPrefs;
    public final String tag;
    public final ContentResolver contentResolver;
    /**
     * Milliseconds, passed to ViewPropertyAnimator.setDuration in animateViews;
     * fadeOutFastDuration replaces fadeOutDuration when fast is set.
     */
    public final long fadeInDuration;
    public final long fadeOutDuration;
    public final long fadeOutFastDuration;
    /**
     * Bound to the main looper, so delayed alpha changes from animateAlpha run on the UI thread.
     */
    public final Handler handler;
    /**
     * Holds views whose fade-in has started and whose fade-out has not. animateViews' listeners
     * add and remove them, and getAnimatingViews returns this same list, so callers see its live
     * contents.
     */
    public final ArrayList animatingViews;

    public RecordViewAnimator(Context ctxApp, PreferenceStore sharedPref) {
        Intrinsics.checkNotNullParameter(ctxApp, "ctxApp");
        Intrinsics.checkNotNullParameter(sharedPref, "sharedPref");
        this.context = ctxApp;
        this.sharedPrefs = sharedPref;
        tag = RecordViewAnimator.class.getSimpleName();
        Resources resources = context.getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "getResources(...)");
        this.resources = resources;
        contentResolver = context.getContentResolver();
        fadeInDuration = (long) resources.getInteger(R.integer.act_record_sport_mode_fade_in);
        fadeOutDuration = (long) resources.getInteger(R.integer.act_record_sport_mode_fade_out);
        fadeOutFastDuration = (long) resources.getInteger(R.integer.act_record_sport_mode_fade_out_fast);
        handler = new Handler(Looper.getMainLooper());
        animatingViews = new ArrayList();
    }

    /**
     * Mask bit 2 resets animate and bit 4 resets fast to false, so mask 6 calls
     * animateViews(viewArr, false, false); obj is ignored.
     */
    public static void animateViews$default(final RecordViewAnimator recordViewAnimator, final View[] viewArr, boolean animate, boolean fast, int i, Object obj) {
        if ((i & 2) != 0) {
            animate = false;
        }
        if ((i & 4) != 0) {
            fast = false;
        }
        recordViewAnimator.animateViews(viewArr, animate, fast);
    }

    /**
     * Mask bit 8 drops the interpolator and bit 0x10 drops the callback, so mask 0x18 behaves like
     * fadeTo.
     */
    public static void animateAlpha$default(final RecordViewAnimator recordViewAnimator, final View view, float alpha, long duration, Interpolator interpolator, Function1 callback, int i, Object obj) {
        if ((i & 8) != 0) {
            interpolator = null;
        }
        if ((i & 0x10) != 0) {
            callback = null;
        }
        recordViewAnimator.animateAlpha(view, alpha, duration, interpolator, callback);
    }

    /**
     * Handler path of animateAlpha: sets the alpha at once, then hands the view to the callback,
     * as invokeEndAction does after a real animation.
     */
    public static final void setAlphaAndNotify(View view, float alpha, Function1 callback) {
        Intrinsics.checkNotNullParameter(view, "$view");
        view.setAlpha(alpha);
        if (callback != null) {
            callback.invoke(view);
        }
    }

    public final ArrayList getAnimatingViews() {
        return animatingViews;
    }

    public final void fadeTo(View view, float alpha, long duration) {
        Intrinsics.checkNotNullParameter(view, "view");
        animateAlpha(view, alpha, duration, null, null);
    }

    public final void fadeToWithInterpolator(View view, float alpha, long duration, Interpolator interpolator) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(interpolator, "interpolator");
        animateAlpha(view, alpha, duration, interpolator, null);
    }

    /**
     * In both branches the callback, if given, receives the view after the target alpha is
     * reached; the interpolator only affects the animated branch.
     */
    public final void animateAlpha(View view, float alpha, long duration, Interpolator interpolator, Function1 callback) {
        Intrinsics.checkNotNullParameter(view, "view");
        // With system animations turned off, apply the final alpha after the duration instead.
        if (Settings.Global.getFloat(contentResolver, "animator_duration_scale", 1.0f) == 0.0f) {
            // Drops the pending delayed alpha change of this view only, so the latest posted one
            // for each view is applied.
            handler.removeCallbacksAndMessages(view);
            // The view is the message token, which is what lets removeCallbacksAndMessages(view)
            // cancel it; with duration 300, the alpha is set 300 ms of uptime later.
            handler.postAtTime(() -> setAlphaAndNotify(view, alpha, callback), view, SystemClock.uptimeMillis() + duration);
            return;
        }
        // withEndAction runs only when the animation ends normally, so a canceled fade never calls
        // the callback.
        ViewPropertyAnimator viewPropertyAnimatorWithEndAction = view.animate().alpha(alpha).setDuration(duration).withEndAction(() -> invokeEndAction(callback, view));
        Intrinsics.checkNotNullExpressionValue(viewPropertyAnimatorWithEndAction, "withEndAction(...)");
        if (interpolator != null) {
            viewPropertyAnimatorWithEndAction.setInterpolator((TimeInterpolator) interpolator);
        }
        viewPropertyAnimatorWithEndAction.start();
    }


    /**
     * fadeIn true fades each non-null view to alpha 1 and makes it visible. false fades views that
     * are not GONE to 0 and sets GONE at the end. One try wraps the whole loop, so an exception
     * stops it and later views stay untouched.
     */
    public final void animateViews(View[] views, boolean fadeIn, boolean fast) {
        Intrinsics.checkNotNullParameter(views, "views");
        try {
            for (View view : views) {
                if (view != null) {
                    if (fadeIn) {
                        // Views already in animatingViews are skipped, so repeated fade-in calls
                        // don't restart a view's fade-in. A view joins the list only once its
                        // animation actually starts.
                        if (!animatingViews.contains(view)) {
                            ViewPropertyAnimator viewPropertyAnimatorDuration = view.animate().alpha(1.0f).setDuration(fadeInDuration);
                            Intrinsics.checkNotNullExpressionValue(viewPropertyAnimatorDuration, "setDuration(...)");
                            viewPropertyAnimatorDuration.setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    Intrinsics.checkNotNullParameter(animation, "anim");
                                    animatingViews.add(view);
                                }
                            });
                            viewPropertyAnimatorDuration.start();
                            // Set after start(), so a view left GONE by an earlier fade-out
                            // reappears and fades up from its current alpha.
                            view.setVisibility(View.VISIBLE);
                        }
                    } else if (view.getVisibility() != View.GONE) {
                        ViewPropertyAnimator viewPropertyAnimatorDuration2 = view.animate().alpha(0.0f).setDuration(fadeOutDuration);
                        Intrinsics.checkNotNullExpressionValue(viewPropertyAnimatorDuration2, "setDuration(...)");
                        if (fast) {
                            viewPropertyAnimatorDuration2.setDuration(fadeOutFastDuration);
                        }
                        // The view leaves animatingViews as soon as its fade-out starts, so a
                        // fade-in call during the fade-out is not skipped.
                        viewPropertyAnimatorDuration2.setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                Intrinsics.checkNotNullParameter(animation, "anim");
                                animatingViews.remove(view);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                Intrinsics.checkNotNullParameter(animation, "anim");
                                view.setVisibility(View.GONE);
                            }
                        });
                        viewPropertyAnimatorDuration2.start();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    /**
     * End action of the animated branch of animateAlpha; a null callback leaves nothing to notify.
     */
    public static final void invokeEndAction(Function1 callback, View view) {
        Intrinsics.checkNotNullParameter(view, "$view");
        if (callback != null) {
            callback.invoke(view);
        }
    }


    /**
     * Both images pulse together from alpha 0.25 to 1. At 100 ms per run, 15 repeats make 16 runs,
     * about 1.6 s, ending at alpha 1 under the default restart mode. Does nothing if either view
     * is null.
     */
    public final void blinkImages(ImageView imageView, ImageView imageView2) {
        if (imageView == null || imageView2 == null) {
            return;
        }
        ObjectAnimator objectAnimatorOfFloat = ObjectAnimator.ofFloat(imageView, "alpha", 0.25f, 1.0f);
        objectAnimatorOfFloat.setDuration(100L);
        objectAnimatorOfFloat.setRepeatCount(15);
        ObjectAnimator objectAnimatorOfFloat2 = ObjectAnimator.ofFloat(imageView2, "alpha", 0.25f, 1.0f);
        objectAnimatorOfFloat2.setDuration(100L);
        objectAnimatorOfFloat2.setRepeatCount(15);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(objectAnimatorOfFloat).with(objectAnimatorOfFloat2);
        animatorSet.start();
    }

    /**
     * Fills three parallel lists of animation, view and extra delay in display order, then gives
     * each animation a start offset equal to the running sum of delays. The end layout and the
     * three timer icons are always added; the other steps depend on keys in the display-graphics
     * set.
     */
    public final void animateSequence(RecordActivityBinding viewBinding, RecordViewModel viewModel, Function0 finished) {
        Intrinsics.checkNotNullParameter(viewBinding, "viewBinding");
        Intrinsics.checkNotNullParameter(viewModel, "viewModel");
        Intrinsics.checkNotNullParameter(finished, "finished");
        SpeedometerRecordState stateSpeedometer = viewModel.getSpeedometerState();
        ArrayList animations = new ArrayList();
        ArrayList views = new ArrayList();
        ArrayList delays = new ArrayList();
        int delay = 0;
        Set<String> displayGraphics = sharedPrefs.getDisplayGraphics();
        animations.add(AnimationUtils.loadAnimation(context, R.anim.act_record_from_top));
        views.add(viewBinding.endLayout);
        delays.add(Integer.valueOf(1000));
        if (displayGraphics.contains("11")) {
            stateSpeedometer.getTimeText().setValue(0);
            animations.add(AnimationUtils.loadAnimation(context, R.anim.act_record_from_left));
            views.add(viewBinding.statsLayout);
            delays.add(0);
        }
        // The map step also needs the view model to currently hold a MapView.
        if (displayGraphics.contains("1") && viewModel.getMapView() != null) {
            animations.add(AnimationUtils.loadAnimation(context, R.anim.act_record_from_right));
            MapView obj = viewModel.getMapView();
            Intrinsics.checkNotNull(obj);
            views.add(obj);
            delays.add(0);
        }
        stateSpeedometer.getStartButtonPadding().setValue(0);
        animations.add(AnimationUtils.loadAnimation(context, R.anim.act_record_fade_in));
        views.add(viewBinding.timerIcon2);
        delays.add(500);
        stateSpeedometer.getSaveDelayedIcon().setValue(0);
        animations.add(AnimationUtils.loadAnimation(context, R.anim.act_record_fade_in));
        views.add(viewBinding.timerIcon4);
        delays.add(0);
        stateSpeedometer.getStartButtonState().setValue(0);
        animations.add(AnimationUtils.loadAnimation(context, R.anim.act_record_fade_in));
        views.add(viewBinding.timerIcon3);
        delays.add(0);
        if (displayGraphics.contains("5")) {
            stateSpeedometer.getAltitudeUnitLabelState().setValue(0);
            animations.add(AnimationUtils.loadAnimation(context, R.anim.act_record_fade_in));
            views.add(viewBinding.timerLayout);
            delays.add(500);
        }
        if (displayGraphics.contains("8")) {
            animations.add(AnimationUtils.loadAnimation(context, R.anim.act_record_fade_in));
            views.add(viewBinding.divider2);
            delays.add(0);
            animations.add(AnimationUtils.loadAnimation(context, R.anim.act_record_fade_in));
            views.add(viewBinding.divider1);
            delays.add(0);
        }
        // Any one of these keys adds the footerIcon7 step; otherwise no step is added and the more
        // state gets 8 instead of 0.
        if (displayGraphics.contains("9") || displayGraphics.contains("3") || displayGraphics.contains("18") || displayGraphics.contains("4") || displayGraphics.contains("20") || displayGraphics.contains("7")) {
            stateSpeedometer.getMoreState().setValue(0);
            animations.add(AnimationUtils.loadAnimation(context, R.anim.act_record_fade_in));
            views.add(viewBinding.footerIcon7);
            delays.add(0);
        } else {
            stateSpeedometer.getMoreState().setValue(8);
        }
        // Every listener compares the shared counter with this size. If starting a step throws,
        // that step is reported and skipped, its end is never counted, and finished is not called.
        int size = animations.size();
        Ref.IntRef completionCounter = new Ref.IntRef();
        for (int i = 0; i < size; i++) {
            Object obj2 = delays.get(i);
            Intrinsics.checkNotNullExpressionValue(obj2, "get(...)");
            // With no optional keys, the delays 1000, 500, 0, 0 give offsets 1000, 1500, 1500,
            // 1500. The timerLayout step adds 500 to its own offset and to every later one.
            delay += ((Number) obj2).intValue();
            try {
                Object obj3 = animations.get(i);
                Intrinsics.checkNotNullExpressionValue(obj3, "get(...)");
                Animation animation = (Animation) obj3;
                Object obj4 = views.get(i);
                Intrinsics.checkNotNullExpressionValue(obj4, "get(...)");
                View view = (View) obj4;
                // Hardware layer while animating; AnimationEndListener resets it to none and makes
                // the view visible at the end.
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                animation.setStartOffset((long) delay);
                animation.setAnimationListener(new AnimationEndListener(animation, view, size, completionCounter, finished));
                view.startAnimation(animation);
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.reportError("1", e);
            }
        }
    }
}

/*
 * Holds the settings for one highlighted target: the view to spotlight, its shape and effect, an
 * overlay view with its alignment, offset and size multiplier, a listener, and three touch flags.
 * Target.Builder collects these, starting from defaults and changed through chainable setters.
 * build() passes them to a Target whose fields are all final. Apart from the getters, the only
 * behaviour is isTouchInside, which works out the target view's center in window coordinates and
 * passes it with the touch point to the shape.
 */
package unnamed;

import android.graphics.PointF;
import android.view.View;

public final class Target {

    /**
     * Mutable builder in which each setter overwrites one field and returns the same builder, so
     * calls can be chained before build(). No setter checks for null.
     */
    public static final class Builder {
        public static final Builder.Companion companion = new Builder.Companion(null);
        public static final String TAG;
        public static final ca0 DEFAULT_SHAPE;
        public static final o11 DEFAULT_EFFECT;

        public final View targetView;
        public iq2 onTargetListener;

        public jr3 shape;
        public x01 effect;

        public View overlayView;
        public is2 overlayAlignment;
        public PointF offset;
        public PointF overlaySizeMultiplier;
        public boolean cancelable;
        public boolean dismissOnTouch;
        public boolean targetTouchable;

        public static final class Companion {
            private Companion() {
            }

            /**
             * Takes its argument and discards it, then runs the private constructor.
             */
            public Companion(lr0 marker) {
                this();
            }
        }

        /**
         * overlayView and effect have no setters, so they change only if the public fields are
         * assigned. cancelable and dismissOnTouch start false, and onTargetListener starts null.
         */
        public Builder(View targetView2, View overlayView2) {
            this.targetView = targetView2;
            this.overlayView = overlayView2;
            this.shape = DEFAULT_SHAPE;
            this.effect = DEFAULT_EFFECT;
            this.overlayAlignment = is2.MATCH_PARENT_BOTTOM_CENTER;
            // Each builder gets fresh PointF objects, so changing one builder's offset or
            // multiplier leaves every other builder's unchanged.
            this.offset =  new PointF(0.0f, 0.0f);
            this.overlaySizeMultiplier = new PointF(1.0f, 1.0f);
            // Target touch is on by default, unlike the other two boolean flags.
            this.targetTouchable = true;
        }

        public final Builder setShape(jr3 shape2) {
            this.shape = shape2;
            return this;
        }

        public final Builder setDismissOnTouch(boolean dismissOnTouch2) {
            this.dismissOnTouch = dismissOnTouch2;
            return this;
        }

        public final Builder setTargetTouchable(boolean targetTouchable2) {
            this.targetTouchable = targetTouchable2;
            return this;
        }

        // Always clears the cancelable flag; the argument is ignored.
        public final Builder disableCancelable(boolean cancelable2) {
            this.cancelable = false;
            return this;
        }

        public final Builder setOnTargetListener(iq2 onTargetListener2) {
            this.onTargetListener = onTargetListener2;
            return this;
        }

        public final Builder setOverlayAlignment(is2 overlayAlignment2) {
            this.overlayAlignment = overlayAlignment2;
            return this;
        }

        /**
         * The PointF is stored by reference and later handed to Target as overlayOffset, so
         * changing it after build() also changes the built Target.
         */
        public final Builder setOffset(PointF offset2) {
            this.offset = offset2;
            return this;
        }

        public final Builder setOverlaySizeMultiplier(PointF overlaySizeMultiplier2) {
            this.overlaySizeMultiplier = overlaySizeMultiplier2;
            return this;
        }

        /**
         * cancelable starts false and disableCancelable only ever writes false, so each built
         * Target has cancelable false unless the public field is assigned directly.
         */
        public final Target build() {
            return new Target(this.targetView, this.shape, this.effect, this.overlayView, this.overlaySizeMultiplier, this.onTargetListener, this.overlayAlignment, this.offset, this.cancelable, this.dismissOnTouch, this.targetTouchable);
        }

        static {
            // TAG takes the simple name of the outer class, Target, not the name of Builder.
            TAG = Target.class.getSimpleName();
            // These default instances are created once and shared by reference by every builder
            // that keeps its defaults.
            DEFAULT_SHAPE = new ca0(100.0f, null, 0L, null, 0.0f, 0.0f, false, 126, null);
            DEFAULT_EFFECT = new o11(0L, null, 0, 7, null);
        }
    }

    public final View targetView;
    public final jr3 shape;
    public final x01 effect;
    public final View overlayView;
    public final PointF overlaySizeMultiplier;
    public final iq2 onTargetListener;
    public final is2 overlayAlignment;
    public final PointF overlayOffset;
    public final boolean cancelable;
    public final boolean dismissOnTouch;
    public final boolean targetTouchable;

    /**
     * Stores each argument as given, without null checks or copies. build() passes its arguments
     * in this same order.
     */
    public Target(View targetView2, jr3 shape2, x01 effect2, View overlayView2, PointF overlaySizeMultiplier2, iq2 onTargetListener2, is2 overlayAlignment2, PointF overlayOffset2, boolean cancelable2, boolean dismissOnTouch2, boolean targetTouchable2) {
        this.targetView = targetView2;
        this.shape = shape2;
        this.effect = effect2;
        this.overlayView = overlayView2;
        this.overlaySizeMultiplier = overlaySizeMultiplier2;
        this.onTargetListener = onTargetListener2;
        this.overlayAlignment = overlayAlignment2;
        this.overlayOffset = overlayOffset2;
        this.cancelable = cancelable2;
        this.dismissOnTouch = dismissOnTouch2;
        this.targetTouchable = targetTouchable2;
    }

    public final View getTargetView() {
        return this.targetView;
    }

    public final jr3 getShape() {
        return this.shape;
    }

    public final x01 getEffect() {
        return this.effect;
    }

    public final View getOverlayView() {
        return this.overlayView;
    }

    public final PointF getOverlaySizeMultiplier() {
        return this.overlaySizeMultiplier;
    }

    public final iq2 getOnTargetListener() {
        return this.onTargetListener;
    }

    public final is2 getOverlayAlignment() {
        return this.overlayAlignment;
    }

    public final PointF getOverlayOffset() {
        return this.overlayOffset;
    }

    public final boolean getCancelable() {
        return this.cancelable;
    }

    public final boolean getDismissOnTouch() {
        return this.dismissOnTouch;
    }

    public final boolean getTargetTouchable() {
        return this.targetTouchable;
    }

    // Lets the shape decide whether the touch hits it, centered on the target view in window coordinates.
    public final boolean isTouchInside(PointF touchPoint) {
        View targetView2 = this.targetView;
        // A Target built without a target view never reports a hit, and its shape is not
        // consulted.
        if (targetView2 == null) {
            return false;
        }
        int[] location = new int[2];
        // location receives the view's top-left x and y in window coordinates, so touchPoint must
        // use the same coordinate space.
        targetView2.getLocationInWindow(location);
        // Example: a 200x80 view whose top-left corner is at (40, 100) in the window gives a
        // center of (140, 140).
        float centerX = ((float) location[0]) + (((float) this.targetView.getWidth()) / 2.0f);
        float centerY = ((float) location[1]) + (((float) this.targetView.getHeight()) / 2.0f);
        return this.shape.c(new PointF(centerX, centerY), touchPoint);
    }
}

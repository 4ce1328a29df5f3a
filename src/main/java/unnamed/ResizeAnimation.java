/*
 * Drives a view's layout size by straight-line interpolation: the constructor starts with both
 * ends equal to the current size, setWidths and setHeights change the ends, and each frame writes
 * the interpolated size into the layout params and asks for a new layout.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates the layout width and height of a view from one size to another.
 */
public class ResizeAnimation extends Animation {

    private final View view;
    private int fromWidth;
    private int toWidth;
    private int fromHeight;
    private int toHeight;

    public ResizeAnimation(View view) {
        this.view = view;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Layout params win when present, so a special value such as MATCH_PARENT is kept as it
        // is; with no params the measured size is used.
        fromWidth = toWidth = params != null ? params.width : view.getWidth();
        fromHeight = toHeight = params != null ? params.height : view.getHeight();
    }

    public void setWidths(int fromWidth, int toWidth) {
        this.fromWidth = fromWidth;
        this.toWidth = toWidth;
    }

    public void setHeights(int fromHeight, int toHeight) {
        this.fromHeight = fromHeight;
        this.toHeight = toHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // From 100 to 300 at interpolatedTime 0.25 gives 100 + 200 * 0.25 = 150; the int cast
        // drops any fraction.
        params.width = (int) (fromWidth + (toWidth - fromWidth) * interpolatedTime);
        params.height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}

/*
 * Inflates the small layout that holds a screen's ad banner and exposes its FrameLayout root as
 * both adContainer and the binding root.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cz.lannelor.dashcamtravel.R;

/**
 * View binding of layout ad_layout: the container a screen's ad banner is shown in.
 */
public final class AdLayoutBinding implements BindingRoot {
    public final FrameLayout adContainer;

    private AdLayoutBinding(FrameLayout adContainer) {
        this.adContainer = adContainer;
    }

    @Override
    public View getRoot() {
        return adContainer;
    }

    public static AdLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates unattached so the cast applies to the layout's own root; it throws
        // ClassCastException if that root is not a FrameLayout.
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.ad_layout, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true.
            parent.addView(root);
        }
        return new AdLayoutBinding(root);
    }
}

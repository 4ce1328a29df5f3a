/*
 * Wraps the inflated activity_google_maps layout, whose root is a RelativeLayout, and hands that
 * root out through getRoot. inflate builds the view and then calls bind, which only casts an
 * existing root.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;

import cz.lannelor.dashcamtravel.R;

/**
 * Binding of layout activity_google_maps (hand-written: the views the code uses). The map screen finds its views by id.
 */
public final class ActivityGoogleMapsBinding implements BindingRoot {
    private final RelativeLayout rootView;

    private ActivityGoogleMapsBinding(@NonNull RelativeLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityGoogleMapsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityGoogleMapsBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching and adds the view by hand only when asked, so parent must be
        // non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.activity_google_maps, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityGoogleMapsBinding bind(@NonNull View rootView) {
        // The cast throws ClassCastException when the given view is not a RelativeLayout.
        return new ActivityGoogleMapsBinding((RelativeLayout) rootView);
    }
}

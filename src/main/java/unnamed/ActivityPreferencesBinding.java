package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cz.lannelor.dashcamtravel.R;

/**
 * View binding of layout activity_preferences (ActivityPreferences): its root, which holds the
 * container of the preference pages.
 */
public final class ActivityPreferencesBinding implements BindingRoot {
    private final FrameLayout rootView;

    private ActivityPreferencesBinding(FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityPreferencesBinding inflate(LayoutInflater inflater) {
        return new ActivityPreferencesBinding((FrameLayout) inflater.inflate(R.layout.activity_preferences, null, false));
    }
}

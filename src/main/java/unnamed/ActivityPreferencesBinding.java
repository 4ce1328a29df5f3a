package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cz.lannelor.dashcamtravel.R;

/**
 * View binding of layout activity_preferences (ActivityPreferences): the container of the
 * preference pages.
 */
public final class ActivityPreferencesBinding implements BindingRoot {
    private final FrameLayout rootView;
    public final FrameLayout activityPreferencesMain;

    private ActivityPreferencesBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.activityPreferencesMain = rootView.findViewById(R.id.activityPreferencesMain);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityPreferencesBinding inflate(LayoutInflater inflater) {
        return new ActivityPreferencesBinding((FrameLayout) inflater.inflate(R.layout.activity_preferences, null, false));
    }
}

/*
 * Inflates the help screen's layout, or wraps one already inflated, and looks up its views once so
 * callers read them as fields. Both inflate overloads end in bind, which runs the single
 * constructor, and getRoot hands the root to setContentView or a parent.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.lannelor.dashcamtravel.R;

/**
 * View binding of layout activity_help (screen.ActivityHelp): the views the screen uses.
 */
public final class ActivityHelpBinding implements BindingRoot {
    private final LinearLayout rootView;
    public final FrameLayout adContainer;
    public final LinearLayout content;
    public final TextView textCheckAppSettings;
    public final TextView textCheckDontKillMyApp;
    public final TextView textGoToFaq;
    public final TextView textCheckDetectionLog;

    /**
     * Each lookup searches the root's subtree. findViewById returns null for an id the layout
     * lacks, and nothing here checks for that, so a missing view shows up later as a null field.
     */
    private ActivityHelpBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.adContainer = rootView.findViewById(R.id.adContainer);
        this.content = rootView.findViewById(R.id.content);
        this.textCheckAppSettings = rootView.findViewById(R.id.textCheckAppSettings);
        this.textCheckDontKillMyApp = rootView.findViewById(R.id.textCheckDontKillMyApp);
        this.textGoToFaq = rootView.findViewById(R.id.textGoToFaq);
        this.textCheckDetectionLog = rootView.findViewById(R.id.textCheckDetectionLog);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityHelpBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityHelpBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false keeps inflate's return value the layout root rather than the parent. The
        // optional attaching is done by addView below instead.
        View root = inflater.inflate(R.layout.activity_help, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true. The one-argument overload
            // passes null with false, so it never reaches this line.
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityHelpBinding bind(View rootView) {
        // Throws ClassCastException if the given view is not a LinearLayout, that is, not the root
        // of activity_help.
        return new ActivityHelpBinding((LinearLayout) rootView);
    }
}

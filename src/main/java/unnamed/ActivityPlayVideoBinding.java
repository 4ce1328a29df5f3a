/*
 * Binds the video-play layout, which holds the same kinds of views as the directory-play binding
 * but under the ids pathText and summaryText. Callers use inflate or bind, both ending in the
 * private constructor that resolves each view once, and getRoot gives the LinearLayout root to the
 * activity.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cz.lannelor.dashcamtravel.R;

/**
 * Binding of layout activity_play_video (hand-written: the views the code uses).
 */
public final class ActivityPlayVideoBinding implements BindingRoot {
    private final LinearLayout rootView;
    public final TextView pathText;
    public final TextView summaryText;
    public final SwipeRefreshLayout swipeRefresh;
    public final RecyclerView recyclerView;
    public final FrameLayout adContainer;

    /**
     * Lookups run once here, so the fields are final. A view absent from activity_play_video
     * leaves its field null.
     */
    private ActivityPlayVideoBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.pathText = rootView.findViewById(R.id.pathText);
        this.summaryText = rootView.findViewById(R.id.summaryText);
        this.swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        this.recyclerView = rootView.findViewById(R.id.recyclerView);
        this.adContainer = rootView.findViewById(R.id.adContainer);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityPlayVideoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPlayVideoBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so the layout root is returned. Attaching happens separately below
        // only when asked.
        View root = inflater.inflate(R.layout.activity_play_video, parent, false);
        if (attachToParent) {
            // This line needs a non-null parent; with attachToParent false, parent may be null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityPlayVideoBinding bind(@NonNull View rootView) {
        // Casting to LinearLayout throws ClassCastException if the view is not this layout's root.
        return new ActivityPlayVideoBinding((LinearLayout) rootView);
    }
}

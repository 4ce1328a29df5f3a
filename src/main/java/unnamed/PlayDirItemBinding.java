/*
 * Wraps one inflated folder-list row: the card root and its three text views are looked up once,
 * so callers reach them as fields instead of searching the view tree again.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import com.google.android.material.card.MaterialCardView;

import cz.lannelor.dashcamtravel.R;

/**
 * Binding of layout play_dir_item (hand-written: the views the code uses). One row of the folder list.
 */
public final class PlayDirItemBinding implements BindingRoot {
    private final MaterialCardView rootView;
    public final MaterialCardView card;
    public final TextView textName;
    public final TextView textInfo;
    public final TextView textSize;

    /**
     * Each child is found by id once; findViewById gives null for an id the layout does not have,
     * so such a field would be null.
     */
    private PlayDirItemBinding(@NonNull MaterialCardView rootView) {
        this.rootView = rootView;
        this.card = rootView;
        this.textName = rootView.findViewById(R.id.textName);
        this.textInfo = rootView.findViewById(R.id.textInfo);
        this.textSize = rootView.findViewById(R.id.textSize);
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static PlayDirItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToParent false so the parent's layout params still apply, then added
        // to the parent by hand only when asked; either way the binding is built from the inflated
        // root.
        View root = inflater.inflate(R.layout.play_dir_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PlayDirItemBinding bind(@NonNull View rootView) {
        // The layout's root element must be a MaterialCardView, or this cast throws
        // ClassCastException.
        return new PlayDirItemBinding((MaterialCardView) rootView);
    }
}

package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Finds the views a hand-written binding binds.
 */
public final class ViewLookup {

    private ViewLookup() {
    }

    /** The first view with this id among the children of rootView (rootView itself excluded). */
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            T view = group.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}

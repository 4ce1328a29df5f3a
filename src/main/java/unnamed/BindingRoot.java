package unnamed;

import android.view.View;

/**
 * A hand-written view binding: the root view of an inflated layout, whose views it holds as
 * fields.
 */
public interface BindingRoot {
    View getRoot();
}

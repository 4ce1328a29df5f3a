/*
 * Holds a View weakly, so this reference alone does not keep the view from being collected.
 */
package unnamed;

import android.view.View;

import java.lang.ref.WeakReference;

public final class ViewWeakRef extends WeakReference {
    public ViewWeakRef(View view) {
        super(view);
    }
}

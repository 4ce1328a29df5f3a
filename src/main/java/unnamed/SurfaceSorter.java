/*
 * Reorders output configurations by surface priority, but only when QuirkLookup reported a
 * SurfaceOrderQuirk at construction. Collections.sort is stable, so configurations with equal
 * priority keep their relative order.
 */
package unnamed;

import android.media.MediaCodec;

import androidx.camera.core.impl.DeferrableSurface;

import java.util.Collections;
import java.util.List;

public class SurfaceSorter {

    public final boolean sortingEnabled = QuirkLookup.get(SurfaceOrderQuirk.class) != null;

    // Lower values are sorted first.
    public final int getSurfacePriority(DeferrableSurface surface) {
        // Priority 0 when e() is androidx.camera.core.i, 2 when it is MediaCodec and 1 otherwise,
        // so MediaCodec entries sort last.
        if (surface.e() == MediaCodec.class) {
            return 2;
        }
        if (surface.e() == androidx.camera.core.i.class) {
            return 0;
        }
        return 1;
    }

    public final int comparePriority(androidx.camera.core.impl.p.e surface1, androidx.camera.core.impl.p.e surface2) {
        int priority1 = getSurfacePriority(surface1.d());
        int priority2 = getSurfacePriority(surface2.d());
        // Priorities lie in 0..2, so the subtraction cannot overflow, and a negative result puts
        // surface1 first.
        return priority1 - priority2;
    }

    public void sortSurfaces(List<androidx.camera.core.impl.p.e> outConfigs) {
        if (!sortingEnabled) {
            return;
        }

        Collections.sort(outConfigs, this::comparePriority);
    }
}

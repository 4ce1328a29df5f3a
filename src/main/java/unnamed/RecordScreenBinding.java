package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The views of the record screen that CameraController's activity path uses: the container the
 * camera preview goes into, and the note icon and end controls brought in front of it.
 */
public final class RecordScreenBinding {
    public final FrameLayout bottomContainer;
    public final ImageView noteIcon;
    public final View endContainer;

    public RecordScreenBinding(FrameLayout bottomContainer, ImageView noteIcon, View endContainer) {
        this.bottomContainer = bottomContainer;
        this.noteIcon = noteIcon;
        this.endContainer = endContainer;
    }
}

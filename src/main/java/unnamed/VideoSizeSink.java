package unnamed;

import android.util.Size;

/** Told the video size the recorder really uses. */
public interface VideoSizeSink {
    void setUsedVideoSize(Size size);
}

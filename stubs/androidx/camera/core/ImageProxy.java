// Stand-in for CameraX's ImageProxy (androidx.camera:camera-core, not on the class path): the members PhotoProcessor calls.
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy extends AutoCloseable {
    Image getImage();

    ImageInfo getImageInfo();

    @Override
    void close();
}

// Stand-in for CameraX's ImageInfo (androidx.camera:camera-core, not on the class path): the members PhotoProcessor calls.
package androidx.camera.core;

public interface ImageInfo {
    int getRotationDegrees();
}

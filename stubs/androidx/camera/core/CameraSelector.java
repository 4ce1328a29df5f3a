// Stand-in for CameraX's CameraSelector (androidx.camera:camera-core, not on the class path): the lens-facing constants CameraUtils reads.
package androidx.camera.core;

public final class CameraSelector {
    public static final int LENS_FACING_FRONT = 0;
    public static final int LENS_FACING_BACK = 1;

    private CameraSelector() {
    }
}

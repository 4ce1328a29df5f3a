/*
 * Contract for an object bound to a camera: it reports its camera, takes a callback, turns itself
 * and the torch on or off, and reports whether it is active or ready.
 */
package unnamed;

public interface CameraDelegate {
    androidx.camera.core.g getCamera();

    void setCallback(androidx.camera.core.impl.p.b callback);

    void setEnabled(boolean enabled);

    void setTorchEnabled(boolean enabled);

    boolean accepts(androidx.camera.core.g camera);

    boolean isActive();

    boolean isReady();
}

package unnamed;

import android.content.Context;
import android.hardware.Camera;

/**
 * The camera preview surface of the background recording: CameraController puts it in a 1x1
 * overlay window, so the camera and the recorder have a surface without an activity. The service
 * that owns it is told through {@link CameraPreview.Listener} when the surface is ready.
 */
public class ServicePreview extends CameraPreview {

    public ServicePreview(Context context, Camera camera, Camera.Parameters parameters) {
        super(context, camera, parameters);
    }
}

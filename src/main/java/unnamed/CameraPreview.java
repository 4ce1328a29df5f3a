package unnamed;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Surface that shows the preview of a legacy camera. It starts the preview when the surface is
 * created, restarts it after every surface change and then tells its listener, so the recorder
 * can use the surface.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    public static final String TAG = CameraPreview.class.getSimpleName();

    /** Told each time the surface has changed and the preview runs on it again. */
    public interface Listener {
        void onSurfaceChanged();
    }

    /** The listener type that CameraController hands over. */
    public interface PreviewListener extends Listener {
    }

    private final Camera camera;
    private final Camera.Parameters parameters;
    private final Listener listener;
    private volatile boolean surfaceChanged = false;

    /** The context is the listener when it implements {@link Listener} (RecordActivity does). */
    public CameraPreview(Context context, Camera camera, Camera.Parameters parameters) {
        this(context, context instanceof Listener ? (Listener) context : null, camera, parameters);
    }

    public CameraPreview(Context context, Listener listener, Camera camera, Camera.Parameters parameters) {
        super(context);
        this.camera = camera;
        this.parameters = parameters;
        this.listener = listener;
        getHolder().addCallback(this);
    }

    /** True once the surface has reported a change, i.e. it has its size and format. */
    public boolean getSurfaceChanged() {
        return surfaceChanged;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        AppUtils.writeLogFile(TAG, "surfaceCreated()", 7);
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        AppUtils.writeLogFile(TAG, "surfaceChanged() " + width + "x" + height, 7);
        if (holder.getSurface() == null || camera == null) {
            return;
        }
        // The preview is stopped before it is pointed at the changed surface.
        try {
            camera.stopPreview();
        } catch (Exception ignored) {
        }
        try {
            if (parameters != null) {
                camera.setParameters(parameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            AppUtils.reportError("2", e);
            return;
        }
        surfaceChanged = true;
        if (listener != null) {
            listener.onSurfaceChanged();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        AppUtils.writeLogFile(TAG, "surfaceDestroyed()", 7);
        surfaceChanged = false;
    }
}

package unnamed;

import android.util.Size;

/**
 * The video settings a recording runs with: which camera, its type label, the resolution and
 * whether it records at high frame rate (60 fps instead of 30).
 */
public final class CameraSettingsVideo {

    private final String cameraId;
    private final String cameraType;
    private final Size resolution;
    private final boolean highFps;

    public CameraSettingsVideo(String cameraId, String cameraType, Size resolution, boolean highFps) {
        this.cameraId = cameraId;
        this.cameraType = cameraType;
        this.resolution = resolution;
        this.highFps = highFps;
    }

    public String getCameraId() {
        return cameraId;
    }

    public String getCameraType() {
        return cameraType;
    }

    public Size getResolution() {
        return resolution;
    }

    public boolean isHighFps() {
        return highFps;
    }
}

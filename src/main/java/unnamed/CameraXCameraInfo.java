/*
 * Holds one camera's recording facts in final fields set once by the constructor, with FieldOfView
 * pairing the horizontal and vertical angles in degrees. CameraRecorder.loadCameraInfos builds one
 * per listed camera, and findCapability picks one by id.
 */
package unnamed;

import android.util.Size;

import java.util.Map;

/**
 * What a camera offers for recording: its name, aperture, field of view and the video sizes it
 * records, by CamcorderProfile quality.
 */
public final class CameraXCameraInfo {

    /**
     * Both angles are 0 when the sensor size or first focal length was unknown; e.g. a 6.4 mm wide
     * sensor at 4 mm gives 2*atan(0.8), about 77.3 degrees.
     */
    public static final class FieldOfView {
        private final float horizontal;
        private final float vertical;

        public FieldOfView(float horizontal, float vertical) {
            this.horizontal = horizontal;
            this.vertical = vertical;
        }

        public float getHorizontal() {
            return horizontal;
        }

        public float getVertical() {
            return vertical;
        }
    }

    /**
     * findCapability matches this with equals against a camera2 id string.
     */
    private final String id;
    private final String name;
    /**
     * The first listed aperture, or 0 when the camera lists none.
     */
    private final float aperture;
    private final FieldOfView fieldOfView;
    /**
     * Keys are CamcorderProfile quality constants, inserted 2160p, 1080p, 720p, 480p, and only for
     * profiles the camera has.
     */
    private final Map<Integer, Size> resolutions;

    public CameraXCameraInfo(String id, String name, float aperture, FieldOfView fieldOfView, Map<Integer, Size> resolutions) {
        this.id = id;
        this.name = name;
        this.aperture = aperture;
        this.fieldOfView = fieldOfView;
        this.resolutions = resolutions;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getAperture() {
        return aperture;
    }

    public FieldOfView getFieldOfView() {
        return fieldOfView;
    }

    public Map<Integer, Size> getResolutions() {
        return resolutions;
    }
}

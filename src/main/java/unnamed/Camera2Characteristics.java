/*
 * Wraps camera2 CameraCharacteristics by passing them unchanged to CameraCharacteristicsBase.
 */
package unnamed;

import android.hardware.camera2.CameraCharacteristics;

public class Camera2Characteristics extends CameraCharacteristicsBase {
    public Camera2Characteristics(CameraCharacteristics characteristics) {
        super(characteristics);
    }
}

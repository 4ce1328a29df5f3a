package unnamed;

import android.hardware.camera2.CameraCharacteristics;

/** Base of the characteristics of one camera; nothing reads them back, so they are not kept. */
public class CameraCharacteristicsBase {
    public CameraCharacteristicsBase(CameraCharacteristics characteristics) {
    }
}

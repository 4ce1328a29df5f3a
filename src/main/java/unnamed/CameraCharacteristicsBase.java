/*
 * Wraps one camera's camera2 CameraCharacteristics in a public final field that the constructor
 * sets once.
 */
package unnamed;

import android.hardware.camera2.CameraCharacteristics;

/** Holds the characteristics of one camera. */
public class CameraCharacteristicsBase {
    public final CameraCharacteristics characteristics;

    public CameraCharacteristicsBase(CameraCharacteristics characteristics) {
        this.characteristics = characteristics;
    }
}

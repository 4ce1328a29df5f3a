package unnamed;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.util.Range;

import java.util.ArrayList;

/**
 * Reads what the device's cameras can do through the camera2 API.
 */
public class CameraCharacteristicsReader {

    private final CameraManager cameraManager;

    public CameraCharacteristicsReader(Context context) {
        this.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    /** The ids of the cameras the device lists. */
    public String[] getCameraIds() throws CameraAccessException {
        return cameraManager.getCameraIdList();
    }

    public CameraCharacteristics getCharacteristics(String cameraId) throws CameraAccessException {
        return cameraManager.getCameraCharacteristics(cameraId);
    }

    /**
     * The name of a camera2 hardware level (INFO_SUPPORTED_HARDWARE_LEVEL): "LEGACY", "LIMITED",
     * "FULL", "LEVEL_3" or "EXTERNAL"; "UNKNOWN" for null or any other value.
     */
    public String describe(Integer hardwareLevel) {
        if (hardwareLevel == null) {
            return "UNKNOWN";
        }
        switch (hardwareLevel) {
            case CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY:
                return "LEGACY";
            case CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED:
                return "LIMITED";
            case CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL:
                return "FULL";
            case CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_3:
                return "LEVEL_3";
            case CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_EXTERNAL:
                return "EXTERNAL";
            default:
                return "UNKNOWN";
        }
    }

    /** The camera's auto-focus modes (CONTROL_AF_AVAILABLE_MODES) other than OFF. */
    public ArrayList<Integer> getFocusModes(String cameraId) throws CameraAccessException {
        ArrayList<Integer> modes = new ArrayList<>();
        int[] available = getCharacteristics(cameraId).get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        if (available != null) {
            for (int mode : available) {
                if (mode != CameraMetadata.CONTROL_AF_MODE_OFF) {
                    modes.add(mode);
                }
            }
        }
        return modes;
    }

    /** True when the camera offers a frame-rate range reaching 60 fps. */
    public boolean supportsFps60(String cameraId) throws CameraAccessException {
        Range<Integer>[] ranges = getCharacteristics(cameraId).get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        if (ranges != null) {
            for (Range<Integer> range : ranges) {
                if (range.getUpper() >= 60) {
                    return true;
                }
            }
        }
        return false;
    }

    /** ON when the camera offers video stabilization, OFF otherwise. */
    public StabilizationMode getStabilizationMode(String cameraId) throws CameraAccessException {
        int[] modes = getCharacteristics(cameraId).get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
        if (modes != null) {
            for (int mode : modes) {
                if (mode != CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_OFF) {
                    return StabilizationMode.ON;
                }
            }
        }
        return StabilizationMode.OFF;
    }
}

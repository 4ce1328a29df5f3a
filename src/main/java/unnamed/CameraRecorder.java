package unnamed;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.media.CamcorderProfile;
import android.util.Size;
import android.util.SizeF;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cz.lannelor.dashcamtravel.DashCamTravel;

/**
 * Facts about the device's cameras.
 */
public final class CameraRecorder {

    public static final Companion Companion = new Companion();

    /** Horizontal field of view, in degrees, above which a camera counts as ultrawide. */
    public static final double ULTRAWIDE_MIN_FOV = 100.0;

    private CameraRecorder() {
    }

    /**
     * True when a recorded field of view [horizontal, vertical] in degrees (as a video's ".meta"
     * stores it) is above {@link #ULTRAWIDE_MIN_FOV}.
     */
    public static boolean isFovLarge(java.util.List<Integer> fov) {
        return fov != null && !fov.isEmpty() && fov.get(0) != null && fov.get(0) > ULTRAWIDE_MIN_FOV;
    }

    /** The id of the back camera, the camera used until the user picks another; "0" when none is found. */
    public static String getDefaultCameraId(Context context) {
        try {
            return CameraController.lookupCameraId(context, CameraCharacteristics.LENS_FACING_BACK);
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * The CameraX camera this recorder records with: the one picked in the settings
     * ("prefCameraXId"), else the default camera.
     */
    public String getCameraId() {
        Context context = DashCamTravel.Companion.getInstance();
        return ComponentLocator.get(context, AppComponent.class).preferenceStore().getCameraXId();
    }

    /**
     * The name reported for a CameraX focus setting: its value without the "cameraxCustomFocus"
     * prefix, e.g. "cameraxCustomFocusInfinity" gives "Infinity". Other values come back as they are.
     */
    public String mapFocus(String focusSetting) {
        String prefix = "cameraxCustomFocus";
        if (focusSetting != null && focusSetting.startsWith(prefix) && focusSetting.length() > prefix.length()) {
            return focusSetting.substring(prefix.length());
        }
        return focusSetting;
    }

    /**
     * The name of a camera2 scene mode (CONTROL_SCENE_MODE_*), e.g. 0 gives "DISABLED" and 5 gives
     * "NIGHT"; an unknown mode gives its number.
     */
    public String getSceneName(int scene) {
        switch (scene) {
            case CameraMetadata.CONTROL_SCENE_MODE_DISABLED: return "DISABLED";
            case CameraMetadata.CONTROL_SCENE_MODE_FACE_PRIORITY: return "FACE_PRIORITY";
            case CameraMetadata.CONTROL_SCENE_MODE_ACTION: return "ACTION";
            case CameraMetadata.CONTROL_SCENE_MODE_PORTRAIT: return "PORTRAIT";
            case CameraMetadata.CONTROL_SCENE_MODE_LANDSCAPE: return "LANDSCAPE";
            case CameraMetadata.CONTROL_SCENE_MODE_NIGHT: return "NIGHT";
            case CameraMetadata.CONTROL_SCENE_MODE_NIGHT_PORTRAIT: return "NIGHT_PORTRAIT";
            case CameraMetadata.CONTROL_SCENE_MODE_THEATRE: return "THEATRE";
            case CameraMetadata.CONTROL_SCENE_MODE_BEACH: return "BEACH";
            case CameraMetadata.CONTROL_SCENE_MODE_SNOW: return "SNOW";
            case CameraMetadata.CONTROL_SCENE_MODE_SUNSET: return "SUNSET";
            case CameraMetadata.CONTROL_SCENE_MODE_STEADYPHOTO: return "STEADYPHOTO";
            case CameraMetadata.CONTROL_SCENE_MODE_FIREWORKS: return "FIREWORKS";
            case CameraMetadata.CONTROL_SCENE_MODE_SPORTS: return "SPORTS";
            case CameraMetadata.CONTROL_SCENE_MODE_PARTY: return "PARTY";
            case CameraMetadata.CONTROL_SCENE_MODE_CANDLELIGHT: return "CANDLELIGHT";
            case CameraMetadata.CONTROL_SCENE_MODE_BARCODE: return "BARCODE";
            case CameraMetadata.CONTROL_SCENE_MODE_HDR: return "HDR";
            default: return String.valueOf(scene);
        }
    }

    /** Told when a recording has stopped. */
    public interface StopListener {
        void onStopped();
    }

    /** The recording facts of every camera the device lists; empty when they can't be read. */
    public static List<CameraXCameraInfo> loadCameraInfos(Context context) {
        List<CameraXCameraInfo> infos = new ArrayList<>();
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                String name = facing == null ? id : facing == CameraCharacteristics.LENS_FACING_FRONT ? "Front " + id
                        : facing == CameraCharacteristics.LENS_FACING_BACK ? "Back " + id : "External " + id;
                float[] apertures = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES);
                SizeF sensor = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                float[] focalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
                float horizontal = 0f;
                float vertical = 0f;
                if (sensor != null && focalLengths != null && focalLengths.length > 0 && focalLengths[0] > 0f) {
                    horizontal = (float) Math.toDegrees(2.0 * Math.atan(sensor.getWidth() / (2.0 * focalLengths[0])));
                    vertical = (float) Math.toDegrees(2.0 * Math.atan(sensor.getHeight() / (2.0 * focalLengths[0])));
                }
                Map<Integer, Size> resolutions = new LinkedHashMap<>();
                int cameraId = Integer.parseInt(id);
                for (int quality : new int[]{CamcorderProfile.QUALITY_2160P, CamcorderProfile.QUALITY_1080P,
                        CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_480P}) {
                    if (CamcorderProfile.hasProfile(cameraId, quality)) {
                        CamcorderProfile profile = CamcorderProfile.get(cameraId, quality);
                        resolutions.put(quality, new Size(profile.videoFrameWidth, profile.videoFrameHeight));
                    }
                }
                infos.add(new CameraXCameraInfo(id, name, apertures != null && apertures.length > 0 ? apertures[0] : 0f,
                        new CameraXCameraInfo.FieldOfView(horizontal, vertical), resolutions));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return infos;
    }

    /** The facts of the camera with the id, or null. */
    public static CameraXCameraInfo findCapability(List<CameraXCameraInfo> infos, String cameraId) {
        for (CameraXCameraInfo info : infos) {
            if (info.getId().equals(cameraId)) {
                return info;
            }
        }
        return null;
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * True when the camera's horizontal field of view (from its sensor width and shortest
         * focal length) is above {@link #ULTRAWIDE_MIN_FOV}. An unknown camera is not ultrawide.
         */
        public boolean isUltrawideCamera(String cameraId) {
            if (cameraId == null) {
                return false;
            }
            try {
                Context context = DashCamTravel.Companion.getInstance();
                CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                SizeF sensor = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                float[] focalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
                if (sensor == null || focalLengths == null || focalLengths.length == 0) {
                    return false;
                }
                float focal = focalLengths[0];
                for (float f : focalLengths) {
                    focal = Math.min(focal, f);
                }
                if (focal <= 0f) {
                    return false;
                }
                double fov = Math.toDegrees(2.0 * Math.atan(sensor.getWidth() / (2.0 * focal)));
                return fov > ULTRAWIDE_MIN_FOV;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}

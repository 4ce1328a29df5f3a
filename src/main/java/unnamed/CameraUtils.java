/*
 * Static camera and media helpers for a recording app that uses both the legacy Camera API and
 * CameraX. The code checks for and opens cameras, builds Camera.Parameters from stored
 * preferences, and stores supported resolutions in a PreferenceStore. It derives preview, picture
 * and video sizes from the screen, the AVC encoder's capabilities and CamcorderProfile entries,
 * computes preview and picture rotations, probes the microphone and classifies file names. Sizes
 * pass between these methods as "WxH" strings: formatSize builds them, and parseSize and
 * compareByWidth read them back. getAvailableVideoQualities filters against the list written by
 * saveResolutions, so that list has to be saved first; until then only the
 * QUALITY_HIGH/QUALITY_LOW fallback can appear.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.CamcorderProfile;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.Nullable;
import androidx.camera.core.CameraSelector;
import androidx.camera.view.PreviewView;

import cz.lannelor.dashcamtravel.R;
import cz.lannelor.dashcamtravel.exception.OpenCameraException;
import cz.lannelor.dashcamtravel.screen.preferences.ActivityPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Has only static members and keeps no state of its own; anything persistent goes through the
 * PreferenceStore passed in.
 */
public final class CameraUtils {

    /**
     * Log tag passed to every AppUtils log call in this class.
     */
    public static final String TAG = "ui2";


    /**
     * The private constructor stops the class from being instantiated.
     */
    private CameraUtils() {
    }


    /**
     * Throws a plain Exception with the localized "no camera" text when the device reports no
     * camera feature at all, whatever the facing.
     */
    public static void checkCameraAvailable(Context context) throws Exception {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            throw new Exception(context.getString(R.string.noCameraAvailable));
        }
    }


    /**
     * Opens the legacy camera with the given id and turns every failure into an
     * OpenCameraException carrying the localized "no camera" message.
     */
    public static Camera openCamera(Context context, int requestedCameraId) throws OpenCameraException {
        AppUtils.writeLogFile(TAG, "getCameraInstance(): cameraId:" + requestedCameraId, 7);
        Camera c = null;
        try {
            // Camera.open throws a RuntimeException when the camera is in use or missing, so the
            // catch below handles most failures.
            c = Camera.open(requestedCameraId);
            if (c == null) {
                // This exception is caught by the catch block below and replaced by an identical
                // one, so callers see a single exception type with a single message.
                throw new OpenCameraException(context.getString(R.string.noCameraAvailable));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new OpenCameraException(context.getString(R.string.noCameraAvailable));
        }
        return c;
    }


    /**
     * Stores the camera's sizes as "WxH" strings under "prefCameraResolution". A null list returns
     * at once and leaves the stored value unchanged.
     */
    public static void saveResolutions(PreferenceStore store, List sizeList) {
        if (sizeList == null) {
            return;
        }
        ArrayList<String> resolutionList = new ArrayList<>();
        // The raw list is cast to Camera.Size elements, so any other element type throws
        // ClassCastException here.
        for (Camera.Size size : (List<Camera.Size>) sizeList) {
            String resolution = formatSize(size.width, size.height);
            resolutionList.add(resolution);
        }
        store.putStringList("prefCameraResolution", resolutionList);
    }


    /**
     * Returns the list written by saveResolutions, or an empty list if none was stored.
     * getAvailableVideoQualities uses it as its filter.
     */
    public static ArrayList loadResolutions(PreferenceStore store) {
        return store.getStringList("prefCameraResolution", new ArrayList<>());
    }


    public static void saveDefaultFocuses(PreferenceStore store, List focusList) {
        // Copies the list before storing it; a null list throws a NullPointerException from the
        // ArrayList copy constructor.
        store.putStringList("prefCameraDefaultFocuses", new ArrayList<>(focusList));
    }


    public static ArrayList loadDefaultFocuses(PreferenceStore store) {
        return store.getStringList("prefCameraDefaultFocuses", new ArrayList<>());
    }


    /**
     * Fills a Camera.Parameters object from preferences and device support. The changes go only
     * onto the returned object and are not applied to the camera here, so the caller has to pass
     * it to Camera.setParameters.
     */
    public static Camera.Parameters setOptimalCameraParams(Context context, PreferenceStore store, Camera camera, AnalyticsTracker googleAnalytics) {

        AppUtils.writeLogFile(TAG, "getSetOptimalCameraParams()", 7);

        Camera.Parameters params = camera.getParameters();

        // set optimal focus mode
        List<String> focusModes = params.getSupportedFocusModes();
        // The stored focus mode defaults to infinity and is applied only when the device lists it.
        // Otherwise the camera's current focus mode stays.
        String preferenceFocus = store.getString("prefCameraFocus", Camera.Parameters.FOCUS_MODE_INFINITY);
        if (focusModes != null && focusModes.contains(preferenceFocus)) {
            params.setFocusMode(preferenceFocus);
        }
        if (params.isVideoStabilizationSupported()) {
            params.setVideoStabilization(true);
        }

        // The scene preference defaults to auto and, like focus, is applied only when supported.
        String preferenceScene = store.getString("prefScene", Camera.Parameters.SCENE_MODE_AUTO);
        List<String> listSceneModes = params.getSupportedSceneModes();
        if (listSceneModes != null && listSceneModes.contains(preferenceScene)) {
            params.setSceneMode(preferenceScene);
            AppUtils.writeLogFile(TAG, "Scene: " + preferenceScene, 7);
        }

        List<String> flashModes = params.getSupportedFlashModes();
        // Flash is forced off whenever OFF is among the supported modes.
        if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }

        List<Integer> formatList = params.getSupportedPictureFormats();
        if (formatList != null && formatList.contains(ImageFormat.JPEG)) {
            params.setPictureFormat(ImageFormat.JPEG);
        }

        // JPEG quality is set unconditionally to 85 on the 1–100 scale, even when JPEG is not the
        // supported picture format.
        int quality = 85;
        params.setJpegQuality(quality);

        boolean isVideoSnapshotSupported = params.isVideoSnapshotSupported();
        // Only reports snapshot support to analytics; the parameters are not changed by it.
        googleAnalytics.sendIsVideoSnapshotSupported(isVideoSnapshotSupported);

        return params;
    }


    /**
     * Builds the list of preview/video resolutions the AVC encoder accepts in the screen's aspect
     * ratio, sorted widest first. The list is never empty: a failure or an empty result gives the
     * fixed 1280x720 and 800x600 pair.
     */
    public static ArrayList getSupportedPreviewSizes(Context context) {
        ArrayList<String> allPreviewSizesArrayList = new ArrayList<>();
        try {
            // Indexes 0, 1 and 2 of the returned array are used as screen width, height and
            // width/height ratio.
            double[] dblScreen = AppUtils.getScreenSize(context);
            int currentScreenWidth = (int) dblScreen[0];
            int currentScreenHeight = (int) dblScreen[1];
            double screenRatio = dblScreen[2];

            AppUtils.writeLogFile(TAG, "Independent resolution of display: " + currentScreenWidth + "x" + currentScreenHeight, 1);

            int closestReferenceWidth = 3840;
            int lowestDelta = Integer.MAX_VALUE;

            // Fixed candidate widths. One of them is swapped for the real screen width below, so
            // the screen's own width is always tried.
            Integer[] referenceResolutions = {3840, 2560, 1920, 1280, 854};

            List<Integer> referenceResolutionsList = Arrays.asList(referenceResolutions);
            ArrayList<Integer> referenceResolutionsArrayList = new ArrayList<>(referenceResolutionsList);

            // Find closest reference width
            for (int highRes : referenceResolutionsArrayList) {
                // The strict < keeps the earlier, larger width on a tie. Example: a screen 2400
                // wide gives deltas 1440, 160, 480 and so on, so 2560 is chosen.
                if (Math.abs(highRes - currentScreenWidth) < lowestDelta) {
                    lowestDelta = Math.abs(highRes - currentScreenWidth);
                    closestReferenceWidth = highRes;
                }
            }

            // Replace the closest reference width with the real width of the screen
            referenceResolutionsArrayList.set(referenceResolutionsArrayList.indexOf(closestReferenceWidth), currentScreenWidth);

            // Keep only the widths for which the encoder supports a size in the screen ratio
            for (int referenceResolution : referenceResolutionsArrayList) {
                // The height comes from the width and the screen ratio, rounded to an even number.
                // findSupportedVideoSize may then align or shrink both sides, and only its
                // resolution slot (index 0) is used.
                String videoResolution = findSupportedVideoSize(referenceResolution, scaleDownToEven(referenceResolution, screenRatio), screenRatio)[0];
                // A null slot means no encoder accepted the size. Different candidates can align
                // to the same resolution, so duplicates are skipped.
                if (videoResolution != null && !allPreviewSizesArrayList.contains(videoResolution)) {
                    allPreviewSizesArrayList.add(videoResolution);
                }
            }

            // Descending by width, so index 0 holds the largest size; getPreviewResolution relies
            // on this order.
            allPreviewSizesArrayList.sort((first, second) -> compareByWidth(first, second));
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }

        // Also reached when an exception was caught above, after the list was partly filled or
        // left empty.
        if (allPreviewSizesArrayList.size() == 0) {
            allPreviewSizesArrayList.add(formatSize(1280, 720));
            allPreviewSizesArrayList.add(formatSize(800, 600));
        }

        return allPreviewSizesArrayList;
    }


    /**
     * Comparator on "WxH" strings that sorts wider sizes first. If the first string cannot be
     * parsed, the pair counts as equal. If only the second fails, its width counts as 0, which
     * moves it after every parsed size.
     */
    public static int compareByWidth(String first, String second) {
        Integer firstWidth;
        Integer secondWidth;
        try {
            firstWidth = CameraUtils.parseSize(first).getWidth();
        } catch (Exception e) {
            return 0;
        }
        try {
            secondWidth = CameraUtils.parseSize(second).getWidth();
        } catch (Exception e) {
            secondWidth = 0;
        }
        // Arguments are swapped relative to natural order. For example, "1920x1080" against
        // "1280x720" compares 1280 to 1920 and gives a negative result, so 1920 comes first.
        return secondWidth.compareTo(firstWidth); // sort descending
    }


    public static String formatSize(int width, int height) {
        // Produces the "WxH" format that parseSize, compareByWidth and the stored resolution lists
        // all expect.
        return width + "x" + height;
    }


    /**
     * Reverses formatSize by splitting on the lowercase letter x. A string without that separator
     * throws ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
     */
    public static Size parseSize(String resolution) {
        int widthInt = Integer.parseInt(resolution.split("x")[0]);
        int heightInt = Integer.parseInt(resolution.split("x")[1]);
        return new Size(widthInt, heightInt);
    }


    /**
     * Same "WxH" format as formatSize, built from an android.util.Size.
     */
    public static String sizeToString(Size size) {
        int widthInt = size.getWidth();
        int heightInt = size.getHeight();
        return widthInt + "x" + heightInt;
    }


    /**
     * Same "WxH" format, joined from two strings without checking that they are numeric.
     */
    public static String joinSizeStrings(String width, String height) {
        return width + "x" + height;
    }


    /**
     * Maps CamcorderProfile quality constants, as strings, to their "WxH" frame size, in insertion
     * order from 4K DCI down to 480p. A quality is kept only if its frame size is among the
     * resolutions stored by saveResolutions.
     */
    public static LinkedHashMap getAvailableVideoQualities(Context context, PreferenceStore store, int cameraId) {
        LinkedHashMap<String, String> allSupportedVideoQualities = new LinkedHashMap<>();

        // Collect the CamcorderProfile qualities whose resolution is among the stored camera resolutions
        try {
            CamcorderProfile profile;
            String resolutionString;
            // If nothing was stored this list is empty, no quality matches, and the
            // QUALITY_HIGH/QUALITY_LOW fallback below decides the result.
            ArrayList restrictedResolutionsArrayList = loadResolutions(store);

            // QUALITY_4KDCI, QUALITY_QHD and QUALITY_2K exist only from API 30, hence the SDK
            // check before they are queried.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_4KDCI)) {
                profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_4KDCI);
                resolutionString = formatSize(profile.videoFrameWidth, profile.videoFrameHeight);

                if (restrictedResolutionsArrayList.contains(resolutionString)) {
                    allSupportedVideoQualities.put(String.valueOf(CamcorderProfile.QUALITY_4KDCI), resolutionString);
                }
            }

            if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_2160P)) {
                profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_2160P);
                resolutionString = formatSize(profile.videoFrameWidth, profile.videoFrameHeight);

                if (restrictedResolutionsArrayList.contains(resolutionString)) {
                    allSupportedVideoQualities.put(String.valueOf(CamcorderProfile.QUALITY_2160P), resolutionString);
                }
            }

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_QHD)) {
                profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_QHD);
                resolutionString = formatSize(profile.videoFrameWidth, profile.videoFrameHeight);

                if (restrictedResolutionsArrayList.contains(resolutionString)) {
                    allSupportedVideoQualities.put(String.valueOf(CamcorderProfile.QUALITY_QHD), resolutionString);
                }
            }

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_2K)) {
                profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_2K);
                resolutionString = formatSize(profile.videoFrameWidth, profile.videoFrameHeight);

                if (restrictedResolutionsArrayList.contains(resolutionString)) {
                    allSupportedVideoQualities.put(String.valueOf(CamcorderProfile.QUALITY_2K), resolutionString);
                }
            }

            if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_1080P)) {
                profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_1080P);
                resolutionString = formatSize(profile.videoFrameWidth, profile.videoFrameHeight);

                if (restrictedResolutionsArrayList.contains(resolutionString)) {
                    allSupportedVideoQualities.put(String.valueOf(CamcorderProfile.QUALITY_1080P), resolutionString);
                }
            }

            if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_720P)) {
                profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_720P);
                resolutionString = formatSize(profile.videoFrameWidth, profile.videoFrameHeight);

                if (restrictedResolutionsArrayList.contains(resolutionString)) {
                    allSupportedVideoQualities.put(String.valueOf(CamcorderProfile.QUALITY_720P), resolutionString);
                }
            }

            if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)) {
                profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_480P);
                resolutionString = formatSize(profile.videoFrameWidth, profile.videoFrameHeight);

                if (restrictedResolutionsArrayList.contains(resolutionString)) {
                    allSupportedVideoQualities.put(String.valueOf(CamcorderProfile.QUALITY_480P), resolutionString);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }

        // If none quality is available, check these profiles
        if (allSupportedVideoQualities.isEmpty()) {
            CamcorderProfile profile;
            String resolutionString;
            if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_HIGH)) {
                profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH);
                resolutionString = formatSize(profile.videoFrameWidth, profile.videoFrameHeight);
                allSupportedVideoQualities.put(String.valueOf(CamcorderProfile.QUALITY_HIGH), resolutionString);
            }
            if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_LOW)) {
                profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_LOW);
                resolutionString = formatSize(profile.videoFrameWidth, profile.videoFrameHeight);
                allSupportedVideoQualities.put(String.valueOf(CamcorderProfile.QUALITY_LOW), resolutionString);
            }
        }
        return allSupportedVideoQualities;
    }


    /**
     * Returns the stored preview resolution, or picks one automatically when the stored value is
     * "-1" or "auto". CameraX keeps a separate key per camera id; the legacy path uses one shared
     * key.
     */
    public static String getPreviewResolution(Context context, PreferenceStore store, boolean isCameraX) {
        String previewResolution;
        if (isCameraX) {
            String cameraId = store.getString("prefCameraXId", CameraRecorder.getDefaultCameraId(context));
            String cameraResolutionPrefKey = ActivityPreferences.getVideoScreenResolutionKey(cameraId);
            previewResolution = store.getString(cameraResolutionPrefKey, "auto");
        } else {
            previewResolution = store.getString("prefCameraVideoScreenResolution", "-1");
        }
        // Auto Video Screen Resolution
        if (previewResolution.equals("-1") || previewResolution.equalsIgnoreCase("auto")) {
            ArrayList<String> supportedPreviewResolutionsList = getSupportedPreviewSizes(context);
            double[] dblScreen = AppUtils.getScreenSize(context);
            String screenResolution = formatSize((int) dblScreen[0], (int) dblScreen[1]);

            // Default resolution is first of them
            boolean isPreviewResolutionFound = false;
            for (String resolutionString : supportedPreviewResolutionsList) {
                if (resolutionString.equalsIgnoreCase(screenResolution)) {
                    previewResolution = resolutionString;
                    isPreviewResolutionFound = true;
                    break;
                }
            }

            if (!isPreviewResolutionFound) {
                previewResolution = supportedPreviewResolutionsList.get(0);
            }

            // Only the legacy path writes the chosen value back, so later legacy calls skip auto
            // detection. The CameraX key keeps "auto" and is resolved again on each call.
            if (!isCameraX) {
                store.putString("prefCameraVideoScreenResolution", previewResolution);
            }
        }
        return previewResolution;
    }


    /**
     * Picks the supported preview size whose aspect ratio is closest to the screen's while fitting
     * inside the screen in landscape orientation. Returns null when the camera lists no sizes or
     * none fits.
     */
    public static Camera.Size getOptimalPreviewSize(int screenWidthPx, int screenHeightPx, Camera.Parameters params) {
        int w;
        int h;
        // Normalises to landscape because camera sizes are listed with width as the longer side. A
        // 1080x2340 portrait screen becomes w=2340, h=1080, so the target ratio is about 2.17.
        if (screenHeightPx > screenWidthPx) {
            // we're in portrait mode, so swap w and h
            h = screenWidthPx;
            w = screenHeightPx;
        } else {
            // we're in landscape
            w = screenWidthPx;
            h = screenHeightPx;
        }
        float targetRatio = (float) w / h;

        List<Camera.Size> supportPreviewSizesList = params.getSupportedPreviewSizes();
        if (supportPreviewSizesList == null) {
            return null;
        }
        Camera.Size optSize = null;
        float minDiff = Float.MAX_VALUE;
        for (Camera.Size s : supportPreviewSizesList) {
            float ratio = (float) s.width / s.height;
            float diff = ratio - targetRatio;

            // Only a strictly closer ratio replaces the current pick, so among equally close sizes
            // the first one listed wins.
            if (Math.abs(diff) < minDiff) {
                // the preview size has to fit into the landscape target size
                if (s.width > w || s.height > h) {
                    continue;
                }
                optSize = s;
                minDiff = Math.abs(diff);
            }
        }
        return optSize;
    }


    /**
     * Chooses the CameraX preview size. It returns the requested size if it is supported,
     * otherwise the first supported size whose short/long ratio exactly equals the view's,
     * otherwise the first array entry.
     */
    public static Size chooseCameraXPreviewSize(Context context, Size[] supportedPreviewSizes, Size requiredPreviewSize, PreviewView previewView) {
        try {
            for (Size previewSize : supportedPreviewSizes) {
                if (previewSize.equals(requiredPreviewSize)) {
                    AppUtils.writeLogFile(TAG, "PreviewSize == requiredPreviewSize. Return => " + previewSize, 7);
                    return requiredPreviewSize;
                }
            }
            // ratio of the shorter side of the view to its longer side
            float previewViewRatio = (float) previewView.getHeight() / previewView.getWidth();
            if (previewView.getWidth() < previewView.getHeight()) {
                previewViewRatio = (float) previewView.getWidth() / previewView.getHeight();
            }
            for (Size previewSize : supportedPreviewSizes) {
                // Exact float equality, so only sizes whose ratio computes to exactly the same
                // float match. Example: 1920x1080 gives 0.5625, which does not equal 0.45.
                if ((float) previewSize.getHeight() / previewSize.getWidth() == previewViewRatio) {
                    AppUtils.writeLogFile(TAG, "PreviewRatio == CameraXPreviewRatio. Return => " + previewSize, 7);
                    return previewSize;
                }
            }
            AppUtils.writeLogFile(TAG,
                    "None PreviewRatio == CameraXPreviewRatio. Return first biggest from supportedPreviewSizes => "
                    + supportedPreviewSizes[0], 7);
            return supportedPreviewSizes[0];
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
            AppUtils.writeLogFile(TAG, "No supported previews. Return => 1920x1080", 7);
            return new Size(1920, 1080);
        }
    }


    /**
     * Works like getOptimalPreviewSize but on the supported picture sizes: closest aspect ratio
     * that fits within the landscape-oriented screen, with the first size winning ties, or null.
     */
    public static Camera.Size getOptimalPictureSize(Context context, int screenWidthPx, int screenHeightPx, Camera.Parameters parameters) {
        int w;
        int h;
        if (screenHeightPx > screenWidthPx) {
            // we're in portrait mode, so swap w and h
            h = screenWidthPx;
            w = screenHeightPx;
        } else {
            // we're in landscape
            w = screenWidthPx;
            h = screenHeightPx;
        }
        float targetRatio = (float) w / h;

        List<Camera.Size> supportPreviewSizelist = parameters.getSupportedPictureSizes();
        if (supportPreviewSizelist == null) {
            return null;
        }
        Camera.Size optSize = null;
        float minDiff = Float.MAX_VALUE;
        for (Camera.Size s : supportPreviewSizelist) {
            float ratio = (float) s.width / s.height;
            float diff = ratio - targetRatio;
            if (Math.abs(diff) < minDiff) {
                // the picture size has to fit into the landscape target size
                if (s.width > w || s.height > h) {
                    continue;
                }
                optSize = s;
                minDiff = Math.abs(diff);
            }
        }
        return optSize;
    }


    /**
     * Returns the picture size with the largest pixel area, starting from the currently set size.
     * A later size must have a strictly larger area to replace it, so on equal areas the current
     * or earliest size is kept.
     */
    public static Camera.Size getLargestPictureSize(Camera.Parameters params) {
        Camera.Size currentSize = params.getPictureSize();
        Camera.Size currentLargestSize = currentSize;
        List<Camera.Size> sizes = params.getSupportedPictureSizes();
        // A null supported list returns null even though a current picture size exists.
        if (sizes == null) {
            return null;
        }
        // iterate over supported sizes
        AppUtils.logDebug(TAG, "Picture[cam] default:" + currentSize.width + "x" + currentSize.height);
        for (Camera.Size size : sizes) {
            AppUtils.logDebug(TAG, "Picture[cam]:" + size.width + "x" + size.height);
            if (size.width * size.height > currentLargestSize.width * currentLargestSize.height) {
                currentLargestSize = size;
            }
        }
        AppUtils.logDebug(TAG, "Picture[cam] highest:" + currentLargestSize.width + "x" + currentLargestSize.height);
        return currentLargestSize;
    }


    /**
     * Steps down from value to the nearest multiple of alignment, for example alignDown(1080, 16)
     * = 1072. alignment must be non-zero, since i % 0 throws ArithmeticException.
     */
    public static int alignDown(int value, int alignment) {
        for (int i = value; ; i--) {
            if (i % alignment == 0) {
                return i;
            }
        }
    }


    /**
     * Multiplies, floors, and bumps an odd result up by one. For example, 721 × 1.5 = 1081.5
     * floors to 1081 and becomes 1082.
     */
    public static int scaleUpToEven(int value, double ratio) {
        int resultWidth = (int) Math.floor(value * ratio);
        return resultWidth % 2 == 1 ? resultWidth + 1 : resultWidth;
    }


    /**
     * Divides, floors, and bumps an odd result up by one. For example, scaleDownToEven(854, 2.0)
     * gives 427, which becomes 428.
     */
    public static int scaleDownToEven(int value, double ratio) {
        int resultWidth = (int) Math.floor(value / ratio);
        return resultWidth % 2 == 1 ? resultWidth + 1 : resultWidth;
    }


    /**
     * Case-insensitive suffix test for .jpg or .jpeg; null or empty names give false. The three
     * checks below follow the same pattern.
     */
    public static boolean isJpegFile(String fileName) {
        return fileName != null && !fileName.isEmpty() && (fileName.toLowerCase().endsWith(".jpg") || fileName.toLowerCase().endsWith(".jpeg"));
    }


    public static boolean isNoMediaFile(String fileName) {
        return fileName != null && !fileName.isEmpty() && (fileName.toLowerCase().endsWith(".nomedia"));
    }


    public static boolean isSrtFile(String fileName) {
        return fileName != null && !fileName.isEmpty() && (fileName.toLowerCase().endsWith(".srt"));
    }


    public static boolean isMp4File(String fileName) {
        return fileName != null && !fileName.isEmpty() && (fileName.toLowerCase().endsWith(".mp4"));
    }


    /**
     * <p>Check if the microphone can be used.</p>
     * <p>Below Android Q an AudioRecord instance is created and started to verify that recording works.</p>
     *
     * @param context of app
     * @return True when microphone be alive
     */
    public static boolean canRecordAudio(Context context) {
        if (context == null) {
            return false;
        }

        // Return false if permission is not granted
        boolean audioPermissionGranted = PermissionHelper.isGranted(context, Manifest.permission.RECORD_AUDIO);
        if (!audioPermissionGranted) {
            return false;
        }

        // From Android Q on, a granted permission is taken as enough and no recorder is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        } else {
            AudioRecord recorder = null;
            try {
                // Get the minimum buffer size according Stereo/Mono
                int sampleRate = 44100;
                int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
                int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
                int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
                if (minBufferSize < 0) {
                    channelConfig = AudioFormat.CHANNEL_IN_MONO;
                    minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
                }
                if (minBufferSize < 0) {
                    // Used only when both stereo and mono report an error, so that the constructor
                    // still receives a positive size.
                    minBufferSize = 88200; // fallback
                }
                recorder = new AudioRecord(
                        MediaRecorder.AudioSource.MIC,
                        sampleRate, channelConfig, audioFormat,
                        minBufferSize
                );
                // Check state after settings
                if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                    return false;
                }
                recorder.startRecording();
                // Check recording state
                if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    recorder.stop();
                    return false;
                }
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.reportError("1", e);
                return false;
            } finally {
                // Runs on every exit, including the early false returns inside the try, so the
                // native recorder is always released.
                if (recorder != null) {
                    recorder.release();
                }
            }
            // Everything is ok
            return true;
        }
    }


    @Nullable
    public static CamcorderProfile getCamcorderProfile(Context context, PreferenceStore store, String currentCameraId) {
        // The literal string "null" marks a failed lookup, so the fallback below can replace it
        // with a facing constant.
        String cameraId_back = "null";
        String cameraId_front = "null";

        try {
            try {
                cameraId_back = CameraController.lookupCameraId(context, CameraSelector.LENS_FACING_BACK);
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.reportError("1", e);
            }
            // When no back camera id was found, the legacy CAMERA_FACING_BACK constant is used as
            // the id to compare against.
            if (cameraId_back.equalsIgnoreCase("null")) {
                cameraId_back = String.valueOf(Camera.CameraInfo.CAMERA_FACING_BACK);
            }
            try {
                cameraId_front = CameraController.lookupCameraId(context, CameraSelector.LENS_FACING_FRONT);
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.reportError("2", e);
            }
            if (cameraId_front.equalsIgnoreCase("null")) {
                cameraId_front = String.valueOf(Camera.CameraInfo.CAMERA_FACING_FRONT);
            }

            // A null currentCameraId throws here and ends in the outer RuntimeException handler,
            // which returns null.
            if (currentCameraId.equalsIgnoreCase(cameraId_back)) {
                String videoResolutionStdQuality = store.getString("prefCameraVideoResolution", String.valueOf(CamcorderProfile.QUALITY_HIGH));
                try {
                    // The profile is fetched with CAMERA_FACING_BACK as the camera index, not with
                    // the looked-up id. The stored quality defaults to QUALITY_HIGH.
                    return CamcorderProfile.get(Camera.CameraInfo.CAMERA_FACING_BACK, Integer.parseInt(videoResolutionStdQuality));
                } catch (RuntimeException e) {
                    // A non-numeric stored value (NumberFormatException) or a quality the camera
                    // rejects is a RuntimeException, and both retry with QUALITY_HIGH.
                    return CamcorderProfile.get(Camera.CameraInfo.CAMERA_FACING_BACK, CamcorderProfile.QUALITY_HIGH);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.reportError("3", e);
                }
            } else if (currentCameraId.equalsIgnoreCase(cameraId_front)) {
                // The front camera always uses QUALITY_HIGH, whatever quality is stored.
                return CamcorderProfile.get(Camera.CameraInfo.CAMERA_FACING_FRONT, CamcorderProfile.QUALITY_HIGH);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("4", e);
        }
        // Also reached when currentCameraId matches neither the back nor the front id.
        return null; // If get failed (RuntimeException etc...)
    }


    @Nullable
    public static CamcorderProfile getCamcorderProfileByQuality(Context context, String currentCameraId, @Nullable CamcorderProfile fallbackProfile) {
        String cameraId_back = "null";
        String cameraId_front = "null";

        try {
            try {
                cameraId_back = CameraController.lookupCameraId(context, CameraSelector.LENS_FACING_BACK);
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.reportError("1", e);
            }
            if (cameraId_back.equalsIgnoreCase("null")) {
                cameraId_back = String.valueOf(Camera.CameraInfo.CAMERA_FACING_BACK);
            }
            try {
                cameraId_front = CameraController.lookupCameraId(context, CameraSelector.LENS_FACING_FRONT);
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.reportError("2", e);
            }
            if (cameraId_front.equalsIgnoreCase("null")) {
                cameraId_front = String.valueOf(Camera.CameraInfo.CAMERA_FACING_FRONT);
            }

            int fallbackQuality;
            if (currentCameraId.equalsIgnoreCase(cameraId_back)) {
                // Map the profile quality to the matching time lapse quality
                switch (fallbackProfile.quality) {
                    case CamcorderProfile.QUALITY_LOW:
                        fallbackQuality = CamcorderProfile.QUALITY_TIME_LAPSE_LOW;
                        break;
                    case CamcorderProfile.QUALITY_QCIF:
                        fallbackQuality = CamcorderProfile.QUALITY_TIME_LAPSE_QCIF;
                        break;
                    case CamcorderProfile.QUALITY_CIF:
                        fallbackQuality = CamcorderProfile.QUALITY_TIME_LAPSE_CIF;
                        break;
                    case CamcorderProfile.QUALITY_480P:
                        fallbackQuality = CamcorderProfile.QUALITY_TIME_LAPSE_480P;
                        break;
                    case CamcorderProfile.QUALITY_720P:
                        fallbackQuality = CamcorderProfile.QUALITY_TIME_LAPSE_720P;
                        break;
                    case CamcorderProfile.QUALITY_1080P:
                        fallbackQuality = CamcorderProfile.QUALITY_TIME_LAPSE_1080P;
                        break;
                    case CamcorderProfile.QUALITY_QVGA:
                        fallbackQuality = CamcorderProfile.QUALITY_TIME_LAPSE_QVGA;
                        break;
                    case CamcorderProfile.QUALITY_2160P:
                        fallbackQuality = CamcorderProfile.QUALITY_TIME_LAPSE_2160P;
                        break;
                    default:
                        fallbackQuality = CamcorderProfile.QUALITY_TIME_LAPSE_HIGH;
                        break;
                }

                // hasProfile is checked first, so an unsupported time-lapse quality on the back
                // camera returns null instead of throwing.
                if (CamcorderProfile.hasProfile(Camera.CameraInfo.CAMERA_FACING_BACK, fallbackQuality)) {
                    return CamcorderProfile.get(Camera.CameraInfo.CAMERA_FACING_BACK, fallbackQuality);
                } else {
                    return null;
                }
            } else if (currentCameraId.equalsIgnoreCase(cameraId_front)) {
                fallbackQuality = CamcorderProfile.QUALITY_TIME_LAPSE_HIGH;
                // No hasProfile check here, so an unsupported profile throws, is caught below, and
                // gives null.
                return CamcorderProfile.get(Camera.CameraInfo.CAMERA_FACING_FRONT, fallbackQuality);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null; // If get failed (RuntimeException etc...)
    }


    /**
     * Fits a requested video size to the first AVC encoder that accepts it. It returns {"WxH", max
     * frame rate, max bitrate}, and each slot stays null when it is unknown. Slot 0 is null when
     * no encoder accepted the size.
     */
    public static String[] findSupportedVideoSize(int videoWidth, int videoHeight, double ratioKeeper) {

        String[] res = {null, null, null};

        // Use landscape orientation: width is the longer side
        if (videoHeight > videoWidth) {
            int w = videoWidth;
            videoWidth = videoHeight;
            videoHeight = w;
        }

        String alignedVideoResolution = formatSize(videoWidth, videoHeight);

        try {
            // Be sure about media profile supported resolution
            MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            MediaCodecInfo[] mediaCodecInfoArray = mediaCodecList.getCodecInfos();
            for (MediaCodecInfo mediaCodecInfo : mediaCodecInfoArray) {
                if (mediaCodecInfo.isEncoder()) {
                    String[] types = mediaCodecInfo.getSupportedTypes();
                    for (String type : types) {
                        // Matches any MIME type that contains the AVC type, compared in lower
                        // case.
                        if (type.toLowerCase().contains(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                            MediaCodecInfo.CodecCapabilities codecCapabilities = mediaCodecInfo.getCapabilitiesForType(type);
                            MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();

                            if (videoCapabilities != null) {
                                int widthAlignment = videoCapabilities.getWidthAlignment();
                                int heightAlignment = videoCapabilities.getHeightAlignment();

                                // videoWidth and videoHeight are overwritten here, so an encoder
                                // examined later starts from the size already aligned, and
                                // possibly shrunk, by earlier encoders. Example: with a height
                                // alignment of 16, 1080 becomes 1072.
                                videoWidth = alignDown(videoWidth, widthAlignment);
                                videoHeight = alignDown(videoHeight, heightAlignment);
                                alignedVideoResolution = formatSize(videoWidth, videoHeight);

                                Range<Integer> supportedWidthsRange = videoCapabilities.getSupportedWidths();
                                int supportedWidthsMaximum = supportedWidthsRange.getUpper();

                                int alignedHeight;
                                // An encoder whose maximum width is below the requested width is
                                // skipped entirely, and the next AVC type or encoder is tried.
                                if (supportedWidthsMaximum >= videoWidth) {
                                    Range<Integer> supportedHeightsRangeForMaximumCurrentWidth = videoCapabilities.getSupportedHeightsFor(videoWidth);
                                    // Fall back to the highest supported height for this width and keep the ratio
                                    if (!videoCapabilities.isSizeSupported(videoWidth, videoHeight)) {
                                        try {
                                            alignedHeight = supportedHeightsRangeForMaximumCurrentWidth.getUpper();
                                            videoHeight = alignedHeight;
                                            videoWidth = scaleUpToEven(alignedHeight, ratioKeeper);
                                            videoWidth = alignDown(videoWidth, widthAlignment);
                                            alignedVideoResolution = formatSize(videoWidth, videoHeight);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    continue;
                                }

                                // Frame rate and bitrate stay -1 when they can't be read; bitrate is read only after the frame rate
                                boolean videoSupported = videoCapabilities.isSizeSupported(videoWidth, videoHeight);
                                int bestFrameRate = -1;
                                int bitrateLimit = -1;
                                try {
                                    // getSupportedFrameRatesFor throws for an unsupported size. In
                                    // that case the bitrate inside is never read, and both values
                                    // stay -1.
                                    bestFrameRate = (int) Math.floor((double) videoCapabilities.getSupportedFrameRatesFor(videoWidth, videoHeight).getUpper());
                                    try {
                                        bitrateLimit = videoCapabilities.getBitrateRange().getUpper();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The first encoder that supports the size ends the search.
                                // Non-positive rate and bitrate values are left as null in the
                                // result.
                                if (videoSupported) {
                                    res[0] = alignedVideoResolution;
                                    if (bestFrameRate > 0) {
                                        res[1] = String.valueOf(bestFrameRate);
                                    }
                                    if (bitrateLimit > 0) {
                                        res[2] = String.valueOf(bitrateLimit);
                                    }
                                    return res;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }


    /**
     * Determines the display orientation to be used for previewing from this camera.
     *
     * @return rotation which should be set by {@link Camera#setDisplayOrientation(int)}
     */
    public static int getPreviewRotation(Context context, int cameraId, int cameraSensorOrientation, int currentDisplayRotation, Map params) {
        try {
            int forcedCameraSensorOrientation = Integer.parseInt(MapUtils.getValue(params, "forcedCameraSensorOrientation"));
            if (forcedCameraSensorOrientation % 90 == 0) {
                AppUtils.writeLogFile(TAG, "Param: forcedCameraSensorOrientation old: " + cameraSensorOrientation + " replaced: " + forcedCameraSensorOrientation, 7);
                cameraSensorOrientation = forcedCameraSensorOrientation;
            }
        } catch (Exception ignore) {
        }
        // A rotation value outside the four Surface constants leaves the display at 0 degrees.
        int currentDisplayDegrees = 0;
        switch (currentDisplayRotation) {
            case Surface.ROTATION_0:
                currentDisplayDegrees = 0;
                break;
            case Surface.ROTATION_90:
                currentDisplayDegrees = 90;
                break;
            case Surface.ROTATION_180:
                currentDisplayDegrees = 180;
                break;
            case Surface.ROTATION_270:
                currentDisplayDegrees = 270;
                break;
        }

        // cameraId is compared with CameraX lens-facing constants, not legacy camera indices. Any
        // other value takes the back-facing formula below.
        if (cameraId == CameraSelector.LENS_FACING_BACK) {
            AppUtils.writeLogFile(TAG, "Back camera", 7);
        } else if (cameraId == CameraSelector.LENS_FACING_FRONT) {
            AppUtils.writeLogFile(TAG, "Front camera", 7);
        }
        int resultDegrees;
        AppUtils.writeLogFile(TAG, "getPreviewRotation() need rotation camera output to device natural orientation [\u00b0]: " + cameraSensorOrientation, 7);
        AppUtils.writeLogFile(TAG, "getPreviewRotation() actual display rotation from natural [\u00b0]: " + currentDisplayDegrees, 7);
        // The front camera adds the display rotation and then negates the result to undo the
        // preview mirroring. Example: sensor 270, display 90 gives (270+90)%360 = 0, then
        // (360−0)%360 = 0.
        if (cameraId == CameraSelector.LENS_FACING_FRONT) {
            resultDegrees = (cameraSensorOrientation + currentDisplayDegrees) % 360;
            resultDegrees = (360 - resultDegrees) % 360;
        } else {  // back-facing
            // Back camera example: sensor 90, display 270 gives (90−270+360)%360 = 180. The +360
            // keeps the dividend non-negative.
            resultDegrees = (cameraSensorOrientation - currentDisplayDegrees + 360) % 360;
        }
        AppUtils.writeLogFile(TAG, "getPreviewRotation() need rotation display to camera landscape: " + resultDegrees, 7);
        return resultDegrees;
    }


    /**
     * Same override and degree mapping as getPreviewRotation, but the front camera result is not
     * negated, since saved pictures are not mirrored the way the preview is.
     */
    public static int getTakePictureRotation(Context context, int cameraId, int cameraSensorOrientation, int currentDisplayRotation, Map params) {
        try {
            int forcedCameraSensorOrientation = Integer.parseInt(MapUtils.getValue(params, "forcedCameraSensorOrientation"));
            if (forcedCameraSensorOrientation % 90 == 0) {
                AppUtils.writeLogFile(TAG, "Param: forcedCameraSensorOrientation old: " + cameraSensorOrientation + " replaced: " + forcedCameraSensorOrientation, 7);
                cameraSensorOrientation = forcedCameraSensorOrientation;
            }
        } catch (Exception ignore) {
        }
        int currentDisplayDegrees = 0;
        switch (currentDisplayRotation) {
            case Surface.ROTATION_0:
                currentDisplayDegrees = 0;
                break;
            case Surface.ROTATION_90:
                currentDisplayDegrees = 90;
                break;
            case Surface.ROTATION_180:
                currentDisplayDegrees = 180;
                break;
            case Surface.ROTATION_270:
                currentDisplayDegrees = 270;
                break;
        }

        if (cameraId == CameraSelector.LENS_FACING_BACK) {
            AppUtils.writeLogFile(TAG, "Back camera", 7);
        } else if (cameraId == CameraSelector.LENS_FACING_FRONT) {
            AppUtils.writeLogFile(TAG, "Front camera", 7);
        }
        int resultDegrees;
        AppUtils.logDebug(TAG, "getTakePictureRotation() need rotation camera output to device natural orientation [\u00b0]: " + cameraSensorOrientation);
        AppUtils.logDebug(TAG, "getTakePictureRotation() actual display rotation [\u00b0] from natural: " + currentDisplayDegrees);
        if (cameraId == CameraSelector.LENS_FACING_FRONT) {
            // Example: front sensor 270, display 90 gives 0. With display 0 it gives 270, where
            // the preview formula would give 90.
            resultDegrees = (cameraSensorOrientation + currentDisplayDegrees) % 360;
        } else {  // back-facing
            // Same back-facing formula as the preview. Example: sensor 90, display 90 gives 0.
            resultDegrees = (cameraSensorOrientation - currentDisplayDegrees + 360) % 360;
        }
        AppUtils.logDebug(TAG, "getTakePictureRotation() need rotation display to camera landscape: " + resultDegrees);
        return resultDegrees;
    }


    /**
     * Picks a video size when no CamcorderProfile could be used.
     *
     * @param context    Context
     * @param parameters Camera.Parameters
     * @return a size with width up to 1280 that is supported for video and preview, or null
     */
    public static Camera.Size getVideoSizeFallback(Context context, Camera.Parameters parameters) {

        // The log text names a different method; searching logs for this method's name will not
        // find it.
        AppUtils.writeLogFile(TAG, "getVideoSizeBecauseProfileFailed()", 7);

        // Check if parameters are not initialized
        if (parameters == null) {
            return null;
        }

        Camera.Size bestPreviewSizeAvailable = null;
        // Both lists come straight from the parameters and are reordered in place by the sort
        // below.
        List<Camera.Size> dimSupportedVideoSizes = parameters.getSupportedVideoSizes();
        List<Camera.Size> dimSupportedPreviewSizes = parameters.getSupportedPreviewSizes();

        if (null != dimSupportedVideoSizes) {
            sortByAreaDescending(dimSupportedVideoSizes);    // Sort sizes biggest to smallest
        }
        if (null != dimSupportedPreviewSizes) {
            sortByAreaDescending(dimSupportedPreviewSizes);
        }

        // Get first bestPreviewSizeAvailable same as video size
        if (null != dimSupportedVideoSizes && null != dimSupportedPreviewSizes) {
            for (Camera.Size tempVideoSize : dimSupportedVideoSizes) {
                // Skip all resolutions with width higher than 1280
                if (tempVideoSize.width > 1280) {
                    continue;
                }
                for (Camera.Size tempPreviewSize : dimSupportedPreviewSizes) {
                    if (tempVideoSize.equals(tempPreviewSize)) {
                        AppUtils.writeLogFile(TAG, "[Method 1] videoSize == previewSize: " + tempVideoSize.width + " x " + tempVideoSize.height, 7);
                        bestPreviewSizeAvailable = tempPreviewSize;
                        return bestPreviewSizeAvailable;
                    }
                }
            }
        } else if (null != dimSupportedPreviewSizes) {
            // Check if preview includes preferred resolution
            for (Camera.Size tempPreviewSize : dimSupportedPreviewSizes) {
                if (tempPreviewSize.width == 1280 && tempPreviewSize.height == 720) {
                    AppUtils.writeLogFile(TAG, "[Method 2] preferred 1280x720px found: " + tempPreviewSize.width + " x " + tempPreviewSize.height, 7);
                    bestPreviewSizeAvailable = tempPreviewSize;
                    return bestPreviewSizeAvailable;
                }
            }
            // Relies on the descending sort, so the first entry no wider than 1280 is the largest
            // such preview size.
            for (Camera.Size tempPreviewSize : dimSupportedPreviewSizes) {
                if (tempPreviewSize.width <= 1280) {
                    AppUtils.writeLogFile(TAG, "[Method 3] 1280 x ?px found: " + tempPreviewSize.width + " x " + tempPreviewSize.height, 7);
                    bestPreviewSizeAvailable = tempPreviewSize;
                    return bestPreviewSizeAvailable;
                }
            }
        }

        return bestPreviewSizeAvailable;
    }


    /**
     * Orders a Camera.Size list largest area first by comparing only its first two entries and
     * reversing the whole list if they are ascending. This works only for lists that are already
     * monotonic by area; lists with fewer than two entries are left alone.
     */
    public static void sortByAreaDescending(List sizeList) {
        if (sizeList != null && sizeList.size() >= 2) {
            Camera.Size firstSize = (Camera.Size) sizeList.get(0);
            int firstSizeArea = firstSize.width * firstSize.height;
            Camera.Size secondSize = (Camera.Size) sizeList.get(1);
            int secondSizeArea = secondSize.width * secondSize.height;
            if (firstSizeArea < secondSizeArea) {
                Collections.reverse(sizeList);
            }
        }
    }

}

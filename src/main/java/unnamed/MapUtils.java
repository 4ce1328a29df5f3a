package unnamed;

import java.util.Map;

import cz.lannelor.dashcamtravel.exception.StorageException;

/** Reads the expert parameters (key → text value). */
public final class MapUtils {

    private MapUtils() {
    }

    /**
     * The value of the key as text; throws when the map is null or has no non-null value for the
     * key, so callers fall back to their defaults in their catch.
     */
    public static String getValue(Map<?, ?> map, String key) {
        if (map == null) {
            throw new IllegalArgumentException("No parameters.");
        }
        Object value = map.get(key);
        if (value == null) {
            throw new IllegalArgumentException("Parameter " + key + " is not set.");
        }
        return value.toString();
    }

    /**
     * The expert parameters: the "key=value" lines (a properties file) of the file "expert" in the
     * app's storage folder, read only while "prefEnableExpertSettings" is on. Empty when off,
     * missing or unreadable.
     */
    public static Map<String, String> load(android.content.Context context) {
        java.util.TreeMap<String, String> params = new java.util.TreeMap<>();
        try {
            PreferenceStore prefs = ComponentLocator.get(context, AppComponent.class).preferenceStore();
            if (!prefs.getBoolean("prefEnableExpertSettings", false)) {
                return params;
            }
            Object file = StorageUtils.getChild(context, ExifWriter.getMainDir(context), "expert");
            if (!StorageUtils.exists(file)) {
                return params;
            }
            try (java.io.InputStream in = StorageUtils.INSTANCE.openInputStream(context, file)) {
                if (in == null) {
                    return params;
                }
                java.util.Properties properties = new java.util.Properties();
                properties.load(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8));
                for (String name : properties.stringPropertyNames()) {
                    params.put(name.trim(), properties.getProperty(name).trim());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    public static String getString(Map<?, ?> map, String key) {
        return getValue(map, key);
    }

    /** The names of the expert parameters the app reads, written into a generated file. */
    private static final String[] EXPERT_KEYS = {"videoResolution", "videoBitrate", "videoScreenResolution",
            "videoScreenBitrate", "forcedCameraSensorOrientation", "forcedVideoRecordingRotation", "minAvgG",
            "minCountOfMinAvgG"};

    public static final class StorageCallbacks {
        public interface Callback {
            void onAvailable(Object item);

            void onUnavailable();
        }
    }

    /**
     * Checks that the storage can be written; with generate it also writes the expert file, one
     * commented "#key=" line for each parameter, unless the file exists. The file goes to the
     * callback.
     */
    public static void checkExternalStorage(android.content.Context context, boolean generate, StorageCallbacks.Callback callback) {
        if (!ExifWriter.checkAvailable(context)) {
            callback.onUnavailable();
            return;
        }
        Object file = StorageUtils.getChild(context, ExifWriter.getMainDir(context), "expert");
        if (generate && !StorageUtils.exists(file)) {
            StringBuilder text = new StringBuilder();
            for (String key : EXPERT_KEYS) {
                text.append('#').append(key).append("=\n");
            }
            file = StorageUtils.INSTANCE.ensureFile(file);
            StorageUtils.INSTANCE.writeText(file, text.toString(), false);
        }
        callback.onAvailable(file);
    }

    /** Opens the expert file in a text editor; throws when the storage or the file is missing. */
    public static android.content.Intent createEditIntent(android.content.Context context) throws StorageException {
        Object file = StorageUtils.getChild(context, ExifWriter.getMainDir(context), "expert");
        if (!ExifWriter.checkAvailable(context) || !StorageUtils.exists(file)) {
            throw new StorageException(cz.lannelor.dashcamtravel.R.string.externalStorageNotAvailable);
        }
        return new android.content.Intent(android.content.Intent.ACTION_EDIT)
                .setDataAndType(StorageUtils.getShareUri(context, file), "text/plain")
                .addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION | android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }
}

package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import cz.lannelor.dashcamtravel.R;
import cz.lannelor.dashcamtravel.exception.StorageException;

/**
 * Locates the storage the recordings go to: the folder named by the setting "prefStorePath" (a
 * file path, or the content:// URI of a folder the user picked), else the default "DashCamTravel"
 * folder. The storage is a {@link File} or a {@link SafDocument}.
 */
public class ExifWriter {

    public static final String DIR_NAME = "DashCamTravel";

    protected final Context context;
    protected final PreferenceStore prefs;
    private Object mainDir;

    public ExifWriter(Context context, PreferenceStore prefs) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = prefs;
    }

    /**
     * Resolves the selected storage again and creates it when missing. Slow (file system), so
     * callers run it off the main thread.
     */
    public synchronized void prepare() {
        Object dir = null;
        String selected = prefs != null ? prefs.getString("prefStorePath", "") : "";
        if (selected != null && (selected.startsWith("/") || selected.startsWith("content://"))) {
            dir = StorageUtils.resolveUri(context, selected);
        }
        if (dir == null) {
            dir = getDefaultDir(context);
        }
        Object ensured = StorageUtils.ensureDirectory(dir);
        mainDir = ensured != null ? ensured : dir;
    }

    /** The folder recordings are written to, prepared on first use. */
    public synchronized Object getPathRawDir() {
        if (mainDir == null) {
            prepare();
        }
        return mainDir;
    }

    /**
     * The folder the app keeps its files in (the selected storage, as {@link #getPathRawDir()}),
     * for callers that have only a context, such as the log files of {@link FileLogger}.
     */
    public static Object getMainDir(Context context) {
        PreferenceStore prefs = ComponentLocator.get(context, AppComponent.class).preferenceStore();
        return new ExifWriter(context, prefs).getPathRawDir();
    }

    /**
     * Up to Android Q the shared storage's "DashCamTravel" folder; later the app's own folder on
     * external storage (internal files when there is none).
     */
    public static File getDefaultDir(Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            return new File(Environment.getExternalStorageDirectory(), DIR_NAME);
        }
        File external = context.getExternalFilesDir(null);
        return new File(external != null ? external : context.getFilesDir(), DIR_NAME);
    }

    /** The folder of the loop recordings that are not kept (yet). */
    public static final String TEMPORARY_RECORDS = "temporaryRecords";
    private static final DateTimeFormatter RECORD_DIR_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter RECORD_NAME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");
    /** Files over 4 GiB do not fit on a FAT32 memory card. */
    private static final long FAT32_MAX_FILE_SIZE = 4_000_000_000L;

    /**
     * Creates an empty file named by the current time, "yyyy-MM-dd_HH-mm-ss" (a "_n" suffix when
     * taken): a video (type 0, ".mp4") or a picture (type 1, ".jpg"). It goes to the
     * "temporaryRecords" folder when dirName names it, else to today's "yyyy-MM-dd" folder.
     */
    public Object createFile(String dirName, int type) throws StorageException {
        Object dir = TEMPORARY_RECORDS.equals(dirName) ? getChildDir(TEMPORARY_RECORDS) : getChildDir(LocalDate.now().format(RECORD_DIR_FORMAT));
        String base = LocalDateTime.now().format(RECORD_NAME_FORMAT);
        String extension = type == 1 ? ".jpg" : ".mp4";
        String name = base + extension;
        // A clip kept later moves to today's folder, so a name taken there is not free either.
        Object day = StorageUtils.getChild(context, getPathRawDir(), LocalDate.now().format(RECORD_DIR_FORMAT));
        for (int i = 1; StorageUtils.exists(StorageUtils.getChild(context, dir, name))
                || StorageUtils.exists(StorageUtils.getChild(context, day, name)); i++) {
            name = base + "_" + i + extension;
        }
        Object file = StorageUtils.INSTANCE.createFile(dir, name);
        if (file == null) {
            throw new StorageException(R.string.externalStorageNotAvailable);
        }
        return file;
    }

    /**
     * Keeps a recording: moves it to today's "yyyy-MM-dd" folder and returns its new place. A file
     * already there is returned as it is.
     */
    public Object store(Object file) throws StorageException {
        Object dir = getChildDir(LocalDate.now().format(RECORD_DIR_FORMAT));
        Object parent = StorageUtils.getParent(file);
        if (parent != null && StorageUtils.getName(parent).equals(StorageUtils.getName(dir))) {
            return file;
        }
        String name = StorageUtils.getName(file);
        if (!StorageUtils.moveTo(file, dir)) {
            throw new StorageException(R.string.externalStorageNotAvailable);
        }
        return StorageUtils.getChild(context, dir, name);
    }

    /**
     * Leaves a recording in "temporaryRecords", which keeps the newest "prefMaxNumberOfRecords"
     * videos: older ones are deleted with their .meta, .srt and .geojson files.
     */
    public void discard() {
        int slots = prefs != null ? prefs.getMaxNumberOfRecords() : 1;
        Object dir = getChildDir(TEMPORARY_RECORDS);
        List<Object> videos = (List<Object>) (List<?>) StorageUtils.sortFiles(StorageUtils.listChildren(dir, StorageUtils::isMp4));
        for (int i = Math.max(slots, 1); i < videos.size(); i++) {
            Object video = videos.get(i);
            StorageUtils.INSTANCE.convertFile(context, video, ".meta");
            StorageUtils.INSTANCE.convertFile(context, video, ".srt");
            StorageUtils.INSTANCE.convertFile(context, video, ".geojson");
            StorageUtils.INSTANCE.deletePath(video);
        }
    }

    /**
     * The largest file the recorder may write, in bytes; 0 means no limit. A memory card that is
     * not marked as taking files over 4 GB limits it.
     */
    public static long getMaxFileSize(PreferenceStore prefs, Object file, CameraApi api) {
        if (prefs != null && prefs.isStorageSDcardOver4GBCompatible()) {
            return 0L;
        }
        return FAT32_MAX_FILE_SIZE;
    }

    /** Names of the daily folders of kept recordings, "yyyy-MM-dd". */
    public static final DateTimeFormatter dirDateFormatter = RECORD_DIR_FORMAT;

    /** The date and time a recording's file name starts with, "yyyy-MM-dd_HH-mm-ss". */
    public static DateTimeFormatter fileNameFormatter() {
        return RECORD_NAME_FORMAT;
    }

    /** The folder holding the daily folders of recordings (the selected storage). */
    public Object getDashcamDirectory() {
        return getPathRawDir();
    }

    private Object getChildDir(String name) {
        Object dir = StorageUtils.getChild(context, getPathRawDir(), name);
        Object ensured = StorageUtils.ensureDirectory(dir);
        return ensured != null ? ensured : dir;
    }

    /** Forgets the resolved storage, so the next use reads "prefStorePath" again. */
    public synchronized void refresh() {
        mainDir = null;
    }

    /** The selected storage: a File or a SafDocument. */
    public Object getCurrentStorage() {
        return getPathRawDir();
    }

    /**
     * The folder the user picked through the system picker (a SafDocument), or null when
     * "prefStorePath" names no such folder; refresh resolves the setting again first.
     */
    public Object getCustomStorage(boolean refresh) {
        if (refresh) {
            refresh();
        }
        String selected = prefs != null ? prefs.getString("prefStorePath", "") : "";
        if (selected == null || !selected.startsWith("content://")) {
            return null;
        }
        Object dir = getPathRawDir();
        return dir instanceof SafDocument ? dir : null;
    }

    /**
     * Throws when the selected storage can't be used now (missing and not creatable, or not
     * writable).
     */
    public void checkStorage() throws StorageException {
        Object dir = getPathRawDir();
        if (dir == null || !StorageUtils.exists(dir) || !StorageUtils.INSTANCE.isWritable(dir)) {
            throw new StorageException(R.string.externalStorageNotAvailable);
        }
    }

    /** True when the selected storage can be written to. */
    public static boolean checkAvailable(Context context) {
        Object dir = getMainDir(context);
        return dir != null && StorageUtils.INSTANCE.isWritable(dir);
    }

    /** The root of the shared storage. */
    public static File getInternalStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    /** The roots of the removable storages (memory cards). */
    public static List<File> getExternalStorageDirs(Context context) {
        List<File> roots = new ArrayList<>();
        File[] appDirs = context.getExternalFilesDirs(null);
        for (int i = 1; i < appDirs.length; i++) {
            if (appDirs[i] != null) {
                String path = appDirs[i].getAbsolutePath();
                int android = path.indexOf("/Android/");
                roots.add(new File(android > 0 ? path.substring(0, android) : path));
            }
        }
        return roots;
    }

    /** The system's name of the storage the file lies on, e.g. "Internal shared storage" or "SD card". */
    public static String getStorageName(Context context, File file) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        StorageVolume volume = storageManager != null ? storageManager.getStorageVolume(file) : null;
        return volume != null ? volume.getDescription(context) : file.getAbsolutePath();
    }

    /**
     * The file path of a folder picked through the system picker, e.g. the tree URI of
     * "primary:DashCam" gives "/storage/emulated/0/DashCam", of "1234-5678:DashCam"
     * "/storage/1234-5678/DashCam".
     */
    public static String getPathFromUri(Uri uri) {
        String documentId = DocumentsContract.isTreeUri(uri) ? DocumentsContract.getTreeDocumentId(uri) : uri.getLastPathSegment();
        String[] parts = documentId.split(":", 2);
        String root = "primary".equalsIgnoreCase(parts[0])
                ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/storage/" + parts[0];
        return parts.length > 1 && !parts[1].isEmpty() ? root + "/" + parts[1] : root;
    }

    /** True when the folder exists, or can be made, and can be written to. */
    public static Boolean isWritable(File dir) {
        return (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
    }

    /** Asks the system picker for a folder the app may keep writing to. */
    public static Intent createOpenDocumentTreeIntent() {
        return new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
    }
}

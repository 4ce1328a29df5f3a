/*
 * Runs in the background. loadInBackground lists the video root, then lists the data location only
 * when its path differs from the root's. addDirectories totals the media of each visible subfolder
 * of one root. onStartLoading forces a new load on each start instead of delivering a cached
 * result.
 */
package unnamed;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the recording folders under the dash-cam root (and under the data location when it is
 * another folder): one DirectoryItem per folder, newest name first, with its media counted
 * recursively.
 */
public class DirectoryLoader extends AsyncTaskLoader<List<DirectoryItem>> {

    private final Object videoRoot;
    private final Object dataPath;

    public DirectoryLoader(Context context, Object videoRoot, Object dataPath) {
        super(context);
        this.videoRoot = videoRoot;
        this.dataPath = dataPath;
    }

    @Override
    public List<DirectoryItem> loadInBackground() {
        List<DirectoryItem> items = new ArrayList<>();
        // Root folders come first in the list. A null or missing root adds nothing.
        addDirectories(items, videoRoot);

        String rootPath = StorageUtils.getPathOrNull(videoRoot);
        String dataPathString = StorageUtils.getPathOrNull(dataPath);
        // A null data path is skipped. If the root's path is null, any non-null data path is
        // listed.
        if (dataPathString != null && !dataPathString.equals(rootPath)) {
            addDirectories(items, dataPath);
        }
        return items;
    }

    private void addDirectories(List<DirectoryItem> items, Object root) {
        if (root == null || !StorageUtils.exists(root)) {
            return;
        }
        List<Object> dirs = StorageUtils.sortFiles(StorageUtils.listChildren(root, file ->
                StorageUtils.isDirectory(file) && !StorageUtils.getName(file).startsWith(".")));
        for (Object dir : dirs) {
            int videos = 0;
            int images = 0;
            long bytes = 0;
            for (Object file : MediaFileUtils.collectMediaFiles(dir)) {
                // Every media file that is not an MP4 counts as an image. Sizes add into a long,
                // so totals beyond the int range are kept.
                if (StorageUtils.isMp4(file)) {
                    videos++;
                } else {
                    images++;
                }
                bytes += StorageUtils.getLength(file);
            }
            items.add(new DirectoryItem(dir, videos, images, bytes));
        }
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}

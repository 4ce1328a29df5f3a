package unnamed;

/**
 * One recording folder in the folder list: the folder (File or SafDocument) with the number of
 * videos and photos in it and their total size in bytes.
 */
public final class DirectoryItem {

    private final Object dir;
    private final int videoCount;
    private final int imageCount;
    private final long totalBytes;

    public DirectoryItem(Object dir, int videoCount, int imageCount, long totalBytes) {
        this.dir = dir;
        this.videoCount = videoCount;
        this.imageCount = imageCount;
        this.totalBytes = totalBytes;
    }

    public Object getDir() {
        return dir;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public int getImageCount() {
        return imageCount;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    /** Number of media files (videos and photos) in the folder. */
    public int getSize() {
        return videoCount + imageCount;
    }
}

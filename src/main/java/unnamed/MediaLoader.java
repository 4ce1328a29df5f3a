/*
 * Background loader that builds the MediaItem list for the video playback screen from the MP4 and
 * JPEG children of a source, sorted by StorageUtils. MP4 files take their metadata from a ".meta"
 * sidecar file; when it is missing or unreadable, metadata is generated from the video itself and
 * written back as the sidecar. JPEG files take their resolution and EXIF GPS position. Share flags
 * come from preferences. onStartLoading forces a full reload each time the loader starts.
 */
package unnamed;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.media.ExifInterface;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import cz.lannelor.dashcamtravel.DashCamTravel;
import cz.lannelor.dashcamtravel.screen.ActivityPlayVideo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MediaLoader extends AsyncTaskLoader {
    public final static String TAG = "f12";

    public final AppComponent appComponent;
    /**
     * Weak reference, so a running load does not keep the activity in memory; each use can see
     * null once the activity is gone.
     */
    public final WeakReference<Context> contextRef;
    public final DashCamTravel app;
    public final PreferenceStore settings;
    public final Object sourceItems;

    public MediaLoader(ActivityPlayVideo context, Object sourceItems) {
        super(context);
        this.appComponent = (AppComponent) ComponentLocator.getEntryPoint(DashCamTravel.Companion.getInstance(), AppComponent.class);
        this.app = appComponent.getApp();
        this.settings = app.preferences;
        this.contextRef = new WeakReference<>(context);
        this.sourceItems = sourceItems;
        MediaItem.reset();
        AppUtils.writeLogFile(TAG, "ItemLoader()", 7);
    }

    /**
     * Used as the filter for listChildren, so only MP4 and JPEG children reach the loop.
     */
    public static boolean isSupportedMedia(Object object) {
        return StorageUtils.isMp4(object)
                || StorageUtils.isJpeg(object);
    }

    @Override
    public List loadInBackground() {
        AppUtils.writeLogFile(TAG, "loadInBackground()", 3);
        List<MediaItem> data = new ArrayList<>();
        Gson gson = new Gson();
        List<?> files = StorageUtils.sortFiles(StorageUtils.listChildren(sourceItems, MediaLoader::isSupportedMedia));
        // read media items share flags
        ArrayList<String> sharedFlags = settings.getStringList(
                "prefShareFlag", new ArrayList<String>());
        for (Object rawMedia : files) {
            MediaItem.MediaType mediaType = MediaItem.MediaType.VIDEO;
            VideoMeta metadata = new VideoMeta();
            GpsLocation location = new GpsLocation();

            // An MP4 whose name equals the app's currentFileName is left out of the list entirely.
            if (StorageUtils.isMp4(rawMedia)
                    && app.currentFileName != null
                    && app.currentFileName.equals(StorageUtils.getName(rawMedia))) {
                continue;
            }

            try {
                String resolution;
                boolean hasSubtitleFile;
                if (StorageUtils.isMp4(rawMedia)) {
                    // Stays false if the sidecar is missing, has bad JSON or fails to read, and
                    // each of those cases falls through to regenerating metadata below.
                    boolean metadataParsed = false;
                    // init metadata file
                    Object rawJsonFile =
                            StorageUtils.convertName(contextRef.get(), rawMedia, ".meta");
                    // if it has a subtitle file
                    Object rawSrtFile =
                            StorageUtils.convertName(contextRef.get(), rawMedia, ".srt");
                    // read media metadata
                    if (StorageUtils.exists(rawJsonFile)) {
                        try {
                            metadata = VideoMeta.readFile(rawJsonFile);
                            metadataParsed = true;

                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();

                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtils.reportError("1", e);
                        }
                    }

                    hasSubtitleFile = StorageUtils.exists(rawSrtFile);

                    // The generated metadata is written to the ".meta" file asynchronously, so a
                    // later load can read it instead of probing the video again.
                    if (!metadataParsed) {
                        // get metadata
                        metadata = new VideoMeta();
                        metadata.getVideo().setName(StorageUtils.getName(rawMedia));

                        String videoResolution = MediaFileUtils.getResolution(contextRef.get(), rawMedia);
                        if (videoResolution != null) {
                            metadata.getVideo().setResolution(videoResolution);
                        }

                        long duration = MediaFileUtils.getDuration(contextRef.get(), rawMedia);
                        metadata.getVideo().setDuration(duration);

                        int fps = MediaFileUtils.getFrameRate(contextRef.get(), rawMedia);
                        metadata.getVideo().setFps(fps);

                        boolean hasSound = MediaFileUtils.hasSound(contextRef.get(), rawMedia);
                        metadata.getVideo().setSound(hasSound);

                        VideoMeta.writeFileAsync(rawJsonFile, metadata);
                    }
                    // Videos keep their resolution inside metadata, so the separate resolution
                    // argument is null for them.
                    resolution = null;

                } else {
                    if (StorageUtils.isJpeg(rawMedia)) {
                        mediaType = MediaItem.MediaType.PHOTO;

                        resolution = MediaFileUtils.getResolution(contextRef.get(), rawMedia);

                        Map<String, String> mediaMetadata = MediaFileUtils.readGpsLocation(contextRef.get(), rawMedia);
                        // GPS is used only when the EXIF map has more than two entries. Otherwise
                        // location stays the default GpsLocation.
                        if (mediaMetadata.size() > 2) {
                            double latitude = NumberParser.parseCoordinate(mediaMetadata.get(ExifInterface.TAG_GPS_LATITUDE));
                            double longitude = NumberParser.parseCoordinate(mediaMetadata.get(ExifInterface.TAG_GPS_LONGITUDE));
                            double altitude = NumberParser.parseAltitude(mediaMetadata.get(ExifInterface.TAG_GPS_ALTITUDE));
                            // EXIF stores magnitudes and hemisphere letters separately. For
                            // example, latitude 50.5 with reference "S" becomes -50.5, and
                            // longitude 14.4 with reference "W" becomes -14.4.
                            if ("S".equals(mediaMetadata.get(ExifInterface.TAG_GPS_LATITUDE_REF))) latitude = -latitude;
                            if ("W".equals(mediaMetadata.get(ExifInterface.TAG_GPS_LONGITUDE_REF))) longitude = -longitude;
                            location = new GpsLocation(latitude, longitude, altitude);
                        }
                    } else {
                        resolution = null;
                    }
                    hasSubtitleFile = false;
                }

                // A name without a readable date gives a null formattedName and an error report,
                // not a skipped item.
                String formattedName;
                try {
                    formattedName = AppUtils.extractDateTime(StorageUtils.getName(rawMedia));
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.reportError("2", e);
                    formattedName = null;
                }

                boolean isShared;
                try {
                    isShared = sharedFlags.contains(StorageUtils.getName(rawMedia));
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.reportError("3", e);
                    isShared = false;
                }

                // If the activity was collected during the load, the whole result is dropped and
                // null is returned, even for items already built.
                if (contextRef.get() == null) {
                    return null;
                }

                data.add(new MediaItem(contextRef.get(), rawMedia,
                        StorageUtils.getName(rawMedia),
                        StorageUtils.getPathOrNull(rawMedia),
                        mediaType, metadata, hasSubtitleFile,
                        isShared,
                        formattedName, location, resolution));
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.reportError("4", e);
            }
        }
        return data;
    }

    @Override
    public void onStartLoading() {
        AppUtils.writeLogFile(TAG, "onStartLoading()", 3);
        // There is no cached result, so every start reruns loadInBackground.
        forceLoad();
    }
}

package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cz.lannelor.dashcamtravel.screen.ActivityGoogleMaps;

import java.util.List;
import java.util.Locale;

/**
 * One video or photo of a recording folder, as the recording list shows it: the file with its
 * ".meta" data (videos) or EXIF position (photos), share state and display texts.
 */
public class MediaItem {

    public enum MediaType {
        VIDEO,
        PHOTO
    }

    /** Ids handed out since the last reset(); stable ids for the list. */
    private static long nextId = 0;

    private final long id;
    private final Context context;
    private final Object file;
    private final String name;
    private final String path;
    private final MediaType type;
    private final VideoMeta metadata;
    private final boolean hasSubtitles;
    private final boolean shared;
    /** "yyyy-MM-dd HH:mm:ss" taken from the file name, or null. */
    private final String formattedName;
    private final GpsLocation location;
    private final String resolution;

    public MediaItem(Context context, Object file, String name, String path, MediaType type,
                     VideoMeta metadata, boolean hasSubtitles, boolean shared, String formattedName,
                     GpsLocation location, String resolution) {
        this.id = nextId++;
        this.context = context.getApplicationContext();
        this.file = file;
        this.name = name;
        this.path = path;
        this.type = type;
        this.metadata = metadata != null ? metadata : new VideoMeta();
        this.hasSubtitles = hasSubtitles;
        this.shared = shared;
        this.formattedName = formattedName;
        this.location = location != null ? location : new GpsLocation();
        this.resolution = resolution;
    }

    /** Starts the ids again from 0, for a new load. */
    public static synchronized void reset() {
        nextId = 0;
    }

    /** The video's ".meta" data (defaults for a photo). */
    public VideoMeta getMetadata() {
        return metadata;
    }

    /** The photo's EXIF position (0, 0 when none). */
    public GpsLocation getLocation() {
        return location;
    }

    public long getId() {
        return id;
    }

    public Object getFile() {
        return file;
    }

    public String getName() {
        return name;
    }

    public boolean isVideo() {
        return type == MediaType.VIDEO;
    }

    public boolean isPhoto() {
        return type == MediaType.PHOTO;
    }

    public long getSize() {
        return StorageUtils.getLength(file);
    }

    public long getDurationMillis() {
        return isVideo() ? metadata.getVideo().getDuration() : 0L;
    }

    /** Length of a video in whole seconds (0 for a photo). */
    public long getDuration() {
        return getDurationMillis() / 1000L;
    }

    public String getDurationText() {
        return AppUtils.formatHoursMinutesSeconds(getDurationMillis());
    }

    /** "yyyy-MM-dd HH:mm:ss" of the recording, from its file name ("" if the name has none). */
    public String getDateText() {
        return formattedName != null ? formattedName : "";
    }

    /** The time part of the date text. */
    public String getTime() {
        String date = getDateText();
        int space = date.indexOf(' ');
        return space >= 0 ? date.substring(space + 1) : date;
    }

    public String getTitle() {
        String date = getDateText();
        return date.isEmpty() ? name : date;
    }

    public String getSubtitle() {
        return name;
    }

    /** Resolution of the video or photo. */
    public String getTopText() {
        String text = isVideo() ? metadata.getVideo().getResolution() : resolution;
        return text != null ? text : "";
    }

    /** Camera the video was recorded with. */
    public String getBottomText() {
        return isVideo() ? metadata.getCamera().getTitle() : "";
    }

    public int getFps() {
        return metadata.getVideo().getFps();
    }

    /** Time-lapse factor of the video (0 or 1: none). */
    public int getClipCount() {
        return metadata.getVideo().getTimelapse();
    }

    public String getClipLabel() {
        return String.format(Locale.US, "%dx", getClipCount());
    }

    /** The video has sound. */
    public boolean isAvailable() {
        return isVideo() && metadata.getVideo().getSound();
    }

    /** A GPS position is known: the photo's EXIF position or the video's start. */
    public boolean hasLocation() {
        if (isPhoto()) {
            return location.hasLatLon();
        }
        return metadata.getRoute().getStart().getGpsLatLngAlt().hasLatLon();
    }

    /** The video has route data (a driven distance). */
    public boolean hasDetails() {
        return isVideo() && metadata.getRoute().getDistance() > 0f;
    }

    /** The video has a subtitle (.srt) file. */
    public boolean isSaved() {
        return hasSubtitles;
    }

    public List<Integer> getFov() {
        return metadata.getCamera().getFov();
    }

    /** The file was shared. */
    public boolean isFavorite() {
        return shared;
    }

    /** The file carries the "shared" label that can be removed. */
    public boolean canLabel() {
        return shared;
    }

    /** The video was uploaded to YouTube. */
    public boolean isProtected() {
        String uploaded = metadata.getYoutube().getUploaded();
        return uploaded != null && !uploaded.isEmpty();
    }

    public LabelType getBadgeType() {
        return isVideo() ? metadata.getLabelColor().getType() : LabelType.NONE;
    }

    public String getAddress() {
        String address = metadata.getRoute().getStart().getAddress();
        return address != null ? address : "";
    }

    /** Distance driven in m. */
    public int getDistance() {
        return Math.round(metadata.getRoute().getDistance());
    }

    /** Max speed in m/s. */
    public int getMaxSpeed() {
        return metadata.getRoute().getMaxSpeed().getSpeed();
    }

    /** Average speed in m/s. */
    public int getAvgSpeed() {
        return metadata.getRoute().getAvgSpeed();
    }

    /** Lowest altitude in m, Integer.MAX_VALUE when unknown. */
    public int getMinAltitude() {
        return metadata.getRoute().getMinAlt().getAlt();
    }

    /** Highest altitude in m, Integer.MIN_VALUE when unknown. */
    public int getMaxAltitude() {
        return metadata.getRoute().getMaxAlt().getAlt();
    }

    /** Opens the file in a player or viewer app. */
    public Intent getShareIntent() {
        Uri uri = StorageUtils.getShareUri(context, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, isVideo() ? "video/mp4" : "image/jpeg");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * The video's track on the app's map when its ".geojson" exists, the photo's position in a
     * map app; null when there is nothing to show.
     */
    public Intent getMapIntent() {
        if (isVideo()) {
            Object geoJson = StorageUtils.convertName(context, file, ".geojson");
            if (!StorageUtils.exists(geoJson)) {
                return null;
            }
            Intent intent = new Intent(context, ActivityGoogleMaps.class);
            intent.putExtra("pathToVideoFile", path);
            return intent;
        }
        if (!location.hasLatLon()) {
            return null;
        }
        String position = location.getLatitude() + "," + location.getLongitude();
        return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + position + "?q=" + position));
    }
}

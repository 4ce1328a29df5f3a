package unnamed;

import android.os.Handler;

/**
 * Declares a media source that creates and releases periods, is prepared, enabled, disabled and
 * released per caller, reports a timeline, and accepts media and DRM event listeners registered
 * with a Handler.
 */
public interface MediaSource {

    MediaItem getMediaItem();

    void prepare(MediaItem mediaItem);

    /**
     * MergingMediaSource calls this on each child, shifting startPositionUs by that child's offset
     * for the period.
     */
    MediaPeriod createPeriod(
            MediaPeriodId id, Allocator allocator, long startPositionUs);

    void enableSource(SourceCaller caller);

    void prepareSource(
            SourceCaller caller,
            TransferListener mediaTransferListener,
            PlayerId playerId);

    void maybeThrowSourceInfoRefreshError();

    void addEventListener(Handler handler, MediaSourceEventListener eventListener);

    void addDrmEventListener(Handler handler, DrmEventListener eventListener);

    SourceInfo getTimeline();

    boolean isSingleWindow();

    void releasePeriod(MediaPeriod mediaPeriod);

    void disableSource(SourceCaller caller);

    void releaseSource(SourceCaller caller);

    void removeEventListener(MediaSourceEventListener eventListener);

    void removeDrmEventListener(DrmEventListener eventListener);
}

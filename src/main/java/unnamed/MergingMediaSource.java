/*
 * Combines several child sources into one source whose periods are built from the period at the
 * same index in each child. Children report their timelines through onChildSourceInfoRefreshed,
 * and once every child has reported with matching period counts, the first child's timeline is
 * published. A mismatch stores an error that maybeThrowSourceInfoRefreshError later throws.
 * Releasing the source clears the timelines and the error and makes every child pending again, so
 * preparation can start over.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzuz;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class MergingMediaSource extends BaseMediaSource {

    public final MediaSource[] mediaSources;
    public final SetMultimap mediaIdMap;
    public final TimelineMerger timelineMerger;
    /**
     * Children that have not yet reported a timeline; when this list empties, the merged timeline
     * is published.
     */
    public final ArrayList pendingSources;

    /**
     * Stays -1 until the first child reports, then holds the period count that every child must
     * match.
     */
    public int periodCount;

    public zzuz pendingError;

    /**
     * Indexed by period, then by child; allocated when the first timeline arrives.
     */
    public long[][] timeOffsets;

    public final SourceInfo[] timelines;

    public final Map periodCache;

    public static final MediaItem MEDIA_ITEM;

    static {
        MediaItemBuilder id = new MediaItemBuilder();
        id.setMediaId("MergingMediaSource");
        MEDIA_ITEM = id.build();
    }

    public MergingMediaSource(
            boolean adjustPeriodTimeOffsets,
            boolean useSingleWindow,
            MediaSource... mediaSources) {

        this.mediaSources = mediaSources;
        this.timelineMerger = new TimelineMerger();
        pendingSources = new ArrayList<>(Arrays.asList(mediaSources));
        periodCount = -1;
        timelines = new SourceInfo[mediaSources.length];
        timeOffsets = new long[0][];
        periodCache = new HashMap<>();

        mediaIdMap = MultimapBuilder.expectedKeys(8).expectedValuesPerKey(2).build();
    }

    @Override
    public MediaItem getMediaItem() {
        // With no children, the fixed MEDIA_ITEM built in the static block is returned.
        return mediaSources.length > 0 ? mediaSources[0].getMediaItem() : MEDIA_ITEM;
    }

    @Override
    public MediaPeriodId mediaPeriodIdForChild(Object childSourceId, MediaPeriodId mediaPeriodId) {
        // Only child 0 passes period IDs through; every other child index maps to null.
        return (((Integer) childSourceId) == 0) ? mediaPeriodId : null;
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() {
        if (pendingError != null) {
            throw sneakyThrow(pendingError);
        }
        super.maybeThrowSourceInfoRefreshError();
    }

    @Override
    public void prepare(MediaItem mediaItem) {
        mediaSources[0].prepare(mediaItem);
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        int numberOfMediaSources = mediaSources.length;
        MediaPeriod[] periods = new MediaPeriod[numberOfMediaSources];
        // Requires every timeline to be set; the period index is looked up in the first child's
        // timeline and reused for all children.
        int periodIndex = timelines[0].getIndexOfPeriod(id.periodUid);

        for (int i = 0; i < numberOfMediaSources; i++) {
            MediaPeriodId childMediaPeriodId = id.copyWithPeriodUid(timelines[i].getUidOfPeriod(periodIndex));
            periods[i] = mediaSources[i].createPeriod(childMediaPeriodId, allocator, startPositionUs - timeOffsets[periodIndex][i]);
        }
        return new MergingMediaPeriod(timelineMerger, timeOffsets[periodIndex], periods);
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        MergingMediaPeriod mergingPeriod = (MergingMediaPeriod) mediaPeriod;
        for (int i = 0; i < mediaSources.length; i++) {
            mediaSources[i].releasePeriod(mergingPeriod.getChildPeriod(i));
        }
    }

    @Override
    public void prepareSourceInternal(TransferListener mediaTransferListener) {
        super.prepareSourceInternal(mediaTransferListener);
        for (int i = 0; i < mediaSources.length; i++) {
            prepareChildSource(i, mediaSources[i]);
        }
    }

    @Override
    public void releaseSourceInternal() {
        super.releaseSourceInternal();
        Arrays.fill(timelines, null);
        periodCount = -1;
        pendingError = null;
        pendingSources.clear();
        Collections.addAll(pendingSources, mediaSources);
    }

    @Override
    public void onChildSourceInfoRefreshed(
            Object id, MediaSource mediaSource, SourceInfo timeline) {

        // After a mismatch, further reports are ignored until releaseSourceInternal clears the
        // error.
        if (pendingError != null) return;

        if (periodCount == -1) {
            periodCount = timeline.getPeriodCount();
        } else if (timeline.getPeriodCount() != periodCount) {
            // Example: if the first child reports three periods and another reports two, the error
            // is stored here and the second timeline is never saved.
            pendingError = new zzuz(0);
            return;
        }

        if (timeOffsets.length == 0) {
            timeOffsets = new long[periodCount][timelines.length];
        }
        pendingSources.remove(mediaSource);
        // The id is the Integer child index and selects the slot in timelines.
        timelines[((Integer) id)] = timeline;
        if (pendingSources.isEmpty()) {
            refreshSourceInfo(timelines[0]);
        }
    }

    // Rethrows the given throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}

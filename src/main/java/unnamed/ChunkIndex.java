/*
 * Holds per-chunk sizes, byte offsets, durations and start times in parallel arrays indexed by
 * chunk, and answers seek requests from them. The constructor derives the total duration from the
 * last chunk. getSeekPoints searches timeUs for a chunk and returns that chunk's start, or that
 * start together with the next chunk's start.
 */
package unnamed;

import java.util.Arrays;

/**
 * Index of media chunks. All times are in microseconds.
 */
public final class ChunkIndex implements SeekMap {

    public final int length;
    public final int[] sizes;
    public final long[] offsets;
    public final long[] durationsUs;
    public final long[] timeUs;
    public final long totalDurationUs;

    public ChunkIndex(int[] sizes, long[] offsets, long[] durationsUs, long[] timeUs) {
        this.sizes = sizes;
        this.offsets = offsets;
        this.durationsUs = durationsUs;
        this.timeUs = timeUs;
        length = sizes.length;
        if (length > 0) {
            // The last chunk's start plus its duration gives the end; for timeUs {0, 1000, 2000}
            // and durationsUs {1000, 1000, 1500} this is 2000 + 1500 = 3500. With no chunks the
            // total is 0.
            totalDurationUs = durationsUs[length - 1] + timeUs[length - 1];
        } else {
            totalDurationUs = 0;
        }
    }

    @Override
    public boolean isSeekable() {
        return true;
    }

    @Override
    public long getDurationUs() {
        return totalDurationUs;
    }

    @Override
    public SeekPoints getSeekPoints(long timeUs) {
        int chunkIndex = Util.binarySearchFloor(this.timeUs, timeUs, true, true);
        SeekPoint secondSeekPoint =
                new SeekPoint(this.timeUs[chunkIndex], offsets[chunkIndex]);
        // One point is returned when the found chunk starts at or after the request, or when there
        // is no following chunk; otherwise the next chunk is added. For timeUs {0, 1000, 2000} and
        // a request of 1500, index 1 starts at 1000, so chunks 1 and 2 are returned.
        if (secondSeekPoint.timeUs >= timeUs || chunkIndex == length - 1) {
            return new SeekPoints(secondSeekPoint, secondSeekPoint);
        } else {
            SeekPoint firstSeekPoint =
                    new SeekPoint(this.timeUs[chunkIndex + 1], offsets[chunkIndex + 1]);
            return new SeekPoints(secondSeekPoint, firstSeekPoint);
        }
    }

    @Override
    public String toString() {
        return "ChunkIndex(" + "length="
                + length
                + ", sizes="
                + Arrays.toString(sizes)
                + ", offsets="
                + Arrays.toString(offsets)
                + ", timeUs="
                + Arrays.toString(timeUs)
                + ", durationsUs="
                + Arrays.toString(durationsUs)
                + ")";
    }
}

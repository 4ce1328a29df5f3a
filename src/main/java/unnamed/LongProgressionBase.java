package unnamed;

/** A progression of longs from first to last by step; last is the last element actually reached. */
public class LongProgressionBase {
    private final long first;
    private final long last;

    public LongProgressionBase(long start, long endInclusive, long step) {
        if (step == 0L) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        this.first = start;
        this.last = ProgressionUtil.progressionLastElementLong(start, endInclusive, step);
    }

    public final long getFirst() {
        return first;
    }

    public final long getLast() {
        return last;
    }
}

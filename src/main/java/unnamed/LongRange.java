/*
 * Represents a closed range of longs with step 1, where a first value above the last means the
 * range is empty. Equality and hashing treat every empty range as the same value.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.LongProgression;

public final class LongRange extends LongProgression {
    public static final Companion companion = new Companion(null);
    // First element greater than last: an empty range.
    public static final LongRange EMPTY = new LongRange(1, 0);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public LongRange(long start, long endInclusive) {
        super(start, endInclusive, 1L);
    }

    /**
     * Both ends are inclusive: 3..5 contains both 3 and 5.
     */
    public boolean contains(long value) {
        return getFirst() <= value && value <= getLast();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LongRange) {
            // Any two empty ranges are equal whatever their bounds, for example 5..3 and 1..0.
            if (isEmpty() && ((LongRange) obj).isEmpty()) {
                return true;
            }
            LongRange longRange = (LongRange) obj;
            return getFirst() == longRange.getFirst() && getLast() == longRange.getLast();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // All empty ranges share -1 so that the hash stays consistent with equals.
        if (isEmpty()) {
            return -1;
        }
        // Each long is folded to 32 bits and the two are combined as 31*first+last, so 1..2 hashes
        // to 33.
        long hash = 31 * (getFirst() ^ (getFirst() >>> 32));
        return (int) (hash + (getLast() ^ (getLast() >>> 32)));
    }

    public boolean isEmpty() {
        return getFirst() > getLast();
    }

    public String toString() {
        return getFirst() + ".." + getLast();
    }
}

/*
 * Orders i2d objects by ascending field a, through one shared INSTANCE.
 */
package unnamed;

import java.util.Comparator;

public final class SortKeyComparator implements Comparator {
    public static final SortKeyComparator INSTANCE = new SortKeyComparator();

    @Override
    public final int compare(Object t, Object t1) {
        i2d first = (i2d) t;
        i2d second = (i2d) t1;
        // For example, a values of 3 and 7 give -4, so the first sorts earlier.
        return first.a - second.a;
    }

    private SortKeyComparator() {}
}

/*
 * Static helpers for copying object arrays and for creating a HashMap through Guava; the private
 * constructor stops instantiation.
 */
package unnamed;

import java.util.Arrays;
import java.util.Map;
import java.util.logging.Logger;

public final class ArrayUtils2 {
    public static final Logger logger = Logger.getLogger(ArrayUtils2.class.getName());

    public static Object[] copyOfRange(Object[] original, int from, int to, Object[] typeSource) {
        // The result takes typeSource's runtime array type, not original's, so typeSource only
        // supplies the type.
        return Arrays.copyOfRange(original, from, to, typeSource.getClass());
    }

    public static Map createMap() {
        return com.google.common.collect.Maps.newHashMap();
    }

    public static Object[] copyOf(Object[] original, int newLength) {
        return Arrays.copyOf(original, newLength);
    }

    private ArrayUtils2() {
    }
}

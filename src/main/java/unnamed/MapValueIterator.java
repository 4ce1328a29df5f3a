/*
 * Yields the value of each Map.Entry that the wrapped iterator returns.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class MapValueIterator extends TransformingIterator {
    public MapValueIterator(Iterator iterator) {
        super(iterator);
    }

    @Override
    public final Object transform(Object input) {
        return ((Map.Entry) input).getValue();
    }
}

/*
 * Wraps an iterator and passes each element it returns through the subclass's transform. hasNext
 * and remove go straight to the wrapped iterator.
 */
package unnamed;

import java.util.Iterator;

/** An iterator that returns each element of another iterator transformed. */
public abstract class TransformingIterator implements Iterator {
    public final Iterator backingIterator;

    public TransformingIterator(Iterator backingIterator) {
        this.backingIterator = backingIterator;
    }

    public abstract Object transform(Object input);

    @Override
    public final boolean hasNext() {
        return backingIterator.hasNext();
    }

    @Override
    public final Object next() {
        return transform(backingIterator.next());
    }

    @Override
    public final void remove() {
        // Removes the last element from the wrapped iterator's source, which is the untransformed
        // element.
        backingIterator.remove();
    }
}

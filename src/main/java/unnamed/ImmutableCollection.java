/*
 * Base class for read-only collections. Every mutator throws UnsupportedOperationException, and
 * iteration is handed to the subclass's createIterator. toArray sizes or prepares the destination
 * array and then fills it through copyTo. A subclass backed by an array can return that array from
 * getInternalArray, together with start and end indexes, so that toArray copies the range
 * directly. The base versions of these methods return null or throw.
 */
package unnamed;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.UnmodifiableIterator;
import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public abstract class ImmutableCollection<E> extends AbstractCollection<E> implements Serializable {
    public static final Object[] EMPTY_ARRAY = new Object[0];

    public Object[] getInternalArray() {
        return null;
    }

    public int getStartIndex() {
        throw new UnsupportedOperationException();
    }

    public int getEndIndex() {
        throw new UnsupportedOperationException();
    }

    public abstract boolean isPartial();

    public int copyTo(final Object[] dst, final int offset) {
        throw null;
    }

    /**
     * Creates the iterator returned by {@link #iterator}.
     */
    public abstract UnmodifiableIterator createIterator();

    @Override
    public abstract boolean contains(Object object);

    @Override
    public final boolean add(Object e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection newElements) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean remove(Object object) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean removeAll(Collection oldElements) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean retainAll(Collection elementsToKeep) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        throw new UnsupportedOperationException();
    }

    public ImmutableList asList() {
        throw null;
    }

    @Override
    public Iterator<E> iterator() {
        return createIterator();
    }

    @Override
    public final Object[] toArray() {
        // For a non-empty collection, the zero-length shared array makes toArray allocate a new
        // one of exactly size length. For an empty collection, the shared array itself goes to
        // copyTo and is returned.
        return toArray(EMPTY_ARRAY);
    }

    @Override
    public final <T> T[] toArray(T[] other) {
        // null check
        other.getClass();
        int size = this.size();
        int length = other.length;
        // Array too small: with a backing array, say size 3, the start-to-end range is copied into
        // a new array of other's runtime type and returned without calling copyTo.
        if (length < size) {
            Object[] internal = this.getInternalArray();
            if (internal != null) {
                int startIndex = this.getStartIndex();
                return (T[]) Arrays.copyOfRange(internal, startIndex, this.getEndIndex(), other.getClass());
            }
            // Without a backing array, the result is a new array of other's component type with
            // length size, holding none of the caller's entries.
            if (length != 0) {
                other = Arrays.copyOf(other, 0);
            }
            other = Arrays.copyOf(other, size);
        } else if (length > size) {
            other[size] = null;
        }
        // The base copyTo throws NullPointerException, so this path needs a subclass override.
        copyTo(other, 0);
        return other;
    }
}

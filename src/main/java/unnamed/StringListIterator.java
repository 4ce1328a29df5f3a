/*
 * Gives a read-only ListIterator over a StringListView's backing list, starting at the given
 * index. Navigation and index queries go straight to the backing iterator, and every mutating
 * method throws UnsupportedOperationException.
 */
package unnamed;

import java.util.ListIterator;

public final class StringListIterator implements ListIterator {
    public ListIterator iterator;
    public final StringListView owner;
    public final int index;

    public StringListIterator(StringListView listView, int i) {
        this.index = i;
        this.owner = listView;
        this.iterator = StringListView.backingList(listView).listIterator(i);
    }

    @Override
    public final void add(Object obj) {
        // The cast runs first, so a non-String argument throws ClassCastException instead of
        // UnsupportedOperationException, and set behaves the same way.
        String str = (String) obj;
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override
    public final boolean hasPrevious() {
        return this.iterator.hasPrevious();
    }

    @Override
    public final Object next() {
        // An element that is not a String throws ClassCastException here, and previous does the
        // same.
        return (String) this.iterator.next();
    }

    @Override
    public final int nextIndex() {
        return this.iterator.nextIndex();
    }

    @Override
    public final Object previous() {
        return (String) this.iterator.previous();
    }

    @Override
    public final int previousIndex() {
        return this.iterator.previousIndex();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void set(Object obj) {
        String str = (String) obj;
        throw new UnsupportedOperationException();
    }
}

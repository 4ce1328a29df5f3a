/*
 * Reads and writes list-valued fields directly at a field offset through UnsafeFieldAccessor.
 * makeImmutable either freezes the field's list in place or stores an unmodifiable view in its
 * place. mergeList appends the source object's list to the destination object's list. Before
 * appending, it swaps in a growable list when the destination list is empty, wrapped as
 * unmodifiable, a ReadOnlyList, or a frozen MutableProtoList.
 */
package unnamed;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ListFieldCopier extends SchemaBase {
    /**
     * Runtime class of the JDK unmodifiable-list wrapper, used to recognise lists that are already
     * wrapped so they are neither wrapped again nor written into.
     */
    public static final Class unmodifiableListClass = Collections.unmodifiableList(Collections.emptyList()).getClass();

    public ListFieldCopier(SchemaSource schemaSource) {
        super(null);
    }

    private ListFieldCopier() {
        super(null);
    }

    @Override
    public final void makeImmutable(Object other, long id) {
        List<?> immutable;
        List<?> list = (List) UnsafeFieldAccessor.getObject(other, id);
        // Lazy lists provide their own unmodifiable view, which is written back into the field at
        // the end.
        if (list instanceof LazyListMarker) {
            immutable = ((LazyListMarker) list).getUnmodifiableView();
        } else if (unmodifiableListClass.isAssignableFrom(list.getClass())) {
            return;
        } else {
            if (list instanceof ProtoCollection && (list instanceof MutableProtoList)) {
                MutableProtoList mutableProtoList = (MutableProtoList) list;
                // A MutableProtoList is frozen in place and the field keeps the same object; one
                // that is already frozen is left as it is.
                if (mutableProtoList.isModifiable()) {
                    mutableProtoList.makeImmutable();
                    return;
                }
                return;
            } else {
                immutable = Collections.unmodifiableList(list);
            }
        }
        UnsafeFieldAccessor.putObject(other, id, immutable);
    }

    @Override
    public final void mergeList(Object dest, Object src, long offset) {
        AbstractList current;
        List<?> srcList = (List) UnsafeFieldAccessor.getObject(src, offset);
        int size = srcList.size();
        List<Object> destList = (List) UnsafeFieldAccessor.getObject(dest, offset);
        // An empty destination is replaced by a new list of the same family, sized for the source,
        // so the later addAll needs no resizing.
        if (destList.isEmpty()) {
            if (destList instanceof LazyListMarker) {
                destList = new CopyOnWriteList(size);
            } else if (!(destList instanceof ProtoCollection) || !(destList instanceof MutableProtoList)) {
                destList = new ArrayList<Object>(size);
            } else {
                destList = ((MutableProtoList) destList).mutableCopyWithCapacity(size);
            }
            UnsafeFieldAccessor.putObject(dest, offset, destList);
        } else if (unmodifiableListClass.isAssignableFrom(destList.getClass())) {
            current = new ArrayList<Object>(destList.size() + size);
            current.addAll(destList);
            UnsafeFieldAccessor.putObject(dest, offset, (Object) current);
            destList = current;
        } else if (destList instanceof ReadOnlyList) {
            current = new CopyOnWriteList(destList.size() + size);
            current.addAll(current.size(), destList);
            UnsafeFieldAccessor.putObject(dest, offset, (Object) current);
            destList = current;
        } else if ((destList instanceof ProtoCollection) && (destList instanceof MutableProtoList)) {
            MutableProtoList mutableProtoList = (MutableProtoList) destList;
            if (!mutableProtoList.isModifiable()) {
                destList = mutableProtoList.mutableCopyWithCapacity(destList.size() + size);
                UnsafeFieldAccessor.putObject(dest, offset, destList);
            }
        }
        // Final selection: with a destination of 2 and a source of 3, the destination grows to 5
        // and is kept. With an empty destination, the field ends up pointing at the source list
        // itself. With an empty source, the destination is kept unchanged.
        int size2 = destList.size();
        int size3 = srcList.size();
        if (size2 > 0 && size3 > 0) {
            destList.addAll(srcList);
        }
        if (size2 > 0) {
            srcList = destList;
        }
        UnsafeFieldAccessor.putObject(dest, offset, (Object) srcList);
    }
}

package unnamed;

import java.util.List;

/** A read-only view of a list of strings; {@link StringListIterator} walks its backing list. */
public class StringListView {
    public final List list;

    public StringListView(List list) {
        this.list = list;
    }

    public static List backingList(StringListView view) {
        return view.list;
    }
}

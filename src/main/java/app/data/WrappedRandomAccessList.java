/*
 * WrappedList variant that only adds the RandomAccess marker and passes every argument straight to
 * WrappedList.
 */
package app.data;

import java.util.List;
import java.util.RandomAccess;

public final class WrappedRandomAccessList extends WrappedList implements RandomAccess {
    public WrappedRandomAccessList(MapBackedMultimap multimap, Object obj, List list, ValueCollection parent) {
        super(multimap, obj, list, parent);
    }
}

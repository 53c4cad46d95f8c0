/*
 * Immutable set view whose membership test asks the lookup map for a non-null value, while
 * iteration and array copying come from the list and size comes from the lookup.
 */
package app.data;

import java.util.Iterator;

import maps.LookupMap;

public final class ValuesView extends ImmutableSetBase {
    public final transient LookupMap lookup;
    public final transient ErrorCodes valueList;

    public ValuesView(LookupMap lookupMap, RegularList regularList) {
        this.lookup = lookupMap;
        this.valueList = regularList;
    }

    @Override
    public final int copyIntoArray(Object[] objArr) {
        return this.valueList.copyIntoArray(objArr);
    }

    @Override
    public final boolean contains(Object obj) {
        // A key mapped to null counts as absent.
        return this.lookup.get(obj) != null;
    }

    @Override
    public final Iterator iterator() {
        return this.valueList.listIterator(0);
    }

    @Override
    public final int size() {
        return this.lookup.size();
    }
}

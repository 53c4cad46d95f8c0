/*
 * Immutable set of map entries backed by an interleaved key/value array plus a lookup map used for
 * membership tests. Iteration and array copying both go through an EntryList that is created on
 * first need and cached in cachedList, so the two operations share one list view.
 */
package app.data;

import java.util.Iterator;
import java.util.Map;

import maps.LookupMap;

public final class ImmutableEntryMap extends ImmutableSetBase {
    /**
     * Keys sit at even indexes, each followed by its value; count is the number of pairs, not
     * array slots.
     */
    public final transient Object[] entries;
    public final transient int count;
    public final transient LookupMap lookup;

    public ImmutableEntryMap(LookupMap lookupMap, Object[] objArr, int i) {
        this.lookup = lookupMap;
        this.entries = objArr;
        this.count = i;
    }

    @Override
    public final int copyIntoArray(Object[] objArr) {
        ErrorCodes list = this.cachedList;
        if (list == null) {
            list = new EntryList(this);
            this.cachedList = list;
        }
        return list.copyIntoArray(objArr);
    }

    @Override
    public final boolean contains(Object obj) {
        boolean matched = false;
        if (obj instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry) obj;
            Object key = entry.getKey();
            Object value = entry.getValue();
            // A match needs a non-null value equal to the lookup's value for the entry's key; a
            // null value or any non-entry object gives false.
            if (value == null || !value.equals(this.lookup.get(key))) {
                return false;
            }
            return true;
        }
        return matched;
    }

    @Override
    public final Iterator iterator() {
        ErrorCodes list = this.cachedList;
        if (list == null) {
            list = new EntryList(this);
            this.cachedList = list;
        }
        return list.listIterator(0);
    }

    @Override
    public final int size() {
        return this.count;
    }
}

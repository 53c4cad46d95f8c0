/*
 * Presents the key/value pairs of an ImmutableEntryMap as an indexed list of immutable Map
 * entries, sized by the map's pair count.
 */
package app.data;

import checks.Bounds;

import java.util.AbstractMap;

public final class EntryList extends ErrorCodes {
    public final ImmutableEntryMap source;

    public EntryList(ImmutableEntryMap immutableEntryMap) {
        super();
        this.source = immutableEntryMap;
    }

    @Override
    public final Object get(int i) {
        ImmutableEntryMap immutableEntryMap = this.source;
        Bounds.checkElementIndex(i, immutableEntryMap.count);
        // Pairs are stored interleaved, so pair i starts at index 2i: for i = 2 the key is
        // entries[4] and the value is entries[5].
        i += i;
        Object obj = immutableEntryMap.entries[i];
        // getClass throws NullPointerException if either slot is null.
        obj.getClass();
        Object obj2 = immutableEntryMap.entries[i + 1];
        obj2.getClass();
        return new AbstractMap.SimpleImmutableEntry<>(obj, obj2);
    }

    @Override
    public final int size() {
        return this.source.count;
    }
}

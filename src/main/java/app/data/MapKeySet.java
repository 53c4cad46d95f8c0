/*
 * Live key set of a multimap whose values sit in per-key collections inside map. Queries go to the
 * map and its key set. Removals also lower the owner's totalSize, so the multimap's total value
 * count stays in step with the collections.
 */
package app.data;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public final class MapKeySet extends BaseSet {
    public final MapBackedMultimap owner;
    public final Map map;

    public MapKeySet(MapBackedMultimap abstractMultimap, Map map) {
        super();
        this.owner = abstractMultimap;
        map.getClass();
        this.map = map;
    }

    @Override
    public final void clear() {
        // Each key is removed through the iterator rather than by clearing the map, so every
        // removal follows MultimapIterator's path.
        Iterator it = iterator();
        while (((MultimapIterator) it).hasNext()) {
            it.next();
            ((MultimapIterator) it).remove();
        }
    }

    @Override
    public final boolean contains(Object obj) {
        return this.map.containsKey(obj);
    }

    @Override
    public final boolean containsAll(Collection collection) {
        return this.map.keySet().containsAll(collection);
    }

    @Override
    public final boolean equals(Object obj) {
        return this == obj || this.map.keySet().equals(obj);
    }

    @Override
    public final int hashCode() {
        return this.map.keySet().hashCode();
    }

    @Override
    public final boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public final Iterator iterator() {
        return new MultimapIterator(this, this.map.entrySet().iterator());
    }

    @Override
    public final boolean remove(Object obj) {
        Collection collection = (Collection) this.map.remove(obj);
        if (collection != null) {
            int size = collection.size();
            // Clearing the detached collection empties any ValueCollection still wrapping it, and
            // that view's refreshDelegate then looks the key up again. Example: a key with 3
            // values and totalSize 10 leaves totalSize 7 and returns true; a key mapped to an
            // empty collection returns false.
            collection.clear();
            this.owner.totalSize -= size;
            if (size > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int size() {
        return this.map.size();
    }
}

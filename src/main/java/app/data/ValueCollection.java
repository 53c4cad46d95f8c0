/*
 * Live view of the values stored under one key of a MapBackedMultimap, backed by a delegate
 * collection that is also the map's value for that key. Nested views point to a parent and act
 * through the root: putIntoMap and removeIfEmpty walk up to it, and refreshDelegate checks that
 * the parent still uses the collection seen at creation. Each mutator adjusts owner.totalSize by
 * the real change in size. The key is put back into the map when its collection stops being empty
 * and dropped when it becomes empty.
 */
package app.data;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

public abstract class ValueCollection extends AbstractCollection {
    public final ValueCollection parent;
    public Collection delegate;
    public final Object key;
    public final Collection originalDelegate;
    public final MapBackedMultimap owner;

    public ValueCollection(MapBackedMultimap abstractBiMap, Object obj, Collection collection, ValueCollection parent) {
        super();
        this.owner = abstractBiMap;
        this.key = obj;
        this.delegate = collection;
        this.parent = parent;
        // Snapshot of the parent's collection; if the parent later swaps its delegate, this view
        // is stale.
        this.originalDelegate = parent == null ? null : parent.delegate;
    }

    @Override
    public final boolean add(Object obj) {
        refreshDelegate();
        // Recorded before adding so the key is put back into the map only on the change from empty
        // to non-empty.
        boolean isEmpty = this.delegate.isEmpty();
        boolean add = this.delegate.add(obj);
        if (add) {
            this.owner.totalSize++;
            if (isEmpty) {
                putIntoMap();
            }
        }
        return add;
    }

    @Override
    public final boolean addAll(Collection collection) {
        if (collection.isEmpty()) {
            return false;
        }
        int size = size();
        boolean addAll = this.delegate.addAll(collection);
        if (addAll) {
            // Uses the real size change, since addAll may add fewer values than given. Example:
            // size 2, adding three values to a set that already holds one of them, gives size 4
            // and totalSize + 2.
            this.owner.totalSize += this.delegate.size() - size;
            if (size == 0) {
                putIntoMap();
            }
        }
        return addAll;
    }

    public final void putIntoMap() {
        ValueCollection parent = this.parent;
        if (parent != null) {
            parent.putIntoMap();
        } else {
            // Only the root stores its key and delegate in the map.
            this.owner.map.put(this.key, this.delegate);
        }
    }

    @Override
    public final void clear() {
        int size = size();
        if (size != 0) {
            this.delegate.clear();
            this.owner.totalSize -= size;
            removeIfEmpty();
        }
    }

    @Override
    public final boolean contains(Object obj) {
        refreshDelegate();
        return this.delegate.contains(obj);
    }

    @Override
    public final boolean containsAll(Collection collection) {
        refreshDelegate();
        return this.delegate.containsAll(collection);
    }

    public final void refreshDelegate() {
        ValueCollection parent = this.parent;
        if (parent != null) {
            parent.refreshDelegate();
            // A parent whose delegate has changed means this view's delegate may no longer belong
            // to the map, so it fails fast.
            if (parent.delegate != this.originalDelegate) {
                throw new ConcurrentModificationException();
            }
        } else if (this.delegate.isEmpty()) {
            Collection collection = (Collection) this.owner.map.get(this.key);
            if (collection != null) {
                this.delegate = collection;
            }
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        refreshDelegate();
        return this.delegate.equals(obj);
    }

    public final void removeIfEmpty() {
        ValueCollection parent = this.parent;
        if (parent != null) {
            parent.removeIfEmpty();
        } else if (this.delegate.isEmpty()) {
            this.owner.map.remove(this.key);
        }
    }

    @Override
    public final int hashCode() {
        refreshDelegate();
        return this.delegate.hashCode();
    }

    @Override
    public final Iterator iterator() {
        refreshDelegate();
        return new MultimapIterator(this);
    }

    @Override
    public final boolean remove(Object obj) {
        refreshDelegate();
        boolean remove = this.delegate.remove(obj);
        if (remove) {
            this.owner.totalSize--;
            removeIfEmpty();
        }
        return remove;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        if (collection.isEmpty()) {
            return false;
        }
        int size = size();
        boolean removeAll = this.delegate.removeAll(collection);
        if (removeAll) {
            // Adds a negative amount: the drop in size after removal.
            this.owner.totalSize += this.delegate.size() - size;
            removeIfEmpty();
        }
        return removeAll;
    }

    @Override
    public final boolean retainAll(Collection collection) {
        // Throws NullPointerException on a null argument even when this collection is empty.
        collection.getClass();
        int size = size();
        boolean retainAll = this.delegate.retainAll(collection);
        if (retainAll) {
            this.owner.totalSize += this.delegate.size() - size;
            removeIfEmpty();
        }
        return retainAll;
    }

    @Override
    public final int size() {
        refreshDelegate();
        return this.delegate.size();
    }

    @Override
    public final String toString() {
        refreshDelegate();
        return this.delegate.toString();
    }
}

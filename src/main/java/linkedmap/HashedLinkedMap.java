/*
 * Adds a HashMap from each key to its node over the linked list, so lookups skip the list scan;
 * putIfAbsent appends the entries.
 */
package linkedmap;

import java.util.HashMap;

public final class HashedLinkedMap extends LinkedIterableMap {
    public final HashMap map = new HashMap();

    @Override
    public final LinkedEntry findNode(Object k) {
        return (LinkedEntry) this.map.get(k);
    }

    @Override
    public final Object removeNode(Object k) {
        // The base removal finds the node through the overridden hash lookup, so the key must stay
        // in the HashMap until the node is unlinked.
        Object removed = super.removeNode(k);
        this.map.remove(k);
        return removed;
    }

    /**
     * Appends a new node at the tail and returns null; an existing key returns its stored value
     * and changes nothing, so putIfAbsent("a", 1) then putIfAbsent("a", 2) returns 1 and keeps 1.
     */
    public final Object putIfAbsent(Object k, Object v) {
        LinkedEntry current = findNode(k);
        if (current == null) {
            HashMap hashMap = this.map;
            LinkedEntry newNode = new LinkedEntry(k, v);
            this.size++;
            LinkedEntry linkedEntry = this.tail;
            if (linkedEntry == null) {
                this.head = newNode;
                this.tail = newNode;
            } else {
                linkedEntry.next = newNode;
                newNode.previous = linkedEntry;
                this.tail = newNode;
            }
            hashMap.put(k, newNode);
            return null;
        }
        return current.value;
    }
}

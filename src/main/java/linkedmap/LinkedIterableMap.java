/*
 * Keeps entries in a doubly linked list in insertion order, from head to tail, and lets iterators
 * keep running while entries are removed. Each iterator made by iterator() is stored as a weak key
 * in iterators, so it drops out once nothing else references it. removeNode tells every registered
 * iterator about a removal before it unlinks the node. equals, hashCode and toString all walk the
 * list through iterator().
 */
package linkedmap;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class LinkedIterableMap implements Iterable {
    public LinkedEntry head;
    public LinkedEntry tail;
    public final WeakHashMap iterators = new WeakHashMap();
    public int size = 0;

    /**
     * Scans linearly from head and compares keys with equals; returns null when no key matches.
     */
    public LinkedEntry findNode(Object k) {
        LinkedEntry node;
        for (node = this.head; node != null && !node.getKey().equals(k); node = node.next) {
        }
        return node;
    }

    public Object removeNode(Object k) {
        LinkedEntry toRemove = findNode(k);
        if (toRemove == null) {
            return null;
        }
        this.size--;
        // Listeners run before the links change, because iterators step away from the removed node
        // through its previous and next links.
        WeakHashMap weakHashMap = this.iterators;
        if (!weakHashMap.isEmpty()) {
            for (RemovalListener iter : (Set<RemovalListener>) weakHashMap.keySet()) {
                iter.onNodeRemoved(toRemove);
            }
        }
        // If the removed node was the head or the tail, the list's head or tail moves to its
        // neighbour.
        LinkedEntry prev = toRemove.previous;
        if (prev != null) {
            prev.next = toRemove.next;
        } else {
            this.head = toRemove.next;
        }
        LinkedEntry next = toRemove.next;
        if (next != null) {
            next.previous = prev;
        } else {
            this.tail = prev;
        }
        // Clearing the removed node's links means it no longer reaches its old neighbours.
        toRemove.next = null;
        toRemove.previous = null;
        return toRemove.value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LinkedIterableMap)) {
            return false;
        }
        LinkedIterableMap linkedIterableMap = (LinkedIterableMap) obj;
        // Maps of different sizes can't be equal; otherwise entries are compared pairwise in list
        // order, so the same pairs in another order are unequal.
        if (this.size != linkedIterableMap.size) {
            return false;
        }
        Iterator thisIterator = iterator();
        Iterator thatIterator = linkedIterableMap.iterator();
        while (true) {
            if (thisIterator.hasNext() && thatIterator.hasNext()) {
                Map.Entry thisEntry = (Map.Entry) thisIterator.next();
                Object thatEntry = thatIterator.next();
                // Any mismatched pair breaks out to the false result below.
                if (thisEntry == null && thatEntry != null) {
                    break;
                } else if (thisEntry != null && !thisEntry.equals(thatEntry)) {
                    break;
                }
            } else {
                if (thisIterator.hasNext() || thatIterator.hasNext()) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        Iterator iterator = iterator();
        // Sums the entry hashes, so the result doesn't depend on entry order.
        int h = 0;
        while (true) {
            ForwardIterator forwardIterator = (ForwardIterator) iterator;
            if (!forwardIterator.hasNext()) {
                return h;
            }
            h += ((Map.Entry) forwardIterator.next()).hashCode();
            iterator = forwardIterator;
        }
    }

    @Override
    public final Iterator iterator() {
        ForwardIterator iterator = new ForwardIterator(this.head, this.tail, 0);
        this.iterators.put(iterator, Boolean.FALSE);
        return iterator;
    }

    @Override
    public final String toString() {
        // Builds text like [a=1, b=2], or [] for an empty map.
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        Iterator iterator = iterator();
        while (true) {
            ForwardIterator forwardIterator = (ForwardIterator) iterator;
            if (!forwardIterator.hasNext()) {
                sb.append("]");
                return sb.toString();
            }
            ForwardIterator forwardIterator2 = forwardIterator;
            sb.append(((Map.Entry) forwardIterator.next()).toString());
            if (forwardIterator2.hasNext()) {
                sb.append(", ");
            }
            iterator = forwardIterator2;
        }
    }
}

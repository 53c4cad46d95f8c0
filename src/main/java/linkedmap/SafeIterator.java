/*
 * Walks the map by following live next links from head, so entries appended during the walk are
 * visited, and stays valid when the map reports a removal.
 */
package linkedmap;

import java.util.Iterator;

public final class SafeIterator implements Iterator, RemovalListener {
    public LinkedEntry current;
    public boolean atStart;
    public final LinkedIterableMap source;

    public SafeIterator(LinkedIterableMap source) {
        this.source = source;
        this.atStart = true;
    }

    @Override
    public final void onNodeRemoved(LinkedEntry entry) {
        // Steps back to the removed node's predecessor, which is still linked when the
        // notification arrives, so that next() moves on to its successor; with no predecessor, the
        // walk restarts from the current head.
        if (entry == this.current) {
            this.current = this.current.previous;
            boolean z = this.current == null;
            this.atStart = z;
        }
    }

    @Override
    public final boolean hasNext() {
        boolean z = false;
        if (this.atStart) {
            if (this.source.head != null) {
                z = true;
            }
            return z;
        }
        if (!(this.current == null || this.current.next == null)) {
            z = true;
        }
        return z;
    }

    @Override
    public final Object next() {
        if (this.atStart) {
            this.atStart = false;
            this.current = this.source.head;
        } else {
            this.current = this.current != null ? this.current.next : null;
        }
        return this.current;
    }
}

/*
 * Walks a fixed span of linked entries and keeps its place valid when the map reports a removal.
 */
package linkedmap;

import java.util.Iterator;

public abstract class LinkedIterator implements Iterator, RemovalListener {
    public LinkedEntry current;
    public LinkedEntry end;

    @Override
    public final void onNodeRemoved(LinkedEntry entry) {
        // Removing the only entry left to visit ends the walk; removing end moves end one step
        // back; removing current moves on to the following entry. For example, when walking a, b,
        // c while at b, removing b makes c current.
        if (this.end == entry && entry == this.current) {
            this.current = null;
            this.end = null;
        }
        if (this.end == entry) {
            this.end = backward(this.end);
        }
        if (this.current == entry) {
            this.current = (this.current == this.end || this.end == null) ? null : forward(this.current);
        }
    }

    private LinkedEntry backward(LinkedEntry entry) {
        switch (((ForwardIterator) this).direction) {
            case 0:
                return entry.previous;
            default:
                return entry.next;
        }
    }

    private LinkedEntry forward(LinkedEntry entry) {
        switch (((ForwardIterator) this).direction) {
            case 0:
                return entry.next;
            default:
                return entry.previous;
        }
    }

    @Override
    public final boolean hasNext() {
        return this.current != null;
    }

    @Override
    public final Object next() {
        LinkedEntry result = this.current;
        // end is the tail at the time the iterator was made, so entries appended later are never
        // reached.
        this.current = (this.current == this.end || this.end == null) ? null : forward(this.current);
        return result;
    }
}

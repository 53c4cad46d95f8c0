/*
 * Walks entries from start to end; direction 0 follows next links, other values follow previous
 * links.
 */
package linkedmap;

public final class ForwardIterator extends LinkedIterator {
    public final int direction;

    public ForwardIterator(LinkedEntry start, LinkedEntry end, int direction) {
        this.direction = direction;
        this.end = end;
        this.current = start;
    }
}

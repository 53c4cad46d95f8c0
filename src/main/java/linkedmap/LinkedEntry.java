/*
 * A node of the doubly linked list, with a fixed key and value and links that the map rewires.
 */
package linkedmap;

import java.util.Map;

public final class LinkedEntry implements Map.Entry {
    public final Object key;
    public final Object value;
    public LinkedEntry next;
    public LinkedEntry previous;

    public LinkedEntry(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final Object getKey() {
        return this.key;
    }

    @Override
    public final Object getValue() {
        return this.value;
    }

    @Override
    public final Object setValue(Object value) {
        // Key and value are final, so an entry is never updated in place.
        throw new UnsupportedOperationException("An entry modification is not supported");
    }

    @Override
    public final String toString() {
        return this.key + "=" + this.value;
    }

    @Override
    public final boolean equals(Object obj) {
        // Two entries are equal when their keys and values are equal by equals, whatever their
        // links; only LinkedEntry instances can match.
        boolean z = true;
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LinkedEntry)) {
            return false;
        }
        LinkedEntry obj2 = (LinkedEntry) obj;
        if (!this.key.equals(obj2.key) || !this.value.equals(obj2.value)) {
            z = false;
        }
        return z;
    }

    @Override
    public final int hashCode() {
        // XORs the key and value hashes, so equal entries get equal hashes; for example, key hash
        // 6 and value hash 3 give 5.
        return this.key.hashCode() ^ this.value.hashCode();
    }
}

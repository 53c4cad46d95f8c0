/*
 * A LinkedHashMap that keeps insertion order and refuses a second put for any existing key,
 * throwing instead of overwriting.
 */
package app.json;

import java.util.LinkedHashMap;

public final class UniqueKeyMap extends LinkedHashMap {
    @Override
    public final Object put(Object key, Object value) {
        String name = (String) key;
        if (!containsKey(name)) {
            return super.put(name, value);
        }
        throw new IllegalArgumentException("An entry for '" + name + "' already exists. Names must be unique.");
    }
}

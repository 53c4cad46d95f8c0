// Stand-in for CameraX (androidx.camera:camera-core), which is not served: the builders' mutable settings.
package androidx.camera.core.impl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike CameraX, this keeps insertion order and no option priorities.
 */
public class MutableOptionsBundle implements Config {
    final Map<Option, Object> options = new LinkedHashMap<>();

    public static MutableOptionsBundle create() {
        return new MutableOptionsBundle();
    }

    public void insertOption(Option option, Object value) {
        options.put(option, value);
    }

    @Override
    public Object retrieveOption(Option option, Object valueIfMissing) {
        return options.containsKey(option) ? options.get(option) : valueIfMissing;
    }
}

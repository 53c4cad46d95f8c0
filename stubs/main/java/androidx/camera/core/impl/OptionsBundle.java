// Stand-in for CameraX (androidx.camera:camera-core), which is not served: a frozen copy of a builder's settings.
package androidx.camera.core.impl;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class OptionsBundle implements Config {
    private final Map<Option, Object> options;

    OptionsBundle(Map<Option, Object> options) {
        this.options = Collections.unmodifiableMap(new LinkedHashMap<>(options));
    }

    public static OptionsBundle from(Config config) {
        if (config instanceof OptionsBundle) {
            return (OptionsBundle) config;
        }
        // Any other kind of Config fails this cast; CameraX copies the options of any Config.
        return new OptionsBundle(((MutableOptionsBundle) config).options);
    }

    @Override
    public Object retrieveOption(Option option, Object valueIfMissing) {
        return options.containsKey(option) ? options.get(option) : valueIfMissing;
    }
}

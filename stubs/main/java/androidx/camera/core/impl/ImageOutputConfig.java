// Stand-in for CameraX (androidx.camera:camera-core), which is not served: settings of use cases that output images.
package androidx.camera.core.impl;

import androidx.camera.core.resolutionselector.ResolutionSelector;

public interface ImageOutputConfig extends Config {
    Option OPTION_RESOLUTION_SELECTOR = Option.create("camerax.core.imageOutput.resolutionSelector");

    /** The stand-in knows one output setting, the resolution selector; it must be one if it is set. */
    static void validateConfig(ImageOutputConfig config) {
        Object selector = config.retrieveOption(OPTION_RESOLUTION_SELECTOR, null);
        if (selector != null && !(selector instanceof ResolutionSelector)) {
            throw new IllegalArgumentException("Not a ResolutionSelector: " + selector);
        }
    }
}

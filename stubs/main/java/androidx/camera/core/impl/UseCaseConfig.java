// Stand-in for CameraX (androidx.camera:camera-core), which is not served: base of the use cases' configs.
package androidx.camera.core.impl;

public class UseCaseConfig implements Config {
    private final OptionsBundle config;

    public UseCaseConfig(OptionsBundle config) {
        this.config = config;
    }

    @Override
    public Object retrieveOption(Option option, Object valueIfMissing) {
        return config.retrieveOption(option, valueIfMissing);
    }
}

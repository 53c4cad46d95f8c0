// Stand-in for CameraX (androidx.camera:camera-core), which is not served: the Preview use case's config.
package androidx.camera.core.impl;

public final class PreviewConfig extends UseCaseConfig implements ImageOutputConfig {
    public PreviewConfig(OptionsBundle config) {
        super(config);
    }
}

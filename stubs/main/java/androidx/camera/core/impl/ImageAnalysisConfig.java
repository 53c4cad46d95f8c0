// Stand-in for CameraX (androidx.camera:camera-core), which is not served: the ImageAnalysis use case's config.
package androidx.camera.core.impl;

public final class ImageAnalysisConfig extends UseCaseConfig implements ImageOutputConfig {
    /** 0 = keep only the latest frame (the only strategy the stand-in camera has). */
    public static final Option OPTION_BACKPRESSURE_STRATEGY = Option.create("camerax.core.imageAnalysis.backpressureStrategy");

    public ImageAnalysisConfig(OptionsBundle config) {
        super(config);
    }
}

// Stand-in for CameraX (androidx.camera:camera-core), which is not served: the frame-analysis use case.
package androidx.camera.core;

import androidx.camera.core.impl.ImageAnalysisConfig;
import androidx.camera.core.impl.MutableOptionsBundle;

public final class ImageAnalysis extends UseCase {
    public final Object mAnalysisLock = new Object();
    public final ImageAnalysisAbstractAnalyzer mImageAnalysisAbstractAnalyzer = new ImageAnalysisAbstractAnalyzer();
    public Analyzer mSubscribedAnalyzer;

    public ImageAnalysis(ImageAnalysisConfig config) {
        super(config);
    }

    /** Called by the camera for each frame while the use case is bound and active. */
    public void deliver(ImageProxy image) {
        mImageAnalysisAbstractAnalyzer.analyze(image);
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public static final class Builder {
        private final MutableOptionsBundle mutableConfig = MutableOptionsBundle.create();

        public MutableOptionsBundle getMutableConfig() {
            return mutableConfig;
        }
    }
}

// Stand-in for CameraX (androidx.camera:camera-core), which is not served: the still-capture use case (the screen
// binds it for its Camera2 session capture callback only).
package androidx.camera.core;

import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.MutableOptionsBundle;
import androidx.camera.core.impl.OptionsBundle;

public final class ImageCapture extends UseCase {
    ImageCapture(Config config) {
        super(config);
    }

    public static final class Builder {
        private final MutableOptionsBundle mutableConfig = MutableOptionsBundle.create();

        public MutableOptionsBundle getMutableConfig() {
            return mutableConfig;
        }

        public ImageCapture build() {
            return new ImageCapture(OptionsBundle.from(mutableConfig));
        }
    }
}

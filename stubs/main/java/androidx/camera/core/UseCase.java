// Stand-in for CameraX (androidx.camera:camera-core), which is not served: base of the use cases.
package androidx.camera.core;

import androidx.camera.core.impl.Config;

public abstract class UseCase {
    public final Config mCurrentConfig;
    /** Set by notifyActive: the use case wants frames. */
    public volatile boolean mActive;

    protected UseCase(Config config) {
        this.mCurrentConfig = config;
    }

    public void notifyActive() {
        mActive = true;
    }
}

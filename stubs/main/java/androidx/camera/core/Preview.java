// Stand-in for CameraX (androidx.camera:camera-core), which is not served: the preview use case.
package androidx.camera.core;

import android.os.Handler;
import android.os.Looper;

import androidx.camera.core.impl.MutableOptionsBundle;
import androidx.camera.core.impl.PreviewConfig;

import java.util.concurrent.Executor;

public final class Preview extends UseCase {
    public static final Executor DEFAULT_SURFACE_PROVIDER_EXECUTOR = command -> new Handler(Looper.getMainLooper()).post(command);

    public Executor mSurfaceProviderExecutor = DEFAULT_SURFACE_PROVIDER_EXECUTOR;
    public volatile SurfaceProvider mSurfaceProvider;

    public Preview(PreviewConfig config) {
        super(config);
    }

    /**
     * This stub only stores the provider. CameraX also calls notifyActive, or notifyInactive for
     * null, and re-requests a surface once bound.
     */
    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        mSurfaceProvider = surfaceProvider;
    }

    /** Where the preview frames go (a PreviewView). */
    public interface SurfaceProvider {
        void onSurfaceRequested(SurfaceRequest request);
    }

    public static final class Builder {
        private final MutableOptionsBundle mutableConfig = MutableOptionsBundle.create();

        public MutableOptionsBundle getMutableConfig() {
            return mutableConfig;
        }
    }
}

// Stand-in for CameraX (androidx.camera:camera-lifecycle), which is not served: the future ProcessCameraProvider
// .getInstance returns (a ListenableFuture there; Guava's is not on the app's class path), already complete.
package androidx.camera.lifecycle;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public final class ProviderFuture implements Future<ProcessCameraProvider> {
    private final ProcessCameraProvider provider;

    ProviderFuture(ProcessCameraProvider provider) {
        this.provider = provider;
    }

    /** Runs the listener on the executor, at once, since the provider is ready. */
    public void addListener(Runnable listener, Executor executor) {
        executor.execute(listener);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public ProcessCameraProvider get() {
        return provider;
    }

    @Override
    public ProcessCameraProvider get(long timeout, TimeUnit unit) {
        return provider;
    }
}

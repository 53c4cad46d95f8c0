package camera;

import androidx.camera.lifecycle.ProcessCameraProvider;

import java.util.concurrent.Future;

import viewmodel.PreviewViewModel;

/**
 * Runs when the camera provider future completes (kind 8): publishes the provider through the view model's
 * cameraProviderLive, which the capture screen observes.
 */
public final class CameraInitListener implements Runnable {
    public final int kind;
    public final PreviewViewModel viewModel;
    public final Future<ProcessCameraProvider> future;

    public CameraInitListener(int kind, PreviewViewModel viewModel, Future<ProcessCameraProvider> future) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.future = future;
    }

    @Override
    public void run() {
        try {
            viewModel.getCameraProviderLive().setValue(future.get());
        } catch (Exception e) {
            throw new IllegalStateException("Camera provider unavailable", e);
        }
    }
}

// Stand-in for CameraX (androidx.camera:camera-lifecycle), which is not served: the camera device. It delivers the
// image files of a folder as camera frames while the owner of the binding is started, to the bound ImageAnalysis
// (as YUV_420_888 ImageProxy frames), to the Preview's surface provider (as bitmaps) and, with a focus distance, to
// a Camera2 session capture callback found in a bound use case's config.
package androidx.camera.lifecycle;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;

import androidx.camera.camera2.impl.Camera2ImplConfig;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraX;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.core.SurfaceRequest;
import androidx.camera.core.UseCase;
import androidx.camera.core.impl.CameraInternal;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ProcessCameraProvider {
    /** The folder whose image files are the frames (name order, over and over); null: system property "camera.frames". */
    public static volatile File frameFolder;
    public static volatile int frameIntervalMs = 100;
    /** The lens's focus distance in diopters (1/m: 2.0 = 50 cm), reported with each frame. */
    public static volatile float focusDistance = 2.0f;
    /** Makes the capture result of a frame; framework code cannot, so the host supplies it. Null: none is reported. */
    public static volatile CaptureResultFactory captureResultFactory;
    /** How many frames the camera has delivered, for a host that draws the window once per frame. */
    public static volatile long framesDelivered;

    private static ProcessCameraProvider sInstance;

    public final CameraX mCameraX = new CameraX();
    private Handler handler;
    private final List<UseCase> useCases = new ArrayList<>();
    private final LifecycleEventObserver observer = (source, event) -> {
        if (event == Lifecycle.Event.ON_START) {
            start();
        } else if (event == Lifecycle.Event.ON_STOP) {
            stop();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            unbindAll();
        }
    };
    private final Runnable tick = this::deliverFrame;
    private LifecycleOwner owner;
    private CameraInternal camera;
    private boolean running;
    private FrameFolder frames;
    private FrameImageProxy lastAnalysed;

    private ProcessCameraProvider() {
        mCameraX.mCameraRepository.setLensFacings(CameraSelector.LENS_FACING_FRONT, CameraSelector.LENS_FACING_BACK);
    }

    /** The provider, at once: the stand-in device needs no start-up. */
    public static synchronized ProviderFuture getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ProcessCameraProvider();
        }
        return new ProviderFuture(sInstance);
    }

    /** Binds the use cases to the camera the selector picks; frames flow while the owner is started. */
    public void bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... bound) {
        CameraInternal selected = selector.select(mCameraX.mCameraRepository.getCameras());
        if (this.owner != null && this.owner != owner) {
            unbindAll();
        }
        this.owner = owner;
        this.camera = selected;
        handler = new Handler(Looper.getMainLooper());
        for (UseCase useCase : bound) {
            if (useCase != null && !useCases.contains(useCase)) {
                useCases.add(useCase);
            }
        }
        owner.getLifecycle().addObserver(observer);
    }

    public void unbindAll() {
        stop();
        useCases.clear();
        lastAnalysed = null;
        if (owner != null) {
            owner.getLifecycle().removeObserver(observer);
            owner = null;
        }
    }

    private void start() {
        if (!running) {
            running = true;
            handler.postDelayed(tick, frameIntervalMs);
        }
    }

    private void stop() {
        running = false;
        if (handler != null) {
            handler.removeCallbacks(tick);
        }
    }

    private void deliverFrame() {
        if (!running) {
            return;
        }
        File folder = frameFolder != null ? frameFolder : System.getProperty("camera.frames") != null ? new File(System.getProperty("camera.frames")) : null;
        if (folder != null && (frames == null || !frames.folder.equals(folder))) {
            frames = new FrameFolder(folder);
        }
        FrameFolder.Frame frame = folder != null ? frames.next() : null;
        if (frame != null) {
            framesDelivered++;
            boolean mirrored = camera.lensFacing == CameraSelector.LENS_FACING_FRONT;
            for (UseCase useCase : new ArrayList<>(useCases)) {
                if (useCase instanceof ImageAnalysis && useCase.mActive) {
                    // Keep only the latest: while the analyzer still holds a frame, new ones are dropped.
                    if (lastAnalysed == null || lastAnalysed.isClosed()) {
                        lastAnalysed = new FrameImageProxy(frame);
                        ((ImageAnalysis) useCase).deliver(lastAnalysed);
                    }
                } else if (useCase instanceof Preview) {
                    Preview preview = (Preview) useCase;
                    Preview.SurfaceProvider surfaceProvider = preview.mSurfaceProvider;
                    if (surfaceProvider != null) {
                        SurfaceRequest request = new SurfaceRequest(frame.bitmap, mirrored);
                        preview.mSurfaceProviderExecutor.execute(() -> surfaceProvider.onSurfaceRequested(request));
                    }
                }
                Object callback = useCase.mCurrentConfig.retrieveOption(Camera2ImplConfig.SESSION_CAPTURE_CALLBACK_OPTION, null);
                CaptureResultFactory factory = captureResultFactory;
                if (callback != null && factory != null) {
                    ((CameraCaptureSession.CaptureCallback) callback).onCaptureCompleted(null, null, factory.create(focusDistance));
                }
            }
        }
        handler.postDelayed(tick, frameIntervalMs);
    }

    /** Builds a capture result carrying CaptureResult.LENS_FOCUS_DISTANCE. */
    public interface CaptureResultFactory {
        TotalCaptureResult create(float focusDistance);
    }
}

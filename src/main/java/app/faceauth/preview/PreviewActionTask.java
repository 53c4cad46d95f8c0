/*
 * A Runnable whose action code picks one of three jobs on the preview activity. Action 0 builds
 * the CameraX preview, image capture and image analysis use cases. It also creates the face
 * detector wrapper with its validation, result and liveness handlers, then binds everything to the
 * activity's lifecycle through the stored camera provider and selector. Action 1 finishes the
 * activity with result code 101 and a ComingFromBackground extra. Every other action value
 * finishes it with code 102 and a Timeout extra. Action 0 binds nothing while cameraProvider is
 * null, and it needs a non-null cameraSelector whenever a provider exists.
 */
package app.faceauth.preview;

import android.app.Activity;
import android.content.Intent;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;

import com.valberio.facedetection.FaceAuthPreviewActivity;

import java.util.concurrent.Executor;

import callbacks.FrameAnalyzer;
import camera.PreviewCaptureListener;
import kotlin.jvm.internal.Intrinsics;
import databinding.PreviewBinding;
import app.face.FaceDetectorWrapper;

import androidx.camera.camera2.impl.Camera2ImplConfig;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageAnalysisAbstractAnalyzer;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.core.impl.Config;
import androidx.camera.core.resolutionselector.AspectRatioStrategy;
import androidx.camera.core.resolutionselector.ResolutionSelector;
import androidx.core.content.ContextCompat;

import androidx.camera.core.impl.ImageAnalysisConfig;
import androidx.camera.core.impl.ImageOutputConfig;
import androidx.camera.core.impl.OptionsBundle;
import androidx.camera.core.impl.PreviewConfig;

public final class PreviewActionTask implements Runnable {
    /**
     * 0 sets up the camera, 1 ends the activity as backgrounded, and any other value ends it as
     * timed out.
     */
    public final int action;
    public final FaceAuthPreviewActivity activity;

    public PreviewActionTask(FaceAuthPreviewActivity faceAuthPreviewActivity, int action) {
        this.action = action;
        this.activity = faceAuthPreviewActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                {
                    FaceAuthPreviewActivity faceAuthPreviewActivity = this.activity;
                    Intrinsics.checkNotNullParameter(faceAuthPreviewActivity, "this$0");
                    Preview.Builder previewConfigBuilder = new Preview.Builder();
                    AspectRatioStrategy previewStrategy = new AspectRatioStrategy();
                    Preview.SurfaceProvider surfaceProvider = null;
                    // The resolution selector uses a default aspect-ratio strategy and is stored
                    // under the shared option key that the analysis builder reuses.
                    ResolutionSelector previewSelector = new ResolutionSelector(previewStrategy, null, 0);
                    Config.Option selectorOption = ImageOutputConfig.OPTION_RESOLUTION_SELECTOR;
                    previewConfigBuilder.getMutableConfig().insertOption(selectorOption, previewSelector);
                    // Snapshots the builder's mutable config into an immutable bundle, validates
                    // it, and constructs the Preview directly from it.
                    PreviewConfig previewConfig = new PreviewConfig(OptionsBundle.from(previewConfigBuilder.getMutableConfig()));
                    ImageOutputConfig.validateConfig(previewConfig);
                    Preview preview = new Preview(previewConfig);
                    preview.mSurfaceProviderExecutor = Preview.DEFAULT_SURFACE_PROVIDER_EXECUTOR;
                    ImageCapture.Builder captureConfigBuilder = new ImageCapture.Builder();
                    // Registered as the session capture callback, so capture-session events reach
                    // this listener for the activity.
                    PreviewCaptureListener captureListener = new PreviewCaptureListener(faceAuthPreviewActivity, 3);
                    captureConfigBuilder.getMutableConfig().insertOption(Camera2ImplConfig.SESSION_CAPTURE_CALLBACK_OPTION, captureListener);
                    faceAuthPreviewActivity.imageCaptureUseCase = captureConfigBuilder.build();
                    // The detector is wired to a validation handler, a result handler, a liveness
                    // state machine and a shared ignore handler.
                    faceAuthPreviewActivity.faceDetector = new FaceDetectorWrapper(faceAuthPreviewActivity, new FaceValidationHandler(faceAuthPreviewActivity), new PreviewResultHandler(faceAuthPreviewActivity, 2), new LivenessStateMachine(faceAuthPreviewActivity), IgnoreStringHandler.Companion.getInstance());
                    // Set to true on every action 0 run, whatever cameraSelector holds.
                    faceAuthPreviewActivity.isFrontCamera = true;
                    ImageAnalysis.Builder analysisConfigBuilder = new ImageAnalysis.Builder();
                    AspectRatioStrategy analysisStrategy = new AspectRatioStrategy();
                    ResolutionSelector analysisSelector = new ResolutionSelector(analysisStrategy, null, 0);
                    analysisConfigBuilder.getMutableConfig().insertOption(selectorOption, analysisSelector);
                    // Backpressure value 0 is CameraX's keep-only-latest strategy: frames that
                    // arrive while one is being analysed are dropped, except the newest.
                    analysisConfigBuilder.getMutableConfig().insertOption(ImageAnalysisConfig.OPTION_BACKPRESSURE_STRATEGY, 0);
                    ImageAnalysisConfig analysisConfig = new ImageAnalysisConfig(OptionsBundle.from(analysisConfigBuilder.getMutableConfig()));
                    ImageOutputConfig.validateConfig(analysisConfig);
                    ImageAnalysis imageAnalysis = new ImageAnalysis(analysisConfig);
                    faceAuthPreviewActivity.imageAnalysisUseCase = imageAnalysis;
                    // Frames are analysed on the main thread.
                    Executor executor = ContextCompat.getMainExecutor(faceAuthPreviewActivity);
                    FrameAnalyzer analyzer = new FrameAnalyzer(faceAuthPreviewActivity, 25);
                    // Both locks are held while the analyzer and executor are installed, so frame
                    // delivery never sees one without the other. notifyActive runs only if no
                    // analyzer was subscribed before, so running this action again does not notify
                    // twice.
                    synchronized (imageAnalysis.mAnalysisLock) {
                        ImageAnalysisAbstractAnalyzer analyzerHolder = imageAnalysis.mImageAnalysisAbstractAnalyzer;
                        FrameAnalyzer wrappedAnalyzer = new FrameAnalyzer(analyzer, 7);
                        synchronized (analyzerHolder.mAnalyzerLock) {
                            analyzerHolder.mSubscribedAnalyzer = wrappedAnalyzer;
                            analyzerHolder.mUserProvidedExecutor = executor;
                        }
                        if (imageAnalysis.mSubscribedAnalyzer == null) {
                            imageAnalysis.notifyActive();
                        }
                        imageAnalysis.mSubscribedAnalyzer = analyzer;
                    }
                    try {
                        ProcessCameraProvider processCameraProvider = faceAuthPreviewActivity.cameraProvider;
                        if (processCameraProvider != null) {
                            // Clears earlier bindings so that rerunning this action rebinds from
                            // scratch.
                            processCameraProvider.unbindAll();
                        }
                        ProcessCameraProvider processCameraProvider2 = faceAuthPreviewActivity.cameraProvider;
                        if (processCameraProvider2 != null) {
                            CameraSelector cameraSelector = faceAuthPreviewActivity.cameraSelector;
                            Intrinsics.checkNotNull(cameraSelector);
                            // Binding to the activity ties the camera's open and close to its
                            // lifecycle; cameraSelector must be non-null here.
                            processCameraProvider2.bindToLifecycle(faceAuthPreviewActivity, cameraSelector, preview, faceAuthPreviewActivity.imageCaptureUseCase, faceAuthPreviewActivity.imageAnalysisUseCase);
                        }
                        PreviewBinding previewBinding = faceAuthPreviewActivity.binding;
                        if (previewBinding != null) {
                            PreviewView previewView = previewBinding.previewView;
                            if (previewView != null) {
                                // Stays null if there is no binding or no preview view.
                                surfaceProvider = previewView.getSurfaceProvider();
                            }
                        }
                        preview.setSurfaceProvider(surfaceProvider);
                    } catch (Exception e) {
                        // Binding failures are not rethrown; the text is stored instead.
                        // String.valueOf turns a null message into "null".
                        faceAuthPreviewActivity.errorMessage = String.valueOf(e.getMessage());
                    }
                    return;
                }
            case 1:
                {
                    Activity activity = this.activity;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    Intent intent = new Intent();
                    intent.putExtra("ComingFromBackground", true);
                    // Result code 101 with ComingFromBackground=true; finish follows setResult so
                    // the caller receives both.
                    activity.setResult(101, intent);
                    activity.finish();
                    return;
                }
            default:
                {
                    Activity activity2 = this.activity;
                    Intrinsics.checkNotNullParameter(activity2, "this$0");
                    Intent intent2 = new Intent();
                    intent2.putExtra("Timeout", true);
                    // Result code 102 with Timeout=true.
                    activity2.setResult(102, intent2);
                    activity2.finish();
                    return;
                }
        }
    }
}

package app.faceauth.preview;

import android.app.Activity;
import android.content.Intent;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;

import com.valberio.facedetection.FaceAuthPreviewActivity;

import java.util.concurrent.Executor;

import callbacks.IndexedCallback;
import camera.PreviewCaptureListener;
import kotlin.jvm.internal.Intrinsics;
import databinding.PreviewBinding;
import app.face.FaceDetectorWrapper;

import t.c0_2;
import t.f0_2;
import t.p_2;
import t.w0_2;
import t.x0;
import t.z_2;

import v.i0_2;
import v.l0_2;
import v.u0_2;
import v.v0_2;

public final class PreviewActionTask implements Runnable {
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
                    int initialState = FaceAuthPreviewActivity.INITIAL_STATE;
                    Intrinsics.checkNotNullParameter(faceAuthPreviewActivity, "this$0");
                    z_2 previewConfigBuilder = new z_2(2);
                    e0.a_2 previewStrategy = new e0.a_2();
                    w0_2 surfaceProvider = null;
                    e0.b_2 previewSelector = new e0.b_2(previewStrategy, null, 0);
                    v.c_2 selectorOption = l0_2.A;
                    previewConfigBuilder.b.p(selectorOption, previewSelector);
                    v0_2 previewConfig = new v0_2(u0_2.a(previewConfigBuilder.b));
                    l0_2.v(previewConfig);
                    x0 preview = new x0(previewConfig);
                    preview.n = x0.t_3;
                    z_2 captureConfigBuilder = new z_2(1);
                    PreviewCaptureListener captureListener = new PreviewCaptureListener(faceAuthPreviewActivity, 3);
                    captureConfigBuilder.b.p(m.b_2.m, captureListener);
                    faceAuthPreviewActivity.imageAnalysisUseCase = captureConfigBuilder.a();
                    faceAuthPreviewActivity.cameraBinding = new FaceDetectorWrapper(faceAuthPreviewActivity, new FaceMatchResultHandler(faceAuthPreviewActivity), new FaceDetectionResultHandler(faceAuthPreviewActivity, 2), new LivenessStateMachine(faceAuthPreviewActivity), IgnoreStringHandler.INSTANCE);
                    faceAuthPreviewActivity.isFrontCamera = true;
                    z_2 analysisConfigBuilder = new z_2(0);
                    e0.a_2 analysisStrategy = new e0.a_2();
                    e0.b_2 analysisSelector = new e0.b_2(analysisStrategy, null, 0);
                    analysisConfigBuilder.b.p(selectorOption, analysisSelector);
                    analysisConfigBuilder.b.p(i0_2.e, 0);
                    i0_2 analysisConfig = new i0_2(u0_2.a(analysisConfigBuilder.b));
                    l0_2.v(analysisConfig);
                    c0_2 imageAnalysis = new c0_2(analysisConfig);
                    faceAuthPreviewActivity.cameraPreviewUseCase = imageAnalysis;
                    Object lock = q1.f_2.a;
                    Executor executor = q1.e_2.a(faceAuthPreviewActivity);
                    IndexedCallback analyzer = new IndexedCallback(faceAuthPreviewActivity, 25);
                    synchronized (imageAnalysis.n) {
                        f0_2 analyzerHolder = imageAnalysis.m;
                        IndexedCallback wrappedAnalyzer = new IndexedCallback(analyzer, 7);
                        synchronized (analyzerHolder.Y) {
                            analyzerHolder.b = wrappedAnalyzer;
                            analyzerHolder.n = executor;
                        }
                        if (imageAnalysis.o == null) {
                            imageAnalysis.m();
                        }
                        imageAnalysis.o = analyzer;
                    }
                    try {
                        ProcessCameraProvider processCameraProvider = faceAuthPreviewActivity.cameraProvider;
                        if (processCameraProvider != null) {
                            processCameraProvider.unbindAll();
                        }
                        ProcessCameraProvider processCameraProvider2 = faceAuthPreviewActivity.cameraProvider;
                        if (processCameraProvider2 != null) {
                            p_2 cameraSelector = faceAuthPreviewActivity.cameraSelector;
                            Intrinsics.checkNotNull(cameraSelector);
                            processCameraProvider2.bindToLifecycle(faceAuthPreviewActivity, cameraSelector, preview, faceAuthPreviewActivity.imageAnalysisUseCase, faceAuthPreviewActivity.cameraPreviewUseCase);
                        }
                        PreviewBinding previewBinding = faceAuthPreviewActivity.binding;
                        if (previewBinding != null) {
                            PreviewView previewView = previewBinding.previewView;
                            if (previewView != null) {
                                surfaceProvider = previewView.getSurfaceProvider();
                            }
                        }
                        preview.D(surfaceProvider);
                    } catch (Exception e) {
                        faceAuthPreviewActivity.errorMessage = String.valueOf(e.getMessage());
                    }
                    return;
                }
            case 1:
                {
                    int initialState = FaceAuthPreviewActivity.INITIAL_STATE;
                    Activity activity = this.activity;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    Intent intent = new Intent();
                    intent.putExtra("ComingFromBackground", true);
                    activity.setResult(101, intent);
                    activity.finish();
                    return;
                }
            default:
                {
                    int initialState = FaceAuthPreviewActivity.INITIAL_STATE;
                    Activity activity2 = this.activity;
                    Intrinsics.checkNotNullParameter(activity2, "this$0");
                    Intent intent2 = new Intent();
                    intent2.putExtra("Timeout", true);
                    activity2.setResult(102, intent2);
                    activity2.finish();
                    return;
                }
        }
    }
}

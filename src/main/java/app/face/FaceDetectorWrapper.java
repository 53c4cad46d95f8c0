package app.face;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import app.facecheck.VisionProcessorBase;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function5;

import com.google.mlkit.vision.face.internal.FaceDetectorImpl;

import face.model.FaceDetectorOptions;

/**
 * Creates an ML Kit face detector for VisionProcessorBase and closes it on release.
 */
public final class FaceDetectorWrapper extends VisionProcessorBase {
    public final Function3 listener;
    public final Function1 validator;
    public final Function5 callback;
    public final Function1 checker;
    public final FaceDetectorImpl detector;
    public int processingCount;

    public FaceDetectorWrapper(Context context, 
                              Function3 listener, 
                              Function1 validator, 
                              Function5 callback, 
                              Function1 checker) {
        super(context);
        Intrinsics.checkNotNull(context, "context");
        this.listener = listener;
        this.validator = validator;
        this.callback = callback;
        this.checker = checker;

        FaceDetectorOptions options = new FaceDetectorOptions(2, 2, 1);
        this.detector = new FaceDetectorImpl(options);
    }

    public final void release() {
        // New work is stopped first (executor, stopped flag, timer) and the detector is closed
        // last, so nothing new is submitted after it closes.
        this.executor.shutdown();
        this.stopped = true;
        this.timer.cancel();
        this.detector.close();
    }
}

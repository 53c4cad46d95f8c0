/*
 * Keeps four Kotlin callback functions as fields, told apart by arity: three arguments for
 * validation, one for face found and landmarks, and five for liveness. The constructor builds the
 * detector once. release tears down the inherited executor and timer and then closes that
 * detector.
 */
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
    public final Function3 faceValidationListener;
    public final Function1 faceFoundListener;
    public final Function5 livenessListener;
    public final Function1 landmarksListener;
    public final FaceDetectorImpl detector;
    public int processingCount;

    public FaceDetectorWrapper(Context context, 
                              Function3 faceValidationListener, 
                              Function1 faceFoundListener, 
                              Function5 livenessListener, 
                              Function1 landmarksListener) {
        super(context);
        // The null check runs only after super(context) has already received the context, because
        // the superclass call has to come first.
        Intrinsics.checkNotNull(context, "context");
        this.faceValidationListener = faceValidationListener;
        this.faceFoundListener = faceFoundListener;
        this.livenessListener = livenessListener;
        this.landmarksListener = landmarksListener;

        FaceDetectorOptions options = new FaceDetectorOptions(2, 2, 1);
        this.detector = new FaceDetectorImpl(options);
    }

    /**
     * The executor is shut down and stopped is set before the timer is cancelled and the detector
     * closed. The detector field is final and is never recreated, so after release this wrapper
     * holds no open detector.
     */
    public final void release() {
        this.executor.shutdown();
        this.stopped = true;
        this.timer.cancel();
        this.detector.close();
    }
}

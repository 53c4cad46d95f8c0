package app.face;

import android.content.Context;

import app.camera2.ResultBuilder;

import app.data.EventLogger;
import app.data.EventName;
import app.data.Loggers;
import app.data.ModelType;
import app.data.OptionsEvent;
import kotlin.jvm.internal.Intrinsics;

import app.facecheck.VisionProcessorBase;

import app.facematch.task.EventPayload;

import app.mlkit.MainThreadExecutor;
import app.mlkit.MlHandler;
import app.mlkit.MlKitContext;

import callbacks.Callback;
import callbacks.QuintArgCallback;
import callbacks.TripleArgCallback;

import com.google.mlkit.vision.face.internal.FaceDetectorImpl;

import detection.DetectorFactory;
import detection.DetectorUtils;
import detection.FaceDetectorTask;

import event.EventBuilder;

import face.model.FaceDetectorOptions;

import java.util.concurrent.Executor;

import logging.LogRunnable;

/**
 * Creates an ML Kit face detector for VisionProcessorBase, logs its creation, and closes it on
 * release.
 */
public final class FaceDetectorWrapper extends VisionProcessorBase {
    public final TripleArgCallback listener;
    public final Callback validator;
    public final QuintArgCallback callback;
    public final Callback checker;
    public final FaceDetectorImpl detector;
    public int processingCount;

    public FaceDetectorWrapper(Context context, 
                              TripleArgCallback tripleArgCallback, 
                              Callback callback, 
                              QuintArgCallback quintArgCallback, 
                              Callback callback2) {
        Intrinsics.checkNotNull(context, "context");
        super(context);
        this.listener = tripleArgCallback;
        this.validator = callback;
        this.callback = quintArgCallback;
        this.checker = callback2;

        FaceDetectorOptions options = new FaceDetectorOptions(2, 2, 1);
        MlKitContext mlKitContext = MlKitContext.getInstance();
        DetectorFactory component = (DetectorFactory) mlKitContext.getComponent(DetectorFactory.class);

        // The detector task is obtained from the factory's getOrCreate keyed on these options.
        FaceDetectorTask detectorTask = (FaceDetectorTask) component.detectorTasks.getOrCreate(options);
        Executor executor = (Executor) component.executorSelector.executorProvider.get();
        // Uses the same isThickModel check as modelType below, so the library name and the
        // recorded model type agree.
        EventLogger metadata = Loggers.forLibrary(DetectorUtils.isThickModel() ? "face-detection" : "play-services-mlkit-face-detection");
        FaceDetectorImpl detectorImpl = new FaceDetectorImpl(detectorTask, executor);

        EventBuilder metadataBuilder = new EventBuilder(6, 0);
        ResultBuilder typeBuilder = new ResultBuilder(12, 0);
        typeBuilder.detectorOptions = DetectorUtils.toProto(options);
        
        // The creation event records which model variant is in use, alongside the options
        // converted by toProto.
        if (DetectorUtils.isThickModel()) {
            metadataBuilder.modelType = ModelType.TYPE_THICK;
        } else {
            metadataBuilder.modelType = ModelType.TYPE_THIN;
        }
        
        metadataBuilder.options = new OptionsEvent(typeBuilder);
        EventPayload task = new EventPayload(metadataBuilder, 1);
        EventName eventType = EventName.ON_DEVICE_FACE_CREATE;
        String modelName = metadata.getName();
        Object lock = MlHandler.lock;
        // The creation event is posted to the main-thread executor, so the constructor does not
        // wait for logging.
        MainThreadExecutor.INSTANCE.execute(new LogRunnable(metadata, task, eventType, modelName, 3));
        // The detector field is assigned only after the creation event has been queued.
        this.detector = detectorImpl;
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

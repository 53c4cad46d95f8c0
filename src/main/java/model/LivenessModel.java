package model;

import android.app.Application;
import android.util.Log;

import app.crypto.LivenessModelDecryptor;

import interpreter.InterpreterOptions;

import java.nio.ByteBuffer;

import org.tensorflow.lite.Interpreter;

/**
 * The liveness model, decrypted from its asset and loaded into an interpreter. This is the liveness role of the
 * merged class mlkit.support.DelegateWrapper, which stays out of the build.
 */
public final class LivenessModel {
    public Interpreter interpreter;

    public LivenessModel(Application context, String modelName, String parameterId) throws Exception {
        InterpreterOptions options = new InterpreterOptions();
        // Runs on 4 threads with NNAPI and FP16 precision enabled.
        options.numThreads = 4;
        options.useNnapi = options.allowFp16Precision = true;

        // Any failure, including a null buffer, is logged and replaced by a generic exception
        // without the original cause.
        try {
            LivenessModelDecryptor modelDecryptor = new LivenessModelDecryptor(context, modelName, parameterId);
            ByteBuffer buffer = modelDecryptor.loadModel(context.getAssets());
            if (buffer == null)
                throw new Exception("modelBuffer in null");
            interpreter = new Interpreter(buffer, options);
        } catch (Exception e) {
            Log.e("Exception", e.getLocalizedMessage());
            throw new Exception("unable to load model");
        }
    }
}

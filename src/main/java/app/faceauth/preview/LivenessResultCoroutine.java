/*
 * Handles one face-metadata result for the preview activity. It records whether a blink was seen.
 * When a blink coincides with both faceAlignment flags being true, it runs the liveness model on
 * the captured bitmap, picks a passed or failed message from the score and lens, stores the full
 * image in preferences, restarts the timeout and finishes the activity with a result Intent. State
 * is shared through the activity: lensFacing, focusDistance, faceAlignment, the lastTickMillis and
 * pausedMillis counters, startMillis, preferences, binding and the timer handler with its
 * timeoutRunnable. invoke runs the body synchronously, and any Throwable is rethrown unchanged.
 */
package app.faceauth.preview;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Base64;
import android.util.Pair;
import android.view.View;

import androidx.camera.core.CameraSelector;

import com.valberio.facedetection.FaceAuthPreviewActivity;

import in.gov.valberio.mellanix.R;

import java.io.ByteArrayOutputStream;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import kotlin.jvm.internal.Intrinsics;

import databinding.PreviewBinding;

import app.face.metadata.FaceMetaData;

import ml.MlConnection;

import model.LivenessModel;

import prefs.PrefsClient;
import prefs.PrefsMode;

import kotlin.ResultKt;

import app.runtime.SessionManager;


public final class LivenessResultCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final FaceAuthPreviewActivity activity;
    public final FaceMetaData faceMetaData;

    public LivenessResultCoroutine(FaceAuthPreviewActivity activity, FaceMetaData faceMetaData, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.faceMetaData = faceMetaData;
    }

    @Override // kotlin.coroutines.jvm.internal.SuspendLambda
    public final Continuation create(Object value, Continuation continuation) {
        return new LivenessResultCoroutine(this.activity, this.faceMetaData, continuation);
    }

    @Override // kotlin.coroutines.jvm.internal.SuspendLambda
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            FaceMetaData faceMetaData = this.faceMetaData;
            boolean isEyeBlinked = faceMetaData.isEyeBlinked;
            FaceAuthPreviewActivity faceAuthPreviewActivity = this.activity;
            // The activity's flag is updated on every call, even when the capture below does not
            // go ahead.
            faceAuthPreviewActivity.isEyeBlinked = isEyeBlinked;
            // All three conditions must hold; otherwise the method only stores the blink flag and
            // returns Unit.
            if (isEyeBlinked && ((Boolean) faceAuthPreviewActivity.faceAlignment.first).booleanValue() && ((Boolean) faceAuthPreviewActivity.faceAlignment.second).booleanValue()) {
                // pausedMillis accumulates framesCount and is sent as FCLibCountBlink.
                faceAuthPreviewActivity.pausedMillis += (long) faceMetaData.framesCount;
                PreviewBinding previewBinding = faceAuthPreviewActivity.binding;
                // The loader stays visible while the model runs and is hidden again once the score
                // is known.
                View view = previewBinding != null ? previewBinding.loaderView : null;
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
                // The timestamps bracket only the model run, so livenessDuration measures scoring
                // time.
                long currentTimeMillis = System.currentTimeMillis();
                Bitmap bitmap = faceMetaData.bitmap;
                Pair pair;
                if (bitmap != null) {
                    // Preconditions: SessionManager.instance and MlConnection.connection must be
                    // set. These throws sit outside the inner try, so they are not turned into the
                    // fallback pair; they go to the outer catch and are rethrown.
                    if (SessionManager.instance == null) {
                        throw new Exception("FaceAuthenticateSDK is not initialised.");
                    }
                    if (MlConnection.connection == null) {
                        throw new Exception("Ml connection not initialised");
                    }
                    LivenessModel livenessModel = MlConnection.livenessModel;
                    try {
                        // Scaling to 256x256 makes the pixel array match the model's input tensor
                        // shape of [1][256][256][3].
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 256, 256, true);
                        int width = scaledBitmap.getWidth();
                        int height = scaledBitmap.getHeight();
                        float[][][] pixels = new float[height][width][3];
                        for (int y = 0; y < height; y++) {
                            for (int x = 0; x < width; x++) {
                                int pixel = scaledBitmap.getPixel(x, y);
                                float[] channels = pixels[y][x];
                                // Splits the ARGB int into red (bits 16 to 23), green (bits 8 to
                                // 15) and blue (bits 0 to 7), drops alpha and scales each channel
                                // to 0..1. For example, 0xFF804020 gives 128/255≈0.502,
                                // 64/255≈0.251 and 32/255≈0.125.
                                channels[0] = ((pixel >> 16) & 255) / 255.0f;
                                channels[1] = ((pixel >> 8) & 255) / 255.0f;
                                channels[2] = (pixel & 255) / 255.0f;
                            }
                        }
                        float[][][][] input = new float[1][256][256][3];
                        // Replaces the preallocated batch slot with the filled array, which has
                        // the same 256x256x3 shape.
                        input[0] = pixels;
                        float[][] output = new float[1][1];
                        // The interpreter writes a single score into output[0][0].
                        livenessModel.interpreter.run(input, output);
                        float score = output[0][0];
                        // The pair holds (score > 0.1, score); a score of 0.05 gives (false,
                        // 0.05). Only the score is read below.
                        pair = new Pair<>(score > 0.1f, score);
                    } catch (Exception e) {
                        // If the model run throws, the score becomes 1.0, and both lens branches
                        // below treat that as not below 0.1, so the message is "failed".
                        pair = new Pair<>(Boolean.TRUE, 1.0f);
                    }
                } else {
                    // Without a bitmap the pair is null, so the front and back branches throw at
                    // checkNotNull on the score.
                    pair = null;
                }
                long livenessDuration = System.currentTimeMillis() - currentTimeMillis;
                int lensFacing = faceAuthPreviewActivity.lensFacing;
                // Starts as the failed message and is replaced only when the lens-specific pass
                // test succeeds.
                int messageId = R.string.liveness_failed;
                String livenessMessage;
                String cameraUsed;
                if (lensFacing == CameraSelector.LENS_FACING_BACK) {
                    Float score = pair != null ? (Float) pair.second : null;
                    Intrinsics.checkNotNull(score);
                    // The back camera passes only if score < 0.1 and focusDistance is strictly
                    // between 1.0 and 5.0. Score 0.04 at distance 3.0 passes; 0.04 at 5.0 fails;
                    // 0.2 at 3.0 fails.
                    if (score.floatValue() < 0.1f) {
                        Float focusDistance = faceAuthPreviewActivity.focusDistance;
                        Intrinsics.checkNotNull(focusDistance);
                        if (focusDistance.floatValue() < 5.0f) {
                            Float focusDistance2 = faceAuthPreviewActivity.focusDistance;
                            Intrinsics.checkNotNull(focusDistance2);
                            if (focusDistance2.floatValue() > 1.0f) {
                                messageId = R.string.liveness_passed;
                            }
                        }
                    }
                    livenessMessage = faceAuthPreviewActivity.getString(messageId);
                    cameraUsed = "BackCamera";
                } else if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
                    Float score = pair != null ? (Float) pair.second : null;
                    Intrinsics.checkNotNull(score);
                    // The front camera passes on the score alone, when it is below 0.1.
                    livenessMessage = faceAuthPreviewActivity.getString(score.floatValue() < 0.1f ? R.string.liveness_passed : messageId);
                    cameraUsed = "FrontCamera";
                } else {
                    // For any other lens, the message and camera extras are sent as null.
                    livenessMessage = null;
                    cameraUsed = null;
                }
                // Read without checkNotNull, so the extra is null when there was no bitmap.
                Float livenessScore = pair != null ? (Float) pair.second : null;
                PreviewBinding previewBinding2 = faceAuthPreviewActivity.binding;
                View view2 = previewBinding2 != null ? previewBinding2.loaderView : null;
                if (view2 != null) {
                    view2.setVisibility(View.GONE);
                }
                String fullImageBase64;
                if (bitmap != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument of 100 has no effect. DEFAULT
                    // Base64 output includes line breaks.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    fullImageBase64 = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                    Intrinsics.checkNotNullExpressionValue(fullImageBase64, "encodeToString(byteArray, Base64.DEFAULT)");
                } else {
                    fullImageBase64 = null;
                }
                PrefsClient sharedPreferenceHandlerImpl = faceAuthPreviewActivity.preferences;
                if (sharedPreferenceHandlerImpl == null) {
                    // This call throws, so the throw that follows is never reached.
                    Intrinsics.throwUninitializedPropertyAccessException("preferences");
                    throw null;
                }
                // Saved under keyFullImage in the PLAIN preferences. apply writes asynchronously.
                // A null string, when there is no bitmap, acts like removing the key.
                SharedPreferences.Editor preferencesEditor = sharedPreferenceHandlerImpl.getPreferences(PrefsMode.PLAIN).edit();
                preferencesEditor.putString("keyFullImage", fullImageBase64);
                preferencesEditor.apply();
                Handler handler = faceAuthPreviewActivity.timerHandler;
                if (handler == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("timerHandler");
                    throw null;
                }
                PreviewActionTask timeoutRunnable = faceAuthPreviewActivity.timeoutRunnable;
                if (timeoutRunnable == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("timeoutRunnable");
                    throw null;
                }
                // Removing and then reposting the runnable restarts a fresh 30000 ms (30 s) delay
                // instead of queuing a second one.
                handler.removeCallbacks(timeoutRunnable);
                Handler handler2 = faceAuthPreviewActivity.timerHandler;
                if (handler2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("timerHandler");
                    throw null;
                }
                PreviewActionTask timeoutRunnable2 = faceAuthPreviewActivity.timeoutRunnable;
                if (timeoutRunnable2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("timeoutRunnable");
                    throw null;
                }
                handler2.postDelayed(timeoutRunnable2, 30000L);
                // Elapsed time since the activity's startMillis, so it covers the whole session
                // rather than just scoring.
                long totalDuration = System.currentTimeMillis() - faceAuthPreviewActivity.startMillis;
                Intent intent = new Intent();
                intent.putExtra("keyLivenessMessage", livenessMessage);
                intent.putExtra("keyJson", faceMetaData.jsonString);
                intent.putExtra("FCLibDurationTotal", totalDuration);
                intent.putExtra("FCLibDurationLiveness", livenessDuration);
                intent.putExtra("FCLibCountFaceDet", faceAuthPreviewActivity.lastTickMillis);
                intent.putExtra("FCLibCountBlink", faceAuthPreviewActivity.pausedMillis);
                intent.putExtra("FCLibVersionMLKit", "16.1.5");
                intent.putExtra("FCLibVersionLiveness", "liveness_model_v002.txt");
                intent.putExtra("FCLibFocusDistance", faceAuthPreviewActivity.focusDistance);
                intent.putExtra("FCLibLivenessScore", livenessScore);
                intent.putExtra("CameraUsed", cameraUsed);
                // setResult must come before finish so the caller receives code 19800 with these
                // extras.
                faceAuthPreviewActivity.setResult(19800, intent);
                faceAuthPreviewActivity.finish();
            }
            return Unit.INSTANCE;
        } catch (Throwable throwable) {
            // sneakyThrow never returns; its RuntimeException return type only lets this statement
            // be written as a throw.
            throw sneakyThrow(throwable);
        }
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object continuation) {
        // Same pattern as the guidance coroutine: a fresh instance runs synchronously, and Unit is
        // returned.
        LivenessResultCoroutine coroutine = (LivenessResultCoroutine) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

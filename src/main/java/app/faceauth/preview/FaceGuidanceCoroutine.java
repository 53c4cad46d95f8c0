/*
 * Chooses the guidance message for the face preview and writes it to the activity's message text
 * view. invoke makes a fresh instance through create and runs invokeSuspend once, synchronously,
 * with Unit. invokeSuspend reads the activity's lensFacing, focusDistance and faceAlignment pair,
 * together with the faceDetected flag captured when the instance was built. For the back camera,
 * distance checks come first and then face presence and alignment; every other lens checks only
 * presence and alignment. When both alignment flags are true it also increments the activity's
 * lastTickMillis counter, which the liveness result sends as FCLibCountFaceDet.
 */
package app.faceauth.preview;

import android.widget.TextView;

import androidx.camera.core.CameraSelector;

import com.valberio.facedetection.FaceAuthPreviewActivity;

import in.gov.valberio.mellanix.R;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import kotlin.jvm.internal.Intrinsics;

import databinding.PreviewBinding;

import kotlin.ResultKt;

public final class FaceGuidanceCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final FaceAuthPreviewActivity activity;
    public final boolean faceDetected;

    public FaceGuidanceCoroutine(FaceAuthPreviewActivity activity, boolean faceDetected, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.faceDetected = faceDetected;
    }

    @Override // kotlin.coroutines.jvm.internal.SuspendLambda
    public final Continuation create(Object value, Continuation continuation) {
        return new FaceGuidanceCoroutine(this.activity, this.faceDetected, continuation);
    }

    @Override // kotlin.coroutines.jvm.internal.SuspendLambda
    public final Object invokeSuspend(Object result) {
        String message;
        // Rethrows if result carries a failure; invoke always passes Unit, so this passes.
        ResultKt.throwOnFailure(result);
        FaceAuthPreviewActivity faceAuthPreviewActivity = this.activity;
        int lensFacing = faceAuthPreviewActivity.lensFacing;
        boolean faceDetected = this.faceDetected;
        if (lensFacing == CameraSelector.LENS_FACING_BACK) {
            Float focusDistance = faceAuthPreviewActivity.focusDistance;
            // On the back camera focusDistance must already be set, or checkNotNull throws
            // NullPointerException.
            Intrinsics.checkNotNull(focusDistance);
            // Distance bands: below 1.0 asks the user to move closer, above 5.0 asks them to move
            // farther, and anything from 1.0 to 5.0 inclusive goes on to the face checks. For
            // example, 0.8 gives "move closer", 6.2 gives "move farther" and 3.0 falls through.
            if (focusDistance.floatValue() < 1.0f) {
                message = this.activity.getString(R.string.please_move_closer);
                Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.please_move_closer)");
            } else {
                Float focusDistance2 = this.activity.focusDistance;
                Intrinsics.checkNotNull(focusDistance2);
                if (focusDistance2.floatValue() > 5.0f) {
                    message = this.activity.getString(R.string.please_move_farther);
                    Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.please_move_farther)");
                } else if (!faceDetected) {
                    message = this.activity.getString(R.string.face_not_detected);
                    Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.face_not_detected)");
                } else if (!((Boolean) this.activity.faceAlignment.first).booleanValue()) {
                    message = this.activity.getString(R.string.face_not_detected);
                    Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.face_not_detected)");
                } else if (((Boolean) this.activity.faceAlignment.first).booleanValue() && ((Boolean) this.activity.faceAlignment.second).booleanValue()) {
                    // Counts one more aligned evaluation each time this branch runs; the liveness
                    // result reports the total.
                    this.activity.lastTickMillis++;
                    message = this.activity.getString(R.string.blink_to_capture);
                    Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.blink_to_capture)");
                } else {
                    // First flag true but second false: the empty string clears any earlier
                    // message.
                    message = "";
                }
            }
        } else if (!faceDetected) {
            message = faceAuthPreviewActivity.getString(R.string.face_not_detected);
            Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.face_not_detected)");
        } else if (!((Boolean) faceAuthPreviewActivity.faceAlignment.first).booleanValue()) {
            message = this.activity.getString(R.string.face_not_detected);
            Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.face_not_detected)");
        } else if (((Boolean) this.activity.faceAlignment.first).booleanValue() && ((Boolean) this.activity.faceAlignment.second).booleanValue()) {
            this.activity.lastTickMillis++;
            message = this.activity.getString(R.string.blink_to_capture);
            Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.blink_to_capture)");
        } else {
            message = "";
        }
        PreviewBinding previewBinding = this.activity.binding;
        // With no binding the message is computed but never shown.
        TextView textView = previewBinding != null ? previewBinding.messageText : null;
        if (textView != null) {
            textView.setText(message);
        }
        return Unit.INSTANCE;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object continuation) {
        // No real suspension happens: the copy bound to the given continuation runs to completion
        // here, and Unit is returned.
        FaceGuidanceCoroutine coroutine = (FaceGuidanceCoroutine) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }
}

package app.faceauth.preview;

import android.widget.TextView;

import com.valberio.facedetection.FaceAuthPreviewActivity;

import in.gov.valberio.mellanix.R;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import kotlin.jvm.internal.Intrinsics;

import databinding.PreviewBinding;

import kotlin.ResultKt;

public final class FaceGuidanceCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final FaceAuthPreviewActivity this$0;
    public final boolean $faceDetected;

    public FaceGuidanceCoroutine(FaceAuthPreviewActivity faceAuthPreviewActivity, boolean z, Continuation continuation) {
        super(2, continuation);
        this.this$0 = faceAuthPreviewActivity;
        this.$faceDetected = z;
    }

    @Override // kotlin.coroutines.jvm.internal.SuspendLambda
    public final Continuation create(Object obj, Continuation continuation) {
        return new FaceGuidanceCoroutine(this.this$0, this.$faceDetected, continuation);
    }

    @Override // kotlin.coroutines.jvm.internal.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        String string;
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        FaceAuthPreviewActivity faceAuthPreviewActivity = this.this$0;
        int lensFacing = faceAuthPreviewActivity.lensFacing;
        boolean z = this.$faceDetected;
        if (lensFacing == 1) {
            Float zoomRatio = faceAuthPreviewActivity.focusDistance;
            Intrinsics.checkNotNull(zoomRatio);
            if (zoomRatio.floatValue() < 1.0f) {
                string = this.this$0.getString(R.string.please_move_closer);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.please_move_closer)");
            } else {
                Float zoomRatio2 = this.this$0.focusDistance;
                Intrinsics.checkNotNull(zoomRatio2);
                if (zoomRatio2.floatValue() > 5.0f) {
                    string = this.this$0.getString(R.string.please_move_farther);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.please_move_farther)");
                } else if (!z) {
                    string = this.this$0.getString(R.string.face_not_detected);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.face_not_detected)");
                } else if (!((Boolean) this.this$0.faceAlignment.first).booleanValue()) {
                    string = this.this$0.getString(R.string.face_not_detected);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.face_not_detected)");
                } else if (((Boolean) this.this$0.faceAlignment.first).booleanValue() && ((Boolean) this.this$0.faceAlignment.second).booleanValue()) {
                    this.this$0.lastTickMillis++;
                    string = this.this$0.getString(R.string.blink_to_capture);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.blink_to_capture)");
                } else {
                    string = "";
                }
            }
        } else if (!z) {
            string = faceAuthPreviewActivity.getString(R.string.face_not_detected);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.face_not_detected)");
        } else if (!((Boolean) faceAuthPreviewActivity.faceAlignment.first).booleanValue()) {
            string = this.this$0.getString(R.string.face_not_detected);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.face_not_detected)");
        } else if (((Boolean) this.this$0.faceAlignment.first).booleanValue() && ((Boolean) this.this$0.faceAlignment.second).booleanValue()) {
            this.this$0.lastTickMillis++;
            string = this.this$0.getString(R.string.blink_to_capture);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.blink_to_capture)");
        } else {
            string = "";
        }
        PreviewBinding previewBinding = this.this$0.binding;
        TextView textView = previewBinding != null ? previewBinding.messageText : null;
        if (textView != null) {
            textView.setText(string);
        }
        return Unit.INSTANCE;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        FaceGuidanceCoroutine coroutine = (FaceGuidanceCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }
}

package app.faceauth.preview;

import androidx.lifecycle.Observer;

import com.valberio.facedetection.FaceAuthPreviewActivity;

import in.gov.valberio.security.SecurityActivity;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

import com.google.android.gms.tasks.OnSuccessListener;

public final class CallbackAdapter implements Observer, OnSuccessListener {
    public final int callbackId;
    public final Function1 function;

    public CallbackAdapter(Function1 callback, int callbackId) {
        this.callbackId = callbackId;
        this.function = callback;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        int id = this.callbackId;
        Function1 callback = this.function;
        switch (id) {
            case 0:
                int initialState = FaceAuthPreviewActivity.INITIAL_STATE;
                Intrinsics.checkNotNullParameter(callback, "$tmp0");
                callback.invoke(obj);
                return;
            case 1:
                int initialState2 = FaceAuthPreviewActivity.INITIAL_STATE;
                Intrinsics.checkNotNullParameter(callback, "$tmp0");
                callback.invoke(obj);
                return;
            default:
                int defaultFlag = SecurityActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(callback, "$tmp0");
                callback.invoke(obj);
                return;
        }
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object obj) {
        switch (this.callbackId) {
            case 2:
                Intrinsics.checkNotNullParameter(this.function, "$tmp0");
                this.function.invoke(obj);
                return;
            case 3:
                Intrinsics.checkNotNullParameter(this.function, "$tmp0");
                this.function.invoke(obj);
                return;
            case 4:
                Intrinsics.checkNotNullParameter(this.function, "$tmp0");
                this.function.invoke(obj);
                return;
            case 5:
                Intrinsics.checkNotNullParameter(this.function, "$tmp0");
                this.function.invoke(obj);
                return;
            default:
                Intrinsics.checkNotNullParameter(this.function, "$tmp0");
                this.function.invoke(obj);
                return;
        }
    }
}

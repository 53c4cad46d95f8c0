/*
 * Adapts a Kotlin one-argument function so it can serve as either a LiveData Observer or a Play
 * services task OnSuccessListener. Both callbacks switch on kind, but every branch does the same
 * two things: it null-checks the stored function and passes the received value straight to it. The
 * kind value therefore picks a branch without changing the result.
 */
package app.faceauth.preview;

import androidx.lifecycle.Observer;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

import com.google.android.gms.tasks.OnSuccessListener;

public final class CallbackAdapter implements Observer, OnSuccessListener {
    /**
     * Only picks a switch branch; any int works, since the default branches run the same code as
     * the numbered ones.
     */
    public final int kind;
    public final Function1 callback;

    public CallbackAdapter(Function1 callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object value) {
        Function1 callback = this.callback;
        switch (kind) {
            case 0:
                // Throws NullPointerException if the adapter was built with a null callback; the
                // value is never delivered in that case.
                Intrinsics.checkNotNullParameter(callback, "$tmp0");
                callback.invoke(value);
                return;
            case 1:
                Intrinsics.checkNotNullParameter(callback, "$tmp0");
                callback.invoke(value);
                return;
            default:
                Intrinsics.checkNotNullParameter(callback, "$tmp0");
                callback.invoke(value);
                return;
        }
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object value) {
        // Cases 2 to 5 and default are identical, so onSuccess forwards the task result whatever
        // kind holds.
        switch (this.kind) {
            case 2:
                Intrinsics.checkNotNullParameter(this.callback, "$tmp0");
                this.callback.invoke(value);
                return;
            case 3:
                Intrinsics.checkNotNullParameter(this.callback, "$tmp0");
                this.callback.invoke(value);
                return;
            case 4:
                Intrinsics.checkNotNullParameter(this.callback, "$tmp0");
                this.callback.invoke(value);
                return;
            case 5:
                Intrinsics.checkNotNullParameter(this.callback, "$tmp0");
                this.callback.invoke(value);
                return;
            default:
                Intrinsics.checkNotNullParameter(this.callback, "$tmp0");
                this.callback.invoke(value);
                return;
        }
    }
}

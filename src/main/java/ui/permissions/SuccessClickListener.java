/*
 * Dialog click handler that runs the stored success callback on every click, ignoring the dialog
 * and button index.
 */
package ui.permissions;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

public final class SuccessClickListener implements DialogInterface.OnClickListener {
    public final Function0 onSuccess;

    public SuccessClickListener(Function0 onSuccess) {
        this.onSuccess = onSuccess;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Function0 onSuccess = this.onSuccess;
        // Throws if the callback is null, before invoking it.
        Intrinsics.checkNotNullParameter(onSuccess, "$success");
        onSuccess.invoke();
    }
}

package ui.permissions;

import android.content.DialogInterface;

import actions.ResultCallback;
import kotlin.jvm.internal.Intrinsics;
import functions.EmptyCallback;

/**
 * Button handler that only runs onSuccess; the dialog and the button pressed are ignored.
 */
public final class SuccessClickListener implements DialogInterface.OnClickListener {
    public final EmptyCallback onSuccess;

    public SuccessClickListener(ResultCallback onSuccess) {
        this.onSuccess = onSuccess;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EmptyCallback it = this.onSuccess;
        Intrinsics.checkNotNullParameter(it, "$success");
        it.invoke();
    }
}

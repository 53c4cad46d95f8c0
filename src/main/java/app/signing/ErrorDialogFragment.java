/*
 * Supplies a dialog for this fragment and relays cancellation. M returns the preassigned dialog
 * when one is set, and otherwise creates an empty AlertDialog once and caches it. onCancel
 * forwards the cancel event to cancelListener.
 */
package app.signing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

import common.NullChecks;

public class ErrorDialogFragment extends DialogFragment {
    public AlertDialog alertDialog;
    public DialogInterface.OnCancelListener cancelListener;
    public Dialog dialog;

    @Override
    public final Dialog M() {
        Dialog dialog = this.dialog;
        // The AlertDialog is built only on the first call without a preset dialog and is reused
        // afterwards. The context is null-checked before the builder uses it.
        if (dialog == null) {
            this.G0 = false;
            if (this.alertDialog == null) {
                Context context = j();
                NullChecks.checkNotNull(context);
                this.alertDialog = new AlertDialog.Builder(context).create();
            }
            dialog = this.alertDialog;
        }
        return dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        DialogInterface.OnCancelListener onCancelListener = this.cancelListener;
        // With no listener set, cancellation is ignored here.
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialogInterface);
        }
    }
}

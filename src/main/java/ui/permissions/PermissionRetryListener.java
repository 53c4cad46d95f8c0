/*
 * Dialog click handler that asks again for the permissions still pending on a PermissionRequester.
 */
package ui.permissions;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

public final class PermissionRetryListener implements DialogInterface.OnClickListener {
    public final PermissionRequester requester;
    public final int requestCode;

    public PermissionRetryListener(PermissionRequester requester, int requestCode) {
        this.requester = requester;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PermissionRequester requester = this.requester;
        Intrinsics.checkNotNullParameter(requester, "this$0");
        // Copied to an array first, because requestPermissions clears pendingPermissions before it
        // reads its input.
        String[] pending = (String[]) requester.pendingPermissions.toArray(new String[0]);
        requester.requestPermissions(requestCode, pending);
    }
}

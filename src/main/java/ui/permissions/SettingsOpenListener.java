/*
 * Dialog click handler that opens this app's system settings page and then asks again for the
 * pending permissions.
 */
package ui.permissions;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsOpenListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final PermissionRequester requester;
    public final int requestCode;

    public SettingsOpenListener(Activity activity, PermissionRequester requester, int requestCode) {
        this.activity = activity;
        this.requester = requester;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "$view");
        PermissionRequester requester = this.requester;
        Intrinsics.checkNotNullParameter(requester, "this$0");
        Intent intent = new Intent();
        // The app details settings screen for this package, started as a new task with no history,
        // so it is not kept on the back stack once the user leaves it.
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
        // startActivity returns at once, so this re-request runs while settings is opening, not
        // after the user comes back. The array copy is taken before requestPermissions clears the
        // pending list.
        String[] pending = (String[]) requester.pendingPermissions.toArray(new String[0]);
        requester.requestPermissions(requestCode, pending);
    }
}

/*
 * Requests only the runtime permissions the activity does not yet hold, and keeps the denied ones
 * in pendingPermissions for later retries. When every permission is already granted, it calls
 * onAllGranted with the request code instead of prompting.
 */
package ui.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import kotlin.jvm.functions.Function1;

public final class PermissionRequester {
    public final Activity activity;
    public final ArrayList pendingPermissions;
    public final ArrayList grantedPermissions;
    public Function1 onAllGranted;

    public PermissionRequester(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
        this.pendingPermissions = new ArrayList();
        this.grantedPermissions = new ArrayList();
    }

    public final void requestPermissions(int requestCode, String[] permissions) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        // Cleared on each call, so pending reflects only this request. The retry listeners
        // therefore copy it to an array before calling back in.
        this.pendingPermissions.clear();
        boolean allGranted = true;
        for (String permission : permissions) {
            int result = ContextCompat.checkSelfPermission(this.activity, permission);
            // Only PERMISSION_DENIED counts as not granted; any other result is treated as granted.
            if (result == PackageManager.PERMISSION_DENIED) {
                this.pendingPermissions.add(permission);
                allGranted = false;
            }
        }
        // An empty permissions array leaves allGranted true, so onAllGranted fires without any
        // system prompt. Results of the prompt arrive in the activity's
        // onRequestPermissionsResult, not here.
        if (!allGranted) {
            String[] pendingArray = (String[]) this.pendingPermissions.toArray(new String[0]);
            ActivityCompat.requestPermissions(this.activity, pendingArray, requestCode);
        } else {
            Function1 callback = this.onAllGranted;
            if (callback != null) {
                callback.invoke(requestCode);
            }
        }
    }
}

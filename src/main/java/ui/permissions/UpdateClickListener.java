/*
 * Positive-button handler of the update dialog: it opens the Play Store page for the app id, then
 * reports the outcome through one of two callbacks.
 */
package ui.permissions;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import in.gov.valberio.utility.utils.CustomBuildConfig;

import kotlin.jvm.internal.Intrinsics;
import androidx.core.content.ContextCompat;
import kotlin.jvm.functions.Function0;

public final class UpdateClickListener implements DialogInterface.OnClickListener {
    public final UpdateDialogBuilder owner;
    public final CustomBuildConfig buildConfig;
    public final String updateUrl;
    public final Function0 onSuccess;
    public final Function0 onFailure;

    public UpdateClickListener(UpdateDialogBuilder owner, CustomBuildConfig buildConfig, String updateUrl, Function0 onSuccess, Function0 onFailure) {
        this.owner = owner;
        this.buildConfig = buildConfig;
        this.updateUrl = updateUrl;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UpdateDialogBuilder update = this.owner;
        Intrinsics.checkNotNullParameter(update, "this$0");
        CustomBuildConfig it = this.buildConfig;
        Intrinsics.checkNotNullParameter(it, "$customBuildConfig");
        Function0 primary = this.onSuccess;
        Intrinsics.checkNotNullParameter(primary, "$success");
        Function0 it2 = this.onFailure;
        Intrinsics.checkNotNullParameter(it2, "$failure");
        // The page comes from buildConfig's app id. updateUrl is never opened; it only picks the
        // callback below.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + it.getAppId()));
        ContextCompat.startActivity(update.context, intent, null);
        // Any non-null updateUrl, even an empty string, runs onSuccess, and null runs onFailure.
        // Either way, the store page has already been started.
        if (this.updateUrl != null) {
            primary.invoke();
        } else {
            it2.invoke();
        }
    }
}

/*
 * Dialog click handler that opens the Play Store page for the configured app id and then runs the
 * failure callback.
 */
package ui.permissions;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import in.gov.valberio.utility.utils.CustomBuildConfig;

import kotlin.jvm.internal.Intrinsics;
import androidx.core.content.ContextCompat;
import kotlin.jvm.functions.Function0;

public final class StoreRedirectListener implements DialogInterface.OnClickListener {
    public final UpdateDialogBuilder owner;
    public final CustomBuildConfig buildConfig;
    public final Function0 onFailure;

    public StoreRedirectListener(UpdateDialogBuilder owner, CustomBuildConfig buildConfig, Function0 onFailure) {
        this.owner = owner;
        this.buildConfig = buildConfig;
        this.onFailure = onFailure;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UpdateDialogBuilder update = this.owner;
        Intrinsics.checkNotNullParameter(update, "this$0");
        CustomBuildConfig it = this.buildConfig;
        Intrinsics.checkNotNullParameter(it, "$customBuildConfig");
        Function0 it2 = this.onFailure;
        Intrinsics.checkNotNullParameter(it2, "$failure");
        // The store link is built from buildConfig.getAppId(); for an id of x.y, the URL ends in
        // details?id=x.y.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + it.getAppId()));
        ContextCompat.startActivity(update.context, intent, null);
        // onFailure runs on every click, right after the store activity is started, whatever the
        // user then does there.
        it2.invoke();
    }
}

/*
 * Produces an AlertDialog.Builder for a forced update whose only button hands the click to
 * UpdateClickListener. The caller must create and show the dialog. The update manager is created
 * once per builder, from the same context.
 */
package ui.permissions;

import android.app.AlertDialog;
import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import in.gov.valberio.mellanix.R;
import in.gov.valberio.utility.utils.CustomBuildConfig;

import prefs.Client;
import kotlin.jvm.functions.Function0;

/**
 * Builds the mandatory-update dialog and holds the Play app-update manager of its context.
 */
public final class UpdateDialogBuilder {
    public final Context context;
    public final Client preferenceHandler;
    public final AppUpdateManager appUpdateManager;

    public UpdateDialogBuilder(Context context, Client preferenceHandler) {
        this.context = context;
        this.preferenceHandler = preferenceHandler;
        this.appUpdateManager = AppUpdateManagerFactory.create(context);
    }

    public final AlertDialog.Builder buildUpdateDialog(CustomBuildConfig buildConfig, String updateUrl, Function0 onSuccess, Function0 onFailure) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(builder.getContext().getString(R.string.mandatory_update));
        builder.setMessage(R.string.please_update_to_the_latest_version_of_application);
        builder.setPositiveButton(builder.getContext().getString(R.string.update), new UpdateClickListener(this, buildConfig, updateUrl, onSuccess, onFailure));
        // Back presses and outside taps cannot dismiss the dialog, and with no negative button,
        // Update is the only way out.
        builder.setCancelable(false);
        builder.setIcon(R.drawable.ic_aadhaar);
        return builder;
    }
}

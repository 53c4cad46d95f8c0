package ui.permissions;

import android.app.AlertDialog;
import android.content.Context;

import com.google.android.gms.internal.mlkit_vision_face_bundled.h5_2;

import pipeline.Detector;

import in.gov.valberio.mellanix.R;
import in.gov.valberio.utility.utils.CustomBuildConfig;

import app.camera.MultiTypeHolder;
import kotlin.jvm.internal.Intrinsics;
import detection.DetectorHolder;
import detection.FaceDetectorClient;
import factory.ClientFactory;
import prefs.Client;
import functions.EmptyCallback;

/**
 * Builds the mandatory-update dialog and, once per process, the shared face detector pipeline.
 */
public final class UpdateDialogBuilder implements UpdateDialogSource {
    public final Context context;
    public final Client preferenceHandler;
    public final FaceDetectorClient detectorClient;

    public UpdateDialogBuilder(Context context, Client preferenceHandler) {
        this.context = context;
        this.preferenceHandler = preferenceHandler;
        Detector detector;
        // The shared instance is created once, on first use.
        synchronized (DetectorHolder.class) {
            if (DetectorHolder.instance == null) {
                MultiTypeHolder builder = new MultiTypeHolder();
                // The application context keeps the shared pipeline from holding an activity; the
                // given context is used when none is returned.
                Context it = context.getApplicationContext();
                if (it == null) {
                    it = context;
                }
                h5_2 source = new h5_2(it);
                builder.value = source;
                DetectorHolder.instance = builder.buildPipeline();
            }
            detector = DetectorHolder.instance;
        }
        // Each builder gets its own client from the shared detector's factory.
        FaceDetectorClient client = (FaceDetectorClient) ((ClientFactory) detector.clientFactory).create();
        Intrinsics.checkNotNullExpressionValue(client, "create(...)");
        this.detectorClient = client;
    }

    /**
     * Returns the builder unshown; the caller must create and show the dialog.
     */
    public final AlertDialog.Builder buildUpdateDialog(CustomBuildConfig buildConfig, String updateUrl, EmptyCallback onSuccess, EmptyCallback onFailure) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(builder.getContext().getString(R.string.mandatory_update));
        builder.setMessage(R.string.please_update_to_the_latest_version_of_application);
        builder.setPositiveButton(builder.getContext().getString(R.string.update), new UpdateClickListener(this, buildConfig, updateUrl, onSuccess, onFailure));
        // Back presses and outside taps do not dismiss it, so the update button is the only way
        // out.
        builder.setCancelable(false);
        builder.setIcon(R.drawable.ic_aadhaar);
        return builder;
    }
}

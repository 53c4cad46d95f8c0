package camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import com.valberio.facedetection.FaceAuthPreviewActivity;

/**
 * The camera session's capture callback (kind 3): keeps the lens's focus distance (diopters) of each completed
 * capture in the capture screen's focusDistance, which the distance guidance and the back-camera liveness rule read.
 */
public final class PreviewCaptureListener extends CameraCaptureSession.CaptureCallback {
    public final FaceAuthPreviewActivity activity;
    public final int kind;

    public PreviewCaptureListener(FaceAuthPreviewActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        Float focusDistance = result.get(CaptureResult.LENS_FOCUS_DISTANCE);
        if (focusDistance != null) {
            activity.focusDistance = focusDistance;
        }
    }
}

/*
 * Holds the capture screen's views for the activity and its frame analyzer. FrameAnalyzer reaches
 * overlay through the activity's binding, tells it the frame size once per bind, and hands it to
 * face detection with every frame.
 */
package databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.valberio.facedetection.utils.GraphicOverlay;

/**
 * The views of activity_face_auth_preview.xml that the capture screen uses.
 */
public final class PreviewBinding {
    public final ConstraintLayout root;
    public final AppCompatTextView appNameTv;
    public final AppCompatTextView appVersionTv;
    public final ToggleButton facingSwitch;
    /**
     * FrameAnalyzer gives it the upright frame width and height and the mirroring flag, then
     * passes it to processFrame with each frame.
     */
    public final GraphicOverlay overlay;
    public final PreviewView previewView;
    /**
     * Typed as View although the constructor takes a ProgressBar, so callers get only View members
     * such as visibility without a cast.
     */
    public final View loaderView;
    public final AppCompatTextView tvAppInfo;
    public final AppCompatTextView tvAuaDetails;
    public final AppCompatTextView tvDateTime;
    public final AppCompatTextView tvTxnId;
    public final AppCompatTextView messageText;

    /**
     * All fields are final and assigned once, in parameter order; nothing is checked for null.
     */
    public PreviewBinding(ConstraintLayout root, AppCompatTextView appNameTv, AppCompatTextView appVersionTv,
                          ToggleButton facingSwitch, GraphicOverlay overlay, PreviewView previewView, ProgressBar loaderView,
                          AppCompatTextView tvAppInfo, AppCompatTextView tvAuaDetails, AppCompatTextView tvDateTime,
                          AppCompatTextView tvTxnId, AppCompatTextView messageText) {
        this.root = root;
        this.appNameTv = appNameTv;
        this.appVersionTv = appVersionTv;
        this.facingSwitch = facingSwitch;
        this.overlay = overlay;
        this.previewView = previewView;
        this.loaderView = loaderView;
        this.tvAppInfo = tvAppInfo;
        this.tvAuaDetails = tvAuaDetails;
        this.tvDateTime = tvDateTime;
        this.tvTxnId = tvTxnId;
        this.messageText = messageText;
    }
}

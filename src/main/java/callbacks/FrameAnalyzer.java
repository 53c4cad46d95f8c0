package callbacks;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.valberio.facedetection.FaceAuthPreviewActivity;
import com.valberio.facedetection.utils.GraphicOverlay;

import databinding.PreviewBinding;

/**
 * Frame analyzers of the capture screen. Kind 25 is the screen's: on the first frame after a bind it tells the
 * overlay the frame's size (upright) and whether it is mirrored (front lens), then runs face detection on the
 * frame. Kind 7 hands each frame to the analyzer it wraps.
 */
public final class FrameAnalyzer implements ImageAnalysis.Analyzer {
    public final Object owner;
    public final int kind;

    public FrameAnalyzer(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void analyze(ImageProxy image) {
        if (kind == 7) {
            ((ImageAnalysis.Analyzer) owner).analyze(image);
            return;
        }
        FaceAuthPreviewActivity activity = (FaceAuthPreviewActivity) owner;
        PreviewBinding binding = activity.binding;
        GraphicOverlay overlay = binding.overlay;
        if (activity.isFrontCamera) {
            boolean flipped = activity.lensFacing == CameraSelector.LENS_FACING_FRONT;
            int rotation = image.getImageInfo().getRotationDegrees();
            if (rotation == 0 || rotation == 180) {
                overlay.setImageSourceInfo(image.getWidth(), image.getHeight(), flipped);
            } else {
                overlay.setImageSourceInfo(image.getHeight(), image.getWidth(), flipped);
            }
            activity.isFrontCamera = false;
        }
        try {
            activity.faceDetector.processFrame(image, overlay);
        } catch (RuntimeException e) {
            activity.errorMessage = String.valueOf(e.getMessage());
            image.close();
        }
    }
}

// Stand-in for ML Kit's Face (com.google.mlkit:face-detection), which is not served: one face the detector found.
package face.model;

import android.graphics.Rect;

import java.util.List;

public final class DetectedFace {
    /** In the coordinates of the upright image. */
    public final Rect boundingBox;
    /** Rotation about the vertical axis (yaw) in degrees; 0 is frontal. */
    public final float headAngle;
    /** 0 (closed) to 1 (open); null without classification. */
    public final Float leftEyeOpenProbability;
    public final Float rightEyeOpenProbability;
    /** Empty without landmark detection. */
    public final List<FaceLandmark> landmarks;

    public DetectedFace(Rect boundingBox, float headAngle, Float leftEyeOpenProbability, Float rightEyeOpenProbability, List<FaceLandmark> landmarks) {
        this.boundingBox = boundingBox;
        this.headAngle = headAngle;
        this.leftEyeOpenProbability = leftEyeOpenProbability;
        this.rightEyeOpenProbability = rightEyeOpenProbability;
        this.landmarks = landmarks;
    }

    /** The landmark of that type (FaceDetectorImpl.LEFT_EYE ...), or null. */
    public FaceLandmark getLandmark(int type) {
        for (FaceLandmark landmark : landmarks) {
            if (landmark.type == type) {
                return landmark;
            }
        }
        return null;
    }
}

/*
 * Holds three detector mode integers and combines them with fixed values for contour mode (1),
 * tracking (false) and minimum face size (0.1) in equals, hashCode and toString. Only the three
 * stored modes can differ between instances.
 */
package face.model;

import java.util.Arrays;

import java.util.Objects;
import app.data.DescriptionBuilder;

public final class FaceDetectorOptions {
    public final int landmarkMode;
    public final int classificationMode;
    public final int performanceMode;

    public FaceDetectorOptions(int landmarkMode, int classificationMode, int performanceMode) {
        this.landmarkMode = landmarkMode;
        this.classificationMode = classificationMode;
        this.performanceMode = performanceMode;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof FaceDetectorOptions)) {
            return false;
        }
        FaceDetectorOptions faceDetectorOptions = (FaceDetectorOptions) obj;
        // Every comparison of constants with themselves is true, so two options are equal exactly
        // when landmarkMode, performanceMode and classificationMode all match; Objects.equals
        // boxes the ints and compares values.
        if (Float.floatToIntBits(0.1f) == Float.floatToIntBits(0.1f) && Objects.equals(this.landmarkMode, faceDetectorOptions.landmarkMode) && Objects.equals(1, 1) && Objects.equals(this.performanceMode, faceDetectorOptions.performanceMode) && Objects.equals(Boolean.FALSE, Boolean.FALSE) && Objects.equals(this.classificationMode, faceDetectorOptions.classificationMode) && Objects.equals(null, null)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Hashes the same values in the same order as equals compares them, so equal options
        // always give equal hashes; Arrays.hashCode counts the null element as 0.
        return Arrays.hashCode(new Object[]{Integer.valueOf(Float.floatToIntBits(0.1f)), Integer.valueOf(this.landmarkMode), Integer.valueOf(1), Integer.valueOf(this.performanceMode), Boolean.FALSE, Integer.valueOf(this.classificationMode), null});
    }

    @Override
    public final String toString() {
        DescriptionBuilder builder = new DescriptionBuilder("FaceDetectorOptions");
        builder.addInt(this.landmarkMode, "landmarkMode");
        // contourMode, trackingEnabled and minFaceSize are reported from constants, not from
        // fields, so they are identical for every instance.
        builder.addInt(1, "contourMode");
        builder.addInt(this.classificationMode, "classificationMode");
        builder.addInt(this.performanceMode, "performanceMode");
        builder.addValue(String.valueOf(false), "trackingEnabled");
        builder.addFloat("minFaceSize", 0.1f);
        return builder.toString();
    }
}

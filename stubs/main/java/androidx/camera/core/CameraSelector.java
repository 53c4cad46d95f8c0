// Stand-in for CameraX (androidx.camera:camera-core), which is not served: picks a camera by lens facing.
package androidx.camera.core;

import androidx.camera.core.impl.CameraInternal;

import java.util.LinkedHashSet;

public final class CameraSelector {
    public static final int LENS_FACING_FRONT = 0;
    public static final int LENS_FACING_BACK = 1;

    private final Integer lensFacing;

    CameraSelector(Integer lensFacing) {
        this.lensFacing = lensFacing;
    }

    /** The first camera with the required lens facing; IllegalArgumentException when there is none. */
    public CameraInternal select(LinkedHashSet<CameraInternal> cameras) {
        for (CameraInternal camera : cameras) {
            if (lensFacing == null || camera.lensFacing == lensFacing) {
                return camera;
            }
        }
        throw new IllegalArgumentException("No available camera can be found");
    }

    public static final class Builder {
        private Integer lensFacing;

        public Builder requireLensFacing(int lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector(lensFacing);
        }
    }
}

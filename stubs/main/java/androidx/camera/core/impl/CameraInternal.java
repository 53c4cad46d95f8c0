// Stand-in for CameraX (androidx.camera:camera-core), which is not served: one camera of the stand-in device.
package androidx.camera.core.impl;

public final class CameraInternal {
    /** CameraSelector.LENS_FACING_FRONT (0) or LENS_FACING_BACK (1). */
    public final int lensFacing;

    public CameraInternal(int lensFacing) {
        this.lensFacing = lensFacing;
    }
}

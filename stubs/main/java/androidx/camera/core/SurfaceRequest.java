// Stand-in for CameraX (androidx.camera:camera-core), which is not served: a preview frame for the view that shows it.
package androidx.camera.core;

import android.graphics.Bitmap;

public final class SurfaceRequest {
    /** The frame as the camera sees it. */
    public final Bitmap frame;
    /** True for the front lens: the view shows it mirrored. */
    public final boolean mirrored;

    public SurfaceRequest(Bitmap frame, boolean mirrored) {
        this.frame = frame;
        this.mirrored = mirrored;
    }
}

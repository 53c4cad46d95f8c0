// Stand-in for CameraX (androidx.camera:camera-core), which is not served: holds the camera repository.
package androidx.camera.core;

import androidx.camera.core.impl.CameraRepository;

public final class CameraX {
    public final CameraRepository mCameraRepository = new CameraRepository();
}

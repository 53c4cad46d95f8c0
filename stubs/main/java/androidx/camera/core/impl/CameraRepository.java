// Stand-in for CameraX (androidx.camera:camera-core), which is not served: the cameras the device has.
package androidx.camera.core.impl;

import java.util.LinkedHashSet;

public final class CameraRepository {
    private final LinkedHashSet<CameraInternal> cameras = new LinkedHashSet<>();

    /** Replaces the device's cameras by one per lens facing given. */
    public void setLensFacings(int... lensFacings) {
        cameras.clear();
        for (int lensFacing : lensFacings) {
            cameras.add(new CameraInternal(lensFacing));
        }
    }

    public LinkedHashSet<CameraInternal> getCameras() {
        return new LinkedHashSet<>(cameras);
    }
}

// Stand-in for CameraX (androidx.camera:camera-camera2), which is not served: the Camera2 interop option keys.
package androidx.camera.camera2.impl;

import androidx.camera.core.impl.Config;

public final class Camera2ImplConfig {
    /** A CameraCaptureSession.CaptureCallback told about every completed capture of the session. */
    public static final Config.Option SESSION_CAPTURE_CALLBACK_OPTION = Config.Option.create("camera2.cameraCaptureSession.captureCallback");

    private Camera2ImplConfig() {
    }
}

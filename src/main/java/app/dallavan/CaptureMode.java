package app.dallavan;

/**
 * The dallavan action being served; the token expiry of each is kept apart, V2 shares the capture
 * one. None until the caller's action is known.
 */
public enum CaptureMode {
    FACE_CAPTURE, LOCAL_FACE_MATCH, CHECK_LIGHTING, CHECK_DEVICE, DEVICE_INFO, V2, None
}

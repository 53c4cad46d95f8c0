package app.dallavan;

/**
 * Holds constants only. Abstract, so it cannot be instantiated directly.
 */
public abstract class DallaVanActions {
    public static final String captureAction = "in.gov.valberio.dallavan.face.CAPTURE";
    public static final CaptureMode defaultMode = CaptureMode.None;
}

package app.dallavan;

/**
 * The dallavan action being served. Abstract, so it cannot be instantiated directly.
 */
public abstract class DallaVanActions {
    public static final String captureAction = "in.gov.valberio.dallavan.face.CAPTURE";
    public static final CaptureMode defaultMode = CaptureMode.None;
    // Set by CoreActivity from the caller's intent action.
    public static CaptureMode operation = defaultMode;
    public static String actionName;
}

package app.defaults;

/**
 * The device recognition verdicts of Play Integrity that the app accepts.
 */
public enum DeviceVerdict {
    MEETS_DEVICE_INTEGRITY, MEETS_STRONG_INTEGRITY
}

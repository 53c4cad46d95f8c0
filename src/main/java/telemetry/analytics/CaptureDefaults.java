/*
 * Holds the fixed capture stage that gates analytics, set to None.
 */
package telemetry.analytics;

public abstract class CaptureDefaults {
    public static final CaptureStage defaultStage = CaptureStage.None;
}

package telemetry.analytics;

/**
 * The journey stage that analytics is recorded for.
 */
public enum CaptureStage {
    None, Lighting, DeviceCheck, DeviceInfo, Stateless
}

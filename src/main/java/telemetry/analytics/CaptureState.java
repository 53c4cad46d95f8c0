/*
 * Shared static capture event and its start time, used by the analytics code.
 */
package telemetry.analytics;

import in.gov.valberio.utility.telemetry.CaptureEventData;

public abstract class CaptureState {
    public static CaptureEventData captureEventData = new CaptureEventData();
    public static long captureStartTime;
}

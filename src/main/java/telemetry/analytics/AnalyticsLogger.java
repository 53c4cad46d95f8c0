package telemetry.analytics;

import in.gov.valberio.faceauth.data.models.analytics.dataclasses.TransitionEventData;

/**
 * Where transition events are recorded (AnalyticsStore.instance).
 */
public interface AnalyticsLogger {
    void recordTransition(TransitionEventData transitionEvent);
}

package telemetry.analytics;

import in.gov.valberio.faceauth.data.models.analytics.dataclasses.TransitionEventData;

/**
 * Where transition events are recorded (AnalyticsStore.instance).
 */
public interface AnalyticsLoggerHolder {
    void recordTransition(TransitionEventData transitionEvent);
}

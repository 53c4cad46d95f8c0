/*
 * Records timing for the "EmbeddingPreProcess" state. logTransition measures the milliseconds
 * since a caller-supplied start and builds an event from the factory's static lastStateName. It
 * hands the event to the sink and then overwrites that static field, so each event names the state
 * that was logged before it.
 */
package app.facematch;

import in.gov.valberio.faceauth.data.models.analytics.dataclasses.TransitionEventData;

import telemetry.analytics.AnalyticsEventFactory;
import telemetry.analytics.AnalyticsLogger;
import telemetry.analytics.AnalyticsStore;

import app.signing.CompatHelper;

public final class AnalyticsHandler {
    public final CompatHelper checker;
    public final AnalyticsLogger analyticsSink;

    public AnalyticsHandler(CompatHelper checker, AnalyticsLogger analyticsSink) {
        this.checker = checker;
        this.analyticsSink = analyticsSink;
    }

    /**
     * The sink must be an AnalyticsStore at runtime, or the cast before recordTransition throws
     * ClassCastException.
     */
    public final void logTransition(long startTime, boolean success) {
        AnalyticsEventFactory factory = new AnalyticsEventFactory();
        // For example, a startTime of 1000 and a current time of 1250 give an elapsedTime of 250.
        long elapsedTime = System.currentTimeMillis() - startTime;
        TransitionEventData data = AnalyticsEventFactory.createTransitionEvent(factory, "EmbeddingPreProcess", AnalyticsEventFactory.lastStateName, startTime, elapsedTime, success, 12);
        ((AnalyticsStore) analyticsSink).recordTransition(data);
        // This runs after the event is built, so the event keeps the previous state as its source
        // and the next call sees this one.
        AnalyticsEventFactory.lastStateName = "EmbeddingPreProcess";
    }
}

package telemetry

import app.signing.CompatHelper

/**
 * Named-argument face of CompatHelper.logCaptureEvent for the fields the core steps report; a null
 * argument keeps the value already recorded.
 */
object TelemetryLog {
    fun appendLog(
        errorCode: String? = null,
        errorMessage: String? = null,
        eventCode: String? = null,
        eventMessage: String? = null,
        matchScore: Double? = null,
    ) {
        // The app's own errors go to the internal fields, the reported events to the caller-facing
        // ones.
        CompatHelper.logCaptureEvent(
            null, null, null, null, null, null, null, null, null, null, null,
            eventCode, errorMessage, errorCode, eventMessage,
            null, null, null, null, null, null, null, null, matchScore, null, null, null, null, null, 0
        )
    }
}

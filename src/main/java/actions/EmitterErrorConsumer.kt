package actions

import io.reactivex.functions.Action
import telemetry.analytics.AnalyticsEventFactory

/**
 * Kind 3: ends the trace of the Play Integrity request when it terminates, either way.
 */
class EmitterErrorConsumer(private val traceKey: String, private val kind: Int) : Action {
    override fun run() {
        AnalyticsEventFactory.traceManager.stopTrace(traceKey)
    }
}

package app.capture

import `in`.gov.valberio.utility.telemetry.Instrumentation.Trace

import telemetry.analytics.Tracer

import app.signing.CompatHelper

import app.util.EncryptedPrefs

internal class CaptureSuccessHandler(
    private val tracker: Tracer,
    trace: Trace,
    private val state: PidCaptureTask,
    private val startTime: Long,
    private val callback: (String) -> Unit
) : (String?) -> Unit {

    private val trace: Trace = trace

    override fun invoke(pidData: String?) {
        tracker.stopTrace(trace.getTraceKey())
        state.tokenRetries = 0

        // finished is set from the configuration's allowSafetyNetTokenOnlyOnce flag.
        if (state.finished) {
            state.txnRepository.release()
        }

        // Both two-API flags are cleared, so no earlier outcome stays stored after a success.
        EncryptedPrefs.putEncryptedString(state.preferences, "success_flag_from_two_api", null)
        EncryptedPrefs.putEncryptedString(state.preferences, "failure_flag_from_two_api", null)
        PidCaptureTask.logPidSigning(state, true, startTime)

        // records the signing outcome in the capture event data
        CompatHelper.logCaptureEvent(
            null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, true, null, 1610612735
        )

        // pidData must be non-null here, or this throws NullPointerException before the callback
        // runs.
        callback.invoke(pidData!!)
    }
}

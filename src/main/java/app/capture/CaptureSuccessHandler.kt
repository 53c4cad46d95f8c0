/*
 * Completes a successful PID signing. It stops the attempt's trace, resets the task's token retry
 * count, releases the single-use integrity token when configured, clears two stored flags, logs
 * the outcome and passes the PID data to the callback.
 */
package app.capture

import `in`.gov.valberio.utility.telemetry.Instrumentation.Trace

import telemetry.analytics.Tracer

import app.signing.CompatHelper

import app.util.EncryptedPrefs

internal class CaptureSuccessHandler(
    private val tracker: Tracer,
    trace: Trace,
    private val task: PidCaptureTask,
    private val startTime: Long,
    private val callback: (String) -> Unit
) : (String?) -> Unit {

    private val trace: Trace = trace

    override fun invoke(pidData: String?) {
        tracker.stopTrace(trace.getTraceKey())
        // Resetting the count here means a later signing again gets its one token retry in the
        // error handler.
        task.tokenRetries = 0

        // integrityTokenOnlyOnce is set from the configuration's allowSafetyNetTokenOnlyOnce flag.
        if (task.integrityTokenOnlyOnce) {
            task.txnRepository.release()
        }

        EncryptedPrefs.putEncryptedString(task.preferences, "success_flag_from_two_api", null)
        EncryptedPrefs.putEncryptedString(task.preferences, "failure_flag_from_two_api", null)
        PidCaptureTask.logPidSigning(task, true, startTime)

        // records the signing outcome in the capture event data
        CompatHelper.logCaptureEvent(
            null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, true, null, 1610612735
        )

        // A null pidData throws NullPointerException here, after the trace, flags and logging have
        // already been handled.
        callback.invoke(pidData!!)
    }
}

package app.capture

import db.ErrorInfo

import `in`.gov.valberio.network.models.createPid.CaptureDetails
import `in`.gov.valberio.utility.errors.GenericException
import `in`.gov.valberio.utility.telemetry.Instrumentation.Trace

import telemetry.analytics.Tracer

import app.signing.CompatHelper

internal class CaptureErrorHandler(
    private val task: PidCaptureTask,
    private val details: CaptureDetails,
    private val onSuccess: (String) -> Unit,
    private val onFailure: (Throwable) -> Unit,
    private val tracker: Tracer,
    trace: Trace,
    private val startTime: Long
) : (Throwable?) -> Unit {

    private val trace: Trace = trace

    override operator fun invoke(error: Throwable?) {
        // records the signing outcome in the capture event data
        CompatHelper.logCaptureEvent(
            null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, false, null, 1610612735
        )

        val integrityTokenOnlyOnce = task.integrityTokenOnlyOnce
        val txnRepository = task.txnRepository

        // This release runs before any retry below, so a single-use integrity token may be released
        // again in the first retry branch.
        if (integrityTokenOnlyOnce) {
            txnRepository.release()
        }

        // A token the server rejects again after one retry is reported as the failure.
        if (error is GenericException && task.tokenRetries < 1) {
            val errorInfo = error.errorInfo

            // an expired or rejected token is dropped and signing is started again
            if (errorInfo == ErrorInfo.TokenExpired || errorInfo == ErrorInfo.AuthFailed || errorInfo == ErrorInfo.AuthFailed) {
                // Unlike the token-only errors below, this branch also releases the transaction
                // repository before signing again.
                txnRepository.release()
                task.tokenRepository.clearToken()
                // A retry reuses the same callbacks; this attempt's trace ends here and the retry
                // starts its own.
                task.tokenRetries++
                tracker.stopTrace(trace.getTraceKey())
                task.signPid(details, onSuccess, onFailure)
                return
            }

            if (errorInfo == ErrorInfo.AuthTokenExpired || errorInfo == ErrorInfo.AuthTokenInvalid) {
                task.tokenRepository.clearToken()
                task.tokenRetries++
                tracker.stopTrace(trace.getTraceKey())
                task.signPid(details, onSuccess, onFailure)
                return
            }
        }

        // Reached only for errors that did not trigger a retry.
        task.tokenRetries = 0
        tracker.stopTrace(trace.getTraceKey())

        PidCaptureTask.logPidSigning(task, false, startTime)
        // error must be non-null, or this throws NullPointerException.
        onFailure.invoke(error!!)
    }
}

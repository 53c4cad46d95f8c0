/*
 * Casts its input and owner according to mode, so a mismatched pairing fails with
 * ClassCastException. In mode 0, the configuration's single-use token flag is stored on the task.
 * The requests emitted for the dependencies then pass one at a time to a mode-2 instance that
 * posts them. Each response goes through PidResponseMapper, and any error is converted by
 * ErrorMapper.
 */
package app.capture

import `in`.gov.valberio.network.endpoints.token.TokenDetails
import `in`.gov.valberio.network.models.HeaderInfo
import `in`.gov.valberio.network.models.config.internal.AppConfiguration
import `in`.gov.valberio.network.models.createPid.CaptureDetails
import `in`.gov.valberio.network.models.createPid.CaptureRdRequest

import io.reactivex.Observable
import io.reactivex.ObservableSource

import app.network.TokenServiceMode
import app.network.TracingInterceptor
import app.network.ErrorMapper

import mapping.PidResponseMapper

import app.facematch.task.EmitterTask

import app.util.RequestIds

/**
 * One step of the PID capture flow, selected by [mode]:
 * 0 builds the create-PID chain from the app configuration,
 * 1 requests an auth token for a JWS, any other value calls the create-PID API.
 */
internal class CaptureLambda(private val owner: Any, private val details: CaptureDetails, private val mode: Int) : (Any?) -> Any? {

    override fun invoke(input: Any?): Any? {
        return when (mode) {
            0 -> {
                val configuration = input as AppConfiguration
                val task = owner as PidCaptureTask
                // The success and error handlers read this flag to decide whether to release the
                // transaction repository.
                task.integrityTokenOnlyOnce = configuration.config.security.allowSafetyNetTokenOnlyOnce

                val deps = task.dependencies

                TracingInterceptor.processingMode = TokenServiceMode.CREATE_PID

                val observable = Observable.create(EmitterTask(13, details, deps))
                // Mode 2 falls to the else branch with deps as owner, so deps must be a
                // CaptureDependencies.
                val createPid = CaptureLambda(deps, details, 2)
                // concatMap posts one request at a time and keeps the responses in request order.
                val requested = observable.concatMap { request -> createPid(request) as ObservableSource<*> }
                val responseMapper = PidResponseMapper(deps, 5)
                val mapped = requested.concatMap { response -> responseMapper(response) as ObservableSource<*> }
                // An error from emitting, posting or mapping is replaced by the stream that
                // ErrorMapper builds from the transaction id and connectivity.
                mapped.onErrorResumeNext(ErrorMapper(details.txnId, deps.connectivity, ApiErrorMapper()))
            }
            1 -> {
                val jws = input as String
                val tokenRepository = (owner as PidCaptureTask).tokenRepository
                val txnId = details.txnId
                val deviceConfig: HeaderInfo = details.deviceConfig
                val tokenDetails = TokenDetails(deviceConfig, jws, "", "")
                tokenRepository.fetchToken(txnId, tokenDetails)
            }
            else -> {
                // The X-Request-Id header value is derived from the transaction id through
                // RequestIds.timestampedTxnId.
                val request = input as CaptureRdRequest
                (owner as CaptureDependencies).captureApi.createPid(RequestIds.timestampedTxnId(details.txnId), request)
            }
        }
    }
}

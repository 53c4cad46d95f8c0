/*
 * Handles a failed telemetry save according to the GenericException error code. The token-related
 * cases return early after resending, without completing the emitter. Every other path clears
 * telemetry when shouldClear is set and then completes the emitter. This handler never signals
 * onError.
 */
package telemetry

import db.ErrorInfo
import `in`.gov.valberio.network.models.telemetry.TelemetryRequest
import `in`.gov.valberio.network.models.telemetry.TelemetryResponse
import `in`.gov.valberio.utility.errors.GenericException
import io.reactivex.ObservableEmitter

class SaveTelemetryErrorHandler (
    private val client: TelemetryRepository,
    private val requestId: String,
    private val request: TelemetryRequest,
    private val emitter: ObservableEmitter<TelemetryResponse>
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        if (error is GenericException) {
            when (error.errorInfo) {
                ErrorInfo.ClearTelemetryData ->
                    client.clearTelemetry()
                ErrorInfo.TokenExpired,
                ErrorInfo.AuthFailed,
                ErrorInfo.AuthFailed -> {
                    // Unlike the auth-token cases below, this branch also releases the token
                    // manager. It then resends with the same request id.
                    client.tokenManager.release()
                    client.tokenRepository.clearToken()
                    client.resendTelemetry(requestId, request)
                    return
                }
                ErrorInfo.AuthTokenExpired,
                ErrorInfo.AuthTokenInvalid -> {
                    client.tokenRepository.clearToken()
                    client.resendTelemetry(requestId, request)
                    return
                }
                else -> {}
            }
        }
        if (client.shouldClear) {
            client.clearTelemetry()
        }
        emitter.onComplete()
    }
}

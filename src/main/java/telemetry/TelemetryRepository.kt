package telemetry

import app.integrity.TokenManager
import app.token.TokenRepositoryImpl
import `in`.gov.valberio.network.models.telemetry.TelemetryRequest
import io.reactivex.disposables.CompositeDisposable

/**
 * Sends the stored analytics (capture and transition events) to the server (saveTelemetry).
 */
interface TelemetryRepository {
    /** The send in flight; cleared once its result is in. */
    val pendingRequests: CompositeDisposable
    val tokenManager: TokenManager
    val tokenRepository: TokenRepositoryImpl

    /** Whether the stored events have reached the configured batch size. */
    val shouldClear: Boolean

    /** Sends the stored events of the transaction. */
    fun sendTelemetry(txnId: String)

    fun resendTelemetry(requestId: String, request: TelemetryRequest)

    /** Drops the stored events. */
    fun clearTelemetry()
}

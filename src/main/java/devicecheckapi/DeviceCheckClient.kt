package devicecheckapi

import app.integrity.TokenManager
import app.journey.ApiCaller

/**
 * The server device check: asks the Play Integrity chain of the network module (the TokenManager
 * NetworkActivity publishes in ApiCaller.pidCaptureTask) for the transaction's token. The token or the
 * chain's error goes to the matching callback; a missing network module throws here.
 */
class DeviceCheckClient {
    fun check(txnId: String, onSuccess: (Any) -> Unit, onFailure: (Throwable) -> Unit) {
        val tokenManager = ApiCaller.pidCaptureTask.txnRepository as TokenManager
        tokenManager.getTokenObservable(txnId).subscribe({ onSuccess(it) }, { onFailure(it) })
    }
}

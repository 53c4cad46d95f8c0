package app.integrity

import app.config.ConfigProvider
import app.defaults.PlayIntegrityChecker
import app.devicetoken.DeviceTokenRepository
import app.facematch.task.EmitterTask
import app.util.EncryptedPrefs
import com.google.android.play.core.integrity.IntegrityManager
import `in`.gov.valberio.network.models.nonce.NonceDecryptedResponse
import io.reactivex.Observable
import prefs.Client
import telemetry.analytics.AnalyticsEventFactory
import telemetry.analytics.AnalyticsLogger

/**
 * The Play Integrity token (JWS) of a transaction: the stored one while it is valid, else nonce,
 * Play Integrity request and verdict check (EmitterTask kinds 15, 14, 16).
 */
class TokenManager(
    val integrityClient: IntegrityManager,
    val client: Client,
    val checker: PlayIntegrityChecker,
    val configSource: ConfigProvider,
    val nonceRepository: DeviceTokenRepository,
    val analyticsStore: AnalyticsLogger
) : TxnRepositoryHolder {
    lateinit var nonceResponse: NonceDecryptedResponse

    val analyticsSession = AnalyticsEventFactory()

    var playIntegrityStartTime = 0L

    @Suppress("UNCHECKED_CAST")
    override fun getTokenObservable(txnId: String): Observable<String> {
        playIntegrityStartTime = System.currentTimeMillis()
        return Observable.create(EmitterTask(15, this, txnId)) as Observable<String>
    }

    /** Drops the stored token, so the next request asks Play Integrity again. */
    override fun release() {
        EncryptedPrefs.putEncryptedString(client, "key_jws", null)
        EncryptedPrefs.putEncryptedString(client, "key_jws_valid_till", null)
    }

    companion object {
        /** Keeps the verified token for expiresInSeconds. */
        @JvmStatic
        fun storeToken(tokenManager: TokenManager, jws: String, expiresInSeconds: Int) {
            EncryptedPrefs.putEncryptedString(tokenManager.client, "key_jws", jws)
            val validTill = System.currentTimeMillis() + expiresInSeconds * 1000L
            EncryptedPrefs.putEncryptedString(tokenManager.client, "key_jws_valid_till", validTill.toString())
        }

        /** Records the failed Play Integrity step. */
        @JvmStatic
        fun reportIntegrityFailure(tokenManager: TokenManager) {
            val startTime = tokenManager.playIntegrityStartTime
            val event = AnalyticsEventFactory.createTransitionEvent(
                tokenManager.analyticsSession, "PlayIntegrityApi", AnalyticsEventFactory.lastStateName,
                startTime, System.currentTimeMillis() - startTime, false, 12
            )
            tokenManager.analyticsStore.recordTransition(event)
            AnalyticsEventFactory.lastStateName = "PlayIntegrityApi"
        }
    }
}

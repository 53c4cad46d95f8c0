package app.config

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * The config bootstrap of a transaction as a source: one AppConfigWithCert, or the error. Not a
 * first request: the server's configuration is fetched (and stored) when the token names another
 * configHash than the stored configuration's.
 */
class ApiCallSource(private val configManager: ConfigManager, private val txnId: String) : ObservableOnSubscribe<Any> {
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        configManager.fetchConfiguration(false, txnId, ConfigCertCombiner(emitter, 0) as (Any?, Any?) -> Unit) { emitter.tryOnError(it) }
    }
}

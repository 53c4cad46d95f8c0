/*
 * Provides the first two steps of ConfigManager.fetchConfiguration. Kind 0 returns TokenManager's
 * integrity-token observable for configHash. Kind 1 takes the JWS string that observable emits and
 * asks the token repository for an auth token. It sends TokenDetails built from the header info,
 * the JWS and two empty strings.
 */
package app.config

import `in`.gov.valberio.network.endpoints.token.TokenDetails
import `in`.gov.valberio.network.models.config.internal.AppConfiguration
import app.integrity.TokenManager
import progress.ProgressReporter

internal class TokenRequestStep(private val manager: ConfigManager, private val configHash: String, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(input: Any?): Any? =
        when (kind) {
            0 -> {
                val appConfig = input as AppConfiguration
                ProgressReporter.report("Initialising Step: 1/5")
                (manager.configRequester as TokenManager)
                    .getTokenObservable(this.configHash)
            }

            else -> {
                val jws = input as String
                ProgressReporter.report("Initialising Step: 3/5")
                val tokenDetails = TokenDetails(manager.headerInfo, jws, "", "")
                manager.tokenRepository.fetchToken(this.configHash, tokenDetails)
            }
        }
}

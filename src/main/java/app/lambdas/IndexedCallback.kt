package app.lambdas

import app.capture.PidCaptureTask
import app.config.AppConfigManager
import `in`.gov.valberio.network.models.token.Token

/**
 * Kind 6: after the auth token of a PID request, the configuration its configHash names (the
 * cached one while the hash is unchanged).
 */
class IndexedCallback(private val task: Any?, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        val token = value as Token
        return ((task as PidCaptureTask).configProvider as AppConfigManager).fetchConfiguration(token.configHash)
    }
}

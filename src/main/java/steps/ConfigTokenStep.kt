package steps

import app.config.ConfigManager
import app.facematch.task.EmitterTask
import io.reactivex.Observable

/**
 * Kind 7: the server's config response, decrypted and checked (EmitterTask kind 12).
 */
class ConfigTokenStep(private val manager: ConfigManager, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(response: Any?): Any? = Observable.create(EmitterTask(12, response!!, manager.keyProvider))
}

package app.config

import app.util.EncryptedPrefs
import com.google.gson.Gson
import `in`.gov.valberio.network.models.config.internal.AppConfiguration

/**
 * After a configuration comes from the server: stored as app_config, and in use from now on.
 */
object ConfigUpdateHandler : (Any?) -> Any? {
    override fun invoke(configuration: Any?): Any? {
        val appConfiguration = configuration as AppConfiguration
        EncryptedPrefs.putEncryptedString(AppConfigManager.sharedPrefHandler, "app_config", Gson().toJson(appConfiguration))
        AppConfigManager.appConfiguration = appConfiguration
        return Unit
    }
}

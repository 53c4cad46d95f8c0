/*
 * Maps network models to app models through ConfigMappers. The shared CERTIFICATE instance
 * converts a CertificateResponse, and CONFIGURATION converts an AppConfiguration, as the map step
 * in ConfigManager.requestConfig.
 */
package app.config

import appconfig.ConfigMappers
import `in`.gov.valberio.network.models.certificate.CertificateResponse
import `in`.gov.valberio.network.models.config.internal.AppConfiguration

internal class ConfigMapper(private val kind: Int) : (Any?) -> Any? {
    companion object {
        val CERTIFICATE: ConfigMapper = ConfigMapper(0)

        val CONFIGURATION: ConfigMapper = ConfigMapper(1)

    }

    override fun invoke(input: Any?): Any? {
        when (kind) {
            0 -> {
                val certificateResponse = input as CertificateResponse
                return ConfigMappers.toCertificates(certificateResponse)
            }

            else -> {
                val appConfig = input as AppConfiguration
                return ConfigMappers.toConfiguration(appConfig)
            }
        }
    }
}

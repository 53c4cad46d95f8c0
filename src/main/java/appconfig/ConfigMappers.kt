package appconfig

import `in`.gov.valberio.network.core.AppCertificates
import `in`.gov.valberio.network.models.certificate.CertificateResponse
import `in`.gov.valberio.network.models.config.internal.AppConfiguration
import telemetry.analytics.AnalyticsEventFactory

/**
 * From what the server (or the bundled assets) send to what the app keeps.
 */
object ConfigMappers {
    /** The certificates grouped by purpose, with the hash that names the set. */
    @JvmStatic
    fun toCertificates(response: CertificateResponse): AppCertificates =
        AppCertificates(response.certificate.groupBy { it.purpose }, response.certificateHash)

    /** A configuration taken into use: its stateless audit setting applies from now on. */
    @JvmStatic
    fun toConfiguration(configuration: AppConfiguration): AppConfiguration {
        AnalyticsEventFactory.statelessEnabled = configuration.config.features.allowStatelessMatchAuditLogs
        return configuration
    }
}

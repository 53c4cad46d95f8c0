package appconfig

import app.config.AppConfigManager
import `in`.gov.valberio.network.core.AppCertificates

/**
 * After certificates come from the server: stored, and in use from now on.
 */
object CertificateUpdater : (Any?) -> Any? {
    override fun invoke(certificates: Any?): Any? {
        val appCertificates = certificates as AppCertificates
        AppConfigManager.saveCertificates(appCertificates)
        AppConfigManager.appCertificates = appCertificates
        return Unit
    }
}

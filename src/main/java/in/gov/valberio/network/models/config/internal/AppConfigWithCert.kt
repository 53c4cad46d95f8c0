/*
 * Combines an AppConfiguration with AppCertificates so the two can be passed around as a single
 * value.
 */
package `in`.gov.valberio.network.models.config.internal

import androidx.annotation.Keep
import `in`.gov.valberio.network.core.AppCertificates

@Keep
data class AppConfigWithCert(
    val appConfig: AppConfiguration,
    val certificates: AppCertificates
)

/*
 * Wraps a list of Certificate entries together with one hash string.
 */
package `in`.gov.valberio.network.models.certificate

import androidx.annotation.Keep

@Keep
data class CertificateResponse(
    val certificate: List<Certificate>,
    val certificateHash: String
)

/*
 * Groups certificate lists by Purpose alongside a hash string, and exposes the map only through a
 * lookup for one purpose at a time.
 */
package `in`.gov.valberio.network.core

import androidx.annotation.Keep
import `in`.gov.valberio.network.models.certificate.Certificate
import `in`.gov.valberio.network.models.config.internal.Purpose

@Keep
data class AppCertificates(
    private val certificate: Map<Purpose, List<Certificate>>,
    val certificateHash: String
) {
    /**
     * Returns null when the purpose has no entry in the map.
     */
    fun getCertificates(purpose: Purpose): List<Certificate>? {
        return certificate[purpose]
    }
}

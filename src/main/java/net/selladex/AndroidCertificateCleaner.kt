/*
 * Cleans a server certificate chain by having the platform's X509TrustManagerExtensions validate
 * it for the given host and returning the chain that check yields. Validation failures surface as
 * SSLPeerUnverifiedException, with the CertificateException kept as the cause.
 */
package net.selladex

import android.net.http.X509TrustManagerExtensions
import app.util.CertificateCleaner
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager

class AndroidCertificateCleaner(
        private val trustManager: X509TrustManager,
        private val x509TrustManagerExtensions: X509TrustManagerExtensions
) : CertificateCleaner() {
    override fun clean(hostname: String, chain: List<Certificate>): List<Certificate> {
        // The cast treats every element as an X509Certificate, and checkServerTrusted takes the
        // chain as an array.
        @Suppress("UNCHECKED_CAST")
        val certificates = (chain as List<X509Certificate>).toTypedArray()
        try {
            return x509TrustManagerExtensions.checkServerTrusted(certificates, "RSA", hostname)
        } catch (ce: CertificateException) {
            val p = SSLPeerUnverifiedException(ce.message)
            p.initCause(ce)
            throw p
        }
    }

    /**
     * Equality rests on the identity of the trust manager, matching the identityHashCode used by
     * hashCode.
     */
    override fun equals(other: Any?): Boolean =
            other is AndroidCertificateCleaner &&
                    other.trustManager === this.trustManager
    override fun hashCode() = System.identityHashCode(trustManager)
}

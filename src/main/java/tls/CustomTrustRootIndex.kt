/*
 * Finds the trusted root certificate for a given certificate by reflectively calling a lookup
 * method on the trust manager.
 */
package tls

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.security.cert.TrustAnchor
import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

internal data class CustomTrustRootIndex(
    private val trustManager: X509TrustManager,
    private val findByIssuerAndSignatureMethod: Method
) : tc.d_2 {

    override fun a(certificate: X509Certificate): X509Certificate? {
        return try {
            // The method is called with the certificate as its only argument. Its result must be a
            // TrustAnchor, whose trustedCert is returned.
            val trustAnchor = findByIssuerAndSignatureMethod.invoke(trustManager, certificate)
            (trustAnchor as TrustAnchor).trustedCert
        } catch (e: IllegalAccessException) {
            // An access failure is rethrown as an AssertionError, whereas a failure inside the
            // method yields null.
            throw AssertionError("unable to get issues and signature", e)
        } catch (e: InvocationTargetException) {
            // The lookup method failed, so no trusted root is returned.
            null
        }
    }

}

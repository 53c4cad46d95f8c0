package app.network;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Reads a certificate value of the config (PEM, or Base64 DER without the PEM lines); returns null
 * when it is no X.509 certificate.
 */
public final class CertificateParser {
    public final X509Certificate parse(String value) {
        String base64 = value.replace("-----BEGIN CERTIFICATE-----", "").replace("-----END CERTIFICATE-----", "");
        try {
            byte[] der = Base64.decode(base64, Base64.DEFAULT);
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
        } catch (CertificateException | IllegalArgumentException e) {
            return null;
        }
    }
}

/*
 * Supplies the X509 certificate used for payload encryption, taken from the certificates the
 * ConfigProvider loads and parsed by CertificateParser.
 */
package app.network;

import app.config.ConfigProvider;

import in.gov.valberio.network.core.AppCertificates;
import in.gov.valberio.network.models.certificate.Certificate;
import in.gov.valberio.network.models.config.internal.Purpose;

import java.security.cert.X509Certificate;
import java.util.List;

public final class PayloadCertificateProvider {

  public final ConfigProvider configProvider;

  public final CertificateParser certificateParser;

  public PayloadCertificateProvider(ConfigProvider configProvider, CertificateParser certificateParser) {
    this.configProvider = configProvider;
    this.certificateParser = certificateParser;
  }

  public final X509Certificate getPayloadCertificate() {
    AppCertificates appCertificates = this.configProvider.loadCertificates();
    List<Certificate> certificates = null;
    if (appCertificates != null) {
      certificates = appCertificates.getCertificates(Purpose.PayloadEncryption);
    }
    // No loaded certificates, a null list or an empty list all yield null; with several
    // PayloadEncryption certificates only the first is parsed.
    if (certificates != null && !certificates.isEmpty()) {
      Certificate certificate = certificates.get(0);
      return this.certificateParser.parse(certificate.getValue());
    }
    return null;
  }
}

package app.config;

import in.gov.valberio.network.models.certificate.CertificateResponse;

/**
 * The certificates that ship with the app (AssetCertificateSource).
 */
public interface CertificateSource {
    CertificateResponse readCertificates();
}

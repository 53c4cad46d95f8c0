/*
 * Bundles the two providers that SignatureVerifier passes, together with a document type, into
 * each CertificateLoader it creates.
 */
package app.facematch;

import app.config.ConfigProvider;

public final class VerifierConfig {
    public final ConfigProvider configProvider;
    public final CertProvider certProvider;

    public VerifierConfig(ConfigProvider configProvider, CertProvider certProvider) {
        this.configProvider = configProvider;
        this.certProvider = certProvider;
    }
}

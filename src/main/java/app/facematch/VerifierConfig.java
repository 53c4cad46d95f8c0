package app.facematch;

import app.config.ConfigProvider;

public final class VerifierConfig {
    public final ConfigProvider keyStore;
    public final CertProvider certProvider;

    public VerifierConfig(ConfigProvider keyStore, CertProvider certProvider) {
        this.keyStore = keyStore;
        this.certProvider = certProvider;
    }
}

/*
 * Builds a new SignatureVerifier on each get call. It pulls a ConfigProvider and a CertProvider
 * from the two injected suppliers and wraps them in a VerifierConfig.
 */
package app.di;

import app.config.ConfigProvider;
import app.data.Preconditions;
import app.facematch.CertProvider;
import app.facematch.SignatureVerifier;
import app.facematch.VerifierConfig;
import app.inject.Provider2;
import app.inject.base.ValueProvider;
import app.signing.CompatHelper;

public final class ConfigClientProvider implements Provider2 {
    public final ValueProvider certificateSupplier;
    public final ValueProvider configSupplier;
    public final ContextHolder holder;

    public ConfigClientProvider(ContextHolder contextHolder, Provider2 configSupplier, Provider2 certificateSupplier) {
        this.holder = contextHolder;
        this.configSupplier = configSupplier;
        this.certificateSupplier = certificateSupplier;
    }

    @Override
    public final Object get() {
        ConfigProvider configProvider = (ConfigProvider) this.configSupplier.get();
        CertProvider certProvider = (CertProvider) this.certificateSupplier.get();
        // Calling getClass throws NullPointerException if the holder is null, so a missing holder
        // fails here.
        this.holder.getClass();
        // Both checks run before anything is built, so a null supplier result fails fast.
        Preconditions.checkParameterNotNull(configProvider, "configProvider");
        Preconditions.checkParameterNotNull(certProvider, "certificateFactory");
        return new SignatureVerifier(new CompatHelper(0), new VerifierConfig(configProvider, certProvider));
    }
}

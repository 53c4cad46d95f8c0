package app.di2;

import javax.inject.Provider;

import app.module.ServiceModule;
import app.network.CertificateParser;

import telemetry.analytics.AnalyticsStore;

/**
 * Provider chosen by kind: 0 a new CertificateParser, any other value the shared AnalyticsStore.
 */
public final class ModuleProvider implements Provider {
    public final ServiceModule module;
    public final int kind;

    public ModuleProvider(ServiceModule module, int kind) {
        this.module = module;
        this.kind = kind;
    }

    @Override
    public final Object get() {
        module.getClass();
        if (kind == 0) {
            return new CertificateParser();
        }
        return AnalyticsStore.instance;
    }
}

/*
 * Returns one of four objects depending on the construction index: the config manager singleton,
 * the holder's Context, a new NoOpCertProvider, or, for any other index, the analytics store
 * singleton.
 */
package app.di;

import android.content.Context;

import app.facematch.NoOpCertProvider;
import app.inject.Provider2;

import app.config.AppConfigManager;

import telemetry.analytics.AnalyticsStore;

public final class ServiceProvider implements Provider2 {
    public final int index;
    public final ContextHolder owner;

    public ServiceProvider(ContextHolder contextHolder, int index) {
        this.index = index;
        this.owner = contextHolder;
    }

    @Override
    public final Object get() {
        int index = this.index;
        ContextHolder contextHolder = this.owner;
        switch (index) {
            case 0:
                // Calling getClass makes a null holder throw NullPointerException even though the
                // holder is not otherwise used.
                contextHolder.getClass();
                return AppConfigManager.INSTANCE;
            case 1:
                Context context = contextHolder.context;
                if (context != null) {
                    return context;
                }
                // A missing context is reported here instead of being returned as null.
                throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
            case 2:
                contextHolder.getClass();
                return new NoOpCertProvider();
            default:
                contextHolder.getClass();
                return AnalyticsStore.INSTANCE;
        }
    }
}

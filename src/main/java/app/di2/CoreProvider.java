/*
 * Supplies values that need no other provider, chosen by kind: 0 the base URL, 1 a default Gson, 2
 * null, 3 the held Context, 4 the AppConfigManager singleton, and any other kind a new
 * TracingInterceptor. Each branch first dereferences the holder, so a null holder throws
 * NullPointerException.
 */
package app.di2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import javax.inject.Provider;

import app.config.AppConfigManager;

import app.core.AppInfo;

import app.network.TracingInterceptor;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class CoreProvider implements Provider {

    public final int kind;

    public final ContextHolder module;

    public CoreProvider(ContextHolder contextHolder, int kind) {
        this.kind = kind;
        this.module = contextHolder;
    }

    @Override
    public final Object get() {
        ContextHolder contextHolder = module;
        switch (kind) {
            case 0:
                contextHolder.getClass();

                String baseUrl = AppInfo.INSTANCE.getBaseUrl();
                // A null base URL throws NullPointerException with this message instead of being
                // handed onward.
                Objects.requireNonNull(baseUrl, "Cannot return null from a non-@Nullable @Provides method");

                return baseUrl;

            case 1:
                contextHolder.getClass();

                // A new Gson on each call with default settings, so reuse depends on the caller's
                // caching.
                Gson gson = new GsonBuilder().create();
                Intrinsics.checkNotNullExpressionValue(gson, "create(...)");

                return gson;
            case 2:
                contextHolder.getClass();

                // Kind 2 returns null, so whoever reads it must accept null.
                return null;

            case 3:
                Objects.requireNonNull(contextHolder.context, "Cannot return null from a non-@Nullable @Provides method");

                return contextHolder.context;

            case 4:
                contextHolder.getClass();

                return AppConfigManager.INSTANCE;

            default:
                contextHolder.getClass();

                return new TracingInterceptor();
        }
    }
}

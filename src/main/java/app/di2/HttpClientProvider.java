/*
 * Builds an OkHttpClient from its providers: it pulls the header and tracing interceptors, a
 * NetworkConfig and the preference Client. It then reads a timeout from encrypted preferences,
 * pins the NetworkConfig hashes to the base URL host, and adds both interceptors. All dependencies
 * are fetched at the start of get(), before any null check, so a failure in any provider surfaces
 * here. AppComponent caches the result, so the timeout and pins are read only when the client is
 * first built.
 */
package app.di2;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

import in.gov.valberio.network.core.NetworkConfig;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import javax.inject.Provider;

import app.network.AuthHeaderInterceptor;
import app.network.TracingInterceptor;

import prefs.Client;

import app.util.EncryptedPrefs;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class HttpClientProvider implements Provider {

    public final ContextHolder module;

    public final Provider requestHeaderInterceptorProvider;

    public final Provider responseInterceptorProvider;

    public final Provider nullProvider;

    public final Provider networkConfigProvider;

    public final Provider preferenceHandlerProvider;

    public HttpClientProvider(ContextHolder contextHolder, Provider requestHeaderInterceptorProvider, Provider responseInterceptorProvider, Provider nullProvider, Provider networkConfigProvider, Provider preferenceHandlerProvider) {
        this.module = contextHolder;
        this.requestHeaderInterceptorProvider = requestHeaderInterceptorProvider;
        this.responseInterceptorProvider = responseInterceptorProvider;
        this.nullProvider = nullProvider;
        this.networkConfigProvider = networkConfigProvider;
        this.preferenceHandlerProvider = preferenceHandlerProvider;
    }

    @Override
    public final Object get() {
        ContextHolder contextHolder = this.module;
        AuthHeaderInterceptor requestHeaderInterceptor = (AuthHeaderInterceptor) this.requestHeaderInterceptorProvider.get();
        TracingInterceptor responseInterceptor = (TracingInterceptor) this.responseInterceptorProvider.get();
        // The result is discarded. The call only makes that provider run.
        this.nullProvider.get();
        NetworkConfig networkConfig = (NetworkConfig) this.networkConfigProvider.get();
        Client preferenceHandler = (Client) this.preferenceHandlerProvider.get();

        contextHolder.getClass();

        Intrinsics.checkNotNullParameter(requestHeaderInterceptor, "requestHeaderInterceptor");
        Intrinsics.checkNotNullParameter(responseInterceptor, "responseInterceptor");
        Intrinsics.checkNotNullParameter(networkConfig, "networkConfig");
        Intrinsics.checkNotNullParameter(preferenceHandler, "sharedPreferenceHandler");

        String timeout = "16000";

        // Timeout in milliseconds, overridable through preferences.
        String storedTimeout = EncryptedPrefs.getEncryptedString(preferenceHandler, "network_timeout", "16000");
        // If the lookup returns null, the literal 16000 is kept.
        if (storedTimeout != null) {
            timeout = storedTimeout;
        }

        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();

        // With the default, 16000 ms gives 16-second connect and read timeouts. A stored value
        // that is not a decimal long makes parseLong throw NumberFormatException while the client
        // is being built.
        long timeoutLong = Long.parseLong(timeout);

        TimeUnit timeUnit = TimeUnit.MILLISECONDS;

        Intrinsics.checkNotNullParameter(timeUnit, "unit");

        builder.connectTimeout(timeoutLong, timeUnit);

        // The same string is parsed again, so the connect and read timeouts always get equal values.
        builder.readTimeout(Long.parseLong(timeout), timeUnit);

        CertificatePinner.Builder pins = new CertificatePinner.Builder();

        String baseUrl = StringsKt.removeSuffix(StringsKt.removePrefix(networkConfig.getBaseUrl(), "https://"), "/");

        // Every pin is added under the same host pattern, so the pins are alternatives for that
        // one host. An empty list builds a pinner with no entries.
        Iterator pinIterator = ((Iterable) networkConfig.getSslPins()).iterator();

        while (pinIterator.hasNext()) {
            String sslPin = (String) pinIterator.next();
            pins.add(baseUrl, sslPin);
        }

        CertificatePinner certificatePinner = pins.build();

        builder.certificatePinner(certificatePinner);

        // These are application interceptors, so each runs once per call, outside OkHttp's retry
        // and redirect handling.
        java.util.List interceptors = builder.interceptors();

        // The header interceptor is added before the tracing one, and the builder keeps that order.
        interceptors.add(requestHeaderInterceptor);

        interceptors.add(responseInterceptor);

        return builder.build();
    }
}

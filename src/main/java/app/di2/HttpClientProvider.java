package app.di2;

import ac.m_2;

import hc.a0_2;
import hc.b0_2;

import ic.i_2;

import in.gov.valberio.network.core.NetworkConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import app.network.AuthHeaderInterceptor;
import app.network.TracingInterceptor;

import prefs.Client;

import app.util.ContextUtils;

import kotlin.jvm.internal.Intrinsics;

/**
 * Builds the HTTP client from interceptors, pin config and a timeout read from preferences. Every
 * dependency is fetched again on each get(), so each client gets fresh interceptor instances.
 */
public final class HttpClientProvider implements z9.b_2 {

    public final ContextHolder module;

    public final ib.a_2 requestHeaderInterceptorProvider;

    public final ib.a_2 responseInterceptorProvider;

    public final ib.a_2 nullProvider;

    public final ib.a_2 networkConfigProvider;

    public final ib.a_2 preferenceHandlerProvider;

    public HttpClientProvider(ContextHolder interceptorModule, z9.b_2 requestHeaderInterceptorProvider, z9.b_2 responseInterceptorProvider, z9.b_2 nullProvider, z9.b_2 networkConfigProvider, z9.b_2 preferenceHandlerProvider) {
        this.module = interceptorModule;
        this.requestHeaderInterceptorProvider = requestHeaderInterceptorProvider;
        this.responseInterceptorProvider = responseInterceptorProvider;
        this.nullProvider = nullProvider;
        this.networkConfigProvider = networkConfigProvider;
        this.preferenceHandlerProvider = preferenceHandlerProvider;
    }

    @Override
    public final Object get() {
        ContextHolder interceptorModule = this.module;
        AuthHeaderInterceptor requestHeaderInterceptor = (AuthHeaderInterceptor) this.requestHeaderInterceptorProvider.get();
        TracingInterceptor responseInterceptor = (TracingInterceptor) this.responseInterceptorProvider.get();
        // nullProvider's value is always null in AppComponent's wiring.
        androidx.activity.result.d_2.z(this.nullProvider.get());
        NetworkConfig networkConfig = (NetworkConfig) this.networkConfigProvider.get();
        Client preferenceHandler = (Client) this.preferenceHandlerProvider.get();

        interceptorModule.getClass();

        Intrinsics.checkNotNullParameter(requestHeaderInterceptor, "requestHeaderInterceptor");
        Intrinsics.checkNotNullParameter(responseInterceptor, "responseInterceptor");
        Intrinsics.checkNotNullParameter(networkConfig, "networkConfig");
        Intrinsics.checkNotNullParameter(preferenceHandler, "sharedPreferenceHandler");

        Client client = preferenceHandler;
        // Fallback used when the stored timeout comes back null.
        String str = "16000";

        // Timeout in milliseconds, overridable through preferences.
        String encryptedString = ContextUtils.getEncryptedString(client, "network_timeout", "16000");
        if (encryptedString != null) {
            str = encryptedString;
        }

        a0_2 builder = new b0_2().a();

        // Long.parseLong throws NumberFormatException on a non-numeric stored value such as "16s".
        // For example, "16000" gives 16000 ms.
        long timeoutLong = Long.parseLong(str);

        TimeUnit timeUnit = TimeUnit.MILLISECONDS;

        Intrinsics.checkNotNullParameter(timeUnit, "unit");

        builder.y = i_2.b(timeoutLong, timeUnit);

        // The same string is parsed again, so builder.y and builder.z always get equal values.
        builder.z = i_2.b(Long.parseLong(str), timeUnit);

        ArrayList pins = new ArrayList<>();

        String baseUrl = m_2.L("/", m_2.K("https://", networkConfig.getBaseUrl()));

        Iterator pinIterator = ((Iterable) networkConfig.getSslPins()).iterator();

        while (pinIterator.hasNext()) {
            String sslPin = (String) pinIterator.next();
            // Adds one entry per pin hash, all for the same host string. An empty pin list gives a
            // pinner with no entries.
            pins.add(new hc.e_2(baseUrl, sslPin));
        }

        hc.g_2 certificatePinner = new hc.g_2(kb.m_2.A(pins), null);

        // builder.D is cleared only when the new pinner differs from the one the builder already
        // holds.
        if (!Intrinsics.areEqual(certificatePinner, builder.v)) {
            builder.D = null;
        }
        builder.v = certificatePinner;

        ArrayList interceptors = builder.c;

        // The header interceptor is added before the tracing one, and builder.c keeps that order.
        interceptors.add(requestHeaderInterceptor);

        interceptors.add(responseInterceptor);

        return new b0_2(builder);
    }
}

package app.di2;

import app.config.ConfigUtils;

import app.network.CertificateDecoder;
import app.network.SslPinHashProvider;

import prefs.Client;

import hc.b0_2;

import java.util.List;

import app.facematch.task.e2_2;

import app.camera3.i_2;

import kotlin.jvm.internal.Intrinsics;

/**
 * Builds one of two products by kind. Kind 0 gives an SslPinHashProvider, and any other value
 * gives a client built through retrofitBuilder. The three provider slots change meaning with kind,
 * so the field names fit only one case.
 */
public final class RetrofitProvider implements z9.b_2 {

    public final int kind;

    public final ContextHolder module;

    public final ib.a_2 dependency;

    public final ib.a_2 certificateFactoryProvider;

    public final ib.a_2 baseUrlProvider;

    /**
     * Kind 0 expects a preference Client, a CertificateDecoder and a ConfigUtils. Other kinds
     * expect a b0_2 client, an xd.a_2 converter and a base URL String. Arguments in the wrong
     * order throw ClassCastException in get().
     */
    public RetrofitProvider(ContextHolder contextHolder, z9.b_2 provider2, z9.b_2 provider3, z9.b_2 provider4, int i) {
        this.kind = i;
        this.module = contextHolder;
        this.dependency = provider2;
        this.certificateFactoryProvider = provider3;
        this.baseUrlProvider = provider4;
    }

    @Override
    public final Object get() {
        int i = this.kind;
        ContextHolder contextHolder = this.module;
        ib.a_2 instance = this.dependency;
        switch (i) {
            case 0:
                CertificateDecoder decodeCertificateProvider;

                Client sharedPreferenceHandler = (Client) instance.get();

                decodeCertificateProvider = (CertificateDecoder) this.certificateFactoryProvider.get();

                ConfigUtils provideConfigUtils = (ConfigUtils) this.baseUrlProvider.get();

                contextHolder.getClass();
                Intrinsics.checkNotNullParameter(sharedPreferenceHandler, "sharedPreferenceHandler");
                Intrinsics.checkNotNullParameter(decodeCertificateProvider, "certificateFactory");
                Intrinsics.checkNotNullParameter(provideConfigUtils, "configUtils");

                return new SslPinHashProvider(decodeCertificateProvider, provideConfigUtils, sharedPreferenceHandler);

            default:
                b0_2 okHttpClient = (b0_2) instance.get();

                xd.a_2 gsonConverterFactory = (xd.a_2) this.certificateFactoryProvider.get();

                String baseUrl = (String) this.baseUrlProvider.get();

                contextHolder.getClass();
                Intrinsics.checkNotNullParameter(okHttpClient, "okHttpClient");
                Intrinsics.checkNotNullParameter(gsonConverterFactory, "gsonConverterFactory");
                Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");

                e2_2 retrofitBuilder = new e2_2();

                // Client and base URL are set before c() runs, and the converter and call adapter
                // are appended once per call.
                retrofitBuilder.e = okHttpClient;

                retrofitBuilder.a(baseUrl);

                ((List) retrofitBuilder.g).add(gsonConverterFactory);

                // Creates a new call adapter factory on each call.
                i_2 callAdapterFactory = new i_2();

                ((List) retrofitBuilder.h).add(callAdapterFactory);

                return retrofitBuilder.c();
        }
    }
}

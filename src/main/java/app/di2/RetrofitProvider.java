/*
 * Runs in one of two modes. Kind 0 builds an SslPinHashProvider, and every other kind builds a
 * Retrofit. The three provider slots are reused by both modes under names that fit only one of
 * them, so what each slot holds depends on kind. Each get() fetches its dependencies before the
 * null checks and builds a new object without caching it.
 */
package app.di2;

import app.config.CertificateSource;

import app.network.CertificateParser;
import app.network.SslPinHashProvider;

import prefs.Client;

import okhttp3.OkHttpClient;

import javax.inject.Provider;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import kotlin.jvm.internal.Intrinsics;

public final class RetrofitProvider implements Provider {

    public final int kind;

    public final ContextHolder module;

    public final Provider dependency;

    public final Provider certificateFactoryProvider;

    public final Provider baseUrlProvider;

    /**
     * Kind 0 expects a preference Client, a CertificateParser and a CertificateSource. Other kinds
     * expect an OkHttpClient, a GsonConverterFactory and a base URL String. Arguments in the wrong
     * order throw ClassCastException in get().
     */
    public RetrofitProvider(ContextHolder contextHolder, Provider dependency, Provider certificateFactoryProvider, Provider baseUrlProvider, int kind) {
        this.kind = kind;
        this.module = contextHolder;
        this.dependency = dependency;
        this.certificateFactoryProvider = certificateFactoryProvider;
        this.baseUrlProvider = baseUrlProvider;
    }

    @Override
    public final Object get() {
        ContextHolder contextHolder = this.module;
        Provider instance = this.dependency;
        switch (kind) {
            case 0:
                CertificateParser certificateParser;

                Client sharedPreferenceHandler = (Client) instance.get();

                certificateParser = (CertificateParser) this.certificateFactoryProvider.get();

                // In kind 0 the slot named baseUrlProvider carries the CertificateSource.
                CertificateSource certificateSource = (CertificateSource) this.baseUrlProvider.get();

                contextHolder.getClass();
                Intrinsics.checkNotNullParameter(sharedPreferenceHandler, "sharedPreferenceHandler");
                Intrinsics.checkNotNullParameter(certificateParser, "certificateFactory");
                Intrinsics.checkNotNullParameter(certificateSource, "configUtils");

                // SecureConfigProvider later reads this object's certificateSource and prefs
                // fields directly, and it casts certificateSource to AssetCertificateSource.
                return new SslPinHashProvider(certificateParser, certificateSource, sharedPreferenceHandler);

            default:
                OkHttpClient okHttpClient = (OkHttpClient) instance.get();

                GsonConverterFactory gsonConverterFactory = (GsonConverterFactory) this.certificateFactoryProvider.get();

                String baseUrl = (String) this.baseUrlProvider.get();

                contextHolder.getClass();
                Intrinsics.checkNotNullParameter(okHttpClient, "okHttpClient");
                Intrinsics.checkNotNullParameter(gsonConverterFactory, "gsonConverterFactory");
                Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");

                Retrofit.Builder retrofitBuilder = new Retrofit.Builder();

                // Client and base URL are set before build() runs, and the converter and call adapter
                // are appended once per call.
                retrofitBuilder.client(okHttpClient);

                // Retrofit's baseUrl(String) throws IllegalArgumentException if the string is not
                // a valid HTTP or HTTPS URL, or if its path does not end in a slash.
                retrofitBuilder.baseUrl(baseUrl);

                retrofitBuilder.addConverterFactory(gsonConverterFactory);

                RxJava2CallAdapterFactory callAdapterFactory = RxJava2CallAdapterFactory.create();

                // create() sets no scheduler, so RxJava 2 return types run the call on the
                // subscribing thread unless subscribeOn picks another.
                retrofitBuilder.addCallAdapterFactory(callAdapterFactory);

                return retrofitBuilder.build();
        }
    }
}

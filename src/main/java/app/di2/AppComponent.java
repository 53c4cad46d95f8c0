/*
 * Wires the app's network and token objects by hand. The constructor builds a chain of providers
 * in dependency order: context and preferences first, then the certificate pins and NetworkConfig,
 * then the OkHttpClient, Gson converter and Retrofit, and last connectivity, key store, logger and
 * header values. DoubleCheck and SingleCheck wrappers cache a provider's first result, so those
 * objects are shared by everything built from this component, while unwrapped providers make a new
 * object on each get(). The three factory methods read those providers to assemble a new
 * ConfigManager, TokenManager or TokenRepositoryImpl on every call, and createConfigManager calls
 * the other two.
 */
package app.di2;

import android.content.Context;

import javax.inject.Provider;

import com.google.android.play.core.integrity.IntegrityManagerFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.SingleCheck;

import com.google.android.play.core.integrity.IntegrityManager;

import in.gov.valberio.network.models.HeaderInfo;

import app.auth.AuthApi;

import api.KeyRepository;
import api.config.ConfigApi;

import app.config.ConfigProvider;

import app.config.ConfigManager;

import app.core.ConnectivityProvider;

import app.defaults.PlayIntegrityChecker;

import app.devicetoken.DeviceTokenApi;
import app.devicetoken.DeviceTokenRepository;

import app.integrity.TokenManager;

import app.module.ServiceModule;

import app.network.CertificateParser;
import app.network.PayloadCertificateProvider;

import app.pid.ResponseDecryptor;

import prefs.Client;

import app.token.TokenRepositoryImpl;
import app.token.TokenService;
import app.token.TokenSession;

import telemetry.analytics.AnalyticsLogger;

import securestore.SecureKeyStore;

import retrofit2.Retrofit;

import kotlin.jvm.internal.Intrinsics;

public final class AppComponent {
    public final ContextHolder contextHolder;

    public final ServiceModule serviceModule;

    public final Provider<Context> appContext;

    public final Provider<Client> preferenceHandler;

    public final Provider<ConfigProvider> configProvider;

    public final ServiceProvider requestHeaderInterceptor;

    public final CoreProvider responseInterceptor;

    /**
     * Raw Provider whose value is null. The OkHttpClient provider calls it and ignores the result.
     */
    public final Provider nullProvider;

    public final ModuleProvider certificateParser;

    public final Provider<app.config.CertificateSource> certificateSource;

    /**
     * Raw types: okHttpClient yields an OkHttpClient and gsonConverterFactory a
     * GsonConverterFactory, and RetrofitProvider casts them to those types.
     */
    public final Provider okHttpClient;

    public final Provider gsonConverterFactory;

    public final Provider<Retrofit> retrofit;

    public final Provider<ConnectivityProvider> connectivityProvider;

    public final Provider<SecureKeyStore> secureKeyStore;

    public final Provider<AnalyticsLogger> logEvents;

    public final Provider<HeaderInfo> headerInfo;

    /**
     * Each provider takes earlier providers as arguments, so a line must stay below every provider
     * it is given. Nothing is built here, because providers only run on their first get().
     */
    public AppComponent(ContextHolder contextHolder, ServiceModule serviceModule) {
        this.contextHolder = contextHolder;
        this.serviceModule = serviceModule;

        // Kind 3 returns the holder's Context, and DoubleCheck keeps that one instance for every
        // reader.
        appContext = DoubleCheck.provider(new CoreProvider(contextHolder, 3));

        // ServiceProvider kind 5 builds a PrefsClient, and every reader casts it to Client.
        preferenceHandler = DoubleCheck.provider(new ServiceProvider(contextHolder, appContext, 5));

        // SingleCheck caches without locking, so concurrent first calls may each run kind 4, but
        // every call returns the same AppConfigManager.INSTANCE.
        configProvider = SingleCheck.provider(new CoreProvider(contextHolder, 4));

        // Not passed through DoubleCheck or SingleCheck, so each get() builds a new
        // AuthHeaderInterceptor over a new PrefTokenSource. The inner kind 6 falls to the default
        // branch.
        requestHeaderInterceptor = new ServiceProvider(contextHolder, new ServiceProvider(contextHolder, preferenceHandler, 6), 4);

        // Unwrapped: kind 5 falls to the default branch, so each get() makes a new
        // TracingInterceptor.
        responseInterceptor = new CoreProvider(contextHolder, 5);

        nullProvider = DoubleCheck.provider(new CoreProvider(contextHolder, 2));

        // Unwrapped. It fills the CertificateParser slot of the kind 0 RetrofitProvider below,
        // whose get() casts the result to that type.
        certificateParser = new ModuleProvider(serviceModule, 0);

        // RetrofitProvider kind 0 reads this slot as a CertificateSource, and SecureConfigProvider reads
        // the pin provider's certificateSource as AssetCertificateSource. ServiceProvider kind 1
        // builds that AssetCertificateSource.
        certificateSource = DoubleCheck.provider(new ServiceProvider(contextHolder, appContext, 1));

        // In this chain the kind 0 RetrofitProvider makes an SslPinHashProvider, and
        // SecureConfigProvider kind 1 turns it into a NetworkConfig of base URL and pin hashes.
        // The cached okHttpClient reads this once, so stored certificates that change after the
        // first client build do not change its pins.
        Provider networkConfigProvider = SingleCheck.provider(new SecureConfigProvider(serviceModule, new RetrofitProvider(contextHolder, preferenceHandler, certificateParser, certificateSource, 0), 1));

        // Arguments follow HttpClientProvider's order: header interceptor, tracing interceptor,
        // the null provider, NetworkConfig, then preferences.
        okHttpClient = DoubleCheck.provider(new HttpClientProvider(contextHolder, requestHeaderInterceptor, responseInterceptor, nullProvider, networkConfigProvider, preferenceHandler));

        // The inner CoreProvider kind 1 makes a default Gson and caches it, and ServiceProvider
        // kind 0 wraps that Gson in a GsonConverterFactory.
        gsonConverterFactory = DoubleCheck.provider(new ServiceProvider(contextHolder, DoubleCheck.provider(new CoreProvider(contextHolder, 1)), 0));

        // Kind 0 reads the base URL from AppInfo and throws NullPointerException if it is null.
        Provider baseUrlProvider = DoubleCheck.provider(new CoreProvider(contextHolder, 0));

        // Kind 1 takes RetrofitProvider's default branch. All three factory methods create their
        // service interfaces from this one cached Retrofit, so they share one OkHttpClient with
        // its timeouts and pins.
        retrofit = DoubleCheck.provider(new RetrofitProvider(contextHolder, okHttpClient, gsonConverterFactory, baseUrlProvider, 1));

        connectivityProvider = DoubleCheck.provider(new ServiceProvider(contextHolder, appContext, 2));

        // Kind 0 builds a SecureKeyStore from the context, the app version and the flavor.
        secureKeyStore = SingleCheck.provider(new SecureConfigProvider(serviceModule, appContext, 0));

        // Readers cast the result to AnalyticsLogger, and SingleCheck keeps the first one.
        logEvents = SingleCheck.provider(new ModuleProvider(serviceModule, 1));

        // Kind 3 fills HeaderInfo once from the app id, version, device id and SDK level. Later
        // changes to those values are not seen.
        headerInfo = DoubleCheck.provider(new ServiceProvider(contextHolder, appContext, 3));
    }

    /**
     * Builds a new ConfigManager per call, with its own TokenManager, TokenRepositoryImpl and
     * ResponseDecryptor. Only objects held by the provider fields can be shared between calls.
     */
    public final ConfigManager createConfigManager() {
        // The TokenManager and TokenRepositoryImpl are built first. Each of them reads the same
        // cached Retrofit, preferences and connectivity objects that this method reads below.
        TokenManager tokenManager = AppComponent.this.createNetworkUseCase();

        TokenRepositoryImpl tokenRepository = AppComponent.this.createTokenRepository();

        ContextHolder contextHolder = AppComponent.this.contextHolder;

        HeaderInfo headerInfo = AppComponent.this.headerInfo.get();

        ConfigProvider configProvider = AppComponent.this.configProvider.get();

        Retrofit retrofit = AppComponent.this.retrofit.get();

        // Throws NullPointerException if the holder is null, before any service is created.
        contextHolder.getClass();

        Intrinsics.checkNotNullParameter(retrofit, "retrofit");

        // Retrofit.create returns a new proxy for the interface on each call, backed by the shared
        // client.
        Object retrofitService = retrofit.create(ConfigApi.class);

        Intrinsics.checkNotNullExpressionValue(retrofitService, "create(...)");

        ConfigApi configApi = (ConfigApi) retrofitService;

        ConnectivityProvider connectivityProvider = AppComponent.this.connectivityProvider.get();

        Client preferenceHandler = AppComponent.this.preferenceHandler.get();

        SecureKeyStore secureKeyStore = AppComponent.this.secureKeyStore.get();

        // A new ResponseDecryptor per call, paired in KeyRepository with the shared
        // SecureKeyStore.
        ResponseDecryptor responseDecryptor = new ResponseDecryptor();

        Intrinsics.checkNotNullParameter(secureKeyStore, "cryptoUtils");

        KeyRepository keyRepository = new KeyRepository(secureKeyStore, responseDecryptor);

        // Reads the cached Retrofit again, and DoubleCheck returns the same instance as above.
        Retrofit retrofitHolder = AppComponent.this.retrofit.get();

        Intrinsics.checkNotNullParameter(retrofitHolder, "retrofit");

        Object authService = retrofitHolder.create(AuthApi.class);

        Intrinsics.checkNotNullExpressionValue(authService, "create(...)");

        AuthApi authApi = (AuthApi) authService;

        Intrinsics.checkNotNullParameter(headerInfo, "headerInfo");
        Intrinsics.checkNotNullParameter(configProvider, "configProvider");
        Intrinsics.checkNotNullParameter(connectivityProvider, "connectivityProvider");
        Intrinsics.checkNotNullParameter(preferenceHandler, "preferenceHandler");

        // ConfigManager receives both the freshly built collaborators and the shared cached
        // objects.
        return new ConfigManager(authApi, configProvider, keyRepository, configApi, tokenRepository, headerInfo, tokenManager, preferenceHandler, connectivityProvider);
    }

    /**
     * Builds a new TokenManager per call, and the DeviceTokenRepository and IntegrityManager inside it
     * are new each time too.
     */
    public final TokenManager createNetworkUseCase() {
        // This is the same cached Context that is read again below for DeviceTokenRepository.
        Context context = (Context) AppComponent.this.appContext.get();

        ServiceModule genericModule = AppComponent.this.serviceModule;

        // Throws NullPointerException here if serviceModule is null.
        genericModule.getClass();

        Intrinsics.checkNotNullParameter(context, "appContext");

        // IntegrityManagerFactory.create builds a new IntegrityManager on every call.
        IntegrityManager playIntegrityChecker = IntegrityManagerFactory.create(context);

        Client preferenceHandler = (Client) AppComponent.this.preferenceHandler.get();

        ConfigProvider configStore = (ConfigProvider) AppComponent.this.configProvider.get();

        Retrofit retrofit = AppComponent.this.retrofit.get();

        Intrinsics.checkNotNullParameter(retrofit, "retrofit");

        Object retrofitService = retrofit.create(DeviceTokenApi.class);

        Intrinsics.checkNotNullExpressionValue(retrofitService, "create(...)");

        DeviceTokenApi tokenService = (DeviceTokenApi) retrofitService;

        ConnectivityProvider connectivityProvider = (ConnectivityProvider) AppComponent.this.connectivityProvider.get();

        Context appContextHolder = (Context) AppComponent.this.appContext.get();

        SecureKeyStore cryptoUtils = (SecureKeyStore) AppComponent.this.secureKeyStore.get();

        // This is the same cached Client instance as preferenceHandler above, so the TokenManager
        // and its repository share one preference store.
        Client sharedPreferenceHandler = (Client) AppComponent.this.preferenceHandler.get();

        Intrinsics.checkNotNullParameter(connectivityProvider, "connectivityProvider");
        Intrinsics.checkNotNullParameter(appContextHolder, "appContext");
        Intrinsics.checkNotNullParameter(cryptoUtils, "cryptoUtils");
        Intrinsics.checkNotNullParameter(sharedPreferenceHandler, "sharedPreferenceHandler");

        // New per call and held only by this TokenManager.
        DeviceTokenRepository tokenServiceHolder = new DeviceTokenRepository(tokenService, connectivityProvider, appContextHolder, cryptoUtils, sharedPreferenceHandler);

        AnalyticsLogger logEvents = (AnalyticsLogger) AppComponent.this.logEvents.get();

        Intrinsics.checkNotNullParameter(preferenceHandler, "preferenceHandler");
        Intrinsics.checkNotNullParameter(configStore, "configProvider");
        Intrinsics.checkNotNullParameter(logEvents, "logEvents");

        // The third argument comes from PlayIntegrityChecker's static verdictLookup and is cast.
        // It is not built here.
        return new TokenManager(playIntegrityChecker, preferenceHandler, (PlayIntegrityChecker) PlayIntegrityChecker.verdictLookup.getValue(), configStore, tokenServiceHolder, logEvents);
    }

    /**
     * Builds a new TokenRepositoryImpl per call. Only the TokenService proxy, CertificateParser,
     * PayloadCertificateProvider and TokenSession are new, and the rest come from cached
     * providers.
     */
    public final TokenRepositoryImpl createTokenRepository() {

        Retrofit retrofit = AppComponent.this.retrofit.get();

        ServiceModule serviceModule = AppComponent.this.serviceModule;

        serviceModule.getClass();

        Intrinsics.checkNotNullParameter(retrofit, "retrofit");

        Object retrofitService = retrofit.create(TokenService.class);

        Intrinsics.checkNotNullExpressionValue(retrofitService, "create(...)");

        TokenService tokenService = (TokenService) retrofitService;

        Client sharedPreferenceHandler = AppComponent.this.preferenceHandler.get();

        ConnectivityProvider connectivityProvider = AppComponent.this.connectivityProvider.get();

        ConfigProvider configProvider = AppComponent.this.configProvider.get();

        // Repeats the null check on serviceModule, which already passed above.
        serviceModule.getClass();

        // Built directly, not taken from the certificateParser provider field.
        CertificateParser certificateParser = new CertificateParser();

        Intrinsics.checkNotNullParameter(configProvider, "configProvider");

        PayloadCertificateProvider payloadCertificateProvider = new PayloadCertificateProvider(configProvider, certificateParser);

        SecureKeyStore secureKeyStore = AppComponent.this.secureKeyStore.get();

        // A new TokenSession per repository, so two ConfigManagers from this component hold
        // separate sessions.
        TokenSession tokenSession = new TokenSession();

        AnalyticsLogger logEvents = AppComponent.this.logEvents.get();

        Intrinsics.checkNotNullParameter(sharedPreferenceHandler, "sharedPreferenceHandler");
        Intrinsics.checkNotNullParameter(connectivityProvider, "connectivityProvider");
        Intrinsics.checkNotNullParameter(secureKeyStore, "cryptoUtils");
        Intrinsics.checkNotNullParameter(logEvents, "logEvents");

        return new TokenRepositoryImpl(tokenService, sharedPreferenceHandler, connectivityProvider, payloadCertificateProvider, secureKeyStore, tokenSession, logEvents);
    }
}

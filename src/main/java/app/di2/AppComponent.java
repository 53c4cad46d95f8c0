package app.di2;

import android.content.Context;

import androidx.fragment.app.k_2;

import com.google.android.gms.internal.mlkit_vision_face_bundled.h5_2;

import in.gov.valberio.network.models.HeaderInfo;

import app.auth.AuthApi;

import api.config.AppCompatDelegate;
import api.config.ConfigApi;

import app.config.ConfigProvider;

import app.config2.ConfigManager;

import app.core.ConnectivityProvider;

import app.defaults.PlayIntegrityChecker;

import app.devicetoken.DeviceTokenApi;
import app.devicetoken.DeviceTokenRepository;

import app.integrity.TokenManager;

import app.module.ServiceModule;

import app.network.CertificateParser;
import app.network.PayloadCertificateProvider;

import app.pid.PidRepositoryStub;

import prefs.Client;

import app.token2.TokenRepositoryImpl;
import app.token2.TokenService;
import app.token2.TokenSession;

import telemetry.analytics.AnalyticsLoggerHolder;

import securestore.SecureKeyStore;

import app.subscription.w0_2;

import kotlin.jvm.internal.Intrinsics;

/**
 * Wires the network, config and token objects by hand. Each provider below takes only fields
 * assigned above it, so moving an assignment ahead of its inputs breaks the build.
 */
public final class AppComponent {
    public final ContextHolder contextHolder;

    public final ServiceModule module2;

    public final z9.b_2 appContext;

    public final z9.b_2 preferenceHandler;

    public final z9.b_2 configProvider;

    public final ServiceProvider requestHeaderInterceptor;

    public final CoreProvider responseInterceptor;

    public final z9.b_2 nullProvider;

    public final k_2 certificateFactory;

    public final z9.b_2 configStore;

    public final z9.b_2 okHttpClient;

    public final z9.b_2 gsonConverterFactory;

    public final z9.b_2 retrofit;

    public final z9.b_2 connectivityProvider;

    public final z9.b_2 cryptoUtils;

    public final z9.b_2 logEvents;

    public final z9.b_2 headerInfo;

    public AppComponent(ContextHolder contextHolder, ServiceModule genericModule) {
        this.contextHolder = contextHolder;
        this.module2 = genericModule;

        // CoreProvider kind 3 returns contextHolder.context, so every consumer here gets the same
        // Context.
        appContext = z9.a_2.a(new CoreProvider(contextHolder, 3));

        // ServiceProvider kind 5 builds a ClientFactory, and every reader casts it to Client.
        preferenceHandler = z9.a_2.a(new ServiceProvider(contextHolder, appContext, 5));

        configProvider = z9.c_2.a(new CoreProvider(contextHolder, 4));

        // Not passed through z9.a_2.a or z9.c_2.a, so each get() builds a new
        // AuthHeaderInterceptor over a new PrefTokenSource. The inner kind 6 falls to the default
        // branch.
        requestHeaderInterceptor = new ServiceProvider(contextHolder, new ServiceProvider(contextHolder, preferenceHandler, 6), 4);

        // Also unwrapped, so each get() returns a new TracingInterceptor.
        responseInterceptor = new CoreProvider(contextHolder, 5);

        // CoreProvider kind 2 always yields null.
        nullProvider = z9.a_2.a(new CoreProvider(contextHolder, 2));

        certificateFactory = new k_2(genericModule, 0);

        // RetrofitProvider kind 0 reads this slot as ConfigUtils, and SecureConfigProvider reads
        // the pin provider's certificateSource as AssetCertificateSource. ServiceProvider kind 1
        // builds that AssetCertificateSource.
        configStore = z9.a_2.a(new ServiceProvider(contextHolder, appContext, 1));

        // Kind 1 makes SecureConfigProvider build a NetworkConfig with SSL pins, and the inner
        // RetrofitProvider kind 0 supplies its SslPinHashProvider.
        z9.b_2 networkConfigProvider = z9.c_2.a(new SecureConfigProvider(genericModule, new RetrofitProvider(contextHolder, preferenceHandler, certificateFactory, configStore, 0), 1));

        okHttpClient = z9.a_2.a(new HttpClientProvider(contextHolder, requestHeaderInterceptor, responseInterceptor, nullProvider, networkConfigProvider, preferenceHandler));

        // Inner CoreProvider kind 1 gives a default Gson, which ServiceProvider kind 0 wraps.
        gsonConverterFactory = z9.a_2.a(new ServiceProvider(contextHolder, z9.a_2.a(new CoreProvider(contextHolder, 1)), 0));

        z9.b_2 baseUrlProvider = z9.a_2.a(new CoreProvider(contextHolder, 0));

        // Kind 1 takes the default branch, so the three slots mean client, converter and base URL
        // here, not what RetrofitProvider's field names say.
        retrofit = z9.a_2.a(new RetrofitProvider(contextHolder, okHttpClient, gsonConverterFactory, baseUrlProvider, 1));

        connectivityProvider = z9.a_2.a(new ServiceProvider(contextHolder, appContext, 2));

        // Kind 0 builds the SecureKeyStore from the app version and flavor.
        cryptoUtils = z9.c_2.a(new SecureConfigProvider(genericModule, appContext, 0));

        logEvents = z9.c_2.a(new k_2(genericModule, 1));

        // Kind 3 builds HeaderInfo from app id, version, device id, "Android" and the SDK level.
        headerInfo = z9.a_2.a(new ServiceProvider(contextHolder, appContext, 3));
    }

    /**
     * Builds a new ConfigManager per call, with its own TokenManager, TokenRepositoryImpl and
     * PidRepositoryStub. Only objects held by the provider fields can be shared between calls.
     */
    public final ConfigManager createRepository() {
        TokenManager createNetworkUseCase = AppComponent.this.createNetworkUseCase();

        TokenRepositoryImpl createSecurityRepository = AppComponent.this.createSecurityRepository();

        ContextHolder contextHolder = AppComponent.this.contextHolder;

        HeaderInfo headerInfo = (HeaderInfo) AppComponent.this.headerInfo.get();

        ConfigProvider configProvider = (ConfigProvider) AppComponent.this.configProvider.get();

        w0_2 retrofit = (w0_2) AppComponent.this.retrofit.get();

        // Calling getClass() on a null reference throws NullPointerException, so this fails early
        // when contextHolder is null.
        contextHolder.getClass();

        Intrinsics.checkNotNullParameter(retrofit, "retrofit");

        Object retrofitService = retrofit.b(ConfigApi.class);

        Intrinsics.checkNotNullExpressionValue(retrofitService, "create(...)");

        ConfigApi configApi = (ConfigApi) retrofitService;

        ConnectivityProvider connectivityProvider = (ConnectivityProvider) AppComponent.this.connectivityProvider.get();

        Client preferenceHandlerHolder = (Client) AppComponent.this.preferenceHandler.get();

        // Alias of preferenceHandlerHolder, so the check below and the constructor see the same
        // object.
        Client preferenceHandler = preferenceHandlerHolder;

        SecureKeyStore cryptoUtils = (SecureKeyStore) AppComponent.this.cryptoUtils.get();

        PidRepositoryStub pidRepository = new PidRepositoryStub();

        Intrinsics.checkNotNullParameter(cryptoUtils, "cryptoUtils");

        AppCompatDelegate appCompatDelegate = new AppCompatDelegate(cryptoUtils, pidRepository);

        // Second read of the retrofit field, and both services in this method come from what it
        // returns.
        w0_2 retrofitHolder = (w0_2) AppComponent.this.retrofit.get();

        Intrinsics.checkNotNullParameter(retrofitHolder, "retrofit");

        Object authService = retrofitHolder.b(AuthApi.class);

        Intrinsics.checkNotNullExpressionValue(authService, "create(...)");

        AuthApi authServiceHolder = (AuthApi) authService;

        Intrinsics.checkNotNullParameter(headerInfo, "headerInfo");
        Intrinsics.checkNotNullParameter(configProvider, "configProvider");
        Intrinsics.checkNotNullParameter(connectivityProvider, "connectivityProvider");
        Intrinsics.checkNotNullParameter(preferenceHandler, "preferenceHandler");

        return new ConfigManager(authServiceHolder, configProvider, appCompatDelegate, configApi, createSecurityRepository, headerInfo, createNetworkUseCase, preferenceHandlerHolder, connectivityProvider);
    }

    /**
     * Builds a new TokenManager per call, and the DeviceTokenRepository and h5_2 object inside it
     * are new each time too.
     */
    public final TokenManager createNetworkUseCase() {
        Context context = (Context) AppComponent.this.appContext.get();

        ServiceModule genericModule = AppComponent.this.module2;

        // Throws NullPointerException here if module2 is null.
        genericModule.getClass();

        Intrinsics.checkNotNullParameter(context, "appContext");

        h5_2 playIntegrityChecker = new h5_2(context);

        Client preferenceHandler = (Client) AppComponent.this.preferenceHandler.get();

        ConfigProvider configStore = (ConfigProvider) AppComponent.this.configProvider.get();

        w0_2 retrofit = (w0_2) AppComponent.this.retrofit.get();

        Intrinsics.checkNotNullParameter(retrofit, "retrofit");

        Object retrofitService = retrofit.b(DeviceTokenApi.class);

        Intrinsics.checkNotNullExpressionValue(retrofitService, "create(...)");

        DeviceTokenApi tokenService = (DeviceTokenApi) retrofitService;

        ConnectivityProvider connectivityProvider = (ConnectivityProvider) AppComponent.this.connectivityProvider.get();

        // appContext and preferenceHandler are each read twice in this method, and each read goes
        // back through its provider field.
        Context appContextHolder = (Context) AppComponent.this.appContext.get();

        SecureKeyStore cryptoUtils = (SecureKeyStore) AppComponent.this.cryptoUtils.get();

        Client sharedPreferenceHandler = (Client) AppComponent.this.preferenceHandler.get();

        Intrinsics.checkNotNullParameter(connectivityProvider, "connectivityProvider");
        Intrinsics.checkNotNullParameter(appContextHolder, "appContext");
        Intrinsics.checkNotNullParameter(cryptoUtils, "cryptoUtils");
        Intrinsics.checkNotNullParameter(sharedPreferenceHandler, "sharedPreferenceHandler");

        DeviceTokenRepository tokenServiceHolder = new DeviceTokenRepository(tokenService, connectivityProvider, appContextHolder, cryptoUtils, sharedPreferenceHandler);

        AnalyticsLoggerHolder logEvents = (AnalyticsLoggerHolder) AppComponent.this.logEvents.get();

        Intrinsics.checkNotNullParameter(preferenceHandler, "preferenceHandler");
        Intrinsics.checkNotNullParameter(configStore, "configProvider");
        Intrinsics.checkNotNullParameter(logEvents, "logEvents");

        return new TokenManager(playIntegrityChecker, preferenceHandler, (PlayIntegrityChecker) PlayIntegrityChecker.verdictLookup.getInstance(), configStore, tokenServiceHolder, logEvents);
    }

    /**
     * Builds a new TokenRepositoryImpl per call, with a new TokenSession and a
     * PayloadCertificateProvider over a new CertificateParser.
     */
    public final TokenRepositoryImpl createSecurityRepository() {

        w0_2 retrofit = (w0_2) AppComponent.this.retrofit.get();

        ServiceModule genericModule = AppComponent.this.module2;

        genericModule.getClass();

        Intrinsics.checkNotNullParameter(retrofit, "retrofit");

        Object retrofitService = retrofit.b(TokenService.class);

        Intrinsics.checkNotNullExpressionValue(retrofitService, "create(...)");

        TokenService tokenService = (TokenService) retrofitService;

        Client sharedPreferenceHandler = (Client) AppComponent.this.preferenceHandler.get();

        ConnectivityProvider connectivityProvider = (ConnectivityProvider) AppComponent.this.connectivityProvider.get();

        ConfigProvider configProvider = (ConfigProvider) AppComponent.this.configProvider.get();

        genericModule.getClass();

        CertificateParser certificateParser = new CertificateParser();

        Intrinsics.checkNotNullParameter(configProvider, "configProvider");

        PayloadCertificateProvider payloadCertificateProvider = new PayloadCertificateProvider(configProvider, certificateParser);

        SecureKeyStore cryptoUtils = (SecureKeyStore) AppComponent.this.cryptoUtils.get();

        TokenSession tokenProvider = new TokenSession();

        AnalyticsLoggerHolder logEvents = (AnalyticsLoggerHolder) AppComponent.this.logEvents.get();

        Intrinsics.checkNotNullParameter(sharedPreferenceHandler, "sharedPreferenceHandler");
        Intrinsics.checkNotNullParameter(connectivityProvider, "connectivityProvider");
        Intrinsics.checkNotNullParameter(cryptoUtils, "cryptoUtils");
        Intrinsics.checkNotNullParameter(logEvents, "logEvents");

        return new TokenRepositoryImpl(tokenService, sharedPreferenceHandler, connectivityProvider, payloadCertificateProvider, cryptoUtils, tokenProvider, logEvents);
    }
}

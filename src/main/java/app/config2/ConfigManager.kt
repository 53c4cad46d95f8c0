package app.config2

import adapters.RxFunctionAdapter
import android.util.Base64
import api.config.ConfigApi
import api.KeyRepository
import app.config.AppConfigManager
import appconfig.AssetConfigUtils
import appconfig.ConfigMappers
import app.config.ConfigProvider
import app.facematch.CallbackConsumer
import com.google.gson.Gson
import core.AppContext
import app.core.AppInfo
import device.ConnectivityProvider
import app.facecheck.IntegrityLambda
import app.util.ContextUtils
import `in`.gov.valberio.network.core.AppCertificates
import `in`.gov.valberio.network.endpoints.config.server.ConfigRequest
import `in`.gov.valberio.network.models.HeaderInfo
import `in`.gov.valberio.network.models.config.internal.AppConfiguration
import app.integrity.TokenManager
import integrity.TokenRequester
import io.reactivex.Observable
import securestore.KeyAlias
import securestore.SecureKeyStore
import kotlin.jvm.internal.Ref
import app.core.handlers.CallbackLambda
import pid.PidRepositoryStub
import prefs.SharedPrefHandler
import progress.ProgressReporter
import app.network.ErrorMapper
import app.network.TokenServiceMode
import app.network.TracingInterceptor
import steps.ConfigTokenStep
import token.TokenRepository
import app.token2.TokenRepositoryImpl

/**
 * Loads cached or bundled config and certificates, then runs the token and config requests that
 * refresh them.
 */
public class ConfigManager(
    context: AppContext,
    configLoader: ConfigProvider,
    keyProvider: KeyRepository,
    appConfigStore: ConfigApi,
    tokenRepository: TokenRepositoryImpl,
    headerInfo: HeaderInfo,
    configRequester: TokenManager,
    sharedPrefHandler: SharedPrefHandler,
    connectivityProvider: ConnectivityProvider,
) : ConfigSource {
    public val headerInfo: HeaderInfo

    public val appConfigStore: ConfigApi

    public val configRequester: TokenRequester

    public val tokenRepository: TokenRepository

    public val connectivityProvider: ConnectivityProvider

    public val sharedPrefHandler: SharedPrefHandler

    public val keyProvider: KeyRepository

    public val context: AppContext

    public val configLoader: ConfigProvider

    /**
     * Starts true and is cleared by the first error, so the auth retry happens at most once per
     * manager.
     */
    public var firstAttempt: Boolean

    init {
        this.headerInfo = headerInfo
        this.appConfigStore = appConfigStore
        this.configRequester = configRequester
        this.tokenRepository = tokenRepository
        this.connectivityProvider = connectivityProvider
        this.sharedPrefHandler = sharedPrefHandler
        this.keyProvider = keyProvider
        this.context = context
        this.configLoader = configLoader
        firstAttempt = true
    }

    /**
     * blockingSubscribe holds the calling thread until the pipeline ends. Results reach
     * configListener, and errors reach errorCallback unless an auth error is retried.
     */
    public fun fetchConfiguration(
        firstRequest: Boolean,
        configHash: String,
        configListener: (Any?, Any?) -> Unit,
        errorCallback: (Throwable) -> Unit,
    ) {
        // These refs let separate pipeline steps and the final consumer share the hash and
        // certificates.
        val configHashRef = Ref.ObjectRef<Any?>()
        val certificatesRef = Ref.ObjectRef<Any?>()
        ProgressReporter.report("Configuration in Progress\nPlease Wait")

        val configJson =
            ContextUtils.getEncryptedString((configLoader as AppConfigManager).sharedPrefHandler, "app_config")

        var certJson: String? = null
        val previousConfigFlavor =
            ContextUtils.getEncryptedString((configLoader as AppConfigManager).sharedPrefHandler, "previous_app_flavor", null)

        // Cached certificates are only reused when flavor and version match the previous run
        if (
            previousConfigFlavor == AppInfo.flavor &&
            ContextUtils.getEncryptedInt(
                (configLoader as AppConfigManager).sharedPrefHandler,
                "previous_app_version",
                0,
            ) == AppInfo.appVersionCode
        ) {
            certJson =
                ContextUtils.getEncryptedString((configLoader as AppConfigManager).sharedPrefHandler, "app_certificate")
        }

        // Cached config is used as stored. The bundled asset is first mapped and then cached, so
        // later runs read the mapped form.
        if (configJson != null) {
            val appConfig =
                Gson().fromJson(configJson, AppConfiguration::class.java) as AppConfiguration
            (configLoader as AppConfigManager).appConfiguration = appConfig
        } else {
            // AssetManager.open throws IOException if configuration.json is not bundled.
            val configJson1 =
                ((configLoader as AppConfigManager).configUtils as AssetConfigUtils)
                    .context
                    .assets
                    .open("configuration.json")
                    .bufferedReader(Charsets.UTF_8)
                    .use { it.readText() }

            val appConfig =
                ConfigMappers.toConfiguration(
                    Gson().fromJson(configJson1, AppConfiguration::class.java) as AppConfiguration
                )
            ContextUtils.putEncryptedString(
                (configLoader as AppConfigManager).sharedPrefHandler,
                "app_config",
                Gson().toJson(appConfig),
            )

            (configLoader as AppConfigManager).appConfiguration = appConfig
        }

        // After a flavor or version change, the bundled certificates are read and saved over the
        // cache.
        if (certJson != null) {
            val appCert =
                Gson().fromJson(certJson, AppCertificates::class.java) as AppCertificates
            (configLoader as AppConfigManager).appCertificates = appCert
        } else {
            val jCerts = ((configLoader as AppConfigManager).configUtils as AssetConfigUtils).readCertificates()

            val appCert = ConfigMappers.toCertificates(jCerts)
            (configLoader as AppConfigManager).saveCertificates(appCert)
            (configLoader as AppConfigManager).appCertificates = appCert
        }

        // Each concatMap waits for the previous step. The order is integrity token, auth token
        // from its JWS, then step 9, then certificates. The certificate step reads configHashRef
        // when firstRequest is false.
        Observable.just(
                ((configLoader as AppConfigManager).appConfiguration),
            )
            .concatMap(RxFunctionAdapter(TokenRequestStep(this, configHash, 0), 8))
            .concatMap(RxFunctionAdapter(TokenRequestStep(this, configHash, 1), 9))
            .concatMap(RxFunctionAdapter(CallbackLambda(9, configHashRef, this), 10))
            .concatMap(
                RxFunctionAdapter(
                    CertificateStep(
                        certificatesRef,
                        firstRequest,
                        this,
                        configHash,
                        configHashRef,
                    ),
                    11,
                ),
            )
            .blockingSubscribe(
                CallbackConsumer(
                    IntegrityLambda(
                        this,
                        configListener,
                        certificatesRef,
                        6,
                    ),
                    24,
                ),
                CallbackConsumer(
                    CertificateStep(
                        this,
                        firstRequest,
                        configHash,
                        configListener,
                        errorCallback,
                    ),
                    25,
                ),
            )
    }

    public fun requestConfig(configHash: String): Observable<*> {
        val previousMode = TracingInterceptor.processingMode

        // processingMode is a shared static, so it stays CONFIG after this method returns.
        TracingInterceptor.processingMode = TokenServiceMode.CONFIG

        val publicKey =
            keyProvider.keyStore.loadPublicKey(KeyAlias.TokenRSAKey).encoded
        // Flag 0 is Base64.DEFAULT, which inserts line breaks. They are stripped so the key fits
        // one line of the request.
        val encodedPublicKey =
            Base64.encodeToString(publicKey, 0).replace("\n", "")
        // The thumbprint is the SHA-256 of the same encoded key bytes, with newlines stripped in
        // the same way.
        val publicKeyThumbprint =
            SecureKeyStore.sha256Base64(publicKey).replace("\n", "")
        val configRequest =
            ConfigRequest(headerInfo, encodedPublicKey, publicKeyThumbprint)

        return appConfigStore
            .fetchConfig(configHash, configRequest)
            .concatMap(RxFunctionAdapter(ConfigTokenStep(this, 7), 12))
            .map(RxFunctionAdapter(ConfigMapper.CONFIGURATION, 13))
            .onErrorResumeNext(
                ErrorMapper(
                    configHash,
                    connectivityProvider,
                    PidRepositoryStub(),
                ),
            )
    }
}

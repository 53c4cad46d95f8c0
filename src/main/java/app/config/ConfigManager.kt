/*
 * Fetches and applies the app configuration. It first loads the configuration and certificates
 * from encrypted preferences, or from bundled assets when nothing is cached, into
 * AppConfigManager's static fields. Then it runs a blocking RxJava chain: integrity token, auth
 * token, certificates, configuration. The chain ends in a success consumer that receives the
 * certificates through a shared ref, or in CertificateStep's error handler. requestConfig builds
 * the server request from the device RSA public key and its thumbprint. firstAttempt is shared
 * with CertificateStep so token errors are retried only once per manager.
 */
package app.config

import app.capture.IndexedFunction
import android.util.Base64
import api.config.ConfigApi
import api.KeyRepository
import appconfig.ConfigMappers
import app.facematch.CallbackConsumer
import com.google.gson.Gson
import app.auth.AuthApi
import app.core.AppInfo
import app.core.ConnectivityProvider
import app.facecheck.IntegrityLambda
import app.util.EncryptedPrefs
import `in`.gov.valberio.network.core.AppCertificates
import `in`.gov.valberio.network.endpoints.config.server.ConfigRequest
import `in`.gov.valberio.network.models.HeaderInfo
import `in`.gov.valberio.network.models.config.internal.AppConfiguration
import app.integrity.TokenManager
import app.integrity.TxnRepositoryHolder
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import securestore.KeyAlias
import securestore.SecureKeyStore
import kotlin.jvm.internal.Ref
import app.core.handlers.CallbackLambda
import app.signing.CompatHelper
import prefs.Client
import progress.ProgressReporter
import app.network.ErrorMapper
import app.network.TokenServiceMode
import app.network.TracingInterceptor
import steps.ConfigTokenStep
import app.token.TokenRepository
import app.token.TokenRepositoryImpl

public class ConfigManager(
    certificateApi: AuthApi,
    configLoader: ConfigProvider,
    keyProvider: KeyRepository,
    configApi: ConfigApi,
    tokenRepository: TokenRepositoryImpl,
    headerInfo: HeaderInfo,
    configRequester: TokenManager,
    sharedPrefHandler: Client,
    connectivityProvider: ConnectivityProvider,
) : ConfigRepository {
    public val headerInfo: HeaderInfo

    public val configApi: ConfigApi

    /**
     * Declared as TxnRepositoryHolder although a TokenManager is passed in. The steps cast it back
     * to TokenManager.
     */
    public val configRequester: TxnRepositoryHolder

    public val tokenRepository: TokenRepository

    public val connectivityProvider: ConnectivityProvider

    public val sharedPrefHandler: Client

    public val keyProvider: KeyRepository

    public val certificateApi: AuthApi

    public val configLoader: ConfigProvider

    /**
     * Starts true. CertificateStep sets it to false before its single retry.
     */
    public var firstAttempt: Boolean

    init {
        this.headerInfo = headerInfo
        this.configApi = configApi
        this.configRequester = configRequester
        this.tokenRepository = tokenRepository
        this.connectivityProvider = connectivityProvider
        this.sharedPrefHandler = sharedPrefHandler
        this.keyProvider = keyProvider
        this.certificateApi = certificateApi
        this.configLoader = configLoader
        firstAttempt = true
    }

    /**
     * Blocks the calling thread until the chain ends. The listener or errorCallback runs on this
     * thread through blockingSubscribe.
     */
    public fun fetchConfiguration(
        firstRequest: Boolean,
        configHash: String,
        configListener: (Any?, Any?) -> Unit,
        errorCallback: (Throwable) -> Unit,
    ) {
        // Created fresh on each call, so a retry never sees the previous run's values.
        // configHashRef is filled by an earlier step and read by CertificateStep. certificatesRef
        // is filled by CertificateStep and read by the success consumer.
        val configHashRef = Ref.ObjectRef<Any?>()
        val certificatesRef = Ref.ObjectRef<Any?>()
        ProgressReporter.report("Configuration in Progress\nPlease Wait")

        val configJson =
            EncryptedPrefs.getEncryptedString(AppConfigManager.sharedPrefHandler, "app_config")

        var certJson: String? = null
        // With defaults of null and 0, a run with nothing stored never matches. For example, a
        // stored version of 41 against a current 42 leaves certJson null, so the bundled
        // certificates are read and saved again.
        val previousConfigFlavor =
            EncryptedPrefs.getEncryptedString(AppConfigManager.sharedPrefHandler, "previous_app_flavor", null)

        // Cached certificates are only reused when flavor and version match the previous run
        if (
            previousConfigFlavor == AppInfo.flavor &&
            EncryptedPrefs.getEncryptedInt(
                AppConfigManager.sharedPrefHandler,
                "previous_app_version",
                0,
            ) == AppInfo.appVersionCode
        ) {
            certJson =
                EncryptedPrefs.getEncryptedString(AppConfigManager.sharedPrefHandler, "app_certificate")
        }

        if (configJson != null) {
            // The cached JSON is already mapped, because the bundled branch stores the result of
            // toConfiguration, so it is used as is.
            val appConfig =
                Gson().fromJson(configJson, AppConfiguration::class.java) as AppConfiguration
            AppConfigManager.appConfiguration = appConfig
        } else {
            // The bundled source's context supplies the asset manager for configuration.json.
            val bundledConfigJson =
                (AppConfigManager.bundledCertificates as AssetCertificateSource)
                    .context
                    .assets
                    .open("configuration.json")
                    .bufferedReader(Charsets.UTF_8)
                    .use { it.readText() }

            val appConfig =
                ConfigMappers.toConfiguration(
                    Gson().fromJson(bundledConfigJson, AppConfiguration::class.java) as AppConfiguration
                )
            // Stored under "app_config" so the next call takes the cached branch.
            EncryptedPrefs.putEncryptedString(
                AppConfigManager.sharedPrefHandler,
                "app_config",
                Gson().toJson(appConfig),
            )

            AppConfigManager.appConfiguration = appConfig
        }

        if (certJson != null) {
            val appCert =
                Gson().fromJson(certJson, AppCertificates::class.java) as AppCertificates
            AppConfigManager.appCertificates = appCert
        } else {
            // The bundled certificates are mapped and saved, then become the current certificates.
            val certificateResponse = AppConfigManager.bundledCertificates.readCertificates()

            val appCert = ConfigMappers.toCertificates(certificateResponse)
            AppConfigManager.saveCertificates(appCert)
            AppConfigManager.appCertificates = appCert
        }

        // Each concatMap waits for the previous step. The order is integrity token, auth token
        // from its JWS, then the certificates (CallbackLambda kind 9), then the configuration. The
        // certificate step reads configHashRef when firstRequest is false.
        Observable.just(
                (AppConfigManager.appConfiguration),
            )
            .concatMap(IndexedFunction(TokenRequestStep(this, configHash, 0), 8) as Function<Any?, ObservableSource<Any?>>)
            .concatMap(IndexedFunction(TokenRequestStep(this, configHash, 1), 9) as Function<Any?, ObservableSource<Any?>>)
            .concatMap(IndexedFunction(CallbackLambda(9, configHashRef, this), 10) as Function<Any?, ObservableSource<Any?>>)
            .concatMap(
                IndexedFunction(
                    CertificateStep(
                        certificatesRef,
                        firstRequest,
                        this,
                        configHash,
                        configHashRef,
                    ),
                    11,
                ) as Function<Any?, ObservableSource<Any?>>,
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

    /**
     * Sets the tracing mode to CONFIG before the request is built. The response passes through
     * ConfigTokenStep and then ConfigMapper.CONFIGURATION.
     */
    public fun requestConfig(configHash: String): Observable<*> {
        TracingInterceptor.processingMode = TokenServiceMode.CONFIG

        val publicKey =
            SecureKeyStore.getPublicKey(KeyAlias.TokenRSAKey).encoded
        // Base64.DEFAULT inserts line breaks. They are stripped so the key fits one line of the
        // request.
        val encodedPublicKey =
            Base64.encodeToString(publicKey, Base64.DEFAULT).replace("\n", "")
        // The SHA-256 thumbprint of the same encoded key, also stripped of line breaks.
        val publicKeyThumbprint =
            SecureKeyStore.sha256Base64(publicKey).replace("\n", "")
        val configRequest =
            ConfigRequest(headerInfo, encodedPublicKey, publicKeyThumbprint)

        // Any error from the fetch, the token step or the mapping goes to ErrorMapper, which
        // supplies the observable that the chain continues with.
        return configApi
            .fetchConfig(configHash, configRequest)
            .concatMap(IndexedFunction(ConfigTokenStep(this, 7), 12) as Function<Any?, ObservableSource<Any?>>)
            .map(IndexedFunction(ConfigMapper.CONFIGURATION, 13) as Function<Any?, AppConfiguration>)
            .onErrorResumeNext(
                ErrorMapper(
                    configHash,
                    connectivityProvider,
                    CompatHelper(0),
                ),
            )
    }
}

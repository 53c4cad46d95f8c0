/*
 * Does all of its work inside onCreate and draws no UI. It builds repositories from one
 * AppComponent, assigns them to static holders, returns a result intent, finishes, and then
 * applies the app language to its resources. The lateinit fields only carry these objects from
 * construction to assignment. Each field is set once, and all of them are set before any holder
 * assignment.
 */
package `in`.gov.valberio.network

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import telemetry.analytics.AnalyticsLogger
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.ComponentActivity
import callback.CallbackApi
import callback.CallbackRepository
import app.capture.CaptureDependencies
import app.capture.CaptureRdApi
import app.capture.PidCaptureTask
import app.network.CertificateParser
import app.network.PayloadCertificateProvider
import prefs.Client
import com.fasterxml.jackson.dataformat.xml.XmlMapper
import app.config.AppConfigManager
import app.config.ConfigProvider
import app.config.CertificateSource
import app.core.AppInfo
import app.di2.AppComponent
import app.di2.ContextHolder
import app.integrity.TxnRepositoryHolder
import app.journey.ApiCaller
import mapper.CallbackMapper
import app.module.ServiceModule
import okhttp3.OkHttpClient
import app.config.ConfigRepository
import retrofit2.Retrofit
import telemetry.TelemetryApi
import telemetry.TelemetryRepository
import telemetry.TelemetryRepositoryImpl
import app.token.TokenRepository
import retrofit2.converter.jackson.JacksonConverterFactory
import telemetry.analytics.AnalyticsEventFactory
import telemetry.analytics.AnalyticsStore
import telemetry.analytics.TraceManager
import java.util.Locale
import java.util.concurrent.TimeUnit

// Builds the network dependencies, hands them to the shared holders and reports the result back to the caller.
internal class NetworkActivity : ComponentActivity() {

    lateinit var authTokenUseCase: ConfigRepository
    lateinit var playIntegrityRepository: TxnRepositoryHolder
    lateinit var tokenRepository: TokenRepository
    lateinit var configProvider: ConfigProvider
    lateinit var preferenceHandler: Client
    lateinit var configRepository: ConfigRepository
    lateinit var certificateSource: CertificateSource
    lateinit var captureDependencies: CaptureDependencies
    lateinit var telemetryRepository: TelemetryRepository
    lateinit var analyticsLogger: AnalyticsLogger
    lateinit var callbackRepository: CallbackRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // One AppComponent, built on this activity as context, supplies every collaborator below
        // through its get() providers and create calls.
        val appComponent = AppComponent(ContextHolder(this), ServiceModule())
        // authTokenUseCase and configRepository each come from a separate createConfigManager()
        // call. The first goes to ApiCaller and the second to AppConfigManager.
        authTokenUseCase = appComponent.createConfigManager()
        playIntegrityRepository = appComponent.createNetworkUseCase()
        tokenRepository = appComponent.createTokenRepository()
        configProvider = appComponent.configProvider.get()
        preferenceHandler = appComponent.preferenceHandler.get()
        configRepository = appComponent.createConfigManager()
        certificateSource = appComponent.certificateSource.get()
        // Capture combines the component's Retrofit capture API, connectivity, and a certificate
        // provider that parses certificates taken from the config provider.
        captureDependencies = CaptureDependencies(
            appComponent.retrofit.get().create(CaptureRdApi::class.java),
            appComponent.connectivityProvider.get(),
            PayloadCertificateProvider(
                appComponent.configProvider.get(),
                CertificateParser(),
            ),
        )
        // Telemetry makes its own createNetworkUseCase() and createTokenRepository() calls instead
        // of reusing the fields assigned above.
        telemetryRepository = TelemetryRepositoryImpl(
            telemetryAPI = appComponent.retrofit.get().create(TelemetryApi::class.java),
            connectivityProvider = appComponent.connectivityProvider.get(),
            preferenceHandler = appComponent.preferenceHandler.get(),
            headerInfo = appComponent.headerInfo.get(),
            configProvider = appComponent.configProvider.get(),
            tokenManager = appComponent.createNetworkUseCase(),
            tokenRepository = appComponent.createTokenRepository()
        )
        analyticsLogger = appComponent.logEvents.get()
        // The callback API gets its own Retrofit instance rather than the component's. It uses
        // 30-second connect and read timeouts, XML bodies through Jackson's XmlMapper, and RxJava
        // 2 call adapters.
        callbackRepository = CallbackRepository(
            callbackMapper = CallbackMapper(),
            callbackApi = Retrofit.Builder()
                .baseUrl("https://api.example.com")
                .client(
                    OkHttpClient().newBuilder()
                        .connectTimeout(30000, TimeUnit.MILLISECONDS)
                        .readTimeout(30000, TimeUnit.MILLISECONDS).build()
                )
                .addConverterFactory(JacksonConverterFactory.create(XmlMapper()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(CallbackApi::class.java),
            connectivityProvider = appComponent.connectivityProvider.get(),
        )
        // Holder assignment starts only after every lateinit field is built, so no holder receives
        // an uninitialized property.
        AppConfigManager.configRepository = configRepository
        AppConfigManager.sharedPrefHandler = preferenceHandler
        AppConfigManager.bundledCertificates = certificateSource
        AnalyticsStore.sharedPreferenceHandler = preferenceHandler
        // The trace manager is created with a null first argument and the factory's own instance.
        AnalyticsEventFactory.traceManager = TraceManager(null, AnalyticsEventFactory.instance)
        ApiCaller.configRepository = authTokenUseCase
        // The capture task takes the same field instances that were assigned above, so it shares
        // those objects with the other holders.
        ApiCaller.pidCaptureTask = PidCaptureTask(
            playIntegrityRepository,
            captureDependencies,
            tokenRepository,
            configProvider,
            preferenceHandler,
            analyticsLogger
        )
        ApiCaller.telemetryRepository = telemetryRepository
        ApiCaller.callbackRepository = callbackRepository
        // The caller receives result code 6744 together with the boolean extra
        // network_module_result set to true.
        val resultIntent = Intent()
        resultIntent.putExtra("network_module_result", true)
        setResult(6744, resultIntent)
        // finish() only schedules the activity to close; onCreate keeps running, so the locale
        // steps below still execute.
        finish()
        // The locale comes from AppInfo.language. It becomes the JVM default and is applied to
        // this activity's resources through updateConfiguration.
        val myLocale = Locale(AppInfo.language)
        Locale.setDefault(myLocale)
        val res = resources
        val conf = Configuration(res.configuration)
        conf.setLocale(myLocale)
        res.updateConfiguration(conf, res.displayMetrics)
    }


}

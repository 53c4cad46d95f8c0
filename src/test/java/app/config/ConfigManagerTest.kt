package app.config

import app.facecheck.IntegrityLambda
import app.facematch.CallbackConsumer
import app.journey.ApiCaller
import com.google.gson.Gson
import `in`.gov.valberio.network.NetworkFixture
import `in`.gov.valberio.network.endpoints.token.TokenDetails
import `in`.gov.valberio.network.models.config.internal.AppConfiguration
import `in`.gov.valberio.network.models.token.Token
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import db.ErrorInfo
import `in`.gov.valberio.utility.errors.GenericException
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class ConfigManagerTest {

    /**
     * Behind the Play Integrity gate, the bootstrap's steps after the JWS: auth token, then the
     * configuration the token names (CertificateStep for a stored hash), then IntegrityLambda 6.
     */
    @Test
    fun configCall_storesAppConfig_andSetsTheSuccessFlag() {
        NetworkFixture().use { fixture ->
            fixture.bootstrap("TXN-CONFIG")
            // Read after the bootstrap but before the server's config is fetched, so the test can
            // show the token names a different config.
            val bundledHash = AppConfigManager.appConfiguration.configHash
            val manager = ApiCaller.configRepository as ConfigManager
            // The token comes from the test JWS, so no integrity check is needed.
            val token = manager.tokenRepository.fetchToken("TXN-CONFIG", TokenDetails(fixture.header, "test-jws", "", "")).blockingFirst() as Token
            var delivered: AppConfiguration? = null
            // The certificates are passed in a mutable holder that starts with the ones already
            // stored.
            val certificates = Ref.ObjectRef<Any?>().apply { element = AppConfigManager.appCertificates }
            // Keeps the delivered configuration and ignores the second argument.
            val listener: (Any?, Any?) -> Unit = { configuration, _ -> delivered = configuration as AppConfiguration }

            AppConfigManager.INSTANCE.fetchConfiguration(token.configHash)
                .blockingSubscribe(CallbackConsumer(IntegrityLambda(manager, listener, certificates, 6), 24))

            assertNotEquals(bundledHash, token.configHash)
            assertEquals(fixture.server.configHash(), delivered!!.configHash)
            // The configuration is stored as JSON under app_config.
            val stored = Gson().fromJson(fixture.pref("app_config"), AppConfiguration::class.java)
            assertEquals(fixture.server.configHash(), stored.configHash)
            // A batch size of 20 is the value TelemetryRepositoryImpl.shouldClear compares the
            // audit count with.
            assertEquals(20, stored.config.telemetry.batchSize)
            assertEquals("true", fixture.pref("success_flag_from_two_api"))
        }
    }

    /** Without a stored token no Authorization goes out; the server's 403-602 arrives as AuthFailed. */
    @Test
    fun configCall_withoutAToken_failsWithAuthFailed() {
        NetworkFixture().use { fixture ->
            fixture.bootstrap("TXN-AUTH")
            val manager = ApiCaller.configRepository as ConfigManager
            manager.tokenRepository.fetchToken("TXN-AUTH", TokenDetails(fixture.header, "test-jws", "", "")).blockingFirst()
            // A token is fetched and then cleared, so requestConfig runs with none stored.
            manager.tokenRepository.clearToken()

            val error = assertThrows(RuntimeException::class.java) { manager.requestConfig("TXN-AUTH").blockingFirst() }

            // The GenericException arrives as the cause of the RuntimeException that blockingFirst
            // throws.
            assertEquals(ErrorInfo.AuthFailed, (error.cause as GenericException).errorInfo)
        }
    }
}

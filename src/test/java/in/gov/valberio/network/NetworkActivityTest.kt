/*
 * Robolectric tests of the network module. NetworkFixture resets the process statics and the key
 * store, launches NetworkActivity, and serves HTTP from a local StandInServer. The first test
 * checks the activity's result and that creating it filled the static holders of AppConfigManager,
 * ApiCaller and AnalyticsEventFactory. The integrity tests run the config bootstrap, then read
 * encrypted prefs and the server's per-path call counts. The last test needs no fixture: it feeds
 * ErrorMapper synthetic HTTP 500 responses. Fixture tests open it with use, so the server is
 * closed even when an assertion throws.
 */
package `in`.gov.valberio.network

import app.capture.ApiErrorMapper
import app.config.AppConfigManager
import app.config.ConfigManager
import app.core.ConnectivityProvider
import app.facecheck.IntegrityLambda
import app.integrity.TokenManager
import app.journey.ApiCaller
import app.network.ErrorMapper
import db.ErrorInfo
import `in`.gov.valberio.utility.errors.GenericException
import io.reactivex.Observable
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import retrofit2.Response
import telemetry.analytics.AnalyticsEventFactory
import telemetry.analytics.AnalyticsStore

@RunWith(RobolectricTestRunner::class)
class NetworkActivityTest {

    @Test
    fun returns6744_andFillsTheHolders() {
        NetworkFixture().use { fixture ->
            val activity = shadowOf(fixture.activity)
            // The fixture only calls create(), yet a result and finishing state are already set,
            // so the activity finishes during onCreate.
            assertEquals(6744, activity.resultCode)
            assertTrue(activity.resultIntent.getBooleanExtra("network_module_result", false))
            assertTrue(fixture.activity.isFinishing)
            assertNotNull(AppConfigManager.configRepository)
            assertNotNull(AppConfigManager.bundledCertificates)
            assertNotNull(ApiCaller.configRepository)
            assertNotNull(ApiCaller.pidCaptureTask)
            assertNotNull(ApiCaller.telemetryRepository)
            assertNotNull(ApiCaller.callbackRepository)
            assertNotNull(AnalyticsEventFactory.traceManager)
            // The analytics store must use the same prefs handler as the config manager, compared
            // here with equals, so analytics writes land where the config module reads.
            assertEquals(AppConfigManager.sharedPrefHandler, AnalyticsStore.sharedPreferenceHandler)
        }
    }

    /** The Play Integrity step, run as the program runs it: Play services answer "not available". */
    @Test
    fun integrityStepFails_andSetsTheFailureFlag() {
        NetworkFixture().use { fixture ->
            assertEquals(ErrorInfo.InternalSNAPI1, fixture.bootstrap("TXN-INTEGRITY"))
            // The failure flag is stored as the string "true". The success flag and the JWS stay
            // absent, so no token was kept.
            assertEquals("true", fixture.pref("failure_flag_from_two_api"))
            assertEquals(null, fixture.pref("success_flag_from_two_api"))
            assertEquals(null, fixture.pref("key_jws"))
            // The nonce the integrity request was made for came from the server.
            assertEquals(1, fixture.server.calls["/faceRdService/v2/nonce"])
            // A null count means the token path was never requested: the bootstrap stopped after
            // fetching the nonce.
            assertEquals(null, fixture.server.calls["/faceRdService/v2/token"])
        }
    }

    /** A token for the server's nonce, which came without keys to check a token with, is refused. */
    @Test
    fun anIntegrityTokenThatCannotBeChecked_isRefused() {
        NetworkFixture().use { fixture ->
            fixture.bootstrap("TXN-UNCHECKED")
            // These casts hold only while ApiCaller is wired with a ConfigManager whose requester
            // is a TokenManager. Any other wiring throws ClassCastException here.
            val tokenManager = (ApiCaller.configRepository as ConfigManager).configRequester as TokenManager
            val security = AppConfigManager.appConfiguration.config.security

            // materialize turns the error into a notification, so blockingFirst returns it instead
            // of throwing.
            val outcome = Observable.create<String> { IntegrityLambda(tokenManager, security, it, 5).invoke("unchecked-token") }
                .materialize().blockingFirst()

            assertEquals(ErrorInfo.InternalSNAPI1, (outcome.error as GenericException).errorInfo)
            assertEquals(null, fixture.pref("key_jws"))
        }
    }

    /** An error status whose body is empty, or holds no error, still ends as the app's own error. */
    @Test
    fun anErrorStatusWithoutAnErrorInItsBody_becomesAnAppError() {
        val mapper = ErrorMapper<Any>("TXN-EMPTY", ConnectivityProvider(RuntimeEnvironment.getApplication()), ApiErrorMapper())
        // Both an empty body and a JSON object without an error must map to InternalAEH1.
        for (body in listOf("", "{}")) {
            val error = mapper.apply(HttpException(Response.error<Any>(500, body.toResponseBody()))).materialize().blockingFirst().error
            assertEquals(ErrorInfo.InternalAEH1, (error as GenericException).errorInfo)
        }
    }
}

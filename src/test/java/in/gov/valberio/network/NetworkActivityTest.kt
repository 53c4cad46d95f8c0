package `in`.gov.valberio.network

import app.config.AppConfigManager
import app.journey.ApiCaller
import db.ErrorInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import telemetry.analytics.AnalyticsEventFactory
import telemetry.analytics.AnalyticsStore

@RunWith(RobolectricTestRunner::class)
class NetworkActivityTest {

    @Test
    fun returns6744_andFillsTheHolders() {
        NetworkFixture().use { fixture ->
            val activity = shadowOf(fixture.activity)
            assertEquals(6744, activity.resultCode)
            assertTrue(activity.resultIntent.getBooleanExtra("network_module_result", false))
            assertTrue(fixture.activity.isFinishing)
            assertNotNull(AppConfigManager.configRepository)
            assertNotNull(AppConfigManager.bundledCertificates)
            assertNotNull(ApiCaller.invokeApi)
            assertNotNull(ApiCaller.apiFactory)
            assertNotNull(ApiCaller.apiConfig)
            assertNotNull(ApiCaller.apiClient)
            assertNotNull(AnalyticsEventFactory.traceManager)
            assertEquals(AppConfigManager.sharedPrefHandler, AnalyticsStore.sharedPreferenceHandler)
        }
    }

    /** The Play Integrity step, run as the program runs it: Play services answer "not available". */
    @Test
    fun integrityStepFails_andSetsTheFailureFlag() {
        NetworkFixture().use { fixture ->
            assertEquals(ErrorInfo.InternalSNAPI1, fixture.bootstrap("TXN-INTEGRITY"))
            assertEquals("true", fixture.pref("failure_flag_from_two_api"))
            assertEquals(null, fixture.pref("success_flag_from_two_api"))
            assertEquals(null, fixture.pref("key_jws"))
            // The nonce the integrity request was made for came from the server.
            assertEquals(1, fixture.server.calls["/faceRdService/v2/nonce"])
            assertEquals(null, fixture.server.calls["/faceRdService/v2/token"])
        }
    }
}

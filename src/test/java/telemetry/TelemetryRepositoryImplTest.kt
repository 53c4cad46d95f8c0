/*
 * Robolectric test of TelemetryRepositoryImpl.send against the local server from NetworkFixture.
 * It runs the config bootstrap, records one transition and flushes capture analytics into
 * encrypted prefs, builds the request, and sends it with a fixed JWS. It then reads the one JSON
 * body the server received and checks that both stored lists were removed.
 */
package telemetry

import app.journey.ApiCaller
import `in`.gov.valberio.network.NetworkFixture
import `in`.gov.valberio.network.models.telemetry.TelemetryResponse
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import telemetry.analytics.AnalyticsEventFactory
import telemetry.analytics.AnalyticsStore

@RunWith(RobolectricTestRunner::class)
class TelemetryRepositoryImplTest {

    /** A telemetry post behind the Play Integrity gate: the stored lists go out and are cleared. */
    @Test
    fun telemetryPost_clearsTheStoredLists() {
        NetworkFixture().use { fixture ->
            fixture.bootstrap("TXN-TELEMETRY")
            AnalyticsStore.instance.recordTransition(
                AnalyticsEventFactory.createTransitionEvent(AnalyticsEventFactory(), "Capture", AnalyticsEventFactory.lastStateName, 1000L, 250L, true, 12)
            )
            AnalyticsStore.flushCaptureAnalytics()
            val repository = ApiCaller.telemetryRepository as TelemetryRepositoryImpl
            val request = repository.telemetryRequest()

            // blockingSubscribe waits for the send to finish before the server's records are read.
            Observable.create<TelemetryResponse> { repository.send(Observable.just("test-jws"), "TXN-TELEMETRY", request, it) }
                .blockingSubscribe()

            // single() fails unless exactly one telemetry post arrived.
            val received = fixture.server.telemetry.single()
            assertEquals(1, received.getAsJsonArray("captureEvent").size())
            assertEquals("Capture", received.getAsJsonArray("transitionEvent").last().asJsonObject
                .getAsJsonObject("_data").get("state_name").asString)
            assertNull(fixture.pref("capture_array"))
            assertNull(fixture.pref("transition_array"))
        }
    }
}

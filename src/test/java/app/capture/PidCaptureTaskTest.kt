package app.capture

import android.os.Looper
import app.integrity.TokenManager
import app.journey.ApiCaller
import app.lambdas.IndexedCallback
import app.util.EncryptedPrefs
import `in`.gov.valberio.network.NetworkFixture
import `in`.gov.valberio.network.models.createPid.CaptureDetails
import `in`.gov.valberio.network.models.createPid.CaptureRequest
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import db.ErrorInfo
import `in`.gov.valberio.utility.errors.GenericException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Robolectric supplies the Android classes and the shadow main looper that these tests advance by
 * hand.
 */
@RunWith(RobolectricTestRunner::class)
class PidCaptureTaskTest {

    /**
     * Builds capture details with one transaction id, the fixture's header, parsed PidOptions, two
     * image strings and two float values.
     */
    private fun details(txnId: String, fixture: NetworkFixture): CaptureDetails {
        // The same txnId goes into CustOpts, so the options and the details name one transaction.
        val options = CaptureRequest.captureRequestFromXML(
            "<PidOptions ver=\"1.0\" env=\"P\"><Opts fCount=\"1\" fType=\"2\" pidVer=\"2.0\" format=\"0\"/>" +
                "<CustOpts><Param name=\"txnId\" value=\"" + txnId + "\"/></CustOpts></PidOptions>"
        )
        return CaptureDetails(txnId, fixture.header, options, listOf("aW1hZ2Ux", "aW1hZ2Uy"), floatArrayOf(0.25f, -0.5f))
    }

    /**
     * Wraps a step lambda into the Function type concatMap takes, with the index given.
     */
    private fun step(function: (Any?) -> Any?, index: Int) = IndexedFunction(function, index) as Function<Any?, ObservableSource<Any?>>

    /** signPid's chain behind the Play Integrity gate, from a JWS of the test's own. */
    @Test
    fun signPid_returnsTheServersPidDataForCaptureDetails() {
        NetworkFixture().use { fixture ->
            fixture.bootstrap("TXN-PID")
            val task = ApiCaller.pidCaptureTask
            val details = details("TXN-PID", fixture)

            // A fixed JWS stands in for the integrity step. Three steps follow at indices 2 to 4,
            // and blockingFirst waits for the first emitted value.
            val pid = Observable.just("test-jws")
                .concatMap(step(CaptureLambda(task, details, 1), 2))
                .concatMap(step(IndexedCallback(task, 6), 3))
                .concatMap(step(CaptureLambda(task, details, 0), 4))
                .blockingFirst() as String

            // pid is the assertion message, so a failure shows the returned document. fCount 2
            // matches the two images, not the Opts fCount of 1.
            assertTrue(pid, pid.startsWith("<PidData><Resp errCode=\"0\" errInfo=\"Success\" fCount=\"2\""))
            val faceData = fixture.server.lastFaceData!!
            // The server received the images in the order given.
            assertEquals(listOf("aW1hZ2Ux", "aW1hZ2Uy"), faceData.getAsJsonArray("images").map { it.asString })
            // The server's recorded ts must appear as the ts attribute, which ties the PidData to
            // this request.
            assertTrue(pid.contains("ts=\"" + faceData.get("ts").asString + "\""))
        }
    }

    /** signPid as the program calls it after a failed bootstrap: the bootstrap's error, flags cleared. */
    @Test
    fun signPid_afterAFailedBootstrap_reportsItsError() {
        NetworkFixture().use { fixture ->
            fixture.bootstrap("TXN-FAILED")
            var failure: Any? = null

            // Both callbacks return their argument. The error callback records what signPid
            // reports.
            ApiCaller.pidCaptureTask.signPid(details("TXN-FAILED", fixture), { it }, { failure = it; it })

            assertEquals(ErrorInfo.InternalSNAPI1, (failure as GenericException).errorInfo)
            // Both bootstrap flags must read null after the failure.
            assertNull(fixture.pref("failure_flag_from_two_api"))
            assertNull(fixture.pref("success_flag_from_two_api"))
        }
    }

    /** Each call waits its own 20 polls for the bootstrap, however long earlier calls polled. */
    @Test
    fun signPid_pollsAfreshOnEachCall() {
        NetworkFixture().use { fixture ->
            fixture.bootstrap("TXN-POLL")
            // Starts the polling with no failure flag stored.
            EncryptedPrefs.putEncryptedString(fixture.prefs, "failure_flag_from_two_api", null)
            val failures = mutableListOf<Any?>()
            // Each round waits 15 intervals of 500 ms (7500 ms) and then sets the failure flag.
            // That lies within 20 polls only if each call counts its own polls, because the second
            // call starts after the first has used 16 intervals.
            repeat(2) {
                ApiCaller.pidCaptureTask.signPid(details("TXN-POLL", fixture), { it }, { failures.add(it); it })
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15 * 500))
                EncryptedPrefs.putEncryptedString(fixture.prefs, "failure_flag_from_two_api", "true")
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            }

            // One InternalSNAPI1 per round, in order.
            assertEquals(listOf(ErrorInfo.InternalSNAPI1, ErrorInfo.InternalSNAPI1), failures.map { (it as GenericException).errorInfo })
        }
    }

    /** A server that rejects every token as expired: one fresh token is fetched, then the error is reported. */
    @Test
    fun signPid_whenTheServerKeepsRejectingTheToken_reportsItAfterOneRetry() {
        NetworkFixture().use { fixture ->
            TokenManager.storeToken(ApiCaller.pidCaptureTask.txnRepository as TokenManager, "test-jws", 600)
            // This test needs the bootstrap to go through, unlike the failure tests.
            assertEquals("completed", fixture.bootstrap("TXN-EXPIRED"))
            // A lifetime of 0 makes the server reject every token as expired.
            fixture.server.tokenLifetimeMillis = 0
            var failure: Any? = null

            ApiCaller.pidCaptureTask.signPid(details("TXN-EXPIRED", fixture), { it }, { failure = it; it })
            // Idles the main looper until the error arrives, for at most 30 s.
            fixture.awaitMain { failure != null }

            assertEquals(ErrorInfo.AuthTokenExpired, (failure as GenericException).errorInfo)
            // Exactly two createPidData calls: the first, and one retry with a fresh token.
            assertEquals(2, fixture.server.calls["/faceRdService/v2/createPidData"])
        }
    }
}

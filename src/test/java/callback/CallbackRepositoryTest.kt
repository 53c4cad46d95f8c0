/*
 * Checks the callback step of the online journey against the server from NetworkFixture. The
 * request XML names the server's callback URL in a callBackUrl parameter, and CallTask runs as the
 * source of an Observable. The test then compares the body the server received with the code,
 * message and data of the parsed reply.
 */
package callback

import app.journey.ApiCaller
import calls.CallTask
import `in`.gov.valberio.network.NetworkFixture
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class CallbackRepositoryTest {

    /** The online journey's callback (CoreViewUpdater's CallTask): XML POST to the request's URL. */
    @Test
    fun callbackPost_returnsTheParsedResponse() {
        NetworkFixture().use { fixture ->
            val requestXml = "<PidOptions ver=\"1.0\"><Opts fCount=\"1\"/><CustOpts>" +
                "<Param name=\"callBackUrl\" value=\"" + fixture.server.callbackUrl() + "\"/></CustOpts></PidOptions>"

            // blockingFirst subscribes on the calling thread and waits for the task's first
            // response.
            val response = Observable.create(CallTask(ApiCaller.callbackRepository, requestXml, "<PidData>result</PidData>", 9)).blockingFirst()

            assertEquals(listOf("<PidData>result</PidData>"), fixture.server.callbacks)
            assertEquals("0", response.responseCode)
            // 25 is the length of "<PidData>result</PidData>": 9 for the opening tag, 6 for the
            // text and 10 for the closing tag.
            assertEquals("Received 25 characters", response.responseMsg)
            val sha = MessageDigest.getInstance("SHA-256").digest("<PidData>result</PidData>".toByteArray())
            // data is expected to be the lowercase hex SHA-256 of the posted body. Formatter
            // treats a Byte as unsigned for %x, so -1 prints as "ff".
            assertEquals(sha.joinToString("") { "%02x".format(it) }, response.data)
        }
    }
}

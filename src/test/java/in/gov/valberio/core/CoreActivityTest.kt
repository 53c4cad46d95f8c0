/*
 * Runs whole journeys through JourneyFixture.run, given an action name and a PidOptions request.
 * Each test reads the result code and the core_activity_data extra. Error cases are compared with
 * the exact XML that CaptureResponse.forError produces, so every attribute counts. Three settings
 * shape a run: behindGates=false leaves out the JWS so the gate fails, answerDeviceChecks=false
 * lets the device checks run for real, and proceedOnGuide=false cancels on the guide. A request
 * with a callback URL has to be signed with fixture.sign to pass validation.
 */
package `in`.gov.valberio.core

import db.ErrorInfo
import host.ShadowYuvImage
import `in`.gov.valberio.network.models.createPid.CaptureResponse
import host.DeviceShadows
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The journeys as a caller starts them through the launcher (result 8537, core_activity_data). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowYuvImage::class, DeviceShadows.DevicePath::class, DeviceShadows.DeviceSu::class])
class CoreActivityTest {

    /**
     * The callBackUrl parameter is only added when a URL is given, so an offline request carries
     * only txnId.
     */
    private fun pidOptions(txnId: String, callBackUrl: String? = null) =
        "<PidOptions ver=\"1.0\" env=\"P\"><Opts fCount=\"1\" fType=\"2\" pidVer=\"2.0\" format=\"0\"/><CustOpts>" +
            "<Param name=\"txnId\" value=\"$txnId\"/>" +
            (callBackUrl?.let { "<Param name=\"callBackUrl\" value=\"$it\"/>" } ?: "") +
            "</CustOpts></PidOptions>"

    /**
     * Builds the expected error XML from an ErrorInfo. txnId is null when the request carries
     * none.
     */
    private fun errorResponse(error: ErrorInfo, txnId: String?) = CaptureResponse.forError(error.errorCode, error.message, txnId).toXML()

    @Test
    fun capture_endsWithTheErrorOfThePlayIntegrityGate() {
        JourneyFixture().use { fixture ->
            val result = fixture.run("CAPTURE", pidOptions("TXN-GATE"), behindGates = false)

            assertEquals(8537, result.resultCode)
            // Without a JWS the journey stops at the gate with InternalSNAPI1, still echoing the
            // transaction id.
            assertEquals(errorResponse(ErrorInfo.InternalSNAPI1, "TXN-GATE"), result.data!!.getStringExtra("core_activity_data"))
        }
    }

    @Test
    fun capture_behindTheGates_returnsThePidDataTheServerMadeOfTheCapturedFace() {
        JourneyFixture().use { fixture ->
            val result = fixture.run("CAPTURE", pidOptions("TXN-PID"))

            val pid = result.data!!.getStringExtra("core_activity_data")!!
            // The PID is passed as the assertion message so that a failure prints it.
            assertTrue(pid, pid.startsWith("<PidData><Resp errCode=\"0\" errInfo=\"Success\" fCount=\"1\""))
            val faceData = fixture.server.lastFaceData!!
            // The ts value the server received with the face must appear in the PID, which ties
            // the returned PID to this capture.
            assertTrue(pid.contains("ts=\"" + faceData.get("ts").asString + "\""))
            assertEquals(1, faceData.getAsJsonArray("images").size())
            assertEquals("in.gov.valberio.dallavan.face.CAPTURE", fixture.server.lastTokenData!!.get("intentName").asString)
            // Waits until the telemetry has been sent and the prefs have been cleared on the
            // sending thread.
            val telemetry = fixture.awaitTelemetry()
            val capture = telemetry.getAsJsonArray("captureEvent").single().asJsonObject.getAsJsonObject("_data")
            assertEquals("TXN-PID", capture.get("transaction_id").asString)
            // The launcher's build type is "release": its events name the production certificate.
            val transition = telemetry.getAsJsonArray("transitionEvent").first().asJsonObject.getAsJsonObject("_data")
            assertEquals("P", transition.get("certificate_used").asString)
            // Both event arrays are gone from the encrypted prefs once the telemetry has been
            // sent.
            assertNull(fixture.pref("capture_array"))
            assertNull(fixture.pref("transition_array"))
        }
    }

    @Test
    fun capture_withACallbackUrl_postsThePidThereAndReturnsAnEmptyString() {
        JourneyFixture().use { fixture ->
            val request = fixture.sign(pidOptions("TXN-ONLINE", fixture.server.callbackUrl()))
            val result = fixture.run("CAPTURE", request)

            assertEquals(8537, result.resultCode)
            // When the PID goes to the callback, the caller receives an empty string instead, and
            // the server records exactly one PID post.
            assertEquals("", result.data!!.getStringExtra("core_activity_data"))
            assertEquals(1, fixture.server.callbacks.size)
            assertTrue(fixture.server.callbacks[0].startsWith("<PidData><Resp errCode=\"0\""))
        }
    }

    @Test
    fun capture_withACallbackUrlButNoTrustedSignature_failsTheValidation() {
        JourneyFixture().use { fixture ->
            val result = fixture.run("CAPTURE", pidOptions("TXN-UNSIGNED", fixture.server.callbackUrl()))

            // Without a signature, the callback request fails validation and the server receives
            // no callback at all.
            assertEquals(errorResponse(ErrorInfo.InputRequestValidationFailed, "TXN-UNSIGNED"), result.data!!.getStringExtra("core_activity_data"))
            assertEquals(0, fixture.server.callbacks.size)
        }
    }

    /** The simulated device (as SecurityActivityTest sets it up) has no Play services. */
    @Test
    fun checkDevice_returnsTheOutcomeOfTheDeviceChecks() {
        JourneyFixture().use { fixture ->
            val result = fixture.run("CHECK_DEVICE", null, answerDeviceChecks = false)

            // answerDeviceChecks=false lets the real device checks run, and only the error code at
            // the start of the response is compared.
            assertEquals(8537, result.resultCode)
            val response = result.data!!.getStringExtra("core_activity_data")!!
            assertTrue(response, response.startsWith("<PidData><Resp errCode=\"" + ErrorInfo.UnsupportedGooglePlayService.errorCode + "\""))
        }
    }

    @Test
    fun cancelOnTheGuide_returnsUserAbortedJourney() {
        JourneyFixture().use { fixture ->
            val result = fixture.run("CAPTURE", pidOptions("TXN-CANCEL"), proceedOnGuide = false)

            // Declining on the guide screen ends the capture journey with UserAbortedJourney.
            assertEquals(errorResponse(ErrorInfo.UserAbortedJourney, "TXN-CANCEL"), result.data!!.getStringExtra("core_activity_data"))
        }
    }

    @Test
    fun aMalformedRequestOrAnActionWithoutJourney_isAnsweredAtOnce() {
        JourneyFixture().use { fixture ->
            val malformed = fixture.run("CAPTURE", "<PidOptions><CustOpts/></PidOptions>", behindGates = false)
            // Code 100 comes with a null transaction id because the malformed options carry no
            // txnId.
            assertEquals(
                CaptureResponse.forError(100, "Invalid PidOptions input. XML should strictly adhere to spec", null).toXML(),
                malformed.data!!.getStringExtra("core_activity_data")
            )
            // CHECK_LIGHTING is answered with InternalCA5 and no transaction id.
            val lighting = fixture.run("CHECK_LIGHTING", null, behindGates = false)
            assertEquals(errorResponse(ErrorInfo.InternalCA5, null), lighting.data!!.getStringExtra("core_activity_data"))
            // An empty call map shows that neither request reached the server.
            assertEquals(0, fixture.server.calls.size)
        }
    }
}

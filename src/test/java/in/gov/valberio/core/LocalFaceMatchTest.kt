/*
 * Runs LOCAL_FACE_MATCH journeys with documents the test builds itself. face draws a simple face
 * with AWT, and signedPhoto embeds it as a PNG in a SignedPhoto element. That element is signed
 * through the fixture and Base64-encoded. request places one or two such documents in a
 * localFaceMatchRequest, and match runs the journey and returns core_activity_data. Successful
 * responses are checked by their opening text, and errors are parsed with LocalFaceMatchResponse
 * and compared by code and message.
 */
package `in`.gov.valberio.core

import db.ErrorInfo
import host.ShadowYuvImage
import `in`.gov.valberio.network.models.localfacematch.LocalFaceMatchResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Base64
import javax.imageio.ImageIO

/**
 * LOCAL_FACE_MATCH through the launcher, behind the gates (a JWS of the test's own, the device
 * checks answered); the documents are SignedPhotos the test draws and signs with the KYC signer
 * whose certificate the stand-in server publishes.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowYuvImage::class])
class LocalFaceMatchTest {

    /** A light face on a dark background, eyes and mouth dark: the shapes the face detector finds. */
    private fun face(width: Int, height: Int, faceWidth: Int, faceHeight: Int, eyeDx: Int, eyeY: Int, eyeR: Int, mouthWidth: Int, mouthY: Int): BufferedImage {
        // For the sample face, the eyes fall at x 240−34=206 and 240+34=274, at y 296 with radius
        // 12. The 168x216 face oval is centred at (240, 320).
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color(60, 70, 90)
        g.fillRect(0, 0, width, height)
        g.color = Color(230, 200, 170)
        g.fillOval(width / 2 - faceWidth / 2, height / 2 - faceHeight / 2, faceWidth, faceHeight)
        g.color = Color(30, 30, 40)
        for (x in intArrayOf(width / 2 - eyeDx, width / 2 + eyeDx)) g.fillOval(x - eyeR, eyeY - eyeR, 2 * eyeR, 2 * eyeR)
        g.color = Color(120, 40, 50)
        // The mouth height is eyeR*5/6 with at least 4 pixels. A radius of 12 gives 10, and a
        // radius of 4 gives 3, which is raised to 4.
        g.fillRect(width / 2 - mouthWidth / 2, mouthY, mouthWidth, maxOf(eyeR * 5 / 6, 4))
        g.dispose()
        return image
    }

    /** The sample frames' face, at twice their size. */
    private val sampleFace get() = face(480, 640, 168, 216, 34, 296, 12, 56, 364)

    /** Another face: long and narrow, small close-set eyes high up, a small mouth low down. */
    private val otherFace get() = face(240, 320, 70, 150, 12, 120, 4, 20, 215)

    private fun b64(bytes: ByteArray) = Base64.getEncoder().encodeToString(bytes)

    private fun signedPhoto(fixture: JourneyFixture, image: BufferedImage, tamper: Boolean = false): String {
        // ImageIO writes the image as PNG bytes, which go Base64-encoded into the Pht attribute.
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        var signed = fixture.sign("<SignedPhoto referenceNo=\"REF-1\" dateTime=\"2026-01-02T03:04:05\" Pht=\"${b64(png)}\"/>")
        // The referenceNo is changed after signing, so the signed content no longer matches its
        // signature.
        if (tamper) signed = signed.replace("referenceNo=\"REF-1\"", "referenceNo=\"REF-2\"")
        // The whole signed XML is Base64-encoded without line breaks, so it becomes the text of a
        // Document element.
        return b64(signed.toByteArray())
    }

    /**
     * Documents are numbered from 1 (Document1, Document2), and the requestId attribute is omitted
     * when the id is null.
     */
    private fun request(requestId: String?, vararg documents: String) =
        "<localFaceMatchRequest" + (requestId?.let { " requestId=\"$it\"" } ?: "") + " language=\"en\" enableAutoCapture=\"y\">" +
            documents.mapIndexed { i, document -> "<Document${i + 1} docType=\"PHOTO\">$document</Document${i + 1}>" }.joinToString("") +
            "</localFaceMatchRequest>"

    private fun match(fixture: JourneyFixture, request: String): String {
        val result = fixture.run("LOCAL_FACE_MATCH", request)
        assertEquals(8537, result.resultCode)
        return result.data!!.getStringExtra("core_activity_data")!!
    }

    private fun assertError(expected: ErrorInfo, response: String) {
        val parsed = LocalFaceMatchResponse.fromXML(response)
        // The raw response is the assertion message, so a wrong code prints the full XML.
        assertEquals(response, expected.errorCode, parsed.errCode)
        assertEquals(expected.message, parsed.errInfo)
    }

    @Test
    fun aRequestWithoutRequestIdOrWithABadSignature_isRefused() {
        // The two refusals come in order: first a missing requestId gives InvalidTxn, then a
        // tampered first document gives SignatureFailedForDocumentOne.
        JourneyFixture().use { fixture ->
            assertError(ErrorInfo.InvalidTxn, match(fixture, request(null, signedPhoto(fixture, sampleFace))))
            assertError(ErrorInfo.SignatureFailedForDocumentOne, match(fixture, request("REQ-TAMPERED", signedPhoto(fixture, sampleFace, tamper = true))))
        }
    }

    @Test
    fun twoDocumentsOfTheSameFace_match() {
        JourneyFixture().use { fixture ->
            val small = face(240, 320, 84, 108, 17, 148, 6, 28, 182)
            // The second document is the sample face at half scale. Every size and position is
            // halved, for example a 240x320 image with eyes at y 148.
            val response = match(fixture, request("REQ-SAME", signedPhoto(fixture, sampleFace), signedPhoto(fixture, small)))

            assertTrue(response, response.startsWith("<localFaceMatchResponse requestId=\"REQ-SAME\" responseCode=\"0\""))
        }
    }

    @Test
    fun twoDocumentsOfDifferentFaces_failTheMatch() {
        JourneyFixture().use { fixture ->
            val response = match(fixture, request("REQ-OTHER", signedPhoto(fixture, sampleFace), signedPhoto(fixture, otherFace)))

            // The second face differs in shape, eye spacing and mouth position, and the match is
            // expected to fail with MatchFailed.
            assertError(ErrorInfo.MatchFailed, response)
        }
    }

    @Test
    fun oneDocument_isMatchedWithTheFaceTheCaptureScreenTakes() {
        JourneyFixture().use { fixture ->
            val response = match(fixture, request("REQ-LIVE", signedPhoto(fixture, sampleFace)))

            // With only one document, the face from the sample frames that JourneyFixture
            // installed during its setup serves as the second face.
            assertTrue(response, response.startsWith("<localFaceMatchResponse requestId=\"REQ-LIVE\" responseCode=\"0\""))
        }
    }
}

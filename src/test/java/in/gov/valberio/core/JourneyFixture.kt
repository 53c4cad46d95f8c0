package `in`.gov.valberio.core

import android.content.Intent
import app.config.AppConfigManager
import app.util.EncryptedPrefs
import com.google.gson.Gson
import com.google.gson.JsonObject
import host.CaptureHost
import host.JourneyHost
import `in`.gov.valberio.network.NetworkFixture
import `in`.gov.valberio.security.SecurityActivity
import `in`.gov.valberio.utility.errors.ErrorInformation
import org.apache.xml.security.signature.XMLSignature
import org.apache.xml.security.transforms.Transforms
import shared.LocalFaceMatcher
import standin.StandInServer
import java.io.File
import java.io.StringReader
import java.io.StringWriter
import java.security.PrivateKey
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import org.xml.sax.InputSource
import prefs.PrefsClient
import prefs.PrefsMode

/**
 * A caller and a device for the journeys through the launcher: the stand-in server as the backend,
 * fresh process state, the sample frames before the camera, and the XML signer of KYC documents
 * whose certificate the stand-in server publishes (stubs/test/resources/standin/signer.p12).
 */
internal class JourneyFixture : AutoCloseable {
    val server: StandInServer = StandInServer().start()

    init {
        NetworkFixture.resetProcessState()
        CaptureHost.resetCaptureState()
        LocalFaceMatcher.instance = null
        CaptureHost.install(File("stubs/samples/frames"))
        System.setProperty("mellanix.baseUrl", server.baseUrl())
    }

    /**
     * The journey as the caller starts it. Behind the gates, the test hands the token repository a
     * JWS of its own and (unless told otherwise) answers the device checks with success.
     */
    fun run(
        action: String,
        request: String?,
        behindGates: Boolean = true,
        answerDeviceChecks: Boolean = behindGates,
        proceedOnGuide: Boolean = true,
    ): JourneyHost.Result {
        val host = JourneyHost(
            jws = if (behindGates) "test-jws" else null,
            proceedOnGuide = proceedOnGuide,
            answer = { intent ->
                if (answerDeviceChecks && intent.component?.className == SecurityActivity::class.java.name) {
                    2457 to Intent().putExtra("security_module_result", Gson().toJson(ErrorInformation(0, "SUCCESS", null)))
                } else {
                    null
                }
            },
        )
        return host.run("in.gov.valberio.dallavan.face.$action", request)
    }

    fun pref(key: String): String? = EncryptedPrefs.getEncryptedString(AppConfigManager.sharedPrefHandler, key)

    private fun dataReset() =
        (AppConfigManager.sharedPrefHandler as PrefsClient).getPreferences(PrefsMode.CIPHER).getBoolean("is_Data_Reset", false)

    /**
     * The telemetry the journey sent once its result was back, after clearTelemetry has finished on the
     * send's thread: its last write sets is_Data_Reset, which the send set to false before posting.
     */
    fun awaitTelemetry(): JsonObject {
        val deadline = System.currentTimeMillis() + 30000
        while ((server.telemetry.isEmpty() || !dataReset()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        return server.telemetry.single()
    }

    /** xml with an enveloped RSA-SHA256 signature of the test signer (no KeyInfo). */
    fun sign(xml: String): String {
        org.apache.xml.security.Init.init()
        val factory = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }
        val document = factory.newDocumentBuilder().parse(InputSource(StringReader(xml)))
        val signature = XMLSignature(document, "", XMLSignature.ALGO_ID_SIGNATURE_RSA_SHA256)
        document.documentElement.appendChild(signature.element)
        val transforms = Transforms(document)
        transforms.addTransform(Transforms.TRANSFORM_ENVELOPED_SIGNATURE)
        transforms.addTransform(Transforms.TRANSFORM_C14N_EXCL_OMIT_COMMENTS)
        signature.addDocument("", transforms, "http://www.w3.org/2001/04/xmlenc#sha256")
        signature.sign(privateKey)
        val out = StringWriter()
        TransformerFactory.newInstance().newTransformer().transform(DOMSource(document), StreamResult(out))
        return out.toString()
    }

    override fun close() {
        System.clearProperty("mellanix.baseUrl")
        server.close()
    }

    companion object {
        val privateKey = StandInServer.signer().getKey("signer", StandInServer.SIGNER_PASSWORD.toCharArray()) as PrivateKey
    }
}

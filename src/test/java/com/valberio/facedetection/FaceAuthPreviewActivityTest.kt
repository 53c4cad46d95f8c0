/*
 * Drives FaceAuthPreviewActivity under Robolectric. Camera frames come from PNG folders handed to
 * CaptureHost. Each test installs its frames (or none) and opens the activity with intent extras
 * through open(). It then steps frames through CaptureHost.step and reads either the prompt in
 * txtDistance or the result code and extras the activity finishes with. A blink capture needs two
 * preparations done first. supplyModelKey puts an RSA-wrapped model key and IV into the secure
 * prefs, and awaitSession waits for MlConnection, whose model loads on another thread.
 * resetProcessState runs before every test so that frames, capture state and keystore keys from
 * one test cannot affect the next.
 */
package com.valberio.facedetection

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import android.util.Base64
import android.view.View
import androidx.camera.lifecycle.ProcessCameraProvider
import com.google.gson.JsonParser
import host.CaptureHost
import host.ShadowYuvImage
import `in`.gov.valberio.mellanix.R
import ml.MlConnection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import prefs.PrefsClient
import prefs.PrefsMode
import securestore.KeyAlias
import securestore.SecureKeyStore
import standin.AndroidKeyStoreProvider
import java.io.File
import java.time.Duration
import java.util.Properties
import javax.crypto.Cipher

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowYuvImage::class])
class FaceAuthPreviewActivityTest {
    /**
     * Each test's frame folders go here and are deleted after it.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Getters, so every use reads the application and main looper of the running test rather than
     * values fixed at construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val looper get() = shadowOf(Looper.getMainLooper())

    /**
     * Clearing keys after installing the keystore provider drops any TokenRSAKey an earlier test
     * generated. Without that, a model key could unwrap in a test that never supplied one.
     */
    @Before
    fun resetProcessState() {
        CaptureHost.resetCaptureState()
        CaptureHost.install(null)
        AndroidKeyStoreProvider.install()
        AndroidKeyStoreProvider.deleteAllKeys()
    }

    @Test
    fun showsTheHeaderTexts() {
        // With cameraToggle "N", the lens switch is hidden. The version extra "1.3.1" is shown
        // with a "v" prefix, and the date extra is shown exactly as passed.
        val activity = open(cameraUsage = "F", cameraToggle = "N").get()
        assertEquals(activity.getString(R.string.title_name), text(activity, R.id.appNameTv))
        assertEquals("v1.3.1", text(activity, R.id.appVersionTv))
        assertEquals("v1.3.1d s", text(activity, R.id.tv_app_info))
        assertEquals("Txn ID: TXN-1", text(activity, R.id.tv_txn_Id))
        assertEquals("2024-01-02T03:04:05", text(activity, R.id.tv_date_time))
        assertEquals("Bank || AUA1", text(activity, R.id.tv_aua_details))
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.facing_switch)!!.visibility)
    }

    @Test
    fun showsWhicheverAuaDetailIsGivenAndTheLensTheCallerAsks() {
        // An empty auaName leaves only the code. cameraUsage "B" selects lensFacing 1, and
        // cameraToggle "Y" shows the switch.
        val codeOnly = open(auaName = "", cameraUsage = "B", cameraToggle = "Y").get()
        assertEquals("AUA1", text(codeOnly, R.id.tv_aua_details))
        assertEquals(1, codeOnly.lensFacing)
        assertEquals(View.VISIBLE, codeOnly.findViewById<View>(R.id.facing_switch)!!.visibility)
        // With the defaults, cameraUsage "" selects lensFacing 0, and an empty auaCode leaves only
        // the name.
        val nameOnly = open(auaCode = "").get()
        assertEquals("Bank", text(nameOnly, R.id.tv_aua_details))
        assertEquals(0, nameOnly.lensFacing)
    }

    @Test
    fun anEmptyFrameShowsFaceNotDetected() {
        CaptureHost.install(emptyFrames())
        val activity = open().get()
        // A uniformly coloured frame holds no face shapes, so two steps are enough for the prompt
        // to settle on face-not-detected.
        repeat(2) { CaptureHost.step(activity) }
        assertEquals(activity.getString(R.string.face_not_detected), text(activity, R.id.txtDistance))
    }

    @Test
    fun aFaceInsideTheCircleShowsBlinkToCapture() {
        CaptureHost.install(frames("frame_1_open.png"))
        val activity = open().get()
        // The third step sees the open-eyed sample face. A positive lastTickMillis shows the frame
        // loop recorded when it ran.
        repeat(3) { CaptureHost.step(activity) }
        assertEquals(activity.getString(R.string.blink_to_capture), text(activity, R.id.txtDistance))
        assertTrue(activity.lastTickMillis > 0)
    }

    @Test
    fun aBlinkReturnsTheCaptureWithLivenessPassedWhenTheModelKeyIsThere() {
        // The key must be in the prefs before the activity opens and its session loads the
        // liveness model.
        supplyModelKey()
        CaptureHost.install(frames("frame_1_open.png", "frame_2_closed.png", "frame_3_open.png"))
        val activity = open().get()
        // runUntilFinished only makes sense once the session exists, and the assertion below
        // confirms the liveness model loaded.
        awaitSession()
        assertNotNull(MlConnection.livenessModel)
        runUntilFinished(activity)

        val result = shadowOf(activity)
        assertEquals(19800, result.resultCode)
        val data = result.resultIntent
        assertEquals(activity.getString(R.string.liveness_passed), data.getStringExtra("keyLivenessMessage"))
        // With the key present, the score comes back under 0.1. The test without the key expects
        // exactly 1.0.
        assertTrue(data.getFloatExtra("FCLibLivenessScore", 1f) < 0.1f)
        val landmarks = JsonParser.parseString(data.getStringExtra("keyJson")).asJsonObject
        val leftEye = landmarks.getAsJsonObject("leftEye")
        val rightEye = landmarks.getAsJsonObject("rightEye")
        // The sample face's eyes sit at x 103 and 137, y 148 of its 240x320 frame; the subject's left is the image's right.
        assertEquals(137.0, leftEye.get("leftEyeX").asDouble, 1.5)
        assertEquals(103.0, rightEye.get("rightEyeX").asDouble, 1.5)
        assertEquals(148.0, leftEye.get("leftEyeY").asDouble, 1.5)
        // The mouth lies below y 180, well under the eyes at y 148.
        assertTrue(landmarks.getAsJsonObject("mouthBottom").get("mouthBottomY").asDouble > 180)
        assertEquals("16.1.5", data.getStringExtra("FCLibVersionMLKit"))
        assertEquals("liveness_model_v002.txt", data.getStringExtra("FCLibVersionLiveness"))
        assertEquals("FrontCamera", data.getStringExtra("CameraUsed"))
        assertEquals(2.0f, data.getFloatExtra("FCLibFocusDistance", 0f))
        assertTrue(data.getLongExtra("FCLibCountFaceDet", 0) > 0)
        assertTrue(data.getLongExtra("FCLibCountBlink", 0) > 0)
        assertTrue(data.hasExtra("FCLibDurationTotal") && data.hasExtra("FCLibDurationLiveness"))

        // The full frame is stored as Base64 in the plain prefs under keyFullImage. Its decoded
        // size, 240x320, matches the sample frames.
        val image = PrefsClient(app).getPreferences(PrefsMode.PLAIN).getString("keyFullImage", null)
        val bytes = Base64.decode(image, Base64.DEFAULT)
        val decoded: Bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertEquals(240, decoded.width)
        assertEquals(320, decoded.height)
    }

    @Test
    fun withoutTheModelKeyTheCaptureReportsLivenessFailed() {
        CaptureHost.install(frames("frame_1_open.png", "frame_2_closed.png", "frame_3_open.png"))
        val activity = open().get()
        awaitSession()
        runUntilFinished(activity)

        val data = shadowOf(activity).resultIntent
        assertEquals(19800, shadowOf(activity).resultCode)
        assertEquals(activity.getString(R.string.liveness_failed), data.getStringExtra("keyLivenessMessage"))
        assertEquals(1.0f, data.getFloatExtra("FCLibLivenessScore", 0f))
    }

    @Test
    fun switchingToTheBackCameraKeepsCapturing() {
        supplyModelKey()
        CaptureHost.install(frames("frame_1_open.png", "frame_2_closed.png", "frame_3_open.png"))
        val activity = open(cameraUsage = "F", cameraToggle = "Y").get()
        awaitSession()
        // The switch is clicked after the session is ready, and looper.idle runs the camera
        // rebinding the click posts.
        activity.findViewById<View>(R.id.facing_switch)!!.performClick()
        looper.idle()
        assertEquals(1, activity.lensFacing)
        runUntilFinished(activity)

        val data = shadowOf(activity).resultIntent
        assertEquals(19800, shadowOf(activity).resultCode)
        // The extra reports the lens in use at capture time, not the one requested in the intent.
        assertEquals("BackCamera", data.getStringExtra("CameraUsed"))
        assertEquals(activity.getString(R.string.liveness_passed), data.getStringExtra("keyLivenessMessage"))
    }

    @Test
    fun aSwitchToALensTheDeviceLacksKeepsTheCurrentOne() {
        // The camera repository is left with only lens 0, so a switch has nothing to move to.
        ProcessCameraProvider.getInstance(app).get().mCameraX.mCameraRepository.setLensFacings(0)
        CaptureHost.install(frames("frame_1_open.png"))
        val activity = open().get()
        activity.findViewById<View>(R.id.facing_switch)!!.performClick()
        looper.idle()
        assertEquals(0, activity.lensFacing)
        repeat(3) { CaptureHost.step(activity) }
        assertEquals(activity.getString(R.string.blink_to_capture), text(activity, R.id.txtDistance))
    }

    @Test
    fun theBackCameraAsksToMoveCloserOrFartherByFocusDistance() {
        CaptureHost.install(frames("frame_1_open.png"))
        // The prompt depends on the focus distance the camera provider reports. Two steps at each
        // value let the prompt follow the change: 0.5 asks to move closer, 8 asks to move farther.
        ProcessCameraProvider.focusDistance = 0.5f
        val activity = open(cameraUsage = "B").get()
        repeat(2) { CaptureHost.step(activity) }
        assertEquals(activity.getString(R.string.please_move_closer), text(activity, R.id.txtDistance))
        ProcessCameraProvider.focusDistance = 8f
        repeat(2) { CaptureHost.step(activity) }
        assertEquals(activity.getString(R.string.please_move_farther), text(activity, R.id.txtDistance))
    }

    @Test
    fun returns102AfterThirtySecondsWithoutCapture() {
        CaptureHost.install(emptyFrames())
        val activity = open().get()
        // Not yet finishing at 29 s but finishing after one more second places the timeout between
        // 29 and 30 s, ending with result 102 and Timeout set.
        looper.idleFor(Duration.ofSeconds(29))
        assertTrue(!activity.isFinishing)
        looper.idleFor(Duration.ofSeconds(1))
        assertTrue(activity.isFinishing)
        assertEquals(102, shadowOf(activity).resultCode)
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("Timeout", false))
    }

    @Test
    fun returns101WhenComingBackFromTheBackground() {
        CaptureHost.install(emptyFrames())
        val controller = open()
        // A pause and stop followed by start and resume imitates leaving the app and coming back.
        // The next 500 ms of idling let the posted result 101 go out.
        controller.pause().stop()
        controller.start().resume()
        looper.idleFor(Duration.ofMillis(500))
        assertEquals(101, shadowOf(controller.get()).resultCode)
        assertTrue(shadowOf(controller.get()).resultIntent.getBooleanExtra("ComingFromBackground", false))
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun backCancelsTheCapture() {
        val activity = open().get()
        // Back ends the capture with RESULT_CANCELED rather than with a result intent of its own.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    /**
     * setup() takes the activity through create, start and resume. The looper is then idled so
     * that work posted during start-up has run before the test reads any view.
     */
    private fun open(cameraUsage: String = "", cameraToggle: String = "", auaCode: String = "AUA1", auaName: String = "Bank"): ActivityController<FaceAuthPreviewActivity> {
        val intent = Intent(app, FaceAuthPreviewActivity::class.java)
            .putExtra("AppVersion", "1.3.1")
            .putExtra("Flavor", "staging")
            .putExtra("TxnId", "TXN-1")
            .putExtra("DateAndTime", "2024-01-02T03:04:05")
            .putExtra("isDebugEnable", true)
            .putExtra("cameraToggle", cameraToggle)
            .putExtra("cameraUsage", cameraUsage)
            .putExtra("auaCode", auaCode)
            .putExtra("auaName", auaName)
        val controller = Robolectric.buildActivity(FaceAuthPreviewActivity::class.java, intent).setup()
        looper.idle()
        return controller
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<android.widget.TextView>(id)!!.text.toString()

    /** Copies sample frames of the start example into a folder of their own, in the given order. */
    private fun frames(vararg names: String): File {
        val folder = tmp.newFolder()
        // The two-digit index prefix makes name order match argument order, for example
        // 00_frame_1_open.png before 01_frame_2_closed.png.
        names.forEachIndexed { i, name -> File("stubs/samples/frames", name).copyTo(File(folder, "%02d_%s".format(i, name))) }
        return folder
    }

    private fun emptyFrames(): File {
        val folder = tmp.newFolder()
        // A single flat colour at the samples' 240x320 size gives the detector a frame with
        // nothing to find.
        val frame = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3C465A.toInt()) }
        File(folder, "empty.png").outputStream().use { frame.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return folder
    }

    /** Stores the model key as the token response does: RSA-wrapped to the app's TokenRSAKey, in the secure prefs. */
    private fun supplyModelKey() {
        // The key and IV are read as Base64 text from a properties file.
        val keyFile = Properties().apply { File("stubs/test/resources/standin/model-key.properties").inputStream().use { load(it) } }
        SecureKeyStore.generateKeyPair(KeyAlias.TokenRSAKey)
        val publicKey = SecureKeyStore.getPublicKey(KeyAlias.TokenRSAKey)
        fun wrap(base64: String): String {
            // RSA/ECB/OAEP with SHA-1 and MGF1 is the padding the stored values are wrapped with
            // here. The raw bytes are encrypted and the result is re-encoded as Base64.
            val cipher = Cipher.getInstance("RSA/ECB/OAEPwithSHA-1andMGF1Padding").apply { init(Cipher.ENCRYPT_MODE, publicKey) }
            return Base64.encodeToString(cipher.doFinal(Base64.decode(base64.trim(), Base64.DEFAULT)), Base64.DEFAULT)
        }
        // The store is built with the same AppVersion and Flavor values that open() puts in the
        // intent.
        val keyStore = SecureKeyStore(app, "1.3.1", "staging")
        keyStore.preferences.edit()
            .putString(keyStore.secretKeyName, wrap(keyFile.getProperty("key")))
            .putString(keyStore.ivKeyName, wrap(keyFile.getProperty("iv")))
            .commit()
    }

    /** Waits for the SDK session (model loading runs on its own thread). */
    private fun awaitSession() {
        // Polls every 10 ms for up to 10 s. If the session never appears, the function still
        // returns, and the test fails at its later assertions.
        val deadline = System.currentTimeMillis() + 10_000
        while (MlConnection.connection == null && System.currentTimeMillis() < deadline) Thread.sleep(10)
        looper.idle()
    }

    private fun runUntilFinished(activity: FaceAuthPreviewActivity) {
        var frames = 0
        // Steps at most 20 frames and stops as soon as the activity is finishing.
        while (!activity.isFinishing && frames++ < 20) CaptureHost.step(activity)
        assertTrue("no result after $frames frames", activity.isFinishing)
    }
}

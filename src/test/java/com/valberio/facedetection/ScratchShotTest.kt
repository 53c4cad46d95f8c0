package com.valberio.facedetection

import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import androidx.camera.lifecycle.ProcessCameraProvider
import host.CaptureHost
import host.ShadowYuvImage
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowYuvImage::class])
class ScratchShotTest {
    @Test
    fun detect() {
        val d = com.google.mlkit.vision.face.internal.FaceDetectorImpl(face.model.FaceDetectorOptions(2, 2, 1))
        for (f in File("stubs/samples/frames").listFiles()!!.sorted()) {
            val bytes = f.readBytes()
            val bmp = android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            val faces = d.process(j9.ImageInput(bmp)).result
            println("DETECT " + f.name + " " + faces.map { it.boundingBox.toString() + " L=" + it.leftEyeOpenProbability + " R=" + it.rightEyeOpenProbability + " yaw=" + it.headAngle + " lm=" + it.landmarks.map { l -> l.type.toString() + ":" + l.position } })
        }
    }

    @Test
    fun shot() {
        CaptureHost.install(File("stubs/samples/frames"))
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, FaceAuthPreviewActivity::class.java).putExtra("AppVersion", "1.3.1").putExtra("Flavor", "prod").putExtra("TxnId", "T").putExtra("DateAndTime", "now").putExtra("cameraToggle", "").putExtra("cameraUsage", "").putExtra("auaCode", "A").putExtra("auaName", "B")
        val a = Robolectric.buildActivity(FaceAuthPreviewActivity::class.java, intent).setup().get()
        println("OPENED clock=" + android.os.SystemClock.uptimeMillis() + " frames=" + ProcessCameraProvider.framesDelivered)
        shadowOf(Looper.getMainLooper()).idle()
        println("IDLED clock=" + android.os.SystemClock.uptimeMillis() + " frames=" + ProcessCameraProvider.framesDelivered + " mode=" + org.robolectric.annotation.LooperMode.Mode.values().toList())
        for (i in 0 until 3) {
            val lp = shadowOf(Looper.getMainLooper())
            lp.idleFor(java.time.Duration.ofMillis(100))
            println("  after idleFor clock=" + android.os.SystemClock.uptimeMillis() + " frames=" + ProcessCameraProvider.framesDelivered + " text=" + a.binding?.messageText?.text)
            a.cameraBinding?.executor?.submit {}?.get()
            lp.idle()
            println("  after idle text=" + a.binding?.messageText?.text + " stage=" + viewmodel.PreviewViewModel.stage)
            val bmp = CaptureHost.drawWindow(a)
            lp.idle()
            File("/tmp/cap-shot-$i.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("STEP $i clock=" + android.os.SystemClock.uptimeMillis() + " frames=" + ProcessCameraProvider.framesDelivered + " code=" + shadowOf(a).resultCode + " text=" + a.binding?.messageText?.text + " pair=" + a.booleanPair.first + "," + a.booleanPair.second + " finishing=" + a.isFinishing + " size=" + bmp.width + "x" + bmp.height)
        }
    }
}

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
    fun shot() {
        CaptureHost.install(File("stubs/samples/frames"))
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, FaceAuthPreviewActivity::class.java).putExtra("AppVersion", "1.3.1").putExtra("Flavor", "prod").putExtra("TxnId", "T").putExtra("DateAndTime", "now").putExtra("cameraToggle", "").putExtra("cameraUsage", "").putExtra("auaCode", "A").putExtra("auaName", "B")
        val a = Robolectric.buildActivity(FaceAuthPreviewActivity::class.java, intent).setup().get()
        println("OPENED clock=" + android.os.SystemClock.uptimeMillis() + " frames=" + ProcessCameraProvider.framesDelivered)
        shadowOf(Looper.getMainLooper()).idle()
        println("IDLED clock=" + android.os.SystemClock.uptimeMillis() + " frames=" + ProcessCameraProvider.framesDelivered + " mode=" + org.robolectric.annotation.LooperMode.Mode.values().toList())
        for (i in 0 until 3) {
            val bmp = CaptureHost.step(a)
            File("/tmp/cap-shot-$i.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("STEP $i clock=" + android.os.SystemClock.uptimeMillis() + " frames=" + ProcessCameraProvider.framesDelivered + " code=" + shadowOf(a).resultCode + " text=" + a.binding?.messageText?.text + " pair=" + a.booleanPair.first + "," + a.booleanPair.second + " finishing=" + a.isFinishing + " size=" + bmp.width + "x" + bmp.height)
        }
    }
}

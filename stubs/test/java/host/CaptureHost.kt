package host

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.camera2.CaptureResult
import android.os.Looper
import android.os.SystemClock
import androidx.camera.lifecycle.ProcessCameraProvider
import app.runtime.SessionManager
import com.valberio.facedetection.FaceAuthPreviewActivity
import com.valberio.facedetection.utils.GraphicOverlay
import ml.MlConnection
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.TotalCaptureResultBuilder
import viewmodel.PreviewViewModel
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * Host side of the camera stand-in for Robolectric, which neither draws views nor encodes YUV to JPEG (see
 * ShadowYuvImage, which the test or host registers). The capture screen learns whether the face lies inside its
 * target only when its overlay is drawn, so the host draws the window once per delivered frame.
 */
object CaptureHost {
    private var drawnFrames = 0L

    /** Fresh capture-screen statics and a device with a front and a back lens, as in a new process. */
    fun resetCaptureState() {
        PreviewViewModel.stage = 0
        SessionManager.instance = null
        SessionManager.isInitialized = false
        MlConnection.connection = null
        MlConnection.livenessModel = null
        GraphicOverlay.maskBitmap = null
        ProcessCameraProvider.focusDistance = 2.0f
        ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication()).get().mCameraX.mCameraRepository
            .setLensFacings(0, 1)
    }

    /**
     * Frames from the image files of [frames] (null: none); capture results carry the lens's focus distance. The
     * choreographer no longer moves the clock by itself and runs its frames 1 ms after they are asked for, so
     * frames come only as the host's clock moves.
     */
    fun install(frames: File?) {
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1))
        ProcessCameraProvider.frameFolder = frames
        ProcessCameraProvider.captureResultFactory = ProcessCameraProvider.CaptureResultFactory { focusDistance ->
            TotalCaptureResultBuilder.newBuilder().set(CaptureResult.LENS_FOCUS_DISTANCE, focusDistance).build()
        }
    }

    /**
     * For tests (paused main looper, after [install]): one camera frame. Moves the clock until the camera delivers
     * its next frame, lets face detection on it and the screen's work after it finish, then draws the window and
     * lets the screen react to the drawing; returns the drawing.
     */
    fun step(activity: FaceAuthPreviewActivity): Bitmap {
        val looper = shadowOf(Looper.getMainLooper())
        val delivered = ProcessCameraProvider.framesDelivered
        val deadline = SystemClock.uptimeMillis() + 2L * ProcessCameraProvider.frameIntervalMs
        while (ProcessCameraProvider.framesDelivered == delivered && SystemClock.uptimeMillis() < deadline) {
            looper.idleFor(Duration.ofMillis(1))
        }
        settle(activity)
        val window = drawWindow(activity)
        settle(activity)
        return window
    }

    /** Runs the work the frame started, on the detector's thread and the main thread, for 10 ms of the clock. */
    private fun settle(activity: FaceAuthPreviewActivity) {
        repeat(10) {
            activity.faceDetector?.executor?.let { executor ->
                if (!executor.isShutdown) executor.submit {}.get(10, TimeUnit.SECONDS)
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        }
    }

    /** For a host whose main looper keeps time on its own: draws the window once per frame delivered since. */
    fun drawIfNewFrame(activity: Activity): Bitmap? {
        val delivered = ProcessCameraProvider.framesDelivered
        if (delivered == drawnFrames) return null
        drawnFrames = delivered
        return drawWindow(activity)
    }

    /** Draws the activity's window into a bitmap (needs Robolectric's NATIVE graphics mode to show pixels). */
    fun drawWindow(activity: Activity): Bitmap {
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(decor.width, 1), maxOf(decor.height, 1), Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        return bitmap
    }
}

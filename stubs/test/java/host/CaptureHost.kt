package host

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.camera2.CaptureResult
import android.os.Looper
import androidx.camera.lifecycle.ProcessCameraProvider
import com.valberio.facedetection.FaceAuthPreviewActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.TotalCaptureResultBuilder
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

    /**
     * Frames from the image files of [frames] (null: none); capture results carry the lens's focus distance. The
     * choreographer no longer moves the clock by itself, so frames come only as the host's clock moves.
     */
    fun install(frames: File?) {
        ShadowChoreographer.setPaused(true)
        ProcessCameraProvider.frameFolder = frames
        ProcessCameraProvider.captureResultFactory = ProcessCameraProvider.CaptureResultFactory { focusDistance ->
            TotalCaptureResultBuilder.newBuilder().set(CaptureResult.LENS_FOCUS_DISTANCE, focusDistance).build()
        }
    }

    /**
     * For tests (paused main looper): one camera frame. Moves the clock by one frame interval, waits until face
     * detection on the frame has finished, runs the main thread's work, then draws the window; returns the drawing.
     */
    fun step(activity: FaceAuthPreviewActivity): Bitmap {
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofMillis(ProcessCameraProvider.frameIntervalMs.toLong()))
        activity.cameraBinding?.executor?.let { executor ->
            if (!executor.isShutdown) executor.submit {}.get(10, TimeUnit.SECONDS)
        }
        looper.idle()
        val window = drawWindow(activity)
        looper.idle()
        return window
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

package app.facecheck

import android.graphics.Bitmap
import app.face.FaceDetectorWrapper
import app.face.FaceOverlayDrawable
import app.face.ResultListHandler
import com.valberio.facedetection.utils.GraphicOverlay
import detection.toDetectionResult
import face.model.DetectedFace
import kotlinx.coroutines.CoroutineScope

/**
 * Handles the faces found in one frame, on the main thread: the face-found listener learns whether there is exactly
 * one face, the landmarks listener gets its landmarks, the overlay gets a graphic per face (which reports on the next
 * draw whether the face lies inside the target and is upright), and with exactly one face the frame goes to the blink
 * check.
 */
class DetectionResultHandler(
    private val overlay: GraphicOverlay,
    private val processor: VisionProcessorBase,
    private val faces: Any?,
    private val bitmap: Bitmap?,
    @Suppress("UNUSED_PARAMETER") continuation: Any?
) : (CoroutineScope, Any?) -> Any? {

    override fun invoke(scope: CoroutineScope, continuation: Any?): Any? {
        val wrapper = processor as FaceDetectorWrapper
        val detected = (faces as List<*>).map { it as DetectedFace }
        processor.frameCount++
        overlay.clear()
        ResultListHandler(wrapper, 0).invoke(detected)
        ResultListHandler(wrapper, 1).invoke(detected)
        if (detected.isEmpty()) {
            overlay.add(FaceOverlayDrawable(overlay, null, wrapper.faceValidationListener))
        }
        for (face in detected) {
            overlay.add(FaceOverlayDrawable(overlay, face, wrapper.faceValidationListener))
        }
        if (detected.size == 1 && bitmap != null) {
            val face = detected[0]
            val eyesOpen = Pair(face.leftEyeOpenProbability ?: 0f, face.rightEyeOpenProbability ?: 0f)
            wrapper.processingCount++
            wrapper.livenessListener.invoke(eyesOpen, bitmap, face.boundingBox, toDetectionResult(face), wrapper.processingCount)
        }
        overlay.postInvalidate()
        return Unit
    }
}

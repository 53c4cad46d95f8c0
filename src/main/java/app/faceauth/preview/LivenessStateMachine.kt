package app.faceauth.preview

import android.graphics.Bitmap
import android.graphics.Rect
import app.face.metadata.FaceMetaData
import com.valberio.facedetection.FaceAuthPreviewActivity
import viewmodel.PreviewViewModel

/**
 * Blink check driven by the shared companion stage: eyes open (0), eyes closed (1), then open
 * again during stages 2 to 4 gives a live result.
 */
class LivenessStateMachine(private val activity: FaceAuthPreviewActivity) : Function5<Pair<Float, Float>, Bitmap, Rect, String, Int, Unit> {
    override fun invoke(booleanPair: Pair<Float, Float>, previewBitmap: Bitmap, boundingBox: Rect, faceNodeId: String, faceCount: Int) {
        // Without a view model the frame is dropped and the stage is left as is.
        val pViewModel = activity.previewViewModel ?: return
        val leftEyeOpenProb = booleanPair.first
        val rightEyeOpenProb = booleanPair.second
        val liveFaceMetadata = pViewModel.faceMetaDataLive
        when (PreviewViewModel.Companion.stage) {
            0 -> {
                if (leftEyeOpenProb > 0.85f && rightEyeOpenProb > 0.85f) {
                    pViewModel.frameCount = pViewModel.frameCount + 1
                    PreviewViewModel.Companion.stage = 1
                    liveFaceMetadata.value = FaceMetaData()
                }
            }
            1 -> {
                if (leftEyeOpenProb < 0.30f && rightEyeOpenProb < 0.30f) {
                    pViewModel.frameCount = pViewModel.frameCount + 1
                    PreviewViewModel.Companion.stage = 2
                    liveFaceMetadata.value = FaceMetaData()
                }
            }
            2, 3, 4 -> {
                if (leftEyeOpenProb > 0.85f && rightEyeOpenProb > 0.85f) {
                    val livenessResult = FaceMetaData(true, previewBitmap, pViewModel.frameCount, faceCount, boundingBox, faceNodeId)
                    liveFaceMetadata.value = livenessResult
                    pViewModel.frameCount = 0
                    PreviewViewModel.Companion.stage = 0
                } else {
                    pViewModel.frameCount = pViewModel.frameCount + 1
                    // Each miss advances the stage; a miss at stage 4 moves it to 5, and the else
                    // branch below resets it to 0.
                    PreviewViewModel.Companion.stage = PreviewViewModel.Companion.stage + 1
                    liveFaceMetadata.value = FaceMetaData()
                }
            }
            else -> {
                pViewModel.frameCount = pViewModel.frameCount + 1
                PreviewViewModel.Companion.stage = 0
                liveFaceMetadata.value = FaceMetaData()
            }
        }
    }
}

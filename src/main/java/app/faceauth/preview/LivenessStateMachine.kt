/*
 * Runs a blink-based liveness check over successive face frames, keeping progress in the shared
 * PreviewViewModel stage and the view model's frameCount. Each call compares both eye-open
 * probabilities with fixed thresholds: open eyes, then closed eyes, then open again within three
 * more frames. Frames that change the stage without finishing post an empty FaceMetaData to
 * faceMetaDataLive, while a finished check posts a populated one and resets both counters.
 */
package app.faceauth.preview

import android.graphics.Bitmap
import android.graphics.Rect
import app.face.metadata.FaceMetaData
import com.valberio.facedetection.FaceAuthPreviewActivity
import viewmodel.PreviewViewModel

class LivenessStateMachine(private val activity: FaceAuthPreviewActivity) : Function5<Pair<Float, Float>, Bitmap, Rect, String, Int, Unit> {
    override fun invoke(eyeOpenProbabilities: Pair<Float, Float>, previewBitmap: Bitmap, boundingBox: Rect, landmarkJson: String, faceCount: Int) {
        // Without a view model the frame is dropped and no state changes.
        val viewModel = activity.previewViewModel ?: return
        val leftEyeOpenProb = eyeOpenProbabilities.first
        val rightEyeOpenProb = eyeOpenProbabilities.second
        val liveFaceMetadata = viewModel.faceMetaDataLive
        when (PreviewViewModel.Companion.stage) {
            0 -> {
                // Both eyes must exceed 0.85, so probabilities of 0.9 and 0.8 leave stage 0 and
                // post nothing.
                if (leftEyeOpenProb > 0.85f && rightEyeOpenProb > 0.85f) {
                    viewModel.frameCount = viewModel.frameCount + 1
                    PreviewViewModel.Companion.stage = 1
                    liveFaceMetadata.value = FaceMetaData()
                }
            }
            1 -> {
                if (leftEyeOpenProb < 0.30f && rightEyeOpenProb < 0.30f) {
                    viewModel.frameCount = viewModel.frameCount + 1
                    PreviewViewModel.Companion.stage = 2
                    liveFaceMetadata.value = FaceMetaData()
                }
            }
            // Each of stages 2, 3 and 4 allows one frame for the eyes to reopen; three misses push
            // stage to 5, and the next frame resets it to 0.
            2, 3, 4 -> {
                if (leftEyeOpenProb > 0.85f && rightEyeOpenProb > 0.85f) {
                    val livenessResult = FaceMetaData(true, previewBitmap, viewModel.frameCount, faceCount, boundingBox, landmarkJson)
                    liveFaceMetadata.value = livenessResult
                    // frameCount is zeroed only here, so a reported count includes frames from
                    // earlier failed attempts.
                    viewModel.frameCount = 0
                    PreviewViewModel.Companion.stage = 0
                } else {
                    viewModel.frameCount = viewModel.frameCount + 1
                    PreviewViewModel.Companion.stage = PreviewViewModel.Companion.stage + 1
                    liveFaceMetadata.value = FaceMetaData()
                }
            }
            else -> {
                viewModel.frameCount = viewModel.frameCount + 1
                PreviewViewModel.Companion.stage = 0
                liveFaceMetadata.value = FaceMetaData()
            }
        }
    }
}

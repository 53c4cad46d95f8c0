/*
 * Routes three kinds of asynchronous results into FaceAuthPreviewActivity. A camera provider is
 * stored and bound at once, while a liveness result or a face-detected flag is passed to a
 * coroutine launched in the activity's lifecycle scope.
 */
package app.faceauth.preview

import androidx.camera.lifecycle.ProcessCameraProvider
import app.face.metadata.FaceMetaData
import com.valberio.facedetection.FaceAuthPreviewActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import scopes.LifecycleScopes

/**
 * One handler serves three callbacks; kind decides how value is cast, so a mismatched kind and
 * payload throws ClassCastException.
 */
class PreviewResultHandler(private val activity: FaceAuthPreviewActivity, private val kind: Int) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                activity.cameraProvider = value as ProcessCameraProvider
                activity.bindCamera()
            }
            1 -> {
                val result = value as FaceMetaData
                // Dispatchers.Main runs the coroutine body on the main thread, whichever thread
                // delivered the result.
                LifecycleScopes.getLifecycleScope(activity).launch(Dispatchers.Main) {
                    LivenessResultCoroutine(activity, result, null).invoke(this, null)
                }
            }
            else -> {
                val faceDetected = value as Boolean
                LifecycleScopes.getLifecycleScope(activity).launch(Dispatchers.Main) {
                    FaceGuidanceCoroutine(activity, faceDetected, null).invoke(this, null)
                }
            }
        }
    }
}

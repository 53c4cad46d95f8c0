package viewmodel

import android.app.Application
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.face.metadata.FaceMetaData

/**
 * State of the capture screen that outlives its activity: the camera provider once it is ready, and the
 * liveness results (faceMetaDataLive, which the screen observes as processingResult).
 */
class PreviewViewModel(val app: Application) : AndroidViewModel(app) {
    var cameraProviderLive: MutableLiveData<ProcessCameraProvider>? = null

    val faceMetaDataLive = MutableLiveData<FaceMetaData>()

    val processingResult: MutableLiveData<FaceMetaData>
        get() = faceMetaDataLive

    var frameCount = 0

    companion object {
        /** Stage of the blink check (LivenessStateMachine). */
        var stage = 0
    }
}

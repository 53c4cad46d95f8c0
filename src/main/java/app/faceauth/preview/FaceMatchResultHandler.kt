package app.faceauth.preview

import com.valberio.facedetection.FaceAuthPreviewActivity
import detection.BooleanPair

class FaceMatchResultHandler (private val activity : FaceAuthPreviewActivity) : Function3<Float,Boolean, Boolean,Unit>{
    /**
     * Only the eye-open flags are kept; faceScore is ignored.
     */
    override fun invoke(faceScore: Float, isLeftEyeOpen: Boolean, isRightEyeOpen : Boolean) {
        activity.booleanPair = BooleanPair(isLeftEyeOpen,isRightEyeOpen)
    }
}

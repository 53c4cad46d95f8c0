package app.faceauth.preview

import com.valberio.facedetection.FaceAuthPreviewActivity
import detection.BooleanPair

class FaceValidationHandler (private val activity : FaceAuthPreviewActivity) : Function3<Float,Boolean, Boolean,Unit>{
    /**
     * Only the two face checks are kept (inside the target frame, head upright); faceScore is ignored.
     */
    override fun invoke(faceScore: Float, isFaceInside: Boolean, isUpright : Boolean) {
        activity.faceAlignment = BooleanPair(isFaceInside,isUpright)
    }
}

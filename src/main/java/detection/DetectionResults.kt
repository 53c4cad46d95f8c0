/*
 * Turns a detected face into the landmark JSON that CoreActivity.parseLandMark reads back as a
 * LandMark. FaceMatcher.landmarks calls it on the first face the detector returns. Each point
 * keeps the detector's image-pixel coordinates as doubles.
 */
package detection

import com.google.gson.Gson
import com.google.mlkit.vision.face.internal.FaceDetectorImpl
import face.model.DetectedFace
import `in`.gov.valberio.core.localFaceMatch.models.facelandmark.LandMark
import `in`.gov.valberio.core.localFaceMatch.models.facelandmark.LeftEye
import `in`.gov.valberio.core.localFaceMatch.models.facelandmark.MouthBottom
import `in`.gov.valberio.core.localFaceMatch.models.facelandmark.MouthLeft
import `in`.gov.valberio.core.localFaceMatch.models.facelandmark.MouthRight
import `in`.gov.valberio.core.localFaceMatch.models.facelandmark.NoseBase
import `in`.gov.valberio.core.localFaceMatch.models.facelandmark.RightEye

/**
 * The face's landmarks as LandMark JSON (image pixels); a landmark the detector did not give is (0, 0).
 */
fun toDetectionResult(face: DetectedFace): String {
    // These helpers read one coordinate of a landmark type. A missing landmark or position gives
    // 0.0, so the JSON always holds all six points.
    fun x(type: Int) = face.getLandmark(type)?.position?.x?.toDouble() ?: 0.0
    fun y(type: Int) = face.getLandmark(type)?.position?.y?.toDouble() ?: 0.0
    // The arguments follow LandMark's constructor order: left eye, mouth bottom, mouth left, mouth
    // right, nose base, right eye.
    val landMark = LandMark(
        LeftEye(x(FaceDetectorImpl.LEFT_EYE), y(FaceDetectorImpl.LEFT_EYE)),
        MouthBottom(x(FaceDetectorImpl.MOUTH_BOTTOM), y(FaceDetectorImpl.MOUTH_BOTTOM)),
        MouthLeft(x(FaceDetectorImpl.MOUTH_LEFT), y(FaceDetectorImpl.MOUTH_LEFT)),
        MouthRight(x(FaceDetectorImpl.MOUTH_RIGHT), y(FaceDetectorImpl.MOUTH_RIGHT)),
        NoseBase(x(FaceDetectorImpl.NOSE_BASE), y(FaceDetectorImpl.NOSE_BASE)),
        RightEye(x(FaceDetectorImpl.RIGHT_EYE), y(FaceDetectorImpl.RIGHT_EYE))
    )
    // A new Gson is made on each call. The JSON keys are the field names of the LandMark classes.
    return Gson().toJson(landMark)
}

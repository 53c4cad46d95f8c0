package facematch

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.google.gson.Gson
import com.google.mlkit.vision.face.internal.FaceDetectorImpl
import face.model.FaceDetectorOptions
import `in`.gov.valberio.core.localFaceMatch.models.facelandmark.LandMark
import `in`.gov.valberio.core.localFaceMatch.models.facelandmark.LeftEye
import `in`.gov.valberio.core.localFaceMatch.models.facelandmark.MouthBottom
import `in`.gov.valberio.core.localFaceMatch.models.facelandmark.MouthLeft
import `in`.gov.valberio.core.localFaceMatch.models.facelandmark.MouthRight
import `in`.gov.valberio.core.localFaceMatch.models.facelandmark.NoseBase
import `in`.gov.valberio.core.localFaceMatch.models.facelandmark.RightEye
import `in`.gov.valberio.network.models.localfacematch.DocumentSlot
import `in`.gov.valberio.network.models.localfacematch.DocumentType
import `in`.gov.valberio.network.models.localfacematch.LocalFaceMatchRequest
import j9.ImageInput

/**
 * The document photos of a local face match request, and the faces in them (the face detector with
 * all landmarks, on still images).
 */
class FaceMatcher(val context: Context) {
    private val detector = FaceDetectorImpl(FaceDetectorOptions(2, 1, 1))

    /** Reports whether bitmap holds a face. */
    fun detectLandmarks(bitmap: Bitmap, callback: (Boolean) -> Any?) {
        callback(landmarks(bitmap) != null)
    }

    /** The landmarks of the largest face in bitmap as LandMark JSON, or null when it holds none. */
    fun landmarks(bitmap: Bitmap): String? {
        val face = detector.process(ImageInput(bitmap)).result.firstOrNull() ?: return null
        fun x(type: Int) = face.getLandmark(type).position.x.toDouble()
        fun y(type: Int) = face.getLandmark(type).position.y.toDouble()
        val landMark = LandMark(
            LeftEye(x(FaceDetectorImpl.LEFT_EYE), y(FaceDetectorImpl.LEFT_EYE)),
            MouthBottom(x(FaceDetectorImpl.MOUTH_BOTTOM), y(FaceDetectorImpl.MOUTH_BOTTOM)),
            MouthLeft(x(FaceDetectorImpl.MOUTH_LEFT), y(FaceDetectorImpl.MOUTH_LEFT)),
            MouthRight(x(FaceDetectorImpl.MOUTH_RIGHT), y(FaceDetectorImpl.MOUTH_RIGHT)),
            NoseBase(x(FaceDetectorImpl.NOSE_BASE), y(FaceDetectorImpl.NOSE_BASE)),
            RightEye(x(FaceDetectorImpl.RIGHT_EYE), y(FaceDetectorImpl.RIGHT_EYE)),
        )
        return Gson().toJson(landMark)
    }

    companion object {
        /** The photos of Document1 and Document2. */
        fun matchDocuments(request: LocalFaceMatchRequest): Pair<Bitmap, Bitmap> =
            Pair(documentBitmap(request, DocumentSlot.ONE), documentBitmap(request, DocumentSlot.TWO))

        /** Decodes the Base64 photo of the document in slot (the Pht of the eKYC or of the SignedPhoto). */
        fun documentBitmap(request: LocalFaceMatchRequest, slot: DocumentSlot): Bitmap {
            val document = when (request.getDocumentType(slot)) {
                DocumentType.AADHAAR -> request.getSignedAadhaarDocument(slot)
                else -> request.getSignedPhotoDocument(slot)
            }
            val bytes = Base64.decode(document!!.base64UserPhoto(), Base64.DEFAULT)
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)!!
        }
    }
}

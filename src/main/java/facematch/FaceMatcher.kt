package facematch

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.google.mlkit.vision.face.internal.FaceDetectorImpl
import detection.toDetectionResult
import face.model.FaceDetectorOptions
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
        return toDetectionResult(face)
    }

    companion object {
        /** The photos of Document1 and Document2. */
        fun documentBitmaps(request: LocalFaceMatchRequest): Pair<Bitmap, Bitmap> =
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

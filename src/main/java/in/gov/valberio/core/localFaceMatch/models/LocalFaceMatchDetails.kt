package `in`.gov.valberio.core.localFaceMatch.models

import android.graphics.Bitmap
import androidx.annotation.Keep
import `in`.gov.valberio.core.localFaceMatch.models.facelandmark.LandMark

/**
 * Details used for a local face match
 * @param txnId transaction id
 * @param ekycBitmap eKYC photo that will be used for face match
 * @param ekycBitmapLandMark landmark data of ekycBitmap
 * @param capturedBitmap captured photo
 * @param capturedBitmapLandMark landmark data of capturedBitmap
 * @param shouldCropSecondPhoto whether the second (captured) photo should be cropped
 */
@Keep
data class LocalFaceMatchDetails(
    val txnId: String,
    val ekycBitmap: Bitmap?,
    val ekycBitmapLandMark: LandMark,
    val capturedBitmap: Bitmap?,
    val capturedBitmapLandMark: LandMark,
    val shouldCropSecondPhoto: Boolean,
)

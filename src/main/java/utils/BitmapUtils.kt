package utils

import android.graphics.Bitmap
import `in`.gov.valberio.core.localFaceMatch.models.facelandmark.LandMark
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

object BitmapUtils {
    /**
     * Cuts the face out of bitmap: the square around the six landmarks, widened by half its side on
     * every edge so forehead and chin are kept, and clipped to the bitmap. A null bitmap, or landmarks outside it, throw.
     */
    fun cropFace(bitmap: Bitmap?, landMark: LandMark): Bitmap {
        val image = bitmap!!
        val xs = doubleArrayOf(
            landMark.leftEye.leftEyeX, landMark.rightEye.rightEyeX, landMark.noseBase.noseBaseX,
            landMark.mouthLeft.mouthLeftX, landMark.mouthRight.mouthRightX, landMark.mouthBottom.mouthBottomX
        )
        val ys = doubleArrayOf(
            landMark.leftEye.leftEyeY, landMark.rightEye.rightEyeY, landMark.noseBase.noseBaseY,
            landMark.mouthLeft.mouthLeftY, landMark.mouthRight.mouthRightY, landMark.mouthBottom.mouthBottomY
        )
        val centerX = (xs.min() + xs.max()) / 2
        val centerY = (ys.min() + ys.max()) / 2
        val side = max(xs.max() - xs.min(), ys.max() - ys.min()) * 2
        val left = max(0, (centerX - side / 2).roundToInt())
        val top = max(0, (centerY - side / 2).roundToInt())
        val right = min(image.width, (centerX + side / 2).roundToInt())
        val bottom = min(image.height, (centerY + side / 2).roundToInt())
        return Bitmap.createBitmap(image, left, top, right - left, bottom - top)
    }
}

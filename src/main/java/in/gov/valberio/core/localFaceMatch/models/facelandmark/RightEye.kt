/*
 * Two Double coordinates; equal instances share a hashCode, so they can serve as map keys.
 */
package `in`.gov.valberio.core.localFaceMatch.models.facelandmark

import androidx.annotation.Keep

@Keep
data class RightEye(
    val rightEyeX: Double,
    val rightEyeY: Double
)

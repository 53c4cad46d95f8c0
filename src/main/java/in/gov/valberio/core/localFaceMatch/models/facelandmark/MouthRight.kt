/*
 * A point stored as two Doubles; its component functions allow destructuring into x and y.
 */
package `in`.gov.valberio.core.localFaceMatch.models.facelandmark

import androidx.annotation.Keep

@Keep
data class MouthRight(
    val mouthRightX: Double,
    val mouthRightY: Double
)

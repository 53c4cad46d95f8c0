/*
 * Two immutable Doubles, with value equality supplied by the data class.
 */
package `in`.gov.valberio.core.localFaceMatch.models.facelandmark

import androidx.annotation.Keep

@Keep
data class MouthBottom(
    val mouthBottomX: Double,
    val mouthBottomY: Double
)

/*
 * Two immutable Double coordinates; copy() gives a changed point without mutating this one.
 */
package `in`.gov.valberio.core.localFaceMatch.models.facelandmark

import androidx.annotation.Keep

@Keep
data class MouthLeft(
    val mouthLeftX: Double,
    val mouthLeftY: Double
)

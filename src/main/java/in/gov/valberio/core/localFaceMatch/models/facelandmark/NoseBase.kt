/*
 * Immutable X and Y Doubles with no range check, so any value, NaN included, is accepted.
 */
package `in`.gov.valberio.core.localFaceMatch.models.facelandmark

import androidx.annotation.Keep

@Keep
data class NoseBase(
    val noseBaseX: Double,
    val noseBaseY: Double
)

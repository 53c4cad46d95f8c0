/*
 * An immutable X and Y Double pair; @Keep stops shrinkers from renaming or stripping it.
 */
package `in`.gov.valberio.core.localFaceMatch.models.facelandmark

import androidx.annotation.Keep

@Keep
data class LeftEye(
    val leftEyeX: Double,
    val leftEyeY: Double
)

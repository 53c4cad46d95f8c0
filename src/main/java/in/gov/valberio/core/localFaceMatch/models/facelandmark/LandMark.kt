/*
 * Bundles six point objects, each its own data class holding an X and a Y Double.
 */
package `in`.gov.valberio.core.localFaceMatch.models.facelandmark

import androidx.annotation.Keep

@Keep
data class LandMark(
    val leftEye: LeftEye,
    val mouthBottom: MouthBottom,
    val mouthLeft: MouthLeft,
    val mouthRight: MouthRight,
    val noseBase: NoseBase,
    val rightEye: RightEye
)

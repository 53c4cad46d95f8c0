/*
 * Holds numeric thresholds, counters and save frequencies as one immutable value, with
 * front-camera and back-camera limits kept in separate fields.
 */
package `in`.gov.valberio.network.models.config.internal

import androidx.annotation.Keep

@Keep
data class Liveness(
    val noiseThreshold: Double,
    val livenessThresholdWithFrontCamera: Int,
    val avgLivenessThresholdWithFrontCamera: Int,
    val livenessThresholdWithBackCamera: Int,
    val avgLivenessThresholdWithBackCamera: Int,
    val successCaptureSaveFrequency: Int,
    val failedCaptureSaveFrequency: Int,
    val failedLivenessCheckCounter: Int,
    val failedQualityCheckCounter: Int,
    val failedScreenDetectionAuditFrequency: Int,
    val maxImageCaptureLimitPerSession: Int,
    val eyeOpenProbabilityThreshold: Float,
    val eyeClosedProbabilityThreshold: Float,
    val maxImagesToCaptureBeforeLiveness: Int,
    val blurThresholdFrontCamera: Float,
    val blurThresholdBackCamera: Float,
)

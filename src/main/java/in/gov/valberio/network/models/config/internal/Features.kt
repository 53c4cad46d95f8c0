/*
 * Holds four non-null on/off switches as one immutable value with generated equality and copy.
 */
package `in`.gov.valberio.network.models.config.internal

import androidx.annotation.Keep

@Keep
data class Features(
    val sharePerformanceMetrics: Boolean,
    val touchlessCapture: Boolean,
    val allowStatelessMatchAuditLogs: Boolean,
    val enableMultiEmbedding: Boolean,
)

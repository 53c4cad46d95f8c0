/*
 * Groups security settings: token expiry and reuse, a retry limit, timeouts and a debug flag; the
 * API timeout is a String.
 */
package `in`.gov.valberio.network.models.config.internal

import androidx.annotation.Keep

@Keep
data class Security(
    val safetynetTokenExpiresIn: Int,

    val allowSafetyNetTokenOnlyOnce: Boolean,

    val maxSafetyNetRetryAttempts: Int,

    val appTimeOutPeriodInHours: Int,

    val apiTimeoutThresholdInMs: String,

    val appDebug: Boolean,

    val auaList: List<String>
)

/*
 * Holds six string fields as one immutable value; none may be null.
 */
package `in`.gov.valberio.network.models.config.internal

import androidx.annotation.Keep

@Keep
data class RegisterDeviceInfo(
    val dc: String,
    val dpId: String,
    val mc: String,
    val mi: String,
    val rdsId: String,
    val rdsVer: String,
)

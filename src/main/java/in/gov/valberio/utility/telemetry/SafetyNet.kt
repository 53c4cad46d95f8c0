/*
 * Pairs two nullable integrity results, where null means unset.
 */
package `in`.gov.valberio.utility.telemetry

import androidx.annotation.Keep

@Keep
data class SafetyNet(var basicIntegrity: Boolean? = null, var ctsProfile: Boolean? = null)

/*
 * Holds one optional expiry value for each of five token uses; every field starts null and can be
 * updated in place.
 */
package `in`.gov.valberio.network.models.token

import androidx.annotation.Keep

@Keep
data class TokenExpiryTime(
    var captureTokenExpiresAtMs: Long? = null,
    var localFaceMatchTokenExpiresAtMs: Long? = null,
    var checkLightingTokenExpiresAtMs: Long? = null,
    var checkDeviceTokenExpiresAtMs: Long? = null,
    var deviceInfoTokenExpiryTime : Long? = null
)

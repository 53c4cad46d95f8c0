/*
 * Groups a device public key with a user name and password.
 */
package `in`.gov.valberio.network.models.nonce

import androidx.annotation.Keep

@Keep
data class DeviceKey(
    val devicePublicKey: String,
    val password: String,
    val userName: String
)

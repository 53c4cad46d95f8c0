/*
 * Holds a server-issued token with its config hash, lifetime, certificate hash and optional key
 * material; any of the three key fields may be null when the reply omits them.
 */
package `in`.gov.valberio.network.models.token

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * tokenExpiryTime has no JSON name and is a var, so it can be filled in or replaced after parsing.
 */
@Keep
data class Token(
    @SerializedName("token") val token: String,
    @SerializedName("configHash") val configHash: String,
    @SerializedName("tokenExpiresIn") val tokenExpiresIn: Long,
    var tokenExpiryTime: TokenExpiryTime,
    @SerializedName("encrytedAESKey") val encryptedAESKey: String?,
    @SerializedName("hashofAESKey") val hashOfAESKey: String?,
    @SerializedName("encrytedIV") val encryptedIV: String?,
    @SerializedName("certificateHash") val certificateHash: String
)

package `in`.gov.valberio.network.models.createPid

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The session key, RSA-OAEP-encrypted to the server certificate whose expiry (yyyyMMdd) is ci.
 */
@Keep
data class Skey(
    @SerializedName("ci") val ci: String,
    @SerializedName("value") val value: String?
)

package `in`.gov.valberio.network.endpoints.token

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The plain content of the token request before it is encrypted into its data block.
 */
@Keep
data class TokenData(
    @SerializedName("ts") val ts: String,
    @SerializedName("jws") val jws: String,
    @SerializedName("encodedPublicKey") val encodedPublicKey: String,
    @SerializedName("hashOfPublicKey") val hashOfPublicKey: String,
    @SerializedName("intentName") val intentName: String
)

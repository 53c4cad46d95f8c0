/*
 * Gson request body for a config call that sends header info, an encoded public key and a hash of
 * that key.
 */
package `in`.gov.valberio.network.endpoints.config.server

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import `in`.gov.valberio.network.models.HeaderInfo

@Keep
data class ConfigRequest(
    @SerializedName("header")
    val header: HeaderInfo,
    @SerializedName("encodedPublicKey")
    val publicKey: String,
    @SerializedName("hashOfPublicKey")
    var hashOfPublicKey: String
)

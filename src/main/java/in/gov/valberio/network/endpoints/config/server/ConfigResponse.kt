/*
 * Gson model of a config response that carries an sKeyValue string, an hmac string and a Data
 * object.
 */
package `in`.gov.valberio.network.endpoints.config.server

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import `in`.gov.valberio.network.models.createPid.Data

@Keep
data class ConfigResponse(
    @SerializedName("sKeyValue")
    var skey: String,

    @SerializedName("hmac")
    var hmac: String,

    @SerializedName("data")
    val data: Data
)

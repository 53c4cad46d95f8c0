/*
 * Describes a token request body sent under the JSON keys "header", "sKey", "hmac", "data" and
 * "isOAEPEnabled".
 */
package `in`.gov.valberio.network.models.token

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import `in`.gov.valberio.network.models.HeaderInfo
import `in`.gov.valberio.network.models.createPid.Data
import `in`.gov.valberio.network.models.createPid.Skey

/**
 * isOAEPEnabled is true unless a caller passes false, and skey and hmac are vars that can be set
 * after construction.
 */
@Keep
data class TokenRequest (
    @SerializedName("header") val header: HeaderInfo,
    @SerializedName("sKey") var skey: Skey ,
    @SerializedName("hmac") var hmac: String,
    @SerializedName("data") val data: Data,
    @SerializedName("isOAEPEnabled") val isOAEPEnabled: Boolean = true
    )

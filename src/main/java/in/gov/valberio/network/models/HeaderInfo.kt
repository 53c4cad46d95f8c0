package `in`.gov.valberio.network.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The header every request to the server carries: who calls, from which device and Android level.
 */
@Keep
data class HeaderInfo(
    @SerializedName("appId") val appId: String,
    @SerializedName("appVersion") val appVersion: String,
    @SerializedName("deviceId") val deviceId: String,
    @SerializedName("os") val os: String,
    @SerializedName("osVersion") val osVersion: String
)

/*
 * Gson-mapped internal settings that pair a base URL with a list of SSL pin strings.
 */
package `in`.gov.valberio.network.core

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
internal data class NetworkConfig(
    @SerializedName("baseUrl")
    val baseUrl: String,
    @SerializedName("sslPins")
    val sslPins: List<String>
)

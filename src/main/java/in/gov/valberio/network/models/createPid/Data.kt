package `in`.gov.valberio.network.models.createPid

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * An encrypted block: type "J" (JSON) and the Base64 of timestamp bytes followed by the AES-GCM
 * ciphertext.
 */
@Keep
data class Data(
    @SerializedName("type") val type: String,
    @SerializedName("value") val value: String
)

package `in`.gov.valberio.network.models.createPid

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * What the PID block is built from: the face images, the embeddings record and the audit image,
 * all Base64, with the timestamp of the encryption.
 */
@Keep
data class FaceData(
    @SerializedName("images") val images: List<String>?,
    @SerializedName("embeddings") val embeddings: String?,
    @SerializedName("auditImage") val auditImage: String?,
    @SerializedName("ts") val ts: String
)
